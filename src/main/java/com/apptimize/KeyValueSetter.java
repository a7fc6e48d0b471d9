package com.apptimize;

class KeyValueSetter {
    public String value;
    final KeyValueStore outer;

    private KeyValueSetter(KeyValueStore outer) {
        this.outer = outer;
        this.value = null;
    }

    public void setValue(final String value, String hash) {
        if (null == value) {
            return;
        }

        this.value = value;

        String safeHash;
        if ("".equals(hash)) {
            safeHash = "";
        } else {
            safeHash = HashUtils.hash(hash);
        }

        outer.post(ErrorType.KEY_VALUE, new ValueSetTask(this, value, safeHash));
    }


}
