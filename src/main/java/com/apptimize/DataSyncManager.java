/*
 * Keeps the latest experiment snapshot and exchanges it through a bound remote method table. The
 * constructor wraps this object in a TaskScheduler, registers change and error listeners on its
 * EVENT, binds a sender through ApiBinder, and finally starts the scheduler via onResume.
 * Snapshots arrive either through the reflectively called handler, which parses a response map, or
 * through applyState; both store into the shared AtomicReference latest, which checksum hashes.
 * onPause and applyState push the checksum outward, and applyState also pushes the snapshot as a
 * map, but only when binding succeeded.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class DataSyncManager implements Syncable {
    private final TaskScheduler scheduler;
    /**
     * Stays null if binding fails, which is why each use below checks it first.
     */
    private BoundMethods sender;
    private SdkContext config;
    /**
     * Chooses which of two table prefixes starts the bound target name.
     */
    private boolean enabled;

    public DataSyncManager(ConfigSource source, SdkContext config, boolean enabled) {
        this.scheduler = new TaskScheduler(this, source, config);

        this.config = config;
        this.enabled = enabled;
        // Both listeners are added before the scheduler is started at the end of the constructor.
        this.scheduler.addListener(TaskScheduler.EVENT, new ChangeListener(this, config));
        this.scheduler.addListener(TaskScheduler.EVENT, new ErrorListener(this, config));

        try {
            // The target name is a prefix chosen by enabled, followed by the runtime class's full
            // name, so a subclass binds under its own name.
            String domain = enabled ? lookupStrings[2] + getClass().getName() : lookupStrings[5] + getClass().getName();
            sender = new ApiBinder(this)
                    .addMethod(lookupStrings[4], DataSyncManager.class.getDeclaredMethod("", Map.class))
                    .setTargetName(domain)
                    .bind(config.getDebugFlag());
        } catch (NoSuchMethodException e) {
            // On failure the object still keeps snapshots locally; only the outbound pushes are
            // skipped.
            Logger.debug(TAG, lookupStrings[3], e);
        }

        // Because onResume is called from the constructor, an override in a subclass runs before
        // that subclass's own fields are initialised.
        onResume();
    }

    /**
     * Converts the stored snapshot to JSON, then to a map, and hashes it. With no snapshot yet it
     * returns a fixed constant; a JSON failure is logged, reported as internal, and yields 0.
     */
    @Override
    public long checksum() {
        try {
            // Read once, so the null check and the hash see the same snapshot even if another
            // thread replaces it meanwhile.
            ExperimentSnapshot latestValue = latest.get();
            if (latestValue == null) {
                return 334071097L;
            } else {
                return HashUtils.checksum(JsonMapper.toMap(latestValue.toJson()));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, lookupStrings[7], e);
            config.getErrorReporter().report(ErrorType.INTERNAL, e);
        }

        return 0L;
    }

    @Override
    public void onResume() {
        scheduler.start();
    }

    @Override
    public void onStop() {
        scheduler.stop();
    }

    @Override
    public void onPause() {
        // Sends null as the first argument, followed by the current checksum.
        if (sender != null) sender.invoke(null, checksum());
    }

    void scheduleSync() {
        // Schedules only when the debug flag reports enabled, passing 50L to the scheduler;
        // otherwise it does nothing.
        if (config.getDebugFlag().isEnabled()) {
            scheduler.schedule(50L);
        }
    }


    void fetch() {
        // Triggers the scheduler with a fixed table entry as its argument.
        scheduler.trigger(lookupStrings[6]);
    }

    /**
     * Shared by the handler, applyState and checksum; the AtomicReference lets readers get the
     * snapshot without the lock the handler holds.
     */
    AtomicReference<ExperimentSnapshot> latest = new AtomicReference<>();
    protected ExperimentSnapshot getLatest() {
        return latest.get();
    }

    // Invoked reflectively through the bound method table.
    private synchronized void a(Map<Object, Object> response) {
        // synchronized serialises incoming responses. On either failure the previous snapshot
        // stays in latest, and the error is logged and reported as internal.
        try {
            latest.set(ExperimentSnapshot.fromJson(JsonMapper.toJson(response), config));
        } catch (JSONException e) {
            Logger.error(TAG, lookupStrings[0], e);
            config.getErrorReporter().report(ErrorType.INTERNAL, e);
        } catch (ApptimizeException e) {
            Logger.error(TAG, lookupStrings[1], e);
            config.getErrorReporter().report(ErrorType.INTERNAL, e);
        }
    }

    protected void applyState(ExperimentSnapshot state) {
        // Stored before conversion, so the checksum below already reflects the new state, and a
        // later JSON failure does not undo the store.
        latest.set(state);

        try {
            Map response = JsonMapper.toMap(state.toJson());
            // Sends a table entry, the fresh checksum and the snapshot map.
            if (sender != null) sender.invoke(lookupStrings[8], checksum(), response);
        } catch (JSONException e) {
            Logger.error(TAG, lookupStrings[9], e);
            config.getErrorReporter().report(ErrorType.INTERNAL, e);
        }
    }

    /**
     * Assigned the simple class name at the end of the static block, once every table slot is
     * filled.
     */
    static final String TAG;

    private static final String[] lookupStrings;

    // Decodes the lookup strings.
    static {
        // Same slot-by-slot walk with ten slots: state -1 fills slot 0, states 0 to 7 fill slots 1
        // to 8, and state 8 fills slot 9, publishes the table and sets TAG.
        String[] decoded = new String[10];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Five-key cycle by position; for example, position 11 gives 11 % 5 = 1
                        // and uses the case-1 key.
                        switch (pos % 5) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 42;
                                break;
                            case 2:
                                key = 88;
                                break;
                            case 3:
                                key = 81;
                                break;
                            default:
                                key = 98;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                // After the last character, the buffer is interned and the saved state picks the
                // destination slot.
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            lookupStrings = decoded;
                            TAG = DataSyncManager.class.getSimpleName();
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }
}
