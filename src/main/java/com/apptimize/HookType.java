/*
 * A property's value is one of these three kinds.
 */
package com.apptimize;

// The kind of value a view property takes.
public enum HookType {
    TEXT,
    INTEGER,
    BOOLEAN
}
