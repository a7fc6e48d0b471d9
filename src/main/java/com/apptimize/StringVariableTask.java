/*
 * Reads the value stored under PropertiesReader.VALUE_KEY from the sdk's default event values and
 * writes it into the caller's AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableTask extends NamedRunnable {
    StringVariableTask(StringLookup lookup, AtomicReference<String> result) {
        this.lookup = lookup;
        this.returnValue = result;
    }

    @Override
    public void run() {
        // When a log interceptor is set and consumes the verbose message, the task stops and the
        // reference stays unchanged.
        if (Apptimize.logInterceptor != null
                && Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[0])) {
            return;
        }
        if (Apptimize.sdk != null) {
            // The value is cast to String, so a non-String value under that key throws
            // ClassCastException.
            returnValue.set((String) Apptimize.sdk.getValues(Events.DEFAULT).get(PropertiesReader.VALUE_KEY));
            if (!BuildFlags.flowFlag) {
                return;
            }
        }
        // Logs an error when no sdk instance is available.
        Logger.error(Apptimize.TAG, strings[1]);
    }

    final StringLookup lookup;
    final AtomicReference<String> returnValue;

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Reverses the XOR applied to obfuscated string literals.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by position mod 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
