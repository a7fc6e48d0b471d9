/*
 * Gives a user id to the upload queue when settings are enabled, and records a tracking event
 * carrying the id through the owner's settings in the other cases.
 */
package com.apptimize;

class UserIdSyncTask extends NamedRunnable {
    /**
     * Decoded by the static block and used as the event name passed to track.
     */
    private static final String eventName;

    private final DefaultUploadQueue queue;
    private final String userId;

    UserIdSyncTask(final DefaultUploadQueue queue, final String userId) {
        this.queue = queue;
        this.userId = userId;
    }

    @Override
    public void run() {
        SdkContext env = queue.owner.apptimizeContext;
        ApptimizeSettings settings = env.getSettings();
        // Read once per run. Enabled with ControlFlags.breakEarly cleared gives setUserId only;
        // enabled with it set gives setUserId and then track; disabled gives track only.
        boolean enabled = settings.isEnabled();

        if (enabled) {
            // The queue is started before it receives the user id.
            queue.ensureStarted();
            queue.setUserId(userId);
            boolean breakFlag = ControlFlags.breakEarly;
            if (!breakFlag) {
                return;
            }
        }
        queue.owner.settings.track(eventName, userId);
    }

    static {
        // XOR-decodes the string constant with a five-value key
        char[] characters = "".toCharArray();
        int length = characters.length;
        int index = 0;
        while (index < length) {
            int constant;
            switch (index % 5) {
                case 0:
                    constant = 1;
                    break;
                case 1:
                    constant = 116;
                    break;
                case 2:
                    constant = 42;
                    break;
                case 3:
                    constant = 106;
                    break;
                default:
                    constant = 86;
            }
            characters[index] = (char) (characters[index] ^ constant);
            index++;
        }
        eventName = new String(characters).intern();
    }
}
