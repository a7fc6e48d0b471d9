/*
 * Contract for a single action that runs through execute, which takes no arguments and returns
 * nothing.
 */
package com.apptimize;

public interface ActionCallback {
    void execute();
}
