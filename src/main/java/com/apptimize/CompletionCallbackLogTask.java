/*
 * Runnable that logs one fixed info message under the config sync manager's tag and then runs the
 * wrapped completion callback on the same thread. The log line therefore always comes before the
 * callback. The message is built once, when the class is initialized.
 */
package com.apptimize;

class CompletionCallbackLogTask extends NamedRunnable {
    CompletionCallbackLogTask(final ConfigSyncManager configSyncManager, final NamedRunnable completionCallback) {
        this.configSyncManager = configSyncManager;
        this.completionCallback = completionCallback;
    }
    final ConfigSyncManager configSyncManager;
    final NamedRunnable completionCallback;
    private static final String logMessage;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Each character is XORed with one of five keys chosen by its index modulo 5. For
            // example, index 7 uses the case-2 key and index 10 wraps back to case 0.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning stores the canonical JVM instance for this text, so every task shares one
        // string.
        logMessage = new String(chars).intern();
    }
    
    @Override
    public void run() {
        Logger.info(ConfigSyncManager.TAG, CompletionCallbackLogTask.logMessage);
        // Runs the callback only after logging. Any exception from the callback propagates out of
        // run.
        this.completionCallback.run();
    }
}
