/*
 * Checked exception carrying only a message, for input the library rejects.
 */
package com.apptimize;

// A config, condition or state the library can't use.
public class ApptimizeException extends Exception {
    public ApptimizeException(String message) {
        super(message);
    }
}
