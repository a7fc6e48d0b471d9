/*
 * Abstract reader of one named value from an EvaluationContext. Subclasses supply getValue, and
 * the base class builds on it: it tests whether the value reads as a dotted version, logs a
 * missing value and writes the accessor's name into a condition's JSON.
 */
package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// Where a condition reads the value it tests: a named value of one of the evaluation context's sources.
public abstract class Accessor {
    /**
     * Digits, then one or more groups of a dot and digits. For example "2.10.1" and "2.10" match,
     * while "2" and "2.x" don't.
     */
    private static final Pattern dottedNumbers = Pattern.compile("\\d+(\\.\\d+)+");
    // The key it is written under; left empty, as the keys of the condition that reads it.
    private static final String KEY = "";

    protected final String name;

    protected Accessor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object getValue(EvaluationContext ctx);

    // A value that reads as a dotted version ("2.10.1") is compared part by part.
    public boolean isVersion(EvaluationContext ctx) {
        Object value = getValue(ctx);
        // A value that isn't a String, such as a Number, is never a version. A null value is never
        // a version either.
        return value instanceof String && dottedNumbers.matcher((String) value).matches();
    }

    public void onValueMissing() {
        // Logged under the concrete subclass's simple name, so the line shows which kind of
        // accessor found nothing.
        Logger.debug(getClass().getSimpleName(), "No value for " + name);
    }

    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, name);
    }
}
