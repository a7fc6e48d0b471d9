/*
 * Keeps experiment configuration in sync and turns parsed server responses into cached experiment
 * state. Two DataSyncManager instances take turns behind currentStateRef: the regular one passed
 * in and a base one built from a second source. isActive is true while the base one is in place;
 * reportResponse swaps it in and flushPending swaps it out. Responses enter through
 * applyStateChange or processUpdate, pass through listener chains, and reach processResponse via
 * applyIfNewer, which runs visitor pipelines over the ResponseParser, stores the built config,
 * caches an ExperimentState and broadcasts results on the main executor. Each change to the cached
 * state is posted as a StateChangeTask, and the optional binding receives serialized payloads
 * tagged with the current checksum.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;

public class ConfigSyncManager implements Syncable {

    static final String TAG = ConfigSyncManager.class.getSimpleName();

    /**
     * Texts used by index as log messages and as binding call names; filled once by the static
     * block below.
     */
    private static final String[] STRINGS;

    static {
        // encoded texts, decoded by xor with a repeating five-value key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // Sized to match the encoded array so each decoded text keeps the index of its encoded
        // source.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key depends only on the character's position modulo 5, so position 7 uses
                // the case 2 key because 7 % 5 = 2, and the pattern restarts every five
                // characters.
                switch (position % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interned so every lookup of a given index returns one shared instance.
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Alternate manager built from the base source; while it sits in currentStateRef, isActive
     * reports true.
     */
    private final DataSyncManager baseState;
    /**
     * Counts debug ticks since the last reportResponse: the first tick fetches the base state and
     * the second flushes back to the regular state.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Copy-on-write so observers can be iterated without the lock while addObserver runs under it.
     */
    List<StateObserver> observers = new CopyOnWriteArrayList<>();

    private final SdkContext config;
    private final List<Lifecycle> listeners;
    /**
     * Holds whichever manager is current, either state or baseState; every swap between them goes
     * through Checks.swap.
     */
    private AtomicReference<DataSyncManager> currentStateRef = new AtomicReference<>();
    /**
     * The regular manager; isActive compares currentStateRef against this exact instance.
     */
    private final DataSyncManager state;
    final ExperimentManager dispatcher;
    private final String instanceId;
    private final ConfigStore rollout;
    private final AttributeEvaluator evaluator;
    private final String userKey;
    private Sampler sampler;

    /**
     * Null when binding fails in the constructor, so every invoke below is guarded by a null
     * check.
     */
    private final BoundMethods binding;

    private String sessionKey;
    private final ConfigSource source;
    /**
     * Last ExperimentState produced by a reload, restore or persist; null until the first of
     * these, so checksum and getCachedIds fall back to empty sets.
     */
    private AtomicReference<ExperimentState> cachedResult = new AtomicReference<>();

    public ConfigSyncManager(DataSyncManager currentState,
                             ConfigSource currentSource,
                             ConfigSource baseSource,
                             List<Lifecycle> listeners,
                             ExperimentManager dispatcher,
                             ConfigStore rollout,
                             AttributeEvaluator evaluator,
                             String userKey,
                             String sessionKey,
                             String instanceKey,
                             SdkContext context,
                             Sampler sampler) {
        // The regular manager starts out current, so isActive is false until a swap.
        currentStateRef.set(currentState);
        this.state = currentState;
        this.source = currentSource;
        this.listeners = listeners;
        this.dispatcher = dispatcher;
        this.rollout = rollout;
        this.evaluator = evaluator;
        this.userKey = userKey;
        this.instanceId = instanceKey;
        this.config = context;
        this.sampler = sampler;

        setSessionKey(sessionKey);

        Logger.debug(TAG, STRINGS[8]);

        // The base manager is built with the shared SdkContext and a true flag, unlike the regular
        // one passed in.
        baseState = new DataSyncManager(baseSource, config, true);
        if (baseState.getLatest() != null) {
            // A base manager that already has a snapshot becomes current at once, and fetch is
            // called on the manager that Checks.swap returns.
            Checks.swap(currentStateRef, baseState).fetch();
        }

        // On a NoSuchMethodException the error is logged and binding stays null, which disables
        // every binding call.
        BoundMethods bound = null;
        try {
            bound = new ApiBinder(this)
                    .addMethod(STRINGS[4], ConfigSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .addMethod(STRINGS[7],  ConfigSyncManager.class.getDeclaredMethod(""))
                    .addMethod(STRINGS[5],  ConfigSyncManager.class.getDeclaredMethod("", Map.class))
                    .bind(context.getDebugFlag());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[6], e);
        }
        binding = bound;

        setSessionKey(sessionKey);
    }

    /**
     * Reads whichever manager is current; the result can be null when that manager has no snapshot
     * yet.
     */
    public ExperimentSnapshot getCurrentState() {
        return currentStateRef.get().getLatest();
    }

    @Override
    public synchronized long checksum() {
        Adler32 hasher = new Adler32();
        Set<Long> ids = new HashSet<>();
        Set<String> keys = new HashSet<>();
        ExperimentState state = cachedResult.get();
        if (state != null) {
            ids = state.getIds();
            keys = state.getKeys();
        }
        HashUtils.update(hasher, HashUtils.serialize(ids));
        HashUtils.update(hasher, HashUtils.serialize(keys));
        return hasher.getValue();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * While the regular manager is current, the response goes through applyStateChange, which may
     * re-evaluate it; while the base manager is current, the snapshot is stored straight into the
     * regular manager with no listener chain.
     */
    public synchronized void syncWithServer(final ResponseParser jsonConfig,
                                            final String urlHash,
                                            final String revision,
                                            final UpdateBatch firstUpdate,
                                            final Set<Long> ids,
                                            final boolean forceUpdate,
                                            final EvaluationContext overrideContext,
                                            final NamedRunnable completionCallback) {
        if (!isActive()) {
            applyStateChange(jsonConfig, urlHash, revision, false, firstUpdate, ids, forceUpdate, overrideContext, completionCallback);
            if (!ControlFlags.enabled) {
                return;
            }
        }

        // Built with a false final flag, where applyStateChange builds its snapshot with true.
        final ExperimentSnapshot overrideState = new ExperimentSnapshot(this.instanceId, urlHash, revision, config.getClock().now(), config.getClock().timestamp(), jsonConfig, ids, Checks.now(), false);
        // Writes to the regular manager even though the base one is current, so the update is
        // present once flushPending swaps back.
        state.applyState(overrideState);
        if (completionCallback != null) {
            completionCallback.run();
        }
    }

    public ExperimentState getCachedResult() {
        return cachedResult.get();
    }

    /**
     * Re-evaluates against the latest snapshot of the current manager: a ResponseParser variant is
     * handed to ExperimentsRefreshLogTask, and any other variant causes a reload of the stored
     * state from the source.
     */
    public synchronized void processUpdate(final UpdateBatch updates,
                                           final Set<Long> ids,
                                           final boolean forceUpdate,
                                           final EvaluationContext overrideContext,
                                           final NamedRunnable completionCallback) {
        boolean cf = ControlFlags.enabled;
        final DataSyncManager state = currentStateRef.get();
        final ExperimentSnapshot overrideState = state.getLatest();
        if (overrideState != null) {
            Feature variant = overrideState.getVariant();
            if (variant instanceof ResponseParser) {
                runTask(variant, new ExperimentsRefreshLogTask(this, state, variant, updates, overrideState, ids, forceUpdate, overrideContext, completionCallback));
            }
            if (!(variant instanceof ResponseParser) || cf) {
                // Disk writes are allowed on this thread only for the reload, and the previous
                // policy is restored in finally so an exception cannot leave the relaxed policy in
                // place.
                StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentState newExperimentState = StateLoader.load(source.load(), config);
                    // getAndSet returns null on the first load, so notifyChange may receive a null
                    // previous state.
                    ExperimentState prevExperimentState = this.cachedResult.getAndSet(newExperimentState);
                    notifyChange(prevExperimentState, newExperimentState, ChangeOrigin.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(prevPolicy);
                }
                runTask(variant, new CompletionCallbackLogTask(this, completionCallback));
            }
            if (!cf) {
                return;
            }
        }
        // Reached when the current manager has no snapshot; completionCallback is still run so the
        // caller is signalled.
        Logger.info(TAG, STRINGS[3]);
        completionCallback.run();
    }

    /**
     * Drops the update only when the stored variant is strictly newer: stored version 5 against
     * incoming 4 returns early, while 5 against 5 is processed. The variant is cast to
     * ResponseParser, so callers must pass one.
     */
    synchronized void applyIfNewer(DataSyncManager sessionState, Feature variant, UpdateBatch updates, ExperimentSnapshot overrideState, Set<Long> ids, boolean forceUpdate, EvaluationContext overrideContext) {
        ExperimentSnapshot currentState = sessionState.getLatest();
        if (currentState != null) {
            Feature currentVariant = currentState.getVariant();
            if (currentVariant.getVersion() > variant.getVersion()) {
                return;
            }
        }
        processResponse((ResponseParser) variant, updates, overrideState, ids, forceUpdate, overrideContext);
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Wraps a task in a PreprocessorChainTask over a snapshot of the listeners; runWithListeners
     * uses this before an update is applied.
     */
    static NamedRunnable createPreprocessorTask(final Feature variant, final ListSnapshot<Lifecycle> listeners, NamedRunnable task) {
        return new PreprocessorChainTask(listeners, task, variant);
    }

    /**
     * Wraps a task in a PostprocessorChainTask; runTask uses this for refresh and completion work.
     */
    static NamedRunnable createPostprocessorTask(final Feature variant, final ListSnapshot<Lifecycle> listeners, NamedRunnable task) {
        return new PostprocessorChainTask(listeners, task, variant);
    }

    /**
     * The wrapped chain runs synchronously on the calling thread, which may be holding this
     * object's lock.
     */
    private void runWithListeners(Feature variant, NamedRunnable callback) {
        NamedRunnable wrapped = createPreprocessorTask(variant, ListSnapshot.of(listeners), callback);
        wrapped.run();
    }

    private void runTask(Feature variant, NamedRunnable task) {
        NamedRunnable wrapped = createPostprocessorTask(variant, ListSnapshot.of(listeners), task);
        wrapped.run();
    }

    /**
     * Acts only when the debug flag is on and the base manager is current. Tick 1 fetches the base
     * state and tick 2 flushes back to the regular state; ticks 3 and later do nothing until
     * reportResponse resets the counter.
     */
    void handleCounterTick() {
        if((config.getDebugFlag().isEnabled()) && isActive()) {
            if (currentStateRef.get() == baseState) {
                int count = pendingCount.incrementAndGet();
                if (count == 1) {
                    baseState.fetch();
                }
                if (count == 2) {
                    flushPending();
                }
            }
        }
    }

    /**
     * Resets the tick counter, makes the base manager current, and fetches and schedules a sync on
     * the manager returned by the swap before applying the response.
     */
    public void reportResponse(ResponseParser parsedResponse) {
        pendingCount.set(0);
        final DataSyncManager sessionState = Checks.swap(currentStateRef, baseState);
        Logger.debug(TAG, STRINGS[14]);
        sessionState.fetch();
        sessionState.scheduleSync();
        // Applied with an empty key and a null label, unlike flushPending, which passes the
        // snapshot's key and label.
        dispatcher.applyConfig(parsedResponse, "", null, true);
        try {
            if (this.binding != null) this.binding.invoke(STRINGS[13], this.checksum(), new Object[]{JsonMapper.toMap(parsedResponse.toJson())});
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[12], e);
            config.getErrorReporter().report(ErrorType.DEFAULT, e);
        }
    }

    /**
     * Fetches the base state, then returns the regular manager to currentStateRef and re-applies
     * its latest variant when that variant is a ResponseParser.
     */
    public void flushPending() {
        this.baseState.fetch();
        final DataSyncManager sessionState = Checks.swap(currentStateRef, state);
        final ExperimentSnapshot overrideState = sessionState.getLatest();
        Feature currentVariant = null;
        if (overrideState != null) {
            currentVariant = overrideState.getVariant();
        }
        if (currentVariant instanceof ResponseParser) {
            dispatcher.applyConfig((ResponseParser) currentVariant, overrideState.getKey(), overrideState.getLabel(), true);
        }
        // The binding receives a single null argument, since no response goes with a flush.
        if (this.binding != null) this.binding.invoke(STRINGS[11], this.checksum(), new Object[]{null});
    }

    /**
     * A null map means there is no response, so the regular state is restored instead of parsing.
     */
    public void handleRawResponse(Map<Object, Object> rawResponse) {
        if (rawResponse == null) {
            flushPending();
            if (!ControlFlags.enabled) {
                return;
            }
        }

        ResponseParser parsedResponse = null;
        try {
            parsedResponse = ResponseParser.parse(JsonMapper.convert(rawResponse), config);
        } catch (JSONException | ApptimizeException e) {
            Logger.warn(TAG, STRINGS[2], e);
            config.getErrorReporter().report(ErrorType.DEFAULT, e);
        }
        if (parsedResponse != null) {
            reportResponse(parsedResponse);
        }
    }

    /**
     * Stores the snapshot directly when shouldReplace says the current one still holds and
     * forceReplace is false. Otherwise the snapshot is handed to ApplyUpdateTask through the
     * preprocessor chain, together with the new version.
     */
    synchronized void applyStateChange(final ResponseParser updates,
                                       final String urlHash,
                                       final String revision,
                                       final boolean forceReplace,
                                       final UpdateBatch firstUpdate,
                                       final Set<Long> ids,
                                       final boolean forceUpdate,
                                       final EvaluationContext overrideContext,
                                       final NamedRunnable completionCallback) {
        final DataSyncManager sessionState = currentStateRef.get();
        final ExperimentSnapshot currentState = sessionState.getLatest();
        final ExperimentSnapshot overrideState = new ExperimentSnapshot(this.instanceId, urlHash, revision, this.config.getClock().now(), this.config.getClock().timestamp(), updates, ids, Checks.now(), true);
        if (!forceReplace && !shouldReplace(currentState, overrideState)) {
            sessionState.applyState(overrideState);
            if (completionCallback != null) {
                completionCallback.run();
            }
        } else {
            final int updatedVersion = updates.getVersion();
            runWithListeners(updates, new ApplyUpdateTask(this, sessionState, updatedVersion, overrideState, updates, firstUpdate, ids, forceUpdate, overrideContext, completionCallback));
        }
    }

    /**
     * Converts each event to a JSON-backed map under the same key, giving the form persistState
     * sends through the binding.
     */
    private static Map<String, Map<Object, Object>> serializeStates(Map<String, BaseEvent> items) throws JSONException {
        boolean cf = ControlFlags.enabled;
        Map<String, Map<Object, Object>> result = new HashMap<>();
        for(Map.Entry<String, BaseEvent> entry : items.entrySet()) {
            result.put(entry.getKey(), (Map) JsonMapper.toMap(entry.getValue().toJson()));
            if (cf) {
                break;
            }
        }
        return result;
    }

    /**
     * Inverse of serializeStates; a ClassCastException from the parsed result is rethrown as
     * JSONException so callers handle one exception type.
     */
    private Map<String, BaseEvent> deserializeStates(Map<String, Map<Object, Object>> items) throws JSONException {
        boolean cf = ControlFlags.enabled;
        Map<String, BaseEvent> result = new HashMap<>();
        for(Map.Entry<String, Map<Object, Object>> entry : items.entrySet()) {
            try {
                result.put(entry.getKey(), (BaseEvent) BaseConfigEvent.fromJson(JsonMapper.convert(entry.getValue()), config));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (cf) {
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds an ExperimentState from the map form that persistState sends, argument for
     * argument, and reports it as a REMOTE change.
     */
    private synchronized void restoreState(Map<Object, Object> previousSnapshot, Map<String, Map<Object, Object>> items, Map<String, Map<Object, Object>> rolloutItems, Map<String, Long> itemEntryIds, Set<Long> ids, Set<String> keys, List<Object> rollouts) {
        try {
            ExperimentState newExperimentState = new ExperimentState(
                    ExperimentSnapshot.fromJson(JsonMapper.convert(previousSnapshot), config),
                    deserializeStates(items),
                    deserializeStates(rolloutItems),
                    itemEntryIds,
                    ids,
                    keys,
                    ExperimentDefinition.parseList(JsonMapper.convert(rollouts)));
            // Runs only after every part has parsed, so on any failure caught below the previous
            // cached state stays in place and no change is notified.
            ExperimentState prevExperimentState = this.cachedResult.getAndSet(newExperimentState);
            notifyChange(prevExperimentState, newExperimentState, ChangeOrigin.REMOTE);
        } catch (JSONException | ApptimizeException e) {
            Logger.warn(TAG, STRINGS[15], e);
            config.getErrorReporter().report(ErrorType.DEFAULT, e);
        } catch (RolloutParseException e) {
            Logger.warn(TAG, STRINGS[16], e);
            config.getErrorReporter().report(ErrorType.DEFAULT, e);
        }
    }

    /**
     * The new state is cached and announced as LOCAL before serialization, so a JSONException
     * while building the payload does not undo the local update.
     */
    private synchronized void persistState(ExperimentSnapshot state, Map<String, BaseEvent> items, Map<String, BaseEvent> rolloutItems, Map<String, Long> itemEntryIds, Set<Long> ids, Set<String> keys, List<ExperimentDefinition> rollouts) {
        ExperimentState newExperimentState = new ExperimentState(state, items, rolloutItems, itemEntryIds, ids, keys, rollouts);
        ExperimentState prevExperimentState = this.cachedResult.getAndSet(newExperimentState);
        notifyChange(prevExperimentState, newExperimentState, ChangeOrigin.LOCAL);

        try {
            if (this.binding != null) this.binding.invoke(STRINGS[9], checksum(), new Object[]{
                JsonMapper.toMap(state.toJson()),
                serializeStates(items),
                serializeStates(rolloutItems),
                itemEntryIds,
                ids,
                keys,
                JsonMapper.convert(ExperimentDefinition.toJsonArray(rollouts))
            });
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[10], e);
            config.getErrorReporter().report(ErrorType.DEFAULT, e);
        }
    }

    /**
     * Evaluates a response into the cached state. The context gets the evaluator's attributes, a
     * fresh sample and the response version. Rollout pipelines and keys are collected, then the
     * update pipeline fills results. Leftover entries from the previous batch are carried over,
     * and the built config is stored, persisted and dispatched in that order.
     */
    private synchronized void processResponse(ResponseParser updates, final UpdateBatch firstUpdate, final ExperimentSnapshot overrideState, final Set<Long> ids, final boolean forceUpdate, final EvaluationContext overrideContext) {
        boolean cf = ControlFlags.enabled;
        // Copied so carried-over entries can be appended below without changing the incoming
        // batch.
        List<EntryData> listUpdates = new ArrayList<>(firstUpdate.getEvents());
        Map<Long, EntryData> firstUpdateMap = firstUpdate.getEventMap();

        // Must run before the context is built, because evaluator.getResult feeds the context's
        // attributes.
        evaluator.prepare(updates.getAttributes(), overrideContext);

        EvaluationContext evaluationContext = overrideContext.withAttributes(evaluator.getResult()).withSample(sampler.sample()).withVersion(updates.getVersion());

        Map<String, BaseEvent> items = new HashMap<>();
        Map<String, BaseEvent> rolloutItems = new HashMap<>();
        Map<String, Long> itemEntryIds = new HashMap<>();
        Map<Long, EntryData> dataEventsResult = new HashMap<>();
        Set<Long> fullIds = new HashSet<>();
        Set<String> keys = new HashSet<>();
        List<ExperimentDefinition> rollouts = new ArrayList<>();
        ConfigBuilder experimentConfigBuilder = ConfigBuilder.create();

        boolean forceFullAssign = false;
        // With null top-level filters allMatch is true, so forceFullAssign stays false.
        if (!allMatch(updates.getFilters(), evaluationContext)) {
            // failing top-level filters leave only primary matches for rollouts
            forceFullAssign = true;
        }

        // The rollout-only pipeline runs when no ids are given or an update is forced; it shares
        // itemEntryIds and rollouts with the update pipeline below, so both add to the same
        // collections.
        if (ids.isEmpty() || forceUpdate) {
            runSimplePipeline(updates, rolloutItems, itemEntryIds, rollouts, evaluationContext, config);
        }

        keys = collectRequiredKeys(updates, ids, evaluationContext);
        runUpdatePipeline(updates, firstUpdateMap, dataEventsResult, items, fullIds, itemEntryIds, rollouts, experimentConfigBuilder, ids, evaluationContext, userKey, sessionKey, config);

        for(ParsedConfig rolloutExperiment : updates.getRollouts()) {
            // A rollout is kept when any primary item matches, or when all of its filters match
            // and the top-level filters passed; if the top-level filters fail, only a primary
            // match keeps it.
            if (anyMatch(rolloutExperiment.getPrimaryItems(), evaluationContext)
                    || (allMatch(rolloutExperiment.getFilters(), evaluationContext) && !forceFullAssign)) {
                rollouts.add(rolloutExperiment.toSpec());
            }
            if (cf) {
                break;
            }
        }

        // Previous results that the update pipeline did not produce again are appended to the list
        // part of the outgoing batch.
        for(Map.Entry<Long, EntryData> entry : firstUpdateMap.entrySet()) {
            Long id = entry.getKey();
            if (!dataEventsResult.containsKey(id)) {
                listUpdates.add(entry.getValue());
            }
            if (cf) {
                break;
            }
        }

        rollout.store(experimentConfigBuilder.build());
        persistState(overrideState, items, rolloutItems, itemEntryIds, fullIds, keys, rollouts);
        // The outgoing batch pairs the freshly produced results with the combined list and -1L.
        dispatchUpdate(new UpdateBatch(dataEventsResult, listUpdates, -1L));

        Logger.verbose(TAG, STRINGS[1] + keys);
        Logger.trace(TAG, STRINGS[0]);
    }

    /**
     * Only a Boolean TRUE counts; null results are treated as no match, and an empty list gives
     * false.
     */
    private static boolean anyMatch(List<TargetingCondition> filters, EvaluationContext ctx) {
        boolean cf = ControlFlags.enabled;
        for(TargetingCondition condition : filters) {
            Boolean result = condition.evaluate(ctx);
            if (result != null && result) {
                return true;
            }
            if (cf) {
                break;
            }
        }
        return false;
    }

    /**
     * A null or empty list gives true, while any null or false result fails the whole check.
     */
    private static boolean allMatch(List<TargetingCondition> filters, EvaluationContext ctx) {
        boolean cf = ControlFlags.enabled;
        if (filters == null) {
            return true;
        }
        for(TargetingCondition filter : filters) {
            Boolean result = filter.evaluate(ctx);
            if (result == null || !result) {
                return false;
            }
            if (cf) {
                break;
            }
        }
        return true;
    }

    /**
     * A gate over the given ids and a listener over the context are attached both to the collector
     * and to the visitor, and the visitor then walks the response to gather names.
     */
    private static Set<String> collectRequiredKeys(final ResponseParser input, final Set<Long> ids, EvaluationContext ctx) {
        NameCollector collector = new NameCollector();
        Gate gate = new Gate(ids);
        NameCollector.setGate(collector, gate);
        Listener listener = new Listener(ctx);
        NameCollector.setListener(collector, listener);
        CollectorVisitor visitor = new CollectorVisitor(collector);
        visitor.add(gate);
        visitor.add(listener);
        input.accept(visitor);
        return NameCollector.getNames(collector);
    }

    /**
     * Wires the visitor graph before traversal. ExperimentVisitor walks the response with the user
     * and session keys and delegates to the filter visitor, then to the collector and forwarder
     * pair. Listener, gate, tracker, switch and scope are added as helpers, and the switch, built
     * from the tracker, listener and gate, is shared by the filter visitor, forwarder and
     * collector.
     */
    private static void runUpdatePipeline(final ResponseParser input, Map<Long, EntryData> previousResults, Map<Long, EntryData> dataEventsResult, Map<String, BaseEvent> items, Set<Long> fullIds, final Map<String, Long> itemEntryIds, List<ExperimentDefinition> rollouts, ConfigBuilder experimentConfigBuilder, final Set<Long> ids, EvaluationContext ctx, final String userKey, final String sessionKey, final SdkContext context) {
        MappingCollector collector = new MappingCollector(previousResults, dataEventsResult, fullIds, items, itemEntryIds, rollouts, context);
        FilterVisitor filterVisitor = new FilterVisitor(null);
        EventForwarder forwarder = new EventForwarder(experimentConfigBuilder);

        PairVisitor innerPair = new PairVisitor(collector, forwarder);
        PairVisitor outerPair = new PairVisitor(filterVisitor, innerPair);
        Listener listener = new Listener(ctx);
        ParentTracker tracker = new ParentTracker();
        Switch switcher = new Switch();
        Gate gate = new Gate(ids);
        Scope scope = new Scope();
        ExperimentVisitor experimentVisitor = new ExperimentVisitor(userKey, sessionKey, outerPair);
        experimentVisitor.add(listener); experimentVisitor.add(gate); experimentVisitor.add(tracker); experimentVisitor.add(switcher); experimentVisitor.add(scope);
        switcher.tracker = tracker;
        switcher.listener = listener;
        switcher.gate = gate;
        // The tracker points back at the visitor that owns it, so this must be set before accept.
        tracker.visitor = experimentVisitor;
        filterVisitor.listener = listener;
        filterVisitor.gate = gate;
        filterVisitor.enabled = switcher;
        EventForwarder.setEnabled(forwarder, switcher);
        MappingCollector.setScope(collector, scope);
        MappingCollector.setEnabled(collector, switcher);
        // Traversal starts only after all references are assigned, since the helpers read one
        // another while visiting.
        input.accept(experimentVisitor);
    }

    /**
     * The selector and listener are shared between the collector and the visitor, so the collector
     * sees the same state the traversal builds.
     */
    private static void runSimplePipeline(final ResponseParser input, Map<String, BaseEvent> rolloutItems, final Map<String, Long> itemEntryIds, List<ExperimentDefinition> rollouts, EvaluationContext ctx, final SdkContext context) {
        RolloutCollector collector = new RolloutCollector(rolloutItems, itemEntryIds, rollouts, context);
        VariantSelector selector = new VariantSelector();
        collector.selector = selector;
        Listener listener = new Listener(ctx);
        collector.listener = listener;
        input.accept(new RolloutVisitor(collector).add(listener).add(selector));
    }

    /**
     * Replaces when there is no current snapshot, when the version is strictly newer, when the
     * current variant is not a ResponseParser, or when the key or name differs. For example, with
     * both snapshots at version 3 with the same key and name over a ResponseParser, it returns
     * false and the snapshot is only stored.
     */
    private static boolean shouldReplace(ExperimentSnapshot currentState, ExperimentSnapshot overrideState) {
        if (currentState == null) {
            return true;
        }
        if (overrideState.getVariant().getVersion() > currentState.getVariant().getVersion()) {
            return true;
        }
        if (!(currentState.getVariant() instanceof ResponseParser)) {
            return true;
        }
        if (!overrideState.getKey().equals(currentState.getKey())) {
            return true;
        }
        if (!overrideState.getName().equals(currentState.getName())) {
            return true;
        }
        return false;
    }

    public synchronized void addObserver(StateObserver o) {
        observers.add(o);
    }

    /**
     * The results broadcast runs on the main executor, and the binding is then told with the
     * current checksum and no arguments.
     */
    private synchronized void dispatchUpdate(UpdateBatch result) {
        config.getEnvironment().execute(ExecutorHolder.MAIN, new ResultsBroadcastTask(this, result));
        if (this.binding != null) this.binding.invoke(STRINGS[17], this.checksum(), new Object[0]);
    }

    private synchronized void notifyReady() {
        config.getEnvironment().execute(ExecutorHolder.MAIN, new ListenersEventDispatchTask(this));
    }

    /**
     * Posts the change to the main executor, so observers are notified after this call returns and
     * off the caller's thread.
     */
    private synchronized void notifyChange(ExperimentState previous, ExperimentState current, ChangeOrigin origin) {
        config.getEnvironment().execute(ExecutorHolder.MAIN, new StateChangeTask(this, previous, current, origin));
    }

    /**
     * True whenever the current manager is not the regular one, which in the shown swaps means the
     * base manager.
     */
    final boolean isActive() {
        return currentStateRef.get() != state;
    }

    /**
     * Returns an empty set when nothing has been cached yet.
     */
    public synchronized Set<Long> getCachedIds() {
        ExperimentState result = cachedResult.get();
        return result != null ? result.getIds() : Collections.<Long>emptySet();
    }
}
