/*
 * Builds the library's parts one init step at a time and keeps each in a field, so a later step
 * finds what an earlier one made. Storage feeds the hub, and the hub feeds the network parts. The
 * network's client and session feed the tracker, the view tracker and the listeners. Each
 * non-final field is null until its step runs, so a step called before the steps it reads from
 * throws NullPointerException. The SdkContext, the crash guard and the processors list are shared
 * by all parts.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// The library's start. The crash guard comes first (the facade starts nothing while it is on); StartupTask then runs
// the init steps in order, each creating its parts with the shared SdkContext and joining them to those made before.
class Bootstrap {
    static final String TAG = Bootstrap.class.getSimpleName();

    // A flag the build left in StartupTask; it stays false.
    static boolean toggled;

    final Application application;
    final String appKey;
    final ApptimizeOptions options;
    final String appVersion;
    final SdkContext sdk = new SdkContext();
    // The crash guard: while it is on, it takes the log, the look-ups answer defaults and guarded callbacks stand down.
    final CacheStore cacheStore;
    // The running library's values (Apptimize.sdk once started); hooked calls record string properties here.
    final VariableValues values = new VariableValues();

    Supplier store;
    DatabaseLock persister;
    ConfigSource storedConfig;
    final List<Lifecycle> processors = new CopyOnWriteArrayList<>();
    volatile Config config;
    ExperimentManager experiments;
    HttpRequestClient httpClient;
    ConfigManager configManager;
    PairingManager pairing;
    SessionManager session;
    LifecycleRegistry lifecycle;
    ForegroundTracker foreground;
    // Where the hooked calls' standard events are recorded: the event sender, whose upload queue takes them.
    EventSender eventSink;
    LifecycleRelay relay;
    ExperimentTracker tracker;
    ActivityLifecycleTracker fragments;
    ActivityViewTracker viewTracker;
    ApptimizeHandler handler;

    Bootstrap(Application application, String appKey, ApptimizeOptions options) {
        this.application = application;
        this.appKey = appKey;
        this.options = options;
        this.appVersion = EnvironmentUtils.getAppVersion(application);
        // Only a given socket URL is set; with none, the context keeps its own.
        if (options.getSocketUrl() != null) {
            sdk.setSocketUrl(options.getSocketUrl());
        }
        // Must come before any step calls Checks.getDeviceId. Otherwise the steps would get this
        // process's random id instead of the install's stored one.
        Checks.loadDeviceId(application);
        // Built from the context that already holds the socket URL, and told whether this is the
        // app's main process and whether the app is debuggable.
        this.cacheStore = new CacheStore(application, sdk, EnvironmentUtils.isMainProcess(application),
                EnvironmentUtils.isDebuggable(application, sdk));
    }

    // The local event store, the writer that keeps its pending events, and the config stored in it.
    void initStorage() {
        // One core thread, one at most and an unbounded queue, so the store's work runs one task
        // at a time, in queued order.
        store = EventDatabaseHelper.getInstance(application, StorageMode.DEFAULT,
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        persister = new DatabaseLock(store);
        storedConfig = new ConfigSource() {
            @Override
            public JSONObject load() {
                DatabaseSession session = store.get().getSession();
                try {
                    return session.getDefault();
                } finally {
                    // Ended in finally, so the session is closed even when reading the default
                    // throws.
                    session.end();
                }
            }
        };
    }

    // The crash guard sees each log line first; what it kept from an earlier run is reported, its records read.
    void initLogging() {
        // Set before the pending reports are sent, so any logging from here on already passes
        // through the crash guard.
        Apptimize.logInterceptor = cacheStore;
        cacheStore.sendPending(sdk);
        CacheStore.processCachedFiles(application, sdk);
    }

    // The experiment hub with its config sync manager: the stored config is its source; the Config an applied
    // config asks for is kept here.
    void initConfig() {
        // Targeting starts from the session id and the device facts; the three other maps start
        // empty.
        EvaluationContext targeting = new EvaluationContext(sdk.getSessionInfo().getSessionId(),
                deviceFacts(), new HashMap<String, Object>(),
                new HashMap<String, Object>(), new HashMap<String, Object>());
        // The same processors list is later given the image cache in initVariants, and the stored
        // config is passed for both sources.
        experiments = new ExperimentManager(sdk, targeting, storedConfig, storedConfig, processors,
                new ConfigStore() {
                    @Override
                    public void store(Config applied) {
                        // The field is volatile, so a thread that reads it after this store sees
                        // the new config.
                        config = applied;
                    }
                }, Checks.getDeviceId(), UUID.randomUUID().toString(), appKey);
    }

    // The HTTP client, the config manager and its fetch (the crash guard sees each response first), the pairing,
    // and the dashboard session, which the pairing tells whether it may send.
    void initNetwork() {
        httpClient = new HttpRequestClient(new ServerEnvironment(Endpoints.serverUrl()), new Random(),
                new AppInfo(application.getPackageName(), appVersion), appKey, sdk, new NetworkStatus(application));
        ConfigFetchTask fetch = new ConfigFetchTask(httpClient, appKey);
        configManager = new ConfigManager(sdk, experiments, fetch);
        // The fetch and the manager need each other. The manager is built with the fetch, and only
        // then does the fetch get the manager.
        fetch.manager = configManager;
        configManager.callback = new ConfigManager.ResponseCallback() {
            @Override
            public void apply(JSONObject response) {
                cacheStore.applyServerConfig(response);
            }

            @Override
            public boolean shouldRetry() {
                // The manager's retry question is answered by whether the crash guard reports
                // ready.
                return cacheStore.isReady();
            }
        };
        pairing = new PairingManager(application, sdk, appKey, appVersion, Checks.getDeviceId(), httpClient, options,
                null);
        session = new SessionManager(appKey, appVersion, application.getPackageName(), UUID.randomUUID().toString(),
                new SocketConnectionFactory(), experiments, configManager, sdk, false, false, false);
        // Set once both exist, so the pairing's answers reach the dashboard session.
        pairing.setPairingCallback(session);
    }

    // The lifecycle registry and the foreground tracker; the event sender, its upload queue started and the app's
    // tracking calls let through; the rollout, the native engine's start and the fragment hooks.
    void initTracker() {
        lifecycle = new LifecycleRegistry(application);
        foreground = new ForegroundTracker(lifecycle, sdk, cacheStore);
        eventSink = new EventSender(store, new AttributeProvider() {
            @Override
            public Map<String, Object> getAttributes(DeviceInfo device) {
                // Built anew on each call, so each event gets the device facts of that moment.
                return deviceFacts();
            }
        }, new SettingsStore(), sdk, persister, new AsyncRunner(ExecutorHolder.executor));
        // The upload client is put in place before the upload queue is started.
        eventSink.uploadClient = httpClient;
        eventSink.startSending();
        // Started after the sender, which it is given.
        TrackingAction.start(eventSink);
        RolloutManager.initialize(application, Checks.getDeviceId(), new Toggleable() {
            @Override
            public boolean isEnabled() {
                // Read on every call, so a later change of the enabled setting reaches the
                // rollout.
                return sdk.getSettings().isEnabled();
            }

            @Override
            public boolean isActive() {
                // Always false here.
                return false;
            }
        });
        // Runs on the calling thread, since run is called directly.
        new NativeSetupLogTask(new RemoteBridge(application, sdk)).run();
        fragments = new ActivityLifecycleTracker(application.getClassLoader());
    }

    // The library runs: its values are those the look-ups read, the app's values kept until now among them.
    void initExperiments() {
        // A copy is merged and then the deferred map is cleared. values is published only after it
        // holds them, so no reader of Apptimize.sdk sees it without the app's earlier values.
        values.putValues(new HashMap<>(Apptimize.deferredValues));
        Apptimize.deferredValues.clear();
        Apptimize.sdk = values;
    }

    // The visual editor and its images: the image cache sees each config first (its images are loaded before the
    // config is applied); the view tracker follows the activities, their fragments, the dashboard session and the
    // hub's changes.
    void initVariants() {
        TaskExecutor views = new TaskExecutor();
        ImageCache images = new ImageCache(application, views, ExecutorHolder.executor,
                new NetworkStatus(application), sdk);
        // The hub got this list in initConfig. It is a CopyOnWriteArrayList, so the add reaches
        // the hub's later iterations without a lock.
        processors.add(images);
        // Needs lifecycle and fragments from initTracker and session from initNetwork.
        viewTracker = new ActivityViewTracker(application.getClassLoader(), lifecycle, fragments, session, sdk,
                experiments, views, images, false);
    }

    // The activities' resumes and pauses and the app's going idle reach the session's lifecycle callbacks, each
    // wrapped in the crash guard. The library's command handler takes its messages on the main thread, and the
    // channel's checksum reports.
    void initListeners() {
        relay = new LifecycleRelay(cacheStore);
        // One relay takes the activity callbacks, the foreground changes and the session's
        // callbacks.
        lifecycle.addCallback(relay);
        foreground.addListener(relay);
        session.registerCallback(relay);
        handler = new ApptimizeHandler(this, application.getMainLooper());
        // The channel's handler, which BoundMethods hands each checksum difference, becomes this
        // main-thread handler.
        sdk.getDebugFlag().handler = handler;
    }

    // The pairing's answer goes to the session once the verification that the pairing started has answered (awaited
    // on the library's executor); the config is fetched now and each time the app comes to the foreground, when the
    // hub tells the app's metadata listeners.
    void initMetadata() {
        ExecutorHolder.executor.execute(() -> {
            // awaitPairing waits, so it runs on the executor, never on the starting thread. The
            // state is told only after the wait ends.
            pairing.awaitPairing();
            pairing.notifyPairingState();
        });
        foreground.addListener(new ForegroundListener() {
            @Override
            public void onBackground() {
            }

            @Override
            public void onForeground(Activity activity) {
                // On every return to the foreground the hub is told first, then a fetch starts.
                experiments.notifyForegrounded(true);
                refreshConfig();
            }
        });
        // The first fetch, made without waiting for a foreground change.
        refreshConfig();
    }

    // The debug event trace, which its tracker's reporter flushes.
    void initDebugging() {
        tracker = new ExperimentTracker();
        // The reporter is set before EventLog gets the tracker.
        tracker.reporter = new NoOpTracker(sdk.getDebugFlag());
        EventLog.init(sdk, application, experiments, tracker);
    }

    // The device's facts as the library reports them (the targeting context's properties, each event's attributes).
    Map<String, Object> deviceFacts() {
        try {
            return JsonMapper.toMap(EnvironmentUtils.buildDeviceInfo(application, false));
        } catch (JSONException e) {
            // The failure is logged and the facts left out. The empty map still lets the targeting
            // context and events be built.
            Logger.warn(TAG, "device facts", e);
            return new HashMap<>();
        }
    }

    void refreshConfig() {
        // Runs through the environment on the library's executor, so the caller doesn't wait for
        // the fetch.
        sdk.getEnvironment().execute(ExecutorHolder.executor, new ConfigRefreshTask(configManager, sdk));
    }

    // The crash guard came on while the library ran: it sends no more and leaves the dashboard.
    void standDown() {
        // These null checks cover a stand-down that comes before initNetwork or initTracker has
        // run.
        if (eventSink != null) {
            eventSink.stopSending();
        }
        if (session != null) {
            session.setOptedOut(true);
        }
    }
}
