/*
 * Opens the database once through the helper and logs any runtime failure instead of rethrowing
 * it, so the failure ends within this task.
 */
package com.apptimize;

// Creates the local store in the background, so that the first session on it finds it ready.
class CreateDatabaseTask implements Runnable {
    private final EventDatabaseHelper helper;

    CreateDatabaseTask(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            helper.openDatabase();
        } catch (RuntimeException e) {
            Logger.error(EventDatabaseHelper.TAG, CreateDatabaseTask.class.getSimpleName(), e);
        }
    }
}
