/*
 * Logs a warning built from a ChecksumCheckTask's name and two checksums plus the current process
 * name. It then dispatches a WARNING to the handler's error reporter. The format string is decoded
 * once, in the static initializer, before any instance runs.
 */
package com.apptimize;

class ChecksumMismatchReporter extends NamedRunnable {
    /**
     * Set only by the static block; String.format needs its specifiers to accept the name, the
     * process name and two long checksums, in that order.
     */
    private static final String logFormat;

    final ChecksumCheckTask checkTask;

    ChecksumMismatchReporter(final ChecksumCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void run() {
        // Looked up once and reused for both the log line and the dispatched ResultRunnable, so
        // both carry the same process name.
        final String processName = EnvironmentUtils.getProcessName(checkTask.apptimizeHandler.context);

        Logger.warn(ApptimizeHandler.TAG,
                String.format(logFormat, checkTask.name, processName, checkTask.msgChecksum, checkTask.myChecksum));

        checkTask.apptimizeHandler.errorReporter.dispatch(ErrorType.WARNING, new ResultRunnable(this, processName));
    }

    static {
        // XOR-decodes the string constant with a five-value key
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int offset = 0;
        // Each position takes the key of case (position % 5); for example, position 7 gives 7 % 5
        // = 2 and uses the case-2 key.
        while (offset < length) {
            int keyStreamInt;
            switch (offset % 5) {
                case 0:
                    keyStreamInt = 66;
                    break;
                case 1:
                    keyStreamInt = 91;
                    break;
                case 2:
                    keyStreamInt = 125;
                    break;
                case 3:
                    keyStreamInt = 42;
                    break;
                default:
                    keyStreamInt = 46;
            }
            charArray[offset] = (char) (charArray[offset] ^ keyStreamInt);
            offset++;
        }
        logFormat = new String(charArray).intern();
    }
}
