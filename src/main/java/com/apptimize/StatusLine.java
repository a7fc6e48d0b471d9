/*
 * Parses and formats a status line made of a prefix, a three-digit code and an optional space plus
 * reason, giving an immutable code and reason pair. parse picks where the code starts from which
 * of two prefixes the line begins with. It then checks length and separators, and reports each
 * malformed case as a ProtocolException whose message is a table string followed by the raw line.
 * Exceptions leave through sneakyThrow, so a checked ProtocolException escapes a method that
 * declares none. The static initializer fills the table before parse can read it.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine
{
    private static final String[] strings;
    
    // Decodes the obfuscated string table.
    static {
        // The seven slots are filled in order 0 through 6, one per pass of the outer loop.
        final String[] result = new String[7];
        String[] target = result;
        int index = 0;
        String encoded = "";
        // step selects which switch case stores the finished string: -1 takes the default case for
        // slot 0, and steps 0 to 4 fill slots 1 to 5. Step 5 fills slot 6, publishes the array to
        // strings and leaves the loop.
        int step = -1;
        outer:
        while (true) {
            final int currentStep = step;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            int end = length;
            final char[] buffer = chars;
            int ready;
            // A one-character input starts in the transform branch; any other length goes first to
            // the end check, so an empty input is stored at once.
            if (length == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    // Each visit to this branch transforms the single character at pos and
                    // advances pos by one, then control returns to the end check.
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        final char ch = work[at];
                        int key;
                        // The key depends on pos modulo 5, so the same five keys repeat along the
                        // string.
                        switch (pos % 5) {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 93;
                                break;
                            case 2:
                                key = 22;
                                break;
                            case 3:
                                key = 42;
                                break;
                            default:
                                key = 90;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        ++pos;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    ready = 1;
                    continue;
                }
                if (end <= pos) {
                    // Runs once pos has reached the end of the buffer; the string is interned so
                    // equal table entries share one instance.
                    final String s = new String(buffer).intern();
                    switch (currentStep) {
                        default: {
                            target[index] = s;
                            target = result;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                        }
                        case 0: {
                            target[index] = s;
                            target = result;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        }
                        case 1: {
                            target[index] = s;
                            target = result;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        }
                        case 2: {
                            target[index] = s;
                            target = result;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        }
                        case 3: {
                            target[index] = s;
                            target = result;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        }
                        case 4: {
                            target[index] = s;
                            target = result;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        }
                        case 5: {
                            target[index] = s;
                            strings = result;
                            break outer;
                        }
                    }
                }
                // More characters remain, so control goes back to the transform branch for the
                // next one.
                ready = 0;
            }
        }
    }
    
    public static StatusLine parse(final String line) {
        try {
            final boolean flag = BuildFlags.controlFlag;
            // A null line gives null rather than an exception.
            if (line == null) {
                return null;
            }
            int codeStart;
            prefix: {
                if (line.startsWith(StatusLine.strings[3])) {
                    // With this prefix, the line must be at least 9 characters and index 8 must be
                    // a space, so the code starts at offset 9.
                    if (line.length() < 9 || line.charAt(8) != ' ') {
                        throw new ProtocolException(StatusLine.strings[1] + line);
                    }
                    codeStart = 9;
                    if (!flag) {
                        break prefix;
                    }
                }
                if (line.startsWith(StatusLine.strings[5])) {
                    // With this prefix the code starts at offset 4.
                    codeStart = 4;
                    if (!flag) {
                        break prefix;
                    }
                }
                // Reached when neither prefix check left the block, for example when the line
                // starts with neither prefix.
                throw new ProtocolException(StatusLine.strings[0] + line);
            }
            // Three characters are needed for the code; with codeStart 9, a line of length 11
            // fails here and one of length 12 passes.
            if (line.length() < codeStart + 3) {
                throw new ProtocolException(StatusLine.strings[6] + line);
            }
            int code;
            String reason;
            try {
                // Exactly three characters are parsed, and anything Integer.parseInt rejects
                // becomes a ProtocolException.
                code = Integer.parseInt(line.substring(codeStart, codeStart + 3));
                // The reason stays empty when nothing follows the code.
                reason = "";
            }
            catch (NumberFormatException ex) {
                throw new ProtocolException(StatusLine.strings[4] + line);
            }
            if (line.length() > codeStart + 3) {
                // Text after the code must start with a space. With codeStart 4, indexes 4 to 6
                // hold the code, index 7 must be a space, and the reason is everything from index
                // 8.
                if (line.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(StatusLine.strings[2] + line);
                }
                reason = line.substring(codeStart + 4);
            }
            return new StatusLine(code, reason);
        }
        catch (Throwable thrown) {
            // Passes the ProtocolException, or any other throwable, to the caller unchanged and
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Empty when parse found nothing after the code; only the constructor can set it to null.
     */
    public final String reason;
    public final int code;
    
    public StatusLine(final int code, final String reason) {
        this.code = code;
        this.reason = reason;
    }
    
    @Override
    public String toString() {
        // The code comes first, then a space and the reason when the reason is non-null; an empty
        // reason still leaves a trailing space, so code 200 with "" gives "200 ".
        final StringBuilder sb = new StringBuilder();
        try {
            sb.append(this.code);
            if (this.reason != null) {
                sb.append(' ').append(this.reason);
            }
        }
        catch (NumberFormatException ex) {
            throw ex;
        }
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type at the call site. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), although this
        // method never returns normally.
        throw (T) thrown;
    }
}
