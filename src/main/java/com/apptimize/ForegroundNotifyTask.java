/*
 * Logs a debug line and tells each of the experiment manager's metadata listeners that the app was
 * foregrounded, passing whether metadata will be refreshed.
 */
package com.apptimize;

class ForegroundNotifyTask extends NamedRunnable {
    private final ExperimentManager experimentManager;
    private final boolean willRefreshMetadata;

    ForegroundNotifyTask(final ExperimentManager experimentManager, final boolean willRefreshMetadata) {
        this.experimentManager = experimentManager;
        this.willRefreshMetadata = willRefreshMetadata;
    }

    @Override
    public void run() {
        // Read once before the loop, so a change to ControlFlags.breakEarly while listeners run
        // does not affect this pass.
        boolean breakFlag = ControlFlags.breakEarly;

        DebugLog.log(logMessage);

        // Listeners are called in the collection's iteration order. With the flag set, run returns
        // after the first listener. With an empty collection, only the log line is written.
        for (Apptimize.MetadataStateChangedListener listener : experimentManager.metadataListeners) {
            listener.onApptimizeForegrounded(willRefreshMetadata);
            if (breakFlag) {
                return;
            }
        }
    }

    private static final String logMessage;

    static {
        // XOR-decodes the string constant with a five-value key
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int offset = 0;
        while (offset < length) {
            int keyStreamInt;
            switch (offset % 5) {
                case 0:
                    keyStreamInt = 31;
                    break;
                case 1:
                    keyStreamInt = 19;
                    break;
                case 2:
                    keyStreamInt = 69;
                    break;
                case 3:
                    keyStreamInt = 117;
                    break;
                default:
                    keyStreamInt = 68;
            }
            charArray[offset] = (char) (charArray[offset] ^ keyStreamInt);
            offset++;
        }
        logMessage = new String(charArray).intern();
    }
}
