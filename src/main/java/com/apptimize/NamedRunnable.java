/*
 * Base class for SDK tasks; each instance takes its name from TaskNames at construction and
 * exposes it through getName.
 */
package com.apptimize;

public abstract class NamedRunnable implements Runnable {
    public String getName() {
        return name;
    }

    public static boolean debugFlag;
    String name = TaskNames.nameOf(this);
    public static int pendingCount;
}
