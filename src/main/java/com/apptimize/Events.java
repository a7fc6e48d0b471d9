/*
 * An enum of two constants; nothing here attaches data to them.
 */
package com.apptimize;

// The kinds of values the running library keeps: the app's own values, and the string properties it records.
public enum Events {
    DEFAULT, STRING_PROPERTY
}
