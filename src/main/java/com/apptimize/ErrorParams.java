/*
 * A HashMap of error parameters that, when built, stores a hash of the exception's description
 * under one fixed key and keeps the reporter and the exception in fields for later use.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorParams extends HashMap<String, Object> {

    final ErrorReporter owner;
    final Exception exception;

    ErrorParams(ErrorReporter owner, Exception exception) {
        this.owner = owner;
        this.exception = exception;
        put(errorKey, HashUtils.hash(Checks.describe(exception)));
    }

    private static final String errorKey;
    static {
        char[] key = { 93, 71, 71, 127, 18 };
        char[] obfuscating = "".toCharArray();
        for (int charIndex = 0; charIndex < obfuscating.length; charIndex++) {
            obfuscating[charIndex] ^= key[charIndex % 5];
        }
        errorKey = new String(obfuscating).intern();
    }
}
