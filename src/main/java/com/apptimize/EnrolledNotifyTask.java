/*
 * Writes a debug log line and then tells an enrollment listener about a test, passing the stored
 * ApptimizeTestInfo on whichever thread runs the task.
 */
package com.apptimize;

class EnrolledNotifyTask extends NamedRunnable {

    private final Apptimize.OnTestEnrollmentChangedListener listener;
    private final ApptimizeTestInfo testInfo;
    private final ExperimentManager experimentManager;

    EnrolledNotifyTask(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        DebugLog.log(logMessage);
        // Called after logging, so the log line is written even if the listener throws; an
        // exception from the listener leaves run uncaught.
        listener.onEnrolledInTest(testInfo);
    }

    /**
     * Assigned by the static block below during class initialization, before any instance can log
     * it.
     */
    private static final String logMessage;

    static {
        // XOR-decodes the string constant with a five-value key
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int charIndex = 0;
        // Character i is XORed with the key of case (i % 5), so the key pattern repeats every five
        // characters.
        while (charIndex < length) {
            int currentKey;
            switch (charIndex % 5) {
                case 0:
                    currentKey = 58;
                    break;
                case 1:
                    currentKey = 21;
                    break;
                case 2:
                    currentKey = 52;
                    break;
                case 3:
                    currentKey = 100;
                    break;
                default:
                    currentKey = 38;
            }
            charArray[charIndex] = (char) (charArray[charIndex] ^ currentKey);
            charIndex++;
        }
        logMessage = new String(charArray).intern();
    }
}
