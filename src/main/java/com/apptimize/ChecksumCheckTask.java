/*
 * Holds a name and two checksum values for an ApptimizeHandler. When run, it always posts a
 * ChecksumMismatchReporter through GuardedTaskRunner under the handler's tag, and that reporter
 * reads these fields to log and dispatch the warning.
 */
package com.apptimize;

class ChecksumCheckTask extends NamedRunnable {
    final ApptimizeHandler apptimizeHandler;

    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumCheckTask(final ApptimizeHandler apptimizeHandler, final String name, final long msgChecksum, final long myChecksum) {
        this.apptimizeHandler = apptimizeHandler;

        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        GuardedTaskRunner.post(ApptimizeHandler.TAG, new ChecksumMismatchReporter(this));
    }
}
