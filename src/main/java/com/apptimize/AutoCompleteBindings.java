/*
 * Registers two bound properties of AutoCompleteTextView with a HookRegistry, each pairing a hook
 * type, a value converter and a reference to a view method. Property and method names come from
 * the strings table, which the static initializer fills at class load by running every entry
 * through decode. Because class loading runs that initializer first, register can index strings
 * safely.
 */
package com.apptimize;

import android.widget.AutoCompleteTextView;

public class AutoCompleteBindings {
    public static void register(final HookRegistry builtins) {

        builtins.add(BoundProperty.<AutoCompleteTextView,CharSequence> create(strings[2],
                                                                   HookType.TEXT,
                                                                   new TextConverter(),
                                                                   MethodRef.of(AutoCompleteTextView.class, CharSequence.class,
                                                                                      strings[0])));

        // The type argument is Number to match NumberConverter, while the method reference names
        // an int parameter; strings[3] is this property's name and strings[1] its method name.
        builtins.add(BoundProperty.<AutoCompleteTextView,Number>create(strings[3],
                                                              HookType.INTEGER,
                                                              new NumberConverter(),
                                                              new MethodRef(AutoCompleteTextView.class, int.class,
                                                                                         strings[1])));

    }

    private static final String[] strings;


    static {
        final String[] encoded = { "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // Literals are stored XOR-ed with a five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // The key cycles with the position, so index 7 (7 % 5 = 2) uses 99 and index 10 uses
            // 96 again.
            switch (index % 5) {
                case 0: key = 96; break;
                case 1: key = 68; break;
                case 2: key = 99; break;
                case 3: key = 86; break;
                default: key = 90; break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
