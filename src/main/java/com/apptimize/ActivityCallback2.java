package com.apptimize;

public abstract class ActivityCallback2 implements ActivityListener {
    public String getName() {
        return name;
    }

    String name = TaskNames.nameOf(this);
}
