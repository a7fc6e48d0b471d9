/*
 * Runnable that writes one debug message under the remote bridge's tag and then calls
 * loadNative(true) on the bridge. The log line therefore comes before loading, on the same thread.
 * The message is built once, when the class is initialized.
 */
package com.apptimize;

class NativeSetupLogTask extends NamedRunnable {
    NativeSetupLogTask(final RemoteBridge remoteBridge) {
        this.remoteBridge = remoteBridge;
    }
    final RemoteBridge remoteBridge;
    private static final String logMessage;
    static {
        // XOR-decodes the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Key chosen by character index modulo 5. For example, index 2 uses the case-2 key and
            // index 12 uses it again.
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }
    
    @Override
    public void run() {
        Logger.debug(RemoteBridge.TAG, NativeSetupLogTask.logMessage);
        // An exception from loadNative propagates out of run after the message has already been
        // logged.
        this.remoteBridge.loadNative(true);
    }
}
