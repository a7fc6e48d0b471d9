/*
 * Static helpers that turn all text into UTF-8 bytes through toBytes, so checksums and digests do
 * not depend on the platform's default charset.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

// Hashes, checksums and byte helpers.
class HashUtils {

    /**
     * Adler-32 of the map's JSON text. The value fits in 32 bits and is returned as a non-negative
     * long.
     */
    static long checksum(Map<String, Object> map) {
        Adler32 adler = new Adler32();
        update(adler, toBytes(new org.json.JSONObject(map).toString()));
        return adler.getValue();
    }

    static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(toBytes(value));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff. The 32 digest
                // bytes give 64 lowercase hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 only at the end of the stream. The stream is left open for the caller.
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    // The items in sorted order, one per line, so equal sets give equal bytes.
    static byte[] serialize(Collection<?> items) {
        StringBuilder text = new StringBuilder();
        // The TreeSet sorts and drops duplicates, and throws if items are null or not mutually
        // comparable. For example, b, a, b gives the text a, newline, b, newline.
        for (Object item : new TreeSet<Object>(items)) {
            text.append(item).append('\n');
        }
        return toBytes(text.toString());
    }

    static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    static void update(Checksum checksum, byte[] bytes) {
        checksum.update(bytes, 0, bytes.length);
    }
}
