/*
 * Sits between the app and a ConfigSyncManager it builds and observes. Configs come in through
 * applyConfig (run on a single worker thread), apply and processPending; each passes the last
 * results, the empty forced-id set and the targeting context on to the sync manager. The sync
 * manager calls back onResults and onChanged, which keep results and run the action callbacks on
 * the main thread, and onEnrollment and onUnenrollment, which are fanned out to each listener.
 * Listener lists are copy-on-write so the app can add listeners during notification, and results
 * and test data are volatile so every thread reads the latest value.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// The library's experiment hub. It hands configs (from the server, or test data from the dashboard) to its config
// sync manager, keeps the results and answers for the state that manager computes, and tells the app's listeners
// of enrolments, test runs, processed configs and foregrounding, and the parts' action callbacks of a change.
public class ExperimentManager implements ExperimentEventListener, StateObserver {
    static final String TAG = ExperimentManager.class.getSimpleName();

    final List<ActionCallback> actionCallbacks = new CopyOnWriteArrayList<>();
    final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnTestEnrollmentChangedListener> enrollmentListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    /**
     * Read when onResults builds each notifier, so a listener set later only hears of later
     * results.
     */
    volatile Apptimize.OnExperimentRunListener experimentRunListener;
    volatile Apptimize.OnTestRunListener testRunListener;

    private final SdkContext context;
    private final EvaluationContext targeting;
    private final ConfigSyncManager syncManager;
    /**
     * One thread, so configs given to applyConfig are applied one after another in the order
     * given.
     */
    private final Executor worker = Executors.newSingleThreadExecutor();
    /**
     * Always empty and unmodifiable; every sync call passes it.
     */
    private final Set<Long> forcedIds = Collections.emptySet();
    /**
     * The same empty batch that reset() restores, so the first config sees no earlier results.
     */
    private volatile UpdateBatch results = new UpdateBatch(Collections.<Long, EntryData>emptyMap(),
            Collections.<EntryData>emptyList(), -1L);
    /**
     * Null until setTestData; while set, processPending uses it instead of the stored config.
     */
    private volatile ResponseParser testData;
    // The configs the config manager handed to apply; one at a time, so a plain count.
    volatile int handed;

    // Joins a config sync manager to this hub: its state lives in a data-sync manager on the source; the
    // processors see each config first; the user key buckets the user, the targeting context is the user's.
    public ExperimentManager(SdkContext context, EvaluationContext targeting, ConfigSource source,
                             ConfigSource sharedSource, List<Lifecycle> processors, ConfigStore store,
                             String userKey, String sessionKey, String instanceKey) {
        this.context = context;
        this.targeting = targeting;
        // The data-sync manager is built here on the primary source. The hub passes itself as
        // event listener and then registers as observer, so it gets both the enrolment and the
        // state callbacks.
        this.syncManager = new ConfigSyncManager(new DataSyncManager(source, context, false), source, sharedSource,
                processors, this, store, new AttributeEvaluator(), userKey, sessionKey, instanceKey, context,
                ServiceFactory.createSampler());
        syncManager.addObserver(this);
    }

    ConfigSyncManager getSyncManager() {
        return syncManager;
    }

    // A config fetched from the server (its URLs' hash, its etag), applied on the hub's thread.
    void applyConfig(ResponseParser config, String urlHash, String etag, boolean force) {
        context.getEnvironment().execute(worker, new MetaDataRefreshTask(this, config, urlHash, etag, force));
    }

    void refresh(ResponseParser config, String urlHash, String etag, boolean force) {
        // results is read once here, so the sync works on the batch current at this call; force is
        // passed through unchanged.
        syncManager.syncWithServer(config, urlHash, etag, results, forcedIds, force, targeting, processedTask());
    }

    // A config handled by the config manager (counted in handed); once it is applied the app's processed listeners
    // are told, as after refresh, and the callback runs.
    void apply(ResponseParser config, String urlHash, String etag, final NamedRunnable callback) {
        // Counted before the sync starts, so handed counts configs received, whether or not they
        // finish.
        handed++;
        // Built before the sync starts, so a processed listener added during the sync is not told
        // about this config.
        final NamedRunnable processed = processedTask();
        // force is always false here, unlike refresh, which takes it from the caller.
        syncManager.syncWithServer(config, urlHash, etag, results, forcedIds, false, targeting, new NamedRunnable() {
            @Override
            public void run() {
                // Processed listeners are notified before the caller's callback runs.
                processed.run();
                callback.run();
            }
        });
    }

    // Forgets the test data and the results: the next config starts afresh.
    void reset() {
        testData = null;
        // The same empty batch as at construction; the next onResults then reports every id as a
        // first run.
        results = new UpdateBatch(Collections.<Long, EntryData>emptyMap(), Collections.<EntryData>emptyList(), -1L);
    }

    void setTestData(ResponseParser testData) {
        this.testData = testData;
    }

    // Applies the dashboard's test data when there is some, else evaluates the stored config again.
    void processPending() {
        ResponseParser data = testData;
        if (data != null) {
            // Test data is synced with an empty URL hash, no etag and force true, each time
            // processPending runs while it is set.
            syncManager.syncWithServer(data, "", null, results, forcedIds, true, targeting, processedTask());
        } else {
            // Without test data, the stored config is evaluated again without forcing.
            syncManager.processUpdate(results, forcedIds, false, targeting, processedTask());
        }
    }

    ExperimentSnapshot getSnapshot() {
        return syncManager.getCurrentState();
    }

    ExperimentState getState() {
        return syncManager.getCachedResult();
    }

    // The config the current state was computed from; null before one is.
    ResponseParser getCurrent() {
        ExperimentState state = getState();
        // Returns null rather than failing when there is no state yet.
        return state == null ? null : state.getRollout();
    }

    // The named items of the current state, with the ids of the tests that set them.
    Map<String, Long> getKeys(DeviceInfo device) {
        ExperimentState state = getState();
        // Returns an empty map, never null, before any state exists.
        return state == null ? Collections.<String, Long>emptyMap() : state.getTimestamps();
    }

    void addListener(ActionCallback callback) {
        actionCallbacks.add(callback);
    }

    @Override
    public void onEnrollment(TestDefinition test) {
        for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
            // One main-thread task per listener, each posted on its own.
            context.getEnvironment().execute(ExecutorHolder.MAIN, new EnrollmentNotifyTask(this, listener, test));
        }
    }

    @Override
    public void onUnenrollment(TestDefinition test, Apptimize.UnenrollmentReason reason) {
        for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
            context.getEnvironment().execute(ExecutorHolder.MAIN,
                    new UnenrollmentNotifyTask(this, listener, test, reason));
        }
    }

    void notifyEnrolled(Apptimize.OnTestEnrollmentChangedListener listener, TestDefinition test) {
        // The listener call goes through GuardedTaskRunner with the hub's tag, the test wrapped as
        // ApptimizeTestInfo; notifyUnenrolled instead calls its listener directly.
        GuardedTaskRunner.schedule(TAG, new EnrolledNotifyTask(this, listener, new ApptimizeTestInfo(test)));
    }

    void notifyUnenrolled(Apptimize.OnTestEnrollmentChangedListener listener, TestDefinition test,
                          Apptimize.UnenrollmentReason reason) {
        listener.onUnenrolledInTest(new ApptimizeTestInfo(test), reason);
    }

    // The state changed: the parts' action callbacks run on the main thread.
    @Override
    public void onChanged() {
        // A new ProcessorDispatchTask each time, so repeated changes post repeated dispatches.
        context.getEnvironment().execute(ExecutorHolder.MAIN, new ProcessorDispatchTask(this));
    }

    // New results: each test in them has run (for the first time when the earlier results did not have it); they
    // are kept for the next config, then the parts' action callbacks run.
    @Override
    public void onResults(boolean shared, UpdateBatch batch) {
        // earlier is read before the new batch is kept, so firstRun compares against the previous
        // results. If earlier holds ids 1 and 2 and the batch holds 2 and 3, id 2 gets false and
        // id 3 gets true.
        Map<Long, EntryData> earlier = results.getEventMap();
        for (Long id : batch.getEventMap().keySet()) {
            // The two run listeners are read at this moment and handed to the notifier.
            context.getEnvironment().execute(ExecutorHolder.MAIN, new ExperimentRunNotifier(this,
                    experimentRunListener, testRunListener, id, !earlier.containsKey(id)));
        }
        // Runs on the calling thread, after the run notifications were only posted, so it may
        // finish before they run.
        new ResultsCompletionTask(this, batch, new ProcessorDispatchTask(this)).run();
    }

    void setResults(UpdateBatch batch) {
        results = batch;
    }

    void notifyExperimentRun(Apptimize.OnExperimentRunListener experimentListener,
                             Apptimize.OnTestRunListener testListener, Long id, boolean firstRun) {
        // Looks the id up in the current config. With no config or an unknown id the call ends
        // quietly and neither listener is told.
        ResponseParser config = getCurrent();
        TestDefinition test = config == null ? null : config.getEvent(id);
        if (test == null) {
            return;
        }
        // Either listener may be null. Each one set is called, the experiment listener with the
        // test's name first.
        if (experimentListener != null) {
            experimentListener.onExperimentRun(test.getName(), firstRun);
        }
        if (testListener != null) {
            testListener.onTestRun(new ApptimizeTestInfo(test), firstRun);
        }
    }

    // The processed listeners are told on the main thread.
    void notifyProcessed(List<Apptimize.OnExperimentsProcessedListener> listeners) {
        // The list is passed as given; processedTask hands in a copy.
        context.getEnvironment().execute(ExecutorHolder.MAIN, new ExperimentsProcessedNotifyTask(this, listeners));
    }

    // The app came to the foreground; the metadata listeners are told on the main thread.
    void notifyForegrounded(boolean willRefreshMetadata) {
        context.getEnvironment().execute(ExecutorHolder.MAIN, new ForegroundNotifyTask(this, willRefreshMetadata));
    }

    private NamedRunnable processedTask() {
        // A copy of the listener list taken now, so adding a listener during notification doesn't
        // change who is told.
        return new ExperimentsListenersDispatchTask(this, new ArrayList<>(processedListeners));
    }

    // The parts of the user's targeting context, as an evaluation context is built from them.
    int getUserId() {
        return targeting.getUserId();
    }

    /**
     * Each getter returns a context field under another name: device id is properties, user
     * attributes are custom properties, app attributes are URL templates, device attributes are
     * arguments, targeting state is attributes.
     */
    Map<String, Object> getDeviceId() {
        return targeting.getProperties();
    }

    Map<String, Object> getUserAttributes() {
        return targeting.getCustomProperties();
    }

    Map<String, ?> getAppAttributes() {
        return targeting.getUrlTemplates();
    }

    Map<String, Object> getDeviceAttributes() {
        return targeting.getArguments();
    }

    Map<String, Object> getTargetingState() {
        return targeting.getAttributes();
    }

    // The view elements of the screens, popups and objects on screen, each list (by identity) as the visual editor
    // keeps it.
    private final Set<List<BatchItem>> elementsOnScreen =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<List<BatchItem>, Boolean>()));

    void setElements(List<BatchItem> elements) {
        // An identity set: two equal but distinct lists are kept as separate entries, and removal
        // needs the very same instance. The synchronized wrapper serialises single add and remove
        // calls across threads.
        elementsOnScreen.add(elements);
    }

    // The screen or popup left: its elements are no longer on screen.
    void clearElements(List<BatchItem> elements) {
        // Removing a list that is not in the set does nothing.
        elementsOnScreen.remove(elements);
    }

    // The object went away with its view.
    void removeElements(List<BatchItem> elements) {
        // The same removal as clearElements, by identity.
        elementsOnScreen.remove(elements);
    }
}
