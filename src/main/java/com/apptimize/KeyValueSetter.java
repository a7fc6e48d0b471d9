/*
 * Keeps the last non-null value and dispatches it, with a hashed form of the given hash, as a
 * KEY_VALUE task.
 */
package com.apptimize;

class KeyValueSetter {
    public String value;
    final ErrorReporter errorReporter;

    private KeyValueSetter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
        this.value = null;
    }

    public void setValue(final String value, String hash) {
        if (null == value) {
            return;
        }

        this.value = value;

        String safeHash;
        // An empty hash is passed on as an empty string rather than hashed.
        if ("".equals(hash)) {
            safeHash = "";
        } else {
            safeHash = HashUtils.hash(hash);
        }

        errorReporter.dispatch(ErrorType.KEY_VALUE, new ValueSetTask(this, value, safeHash));
    }


}
