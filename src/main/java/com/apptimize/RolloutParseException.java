/*
 * A checked exception carrying only a message, with no cause.
 */
package com.apptimize;

// A rollout's view path that can't be read.
public class RolloutParseException extends Exception {
    public RolloutParseException(String message) {
        super(message);
    }
}
