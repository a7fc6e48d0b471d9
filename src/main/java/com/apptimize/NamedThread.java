/*
 * Only passes the task and the name to Thread's constructor and adds no behaviour.
 */
package com.apptimize;

// A thread with the name of the task it runs.
class NamedThread extends Thread {
    NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
