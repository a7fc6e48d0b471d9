/*
 * Reports log the constant's name(), so renaming a constant changes the logged text.
 */
package com.apptimize;

// What kind of fault the library reports to its error reporter.
public enum ErrorType {
    DEFAULT, INTERNAL, WARNING, CACHE_STATE, CACHED_RECORD, DUPLICATE_NAME, EMPTY_REQUEST_BODY, KEY_VALUE, SIGNATURE_MISMATCH
}
