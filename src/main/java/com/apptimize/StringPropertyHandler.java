/*
 * Hook callback that records the first argument of an intercepted call as a string property event
 * under a fixed property name, which decode builds at class load.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class StringPropertyHandler extends HookListener {
    private static final String propertyName = decode("");

    final Bootstrap bootstrap;

    StringPropertyHandler(Bootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    // The string is stored XOR-obfuscated and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask is picked by position modulo 5 and XORed in, e.g. position 7 uses mask 37.
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        // The first argument must be a String or the cast throws ClassCastException; null and
        // empty values are dropped before recording.
        String value = (String) args[0];

        if (TextUtils.isEmpty(value)) {
            return;
        }

        bootstrap.values.record(Events.STRING_PROPERTY, propertyName, value);
    }
}
