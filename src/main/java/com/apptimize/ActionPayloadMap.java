/*
 * Packages one action call as a string-keyed map. The constructor keeps the client, provider name,
 * action name, argument array and two checksums in final fields, and also puts them into the map
 * under keys taken from a seven-entry string table that the static initializer fills once. The
 * arguments go into the map as Arrays.toString text, so later changes to the array's contents do
 * not show in the map, while the args field still refers to the same array.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class ActionPayloadMap extends HashMap<String, Object> {
    final BoundMethods client;
    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;

    ActionPayloadMap(BoundMethods client, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        boolean toggle = GlobalFlags.toggle;
        this.client = client;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;

        // Table slot 3 is stored as a value under slot 5, not used as a key; the other five puts
        // map table keys to constructor arguments.
        put(lookupStrings[5], lookupStrings[3]);
        put(lookupStrings[2], providerName);
        put(lookupStrings[1], actionName);
        // Rendered once here; a null args array gives the text "null", as Arrays.toString does for
        // null.
        put(lookupStrings[0], Arrays.toString(args));
        // Both checksums are autoboxed, so the map holds Long values.
        put(lookupStrings[6], msgChecksum);
        put(lookupStrings[4], myChecksum);
        if (NamedRunnable.debugFlag) {
            GlobalFlags.toggle = !toggle;
        }
    }

    /**
     * Filled by the static block before any instance exists; the constructor reads slots 0 to 6.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings.
    static {
        // Each pass of the outer loop turns one encoded string into one slot: state -1 writes slot
        // 0, and each later case writes its slot and then advances index and state by one. Case 5
        // writes slot 6 and only then assigns the finished array to lookupStrings.
        String[] decoded = new String[7];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // A one-character string goes straight to the character pass; any other length starts
            // at the end-of-string check below.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key cycles through five fixed values by position; for example,
                        // position 7 gives 7 % 5 = 2 and uses the case-2 key.
                        switch (pos % 5) {
                            case 0:
                                key = 102;
                                break;
                            case 1:
                                key = 20;
                                break;
                            case 2:
                                key = 10;
                                break;
                            case 3:
                                key = 87;
                                break;
                            default:
                                key = 79;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // This pass only runs while limit is above zero, so it changes one
                        // character and returns to the end-of-string check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                // When pos reaches limit, every character has been handled; the buffer becomes an
                // interned string, and the saved state chooses its slot.
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            lookupStrings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }
}
