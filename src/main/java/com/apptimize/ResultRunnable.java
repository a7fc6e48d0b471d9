/*
 * When run, reads the check task the reporter holds. It files a warning through that task's
 * handler's error reporter, with the state's name, this process's name, the checksum from the
 * message and its own checksum.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// Files the warning that a peer's checksum differs from this process's: which state, which process, both sums.
class ResultRunnable extends NamedRunnable {
    private final ChecksumMismatchReporter reporter;
    private final String processName;

    ResultRunnable(ChecksumMismatchReporter reporter, String processName) {
        this.reporter = reporter;
        this.processName = processName;
    }

    @Override
    public void run() {
        ChecksumCheckTask check = reporter.checkTask;
        // LinkedHashMap keeps the four details in the order they are put.
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("name", check.name);
        details.put("process", processName);
        details.put("messageChecksum", check.msgChecksum);
        details.put("ownChecksum", check.myChecksum);
        check.apptimizeHandler.errorReporter.reportWithDetails(ErrorType.WARNING, details);
    }
}
