/*
 * When settings are enabled, sets the config flags to enabled and refreshed, clears the cache if
 * none is stored, and recomputes state. It then clears the enabled flag and sets refreshed
 * according to whether a cache existed. With the SDK disabled, the run does nothing.
 */
package com.apptimize;

class ConfigRefreshTask extends NamedRunnable {
    private static final String errorMessage;

    private final ConfigManager configManager;
    private final SdkContext env;

    ConfigRefreshTask(ConfigManager configManager, SdkContext env) {
        this.configManager = configManager;
        this.env = env;
    }

    @Override
    public void run() {
        // Checked on every run, so a task queued earlier does nothing once settings report
        // disabled.
        if (!env.getSettings().isEnabled()) {
            return;
        }
        configManager.applyFlags(
                ExperimentFlags.enabled, true,
                ExperimentFlags.refreshed, true,
                ExperimentFlags.forced, false);

        // Read before clearCache and refreshState, so the final refreshed flag reflects the cache
        // as it was when the run started.
        boolean hasCache = configManager.hasCachedConfig();

        if (!hasCache) {
            Logger.warn(ConfigManager.TAG, errorMessage);

            configManager.clearCache();
        }

        configManager.refreshState();

        // Example: with a cached config, refreshed ends false; without one, the warning is logged,
        // the cache is cleared and refreshed ends true.
        configManager.updateFlags(
                ExperimentFlags.enabled, false,
                ExperimentFlags.refreshed, !hasCache);
    }

    static {
        // XOR-decodes the string constant with a five-value key
        char[] armorChars = "".toCharArray();
        int length = armorChars.length;
        int charOffset = 0;
        while (charOffset < length) {
            int keyStreamInt;
            switch (charOffset % 5) {
                case 0:
                    keyStreamInt = 90;
                    break;
                case 1:
                    keyStreamInt = 77;
                    break;
                case 2:
                    keyStreamInt = 35;
                    break;
                case 3:
                    keyStreamInt = 66;
                    break;
                default:
                    keyStreamInt = 89;
            }
            armorChars[charOffset] = (char) (armorChars[charOffset] ^ keyStreamInt);
            charOffset++;
        }
        errorMessage = new String(armorChars).intern();
    }
}
