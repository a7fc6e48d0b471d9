/*
 * Checked exception that carries a message naming the format rule a config broke.
 */
package com.apptimize;

// A config whose content breaks a rule of its format.
public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
