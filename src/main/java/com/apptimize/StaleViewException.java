/*
 * Unchecked, so view code can throw it without declaring it.
 */
package com.apptimize;

// A view property that can't be read or set: its method is missing or failed, or its value can't be loaded.
public class StaleViewException extends RuntimeException {
    public StaleViewException(String message) {
        super(message);
    }
}
