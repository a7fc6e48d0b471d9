/*
 * Runnable that writes a debug trace line and then calls onExperimentsProcessed on each listener
 * of a list captured at construction, in list order. The list is raw-typed and each element is
 * cast as the loop reaches it, so a non-listener element throws ClassCastException at that point.
 * A listener that throws ends the loop, and later listeners are skipped.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifyTask extends NamedRunnable {
    ExperimentsProcessedNotifyTask(final ExperimentManager experimentManager, final List onExperimentsProcessedListenersCopy) {
        this.experimentManager = experimentManager;
        this.onExperimentsProcessedListenersCopy = onExperimentsProcessedListenersCopy;
    }
    final ExperimentManager experimentManager;
    final List onExperimentsProcessedListenersCopy;
    private static final String logMessage;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key is picked by index modulo 5, so the five keys repeat. For example, index 5
            // reuses the case-0 key and index 9 uses the default key.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }
    
    @Override
    public void run() {
        // Read once before the loop, so changes to the flag while listeners run have no effect.
        // When it is set, only the first listener is called.
        final boolean abort = ControlFlags.abort;
        DebugTrace.log(ExperimentsProcessedNotifyTask.logMessage);
        for (final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener : (List<Apptimize.OnExperimentsProcessedListener>) this.onExperimentsProcessedListenersCopy) {
            onExperimentsProcessedListener.onExperimentsProcessed();
            if (abort) {
                break;
            }
        }
    }
}
