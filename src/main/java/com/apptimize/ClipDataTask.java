/*
 * Holds a context, a ClipData and an event kind. When run, it hands a ClipDataAction built from
 * itself to GuardedRunner, labelled with the kind between two fixed strings.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

final class ClipDataTask extends NamedRunnable {
    ClipDataTask(Context appContext, ClipData clip, String eventType) {
        this.context = appContext;
        this.clipData = clip;
        this.kind = eventType;
    }

    @Override
    public void run() {
        // The label puts strings[1] before the kind and strings[0] after it. The action runs under
        // EnvironmentUtils.TAG.
        GuardedRunner.run(EnvironmentUtils.TAG, new ClipDataAction(this), strings[1] + kind + strings[0]);
    }
    final Context context;
    final ClipData clipData;
    final String kind;

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Reverses the XOR applied to obfuscated string literals.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by position mod 5 (position 4 uses the
        // default key), and the result is interned.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

}
