/*
 * Logs an info message, resets the config manager's state holder, and then recomputes state from
 * the reset holder. Unlike the refresh task, it never checks the enabled setting.
 */
package com.apptimize;

class ConfigStopTask extends NamedRunnable {
    private static final String infoMessage;

    private final ConfigManager configManager;

    ConfigStopTask(final ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        Logger.info(ConfigManager.TAG, infoMessage);

        // Reset comes first so that refreshState works from the cleared holder rather than from
        // the previous configuration.
        configManager.stateHolder.reset();
        configManager.refreshState();
    }

    static {
        // XOR-decodes the string constant with a five-value key
        char[] armorChars = "".toCharArray();
        int length = armorChars.length;
        int charOffset = 0;
        // Each character is XORed with the key chosen by its index mod 5, and the resulting string
        // is interned.
        while (charOffset < length) {
            int keyStreamInt;
            switch (charOffset % 5) {
                case 0:
                    keyStreamInt = 126;
                    break;
                case 1:
                    keyStreamInt = 106;
                    break;
                case 2:
                    keyStreamInt = 41;
                    break;
                case 3:
                    keyStreamInt = 56;
                    break;
                default:
                    keyStreamInt = 74;
            }
            armorChars[charOffset] = (char) (armorChars[charOffset] ^ keyStreamInt);
            charOffset++;
        }
        infoMessage = new String(armorChars).intern();
    }
}
