/*
 * Registers three bound properties for ProgressBar on a hook registry. Two are integer-valued and
 * convert through NumberConverter, and one is boolean-valued and converts through a Boolean class
 * converter. Each takes its property name and its ProgressBar method name from a string table that
 * the static block builds once.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarBindings
{
    /**
     * This table is filled once by the static block below, and applyBindings reads all six slots.
     */
    private static final String[] __strings;

    // Decodes the class's string table.
    static {
        // Six slots are filled in order, index 0 through 5. The next variable picks which switch
        // case runs after each string is finished, and case 4, which stores the sixth string,
        // publishes the array.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass of this outer loop turns one encoded text into the next table entry.
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int phase;
            // A one-character text goes straight to the transform step; for any other length the
            // end check runs first.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The XOR key repeats every five characters and is picked by position
                        // modulo 5, so applying the same key again undoes the step.
                        switch (position % 5) {
                            case 0:
                                key = 121;
                                break;
                            case 1:
                                key = 30;
                                break;
                            case 2:
                                key = 95;
                                break;
                            case 3:
                                key = 107;
                                break;
                            default:
                                key = 116;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        // For a buffer that has characters, this breaks after one character, so a
                        // transform step and an end check alternate until every character is done.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                // When position reaches end, the transformed text is interned and stored at the
                // current index.
                if (end <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            // The static field is assigned only here, after all six slots hold
                            // their strings.
                            __strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Each call builds three new BoundProperty objects and adds them to the registry in this
     * order. Every property pairs a name, a hook type, a converter and a method reference on
     * ProgressBar.
     */
    public static void applyBindings(HookRegistry registry) {
        // Integer.TYPE is the primitive int class, not Integer.class, and both integer bindings
        // use it for their method reference.
        registry.add(BoundProperty.create(__strings[4], HookType.INTEGER, new NumberConverter(), MethodRef.of(ProgressBar.class, Integer.TYPE, __strings[3])));
        registry.add(BoundProperty.create(__strings[2], HookType.INTEGER, new NumberConverter(), MethodRef.of(ProgressBar.class, Integer.TYPE, __strings[0])));
        // The boolean binding uses Boolean.TYPE, the primitive boolean class, for its method
        // reference, while converting values through the boxed Boolean class.
        registry.add(BoundProperty.create(__strings[1], HookType.BOOLEAN, ClassConverter.forClass(Boolean.class), MethodRef.of(ProgressBar.class, Boolean.TYPE, __strings[5])));
    }
}
