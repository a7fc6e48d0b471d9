/*
 * Keeps track of activities, popup views and arbitrary target objects. For each one it stores a
 * ViewBinding and a list of BatchItem elements in one of three StateMap caches. The constructor
 * builds the HookRegistry and NodeFactory, registers every binding module, and attaches lifecycle,
 * fragment, session, image-cache and experiment listeners so that later events call back into this
 * class. Each get-or-create method calls executor.checkThread, and the activity variants call
 * assertActivity first. Event handlers wrap their work in task objects handed to the executor
 * through enqueue or post. applyServerConfig parses experiment definitions, gives them to the
 * image cache and then flushes the activity tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewTracker {
    /**
     * Serves two roles: it checks the calling thread and activity, and it schedules the task
     * objects this class creates.
     */
    final TaskExecutor executor;
    private final VariableStore variables;

    final NodeFactory nodeFactory;

    final ExperimentManager experimentManager;

    final ActivityTracker activityTracker;
    ImageCache imageCache;
    /**
     * Shared by every ViewBinding created here. attachLayoutListeners refreshes bindings against
     * it, and applyServerConfig reads its top score.
     */
    PathSet paths = PathSet.create();
    private HookRegistry registry;

    /**
     * For each activity, holds the binding from getActivityState and the element list from
     * getActivityElements.
     */
    private final StateMap<Activity> activityStates = new StateMap<>(true);

    /**
     * For each target object, holds the binding from getOrCreateObjectState and the element list
     * from getObjectElements.
     */
    final StateMap<Object> objectStates = new StateMap<>(true);
    /**
     * Keyed by PopupView; its keys also drive getViewObjects, and its bindings are the extra
     * entries in collectViewJson.
     */
    StateMap<PopupView> viewStates = new StateMap<>(false);
    /**
     * Being a WeakHashMap, it drops an entry once its target is garbage collected. Each value
     * records whether tracking was enabled for the target's activity when recordVisibility ran.
     */
    final Map<Object, Boolean> visibilityCache = new WeakHashMap<>();

    private EventDispatcher eventDispatcher;

    /**
     * Read only by isTrackingEnabled. When false, every activity counts as tracked.
     */
    final boolean enabled;
    /**
     * Created lazily by getListener. The constructor already triggers it when a session manager is
     * passed in.
     */
    private EventAdapter listener = null;

    // When nonzero, the view loops stop after their first entry and the constructor flips NamedRunnable.debugFlag.
    public static int flowGuard;

    /**
     * Order matters here. variables and nodeFactory must exist before setFactory, initModules and
     * the later hook registration use them, and activityTracker must exist before the image cache
     * is told to report to it.
     */
    public ActivityViewTracker(
            ClassLoader loader,
            LifecycleRegistry lifecycleRegistry, ActivityLifecycleTracker fragmentTracker, SessionManager sessionManager,
            SdkContext sdkContext, ExperimentManager experimentManager,
            TaskExecutor taskExecutor,
            ImageCache imageCache, boolean enabled) {
        int guard = flowGuard;
        this.executor = taskExecutor;
        this.imageCache = imageCache;
        this.experimentManager = experimentManager;
        this.eventDispatcher = new EventDispatcher(executor, sdkContext);
        // The relay holds a reference back to this tracker, so dispatched events reach the
        // tracker's state.
        eventDispatcher.addListener(new ObjectEventRelay(this, null));

        this.registry = new HookRegistry();
        // Built before nodeFactory because the factory takes this store as an argument.
        this.variables = new VariableStore(this);
        this.nodeFactory = new NodeFactory(loader, registry, executor, variables, sdkContext);
        this.enabled = enabled;

        registry.setFactory(nodeFactory);
        initModules(registry, imageCache);

        this.activityTracker = new ActivityTracker(this, sessionManager, sdkContext.getSettings(), executor);
        // The lifecycle registry, fragment tracker and session manager are each optional; a null
        // one simply means that source is not hooked.
        if (lifecycleRegistry != null) {
            lifecycleRegistry.addCallback(new ActivityLifecycleAdapter(this));
        }
        if (fragmentTracker != null) {
            fragmentTracker.addListener(new FragmentListener(this));
        }
        if (sessionManager != null) {
            sessionManager.setHandler(getListener());
        }
        imageCache.setListener(this.activityTracker);

        // If experiments are already current at construction, a non-foreground update is scheduled
        // now instead of waiting for the RefreshCallback added below.
        if (experimentManager.getCurrent() != null) {
            scheduleUpdate(false);
        }
        experimentManager.addListener(new RefreshCallback(this));

        // The extra lifecycle callback and the setter hook are added only when ApptimizeBootstrap
        // reports that it is loaded and enabled.
        if (ApptimizeBootstrap.isLoadedAndEnabled()) {
            if (lifecycleRegistry != null) {
                lifecycleRegistry.addCallback(new BootstrapLifecycleCallback(this));
            }
            nodeFactory.getHookRegistry().register(new SetterHookListener(this));
        }
        if (guard != 0) {
            NamedRunnable.debugFlag = !NamedRunnable.debugFlag;
        }
    }

    /**
     * Registers each binding module on the same registry in a fixed order. The resource and
     * drawable bindings share the Resources object taken from the image cache.
     */
    private static void initModules(HookRegistry registry, ImageCache imageCache) {
        Resources res = imageCache.getResources();

        ResourceBindings.register(registry, res);
        DrawableBindings.register(registry, res, imageCache);
        TextViewBindings.register(registry);
        ImageViewBindings.register(registry);
        ButtonBindings.register(registry);
        ListViewBindings.register(registry);
        AutoCompleteBindings.register(registry);
        CheckedChangeHooks.register(registry);
        ProgressBarBindings.applyBindings(registry);
        SpinnerBindings.register(registry);
        WebViewBindings.register(registry);
        ImageCacheBindings.register(registry, imageCache);
    }

    /**
     * Schedule an update.
     * @param foreground whether the update is in response to a foreground event
     */
    void scheduleUpdate(final boolean foreground) {
        // The update runs later through the executor, not on the caller's stack; foreground is
        // passed through to the Builder.
        executor.enqueue(
                new Builder(this, foreground)
        );
    }

    /**
     * Returns an empty array when isTrackingEnabled is false for the activity. Otherwise it
     * returns the activity's binding JSON first, followed by each popup binding's JSON; object
     * bindings are not included. The activity binding is created on demand if missing.
     */
    public JSONArray collectViewJson(final Activity activity) throws JSONException {
        int guard = flowGuard;
        executor.assertActivity(activity);
        executor.checkThread();

        JSONArray result = new JSONArray();
        if (isTrackingEnabled(activity)) {
            result.put(getActivityState(activity).toJson());
            for (ViewBinding viewState : viewStates.bindings()) {
                result.put(viewState.toJson());
                if (guard != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Retrieve or create the sequence associated with this activity.
     *
     * @param activity The activity
     * @return A sequence for this activity
     */
    final ViewBinding getActivityState(final Activity activity) {
        executor.assertActivity(activity);
        executor.checkThread();

        // On a cache hit the same binding is returned, so an activity keeps a single binding
        // across calls.
        ViewBinding seq = activityStates.getBinding(activity);
        if (seq != null) {
            return seq;
        }
        // A new binding is built from the shared paths and nodeFactory and cached under the
        // activity.
        seq = ViewBinding.forActivity(activity, paths, nodeFactory);
        activityStates.putBinding(activity, seq);
        return seq;
    }

    /**
     * Retrieve or create the sequence associated with this PopUp view
     *
     * @param activity The activity
     * @param popupView the popUp for which the view sequence should be retrieved
     * @param view the view to create a sequence with if it's not already in the cache
     * @return A sequence for this  popUp view
     */
    ViewBinding getOrCreateViewState(Activity activity, final PopupView popupView, View view) {
        executor.checkThread();

        // The cache is keyed by popupView alone, so activity and view matter only on the first
        // call for a given popup. Unlike the activity variant, there is no assertActivity check.
        ViewBinding seq = viewStates.getBinding(popupView);
        if (seq != null) {
            return seq;
        }

        seq = ViewBinding.forPopup(popupView, activity, view, paths, nodeFactory);
        viewStates.putBinding(popupView, seq);
        return seq;
    }

    /**
     * Retrieve or create the sequence associated with this object view
     *
     * @param target the object for which the view sequence should be retrieved
     * @param view the view to create a sequence with if it's not already in the cache
     * @return A sequence for this object view
     */
    ViewBinding getOrCreateObjectState(final Object target, View view, Integer score) {
        executor.checkThread();

        // The view and score arguments are used only when the binding is first created; later
        // calls return the cached binding whatever score they pass.
        ViewBinding seq = objectStates.getBinding(target);
        if (seq != null) {
            return seq;
        }

        seq = ViewBinding.forObject(target, view, score, paths, nodeFactory);
        objectStates.putBinding(target, seq);
        return seq;
    }

    /**
     * Retrieve or create the list of parsed elements associated with this activity.
     *
     * @param activity The activity
     * @return A list of elements found on the activity
     */
    final List<BatchItem> getActivityElements(final Activity activity) {
        executor.assertActivity(activity);
        executor.checkThread();

        // Returns the cached list when present. Otherwise it builds a RootComponentList over a
        // ResultSet tagged with the activity class and no second class.
        List<BatchItem> elements = activityStates.getElements(activity);
        if (elements != null) {
            return elements;
        }

        BatchItem elementSet = ResultSet.create(strings[0], activity.getClass(), null);
        elements = new RootComponentList(this, elementSet);
        activityStates.putElements(activity, elements);
        return elements;
    }

    /**
     * Retrieve or create the list of parsed elements associated with this object.
     *
     * @param activity The activity
     * @param popupView the object for which the elements should be retrieved or created
     * @return A list of elements found on the activity
     */
    List<BatchItem> getViewElements(Activity activity, PopupView popupView) {
        executor.checkThread();

        // The new ResultSet records both the popup target's class and the activity's class.
        List<BatchItem> elements = viewStates.getElements(popupView);
        if (elements != null) {
            return elements;
        }

        BatchItem elementSet = ResultSet.create(strings[5],
                popupView.getTarget().getClass(), activity.getClass());
        elements = new RootComponentList(this, elementSet);
        viewStates.putElements(popupView, elements);
        return elements;
    }

    /**
     * Retrieve or create the list of parsed elements associated with this object.
     *
     * @param target the object for which the elements should be retrieved or created
     * @return A list of elements found on the activity
     */
    private List<BatchItem> getObjectElements(final Object target, Integer score) {
        executor.checkThread();

        // Like the activity variant, but it uses createScored, so the score given on the first
        // call is kept with the element set.
        List<BatchItem> elements = objectStates.getElements(target);
        if (elements != null) {
            return elements;
        }

        BatchItem elementSet = ResultSet.createScored(strings[1], target.getClass(),
                null, score);
        elements = new RootComponentList(this, elementSet);
        objectStates.putElements(target, elements);
        return elements;
    }

    /**
     * Gets the view objects from the PopupViews.
     *
     * @return list of objects
     */
    public List<Object> getViewObjects() {
        // Builds a fresh list of popup targets in viewStates key order, so changing the result
        // does not touch the cache.
        int guard = flowGuard;
        final List<Object> result = new ArrayList<>();
        for (final PopupView popup : viewStates.keys()) {
            result.add(popup.getTarget());
            if (guard != 0) {
                break;
            }
        }
        return result;
    }

    final List<ViewBinding> getAllStates() {
        // Always ordered as activity bindings, then popup bindings, then object bindings, in a new
        // list on each call.
        List<ViewBinding> states = new ArrayList<>();
        states.addAll(activityStates.bindings());
        states.addAll(viewStates.bindings());
        states.addAll(objectStates.bindings());
        return states;
    }

    final void onForeground() {
        // The executor is marked foreground before the update is queued, and the update is flagged
        // as foreground.
        executor.markForeground();
        scheduleUpdate(true);
    }

    final void requestRefresh() {
        executor.post(
                new CallbackTriggerTask(this)
        );
    }

    void applyServerConfig(Activity activity, JSONObject envelope) {
        executor.assertActivity(activity);
        executor.checkThread();

        // The tracker id is updated from the envelope before the config array is parsed, so it
        // changes even if parsing fails.
        activityTracker.updateId(envelope.optString(strings[3]));

        try {
            JSONArray rawConfig = envelope.getJSONArray(strings[2]);
            List<ExperimentDefinition> config = ExperimentDefinition.parseList(rawConfig);
            // The top score is read once here and captured in the ViewPopup callback that receives
            // the loaded config.
            final Integer score = paths.getTopScore();
            imageCache.loadAll(config, new ViewPopup(this, score, config));
        } catch (JSONException | RolloutParseException e) {
            Logger.errorWithCause(TAG, strings[4], e);
        }
        // Runs whether or not parsing succeeded.
        activityTracker.flush();
    }

    void applyConfig(JSONObject config) {
        activityTracker.apply(config);
    }

    void attachLayoutListeners(ViewBinding seq, View view) {
        executor.checkThread();

        // Each call adds a new layout listener and scroll listener to the view's observer. A null
        // observer skips this step but still allows the refresh and flush below.
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollChangeListener(this));
        }

        // seq may be null, in which case only the listeners and the flush apply.
        if (seq != null) {
            seq.refresh(paths);
        }

        activityTracker.flush();
    }

    final void flushPending() {
        activityTracker.flush();
    }

    final void onActivityStarted(final Activity activity) {
        // The executor learns of the start before the TrackingPopupCallback is queued.
        executor.onActivityStarted(activity);
        executor.enqueue(
                new TrackingPopupCallback(this)
        );
    }

    void removeActivityElements(final Activity activity) {
        // Passes the activity's cached elements to clearElements; the list itself stays in
        // activityStates. Does nothing if no list was ever created.
        List<BatchItem> elements = activityStates.getElements(activity);
        if (elements != null) {
            experimentManager.clearElements(elements);
        }
    }

    final void onActivityResumed(Activity activity) {
        executor.onActivityResumed(activity);
    }

    void recordVisibility(Object target, Activity activity) {
        // Stores the current isTrackingEnabled result for the activity against the target.
        visibilityCache.put(target, isTrackingEnabled(activity));
    }

    void removeObjectElements(Object target) {
        // Differs from clearObjectElements only by calling removeElements instead of
        // clearElements.
        List<BatchItem> elements = objectStates.getElements(target);
        if (elements != null) {
            experimentManager.removeElements(elements);
        }
    }

    void clearObjectElements(Object target) {
        List<BatchItem> elements = objectStates.getElements(target);
        if (elements != null) {
            experimentManager.clearElements(elements);
        }
    }

    void removeViewElements(final PopupView view) {
        // Elements are cleared only if a list exists, but the PopupHideCallback is queued in every
        // case.
        List<BatchItem> elements = viewStates.getElements(view);
        if (elements != null) {
            experimentManager.clearElements(elements);
        }
        executor.enqueue(
                new PopupHideCallback(this, view)
        );
    }

    void onViewUpdated(final PopupView popupView, final View view) {
        executor.enqueue(
                new PopupShowCallback(this, popupView, view)
        );
    }

    final boolean isTrackingEnabled(Activity activity) {
        // Example: with enabled false the result is true for any activity; with enabled true it is
        // whatever isExplicitlyEnabled returns for that activity.
        return !enabled || EnvironmentUtils.isExplicitlyEnabled(activity);
    }

    final void onViewChanged(final Object target, final View view, final Integer score) {
        // Uses post, like requestRefresh, rather than enqueue.
        executor.post(new ViewChangeTask(this, target, view, score));
    }

    public JsonListener getListener() {
        // Created on first call and then reused.
        if (listener == null) {
            listener = new EventAdapter(this);
        }
        return listener;
    }

    /**
     * Built once at class load. Indexes 0, 1 and 5 tag the activity, object and popup element
     * sets, 2 and 3 are envelope keys, and 4 is the parse-error log message.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private final static String TAG = ActivityViewTracker.class.getSimpleName();

    // Reverses the XOR applied to obfuscated string literals.
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its position mod 5; for example, position 7
        // falls in case 2. Because XOR undoes itself, the same keys restore the input. The result
        // is interned, so equal results share one instance.
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
