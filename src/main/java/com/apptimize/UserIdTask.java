/*
 * Holds a user id; when run, it posts a UserIdAction wrapping itself to EventQueue.
 */
package com.apptimize;

final class UserIdTask extends NamedRunnable {
    UserIdTask(String userId) {
        this.id = userId;
    }

    @Override
    public void run() {
        EventQueue.post(new UserIdAction(this));
    }
    final String id;
}
