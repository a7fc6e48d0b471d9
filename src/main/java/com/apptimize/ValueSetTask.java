/*
 * Reads Apptimize.sdk once into a local so that the null check and the call see the same instance,
 * then records the value under the hash in the DEFAULT kind, replacing any earlier value under
 * that hash.
 */
package com.apptimize;

// Sets a value in the running library's values under its key's hash; KeyValueSetter posts it, and a fault is
// reported as a KEY_VALUE error. Before the start there are no values to set.
class ValueSetTask extends NamedRunnable {
    final KeyValueSetter setter;
    private final String value;
    private final String hash;

    ValueSetTask(KeyValueSetter setter, String value, String hash) {
        this.setter = setter;
        this.value = value;
        this.hash = hash;
    }

    @Override
    public void run() {
        VariableValues values = Apptimize.sdk;
        if (values != null) {
            values.record(Events.DEFAULT, hash, value);
        }
    }
}
