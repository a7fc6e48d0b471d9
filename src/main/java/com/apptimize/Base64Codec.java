/*
 * Static tables and routines for standard Base64. A 64-character alphabet and a 128-entry reverse
 * table are filled once in a static block. encode3to4 and decode4to3 handle single groups, and
 * decode handles a whole string through Base64OutputStream.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// Base64 in units of three bytes and four characters, for Base64OutputStream and data URIs.
class Base64Codec {
    /**
     * These markers are negative so that none can be taken for a 6-bit value (0 to 63); decode4to3
     * counts only values of 0 or more.
     */
    static final byte WHITE_SPACE = -5;
    static final byte EQUALS_SIGN = -1;
    static final byte INVALID = -9;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DECODABET = new byte[128];

    static {
        // Every entry starts INVALID, so any character outside the alphabet and the markers stays
        // negative.
        java.util.Arrays.fill(DECODABET, INVALID);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET[' '] = WHITE_SPACE;
        DECODABET['\t'] = WHITE_SPACE;
        DECODABET['\n'] = WHITE_SPACE;
        DECODABET['\r'] = WHITE_SPACE;
        DECODABET['='] = EQUALS_SIGN;
    }

    // The value of each ASCII character: its 6 bits, or WHITE_SPACE, EQUALS_SIGN or INVALID.
    static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    // Encodes the first numSigBytes (1 to 3) of source into the four bytes of b4, padded with '='.
    static byte[] encode3to4(byte[] b4, byte[] source, int numSigBytes, int options) {
        // The significant bytes are packed big-endian into 24 bits, with missing ones as zero. The
        // & 0xff keeps a negative byte from sign-extending into the higher bits.
        int bits = (numSigBytes > 0 ? (source[0] & 0xff) << 16 : 0)
                | (numSigBytes > 1 ? (source[1] & 0xff) << 8 : 0)
                | (numSigBytes > 2 ? (source[2] & 0xff) : 0);
        for (int i = 0; i < 4; i++) {
            // Each character takes 6 of the 24 bits, highest group first, and character i is a
            // letter only while i <= numSigBytes. For example, one byte gives two characters then
            // "==", and two bytes give three then "=".
            b4[i] = i <= numSigBytes ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
        }
        return b4;
    }

    // Decodes four characters of source into up to three bytes of destination; gives the count written.
    static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        int bits = 0;
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // '=' is mapped directly. Any other byte is masked to 7 bits so that it indexes the
            // 128-entry table.
            byte value = source[srcOffset + i] == '=' ? EQUALS_SIGN : DECODABET[source[srcOffset + i] & 0x7f];
            // Markers and invalid characters are negative and add no bits, but they still take
            // their slot in the group.
            if (value >= 0) {
                bits |= value << (18 - 6 * i);
                count++;
            }
        }
        // n valid characters carry n-1 whole bytes: four give 3, three (one '=') give 2, and two
        // ("==") give 1.
        int bytes = count - 1;
        for (int i = 0; i < bytes; i++) {
            destination[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        // A group with fewer than two valid characters writes nothing and reports 0.
        return Math.max(bytes, 0);
    }

    static byte[] decode(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources block closes the decoder before the buffer is read, so anything
        // written at close is included.
        try (Base64OutputStream decoder = new Base64OutputStream(out, 0)) {
            // Taken as US-ASCII bytes, so a non-ASCII character becomes the charset's replacement
            // byte.
            decoder.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        return out.toByteArray();
    }
}
