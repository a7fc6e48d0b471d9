/*
 * Each instance takes its name from TaskNames.nameOf when its fields are initialized.
 */
package com.apptimize;

public abstract class NamedActivityListener implements ActivityListener {
    public String getName() {
        return name;
    }

    String name = TaskNames.nameOf(this);
}
