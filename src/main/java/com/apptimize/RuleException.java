/*
 * A checked exception carrying only a message, with no cause.
 */
package com.apptimize;

// A rule of a settings group that can't be applied.
public class RuleException extends Exception {
    public RuleException(String message) {
        super(message);
    }
}
