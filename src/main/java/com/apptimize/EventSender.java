/*
 * Builds stamped requests for track, custom and device events, heartbeats, init, sync and batches,
 * and hands them to a DefaultUploadQueue that this sender owns and drives (start, stop, pause,
 * resume, filters). Each send method builds a request and passes it through sendRequest.
 * sendRequest drops the request while the queue reports disabled. Otherwise it stamps the request
 * with clock time, uptime, the construction start time and current device attributes, then
 * enqueues it as IMMEDIATE or QUEUED. Stored events are read or counted while holding the shared
 * DatabaseLock inside a database session, with StrictMode disk writes allowed for that span.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventSender implements Syncable {
    static final String TAG = EventSender.class.getSimpleName();
    public static boolean debugMode = false;
    final SdkContext apptimizeContext;
    final Supplier databaseProvider;
    final DatabaseLock databaseLock;
    BoundMethods eventBus;
    final AsyncRunner sessionTracker;
    final SettingsStore settings;
    /**
     * Read once from the clock at construction, so every request this sender stamps carries the
     * same start time.
     */
    final long startTime;
    private final AttributeProvider attributeProvider;
    private UploadQueue uploadQueue;
    // The HTTP client that the upload queue posts the stored events with (the start's client).
    HttpRequestClient uploadClient;

    public EventSender(Supplier databaseProvider, AttributeProvider attributeProvider, SettingsStore settingsStore, SdkContext sdkContext, DatabaseLock databaseLock, AsyncRunner sessionTracker) {
        this.databaseProvider = databaseProvider;
        this.attributeProvider = attributeProvider;
        this.settings = settingsStore;
        this.apptimizeContext = sdkContext;
        this.databaseLock = databaseLock;
        this.sessionTracker = sessionTracker;
        this.startTime = this.apptimizeContext.getClock().startTime();
        try {
            // Methods of this class are exposed reflectively through the bound API.
            this.eventBus = new ApiBinder(this).addMethod(strings[2], EventSender.class.getDeclaredMethod("", ApiRequest.class, RequestType.class)).addMethod(strings[1], EventSender.class.getDeclaredMethod("", String.class)).bind(sdkContext.getDebugFlag());
        } catch (NoSuchMethodException e) {
            // If either reflective lookup fails, the error is logged, eventBus stays null, and
            // construction goes on to create the queue.
            SdkLogger.severe(TAG, strings[0], e);
        }
        // All final fields are assigned before the queue is handed this sender.
        this.uploadQueue = createQueue();
    }

    public void enqueueKey(String key) {
        this.uploadQueue.enqueueKey(key);
    }

    public void pauseSending() {
        this.uploadQueue.pause();
    }

    public void resumeSending() {
        this.uploadQueue.resume();
    }

    public void startSending() {
        this.uploadQueue.start();
    }

    public void stopSending() {
        this.uploadQueue.stop();
    }

    public void setFilters(Set<EventFilter> filters) {
        this.uploadQueue.setFilters(filters);
    }

    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // The key cycles by position modulo 5, so position 5 reuses the key of position 0,
                // position 6 the key of position 1, and so on.
                switch (pos % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Protected hook: a subclass can override the routing, while the default passes the request
     * straight to the queue.
     */
    protected void dispatchRequest(ApiRequest<?, ?> request, RequestType requestType) {
        forwardRequest(request, requestType);
    }

    /**
     * Track events, device events, init, sync and id lists go as IMMEDIATE; custom events,
     * heartbeats and batches go as QUEUED.
     */
    protected void sendTrackEvent(String name, EventFilter eventFilter, Map<String, Object> attributes) {
        sendRequest(TrackEventRequest.create().setName(name).setFilter(eventFilter).setAttributes(attributes), RequestType.IMMEDIATE);
    }

    protected void sendCustomEvent(String name, Map<String, Object> attributes) {
        sendRequest(CustomEventRequest.create().setName(name).setAttributes(attributes), RequestType.QUEUED);
    }

    protected void sendEventForDevice(DeviceEvent deviceEvent) {
        sendRequest(DeviceEventRequest.create().setEventId(deviceEvent.getId()).setEvent(deviceEvent), RequestType.IMMEDIATE);
    }

    protected void sendHeartbeat() {
        sendRequest(HeartbeatRequest.create(), RequestType.QUEUED);
    }

    protected void sendInit() {
        sendRequest(InitRequest.create(), RequestType.IMMEDIATE);
    }

    protected void sendSync(int limit, Set<Long> ids, List<DeviceEvent> events) {
        sendRequest(ListRequest.create().setLimit(limit).setIds(ids).setItems(events), RequestType.IMMEDIATE);
    }

    protected void sendEventsByIds(Set<Long> ids, List<DeviceEvent> events) {
        // Device attributes are set on the request body here, and prepareRequest applies them
        // again through attachDeviceInfo.
        sendRequest(EventIdsRequest.create().setIds(ids).setItems(events).setDeviceAttributes(this.attributeProvider.getAttributes(DeviceInfo.current())), RequestType.IMMEDIATE);
    }

    protected void sendBatch(List<BatchItem> items) {
        sendRequest(BatchRequest.create().setItems(items), RequestType.QUEUED);
    }

    /**
     * Empty hook; the default does nothing.
     */
    protected void onBatchSent(List<BatchItem> items) {
    }

    protected List<JSONObject> loadPendingEvents() {
        this.apptimizeContext.getDebugFlag().checkThread();
        List<JSONObject> events = new ArrayList<>();
        // The previous thread policy is returned here and restored in the finally block, even when
        // the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseHandle databaseHandle = this.databaseProvider.get();
            synchronized (this.databaseLock) {
                // Flushing happens while holding the lock's monitor and before the session opens.
                // Any other thread synchronizing on the same lock therefore cannot run between the
                // flush and the read.
                this.databaseLock.flush();
                DatabaseSession session = databaseHandle.getSession();
                try {
                    events = session.readEvents();
                    // Marked successful only after readEvents returns; if it throws, end still
                    // runs but without this mark.
                    session.setSuccessful();
                } finally {
                    session.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return events;
    }

    protected boolean hasPendingEvents() {
        // With the debug flag off, this reports false without touching the database.
        if (this.apptimizeContext.getDebugFlag().isEnabled()) {
            return countPendingEvents() != 0;
        }
        return false;
    }

    protected int countPendingEvents() {
        this.apptimizeContext.getDebugFlag().checkThread();
        int count;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseHandle databaseHandle = this.databaseProvider.get();
            synchronized (this.databaseLock) {
                DatabaseSession session = databaseHandle.getSession();
                try {
                    // Unlike loadPendingEvents, there is no flush first: the count is stored
                    // events plus the lock's pendingCount, e.g. 3 stored + 2 pending = 5.
                    count = session.countEvents() + this.databaseLock.pendingCount();
                    session.setSuccessful();
                } finally {
                    session.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return count;
    }

    protected void writeEvents(List<JSONObject> events, HttpURLConnection connection) {
        this.uploadQueue.writeEvents(events, connection);
    }

    private void forwardRequest(ApiRequest<?, ?> request, RequestType requestType) {
        this.uploadQueue.enqueue(request, requestType);
    }

    private void sendRequest(ApiRequest<?, ?> request, RequestType requestType) {
        // While the queue is disabled, the request is dropped silently: it is neither stamped nor
        // enqueued.
        if (!this.uploadQueue.isDisabled()) {
            prepareRequest(request);
            dispatchRequest(request, requestType);
        }
    }

    void prepareRequest(ApiRequest<?, ?> request) {
        // Timestamp and uptime are read from the clock in two separate calls.
        stampRequest(request, this.apptimizeContext.getClock().timestamp(), this.apptimizeContext.getClock().uptime());
    }

    private void stampRequest(ApiRequest<?, ?> request, long timestamp, long uptime) {
        // Timing fields are set before device attributes are applied.
        setTiming(request, timestamp, uptime);
        attachDeviceInfo(request);
    }

    void attachDeviceInfo(ApiRequest<?, ?> request) {
        request.applyDeviceInfo(this.attributeProvider.getAttributes(DeviceInfo.current()));
    }

    private void setTiming(ApiRequest<?, ?> request, long timestamp, long uptime) {
        request.setTimestamp(timestamp);
        request.setUptime(uptime);
        request.setStartTime(this.startTime);
    }

    private UploadQueue createQueue() {
        return new DefaultUploadQueue(this);
    }

    // On the channel: the sender shares no state with its peers, so any two agree; the process's pause, resume and
    // stop pause, resume and stop the upload.
    @Override
    public long checksum() {
        return 0L;
    }

    @Override
    public void onResume() {
        resumeSending();
    }

    @Override
    public void onPause() {
        pauseSending();
    }

    @Override
    public void onStop() {
        stopSending();
    }
}
