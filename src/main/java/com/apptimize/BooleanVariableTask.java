/*
 * Looks up a boolean variable named by a BooleanLookup and, on success, stores its value in the
 * AtomicBoolean supplied by the caller. Every early return leaves that AtomicBoolean as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanVariableTask extends NamedRunnable {
    BooleanVariableTask(BooleanLookup lookup, AtomicBoolean result) {
        this.lookup = lookup;
        this.returnValue = result;
    }

    @Override
    public void run() {
        // When a log interceptor is set and consumes the verbose message, the task stops before
        // doing any lookup.
        if (Apptimize.logInterceptor != null
                && Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE,
                Apptimize.TAG, strings[0])) {
            return;
        }
        // The null check must come before the empty-name check, because String.compareTo throws on
        // a null argument.
        if (lookup.name == null) {
            Logger.error(Apptimize.TAG, strings[2]);
            return;
        }
        if ("".compareTo(lookup.name) == 0) {
            Logger.error(Apptimize.TAG, strings[1]);
            return;
        }
        // Without an sdk instance there is nothing to read from, so the task warns and stops.
        if (Apptimize.sdk == null) {
            Logger.warn(Apptimize.TAG, strings[5]);
            return;
        }
        // The variable is created with false as its default. value can still return null for the
        // lookup kind, which is logged at info level.
        ApptimizeVar<Boolean> variable = new ApptimizeVar<>(lookup.name, strings[4], null, false);
        Boolean value = variable.value(lookup.kind);
        if (value == null) {
            Logger.info(Apptimize.TAG, strings[3]);
            return;
        }
        // Written only once every check has passed.
        returnValue.set(value);
    }

    final BooleanLookup lookup;
    final AtomicBoolean returnValue;

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR applied to obfuscated string literals.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by position mod 5 (position 6 uses case 1), and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
