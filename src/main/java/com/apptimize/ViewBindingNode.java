/*
 * Mirrors one Android View as a node in a scan tree, holding the view weakly and creating child
 * nodes for the ViewGroup children the factory tracks. Each node filters its source's PathSet
 * snapshot with its own descriptor, pushes refreshes to its children, records matched variables
 * and keeps binding rules. Bound property values are reapplied through the task executor and
 * overlaid on the debug JSON; hook callbacks arrive through onMethodCalled.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBindingNode implements ScanResult {
    static final String TAG = ViewBindingNode.class.getSimpleName();
    /**
     * Constants used as log text, JSON keys and trigger names, built by decode at class load.
     */
    static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    });
    private Integer index;
    /**
     * Held weakly so the node never keeps the view alive; each method reading it returns early or
     * empty once it is collected.
     */
    private final WeakReference<View> viewRef;
    private ScanConfig source;
    private final VariableStore variables;
    final HookRegistry registry;
    PathSet snapshot;
    private Integer lastSignature;
    private List<BindingEntry> rules = new ArrayList<>();
    private List<ScanResult> children;
    /**
     * Values this node imposes on view properties; applyBoundValues reapplies them and applyValues
     * shows them in place of reported values.
     */
    Map<BoundProperty<?, ?, ?>, Object> boundValues;
    /**
     * Set by markDetached and never cleared; detached nodes keep their source and index.
     */
    private boolean detached = false;
    /**
     * True while applyBoundValues reads the view, so hook callbacks fired by those reads are
     * ignored.
     */
    boolean applying = false;
    private Set<BoundProperty<?, ?, ?>> pendingKeys = new HashSet<>();
    private final NodeFactory factory;
    private final TaskExecutor scheduler;

    public ViewBindingNode(View view, ScanConfig source, Integer index, NodeFactory factory) {
        this.viewRef = new WeakReference<>(view);
        this.source = source;
        this.index = index;
        this.boundValues = new HashMap<>();
        this.factory = factory;
        this.registry = factory.getHookRegistry();
        this.scheduler = factory.getTaskExecutor();
        this.variables = factory.getVariableStore();
        this.children = new ArrayList<>();
        this.snapshot = PathSet.create();
    }

    // Strings are stored XOR-obfuscated and decoded when the class is loaded.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            // Each character is XORed with a mask picked by its position modulo 5, e.g. position 7
            // uses mask 15; results are interned.
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void refresh() {
        refreshSnapshot();
        children = collectChildren();
    }

    @Override
    public void update(ScanConfig source, Integer index) {
        if (!detached) {
            this.source = source;
            this.index = index;
        }
        refreshSnapshot();
    }

    @Override
    public void markDetached() {
        detached = true;
    }

    private PathSet buildSnapshot() {
        View view = viewRef.get();
        if (view == null) {
            return PathSet.create();
        }

        return source.getSnapshot().filterExpanded(createDescriptor(view), new ViewContext(registry, view, boundValues));
    }

    @Override
    public void refreshSnapshot() {
        applySnapshot(buildSnapshot());
    }

    private void applySnapshot(PathSet candidate) {
        // Skipping when both are empty avoids logging and scheduling a layout task for a node that
        // never matched.
        if (snapshot.isEmpty() && candidate.isEmpty()) return;

        EventLog.logWithStack(STRINGS[14] + index + STRINGS[15] + snapshot.getMatches().size(), viewRef.get());
        // Assigned before the children refresh so a child reading this node's getSnapshot sees the
        // new set.
        snapshot = candidate;

        for (ScanResult child : children) {
            child.refreshSnapshot();
        }

        // Each match adds its variable to the store on every apply that passes the empty check,
        // whether the match is new or not.
        for (ValueEntry match : snapshot.getMatches()) {
            EventLog.log(STRINGS[16], match);
            variables.add(match.getVariable());
        }

        rules = snapshot.getBindingMatches();
        registerLayoutListener();

        lastSignature = candidate.getTopScore();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildDebugJson();
    }

    /**
     * Only a ViewGroup has children; each child the factory tracks becomes a node built from this
     * node and the child's position among all children, so skipped views still advance the index.
     * Example: children A, B, C with B untracked gives nodes for A at 0 and C at 2.
     */
    protected List<ScanResult> collectChildren() {
        List<ScanResult> result = new ArrayList<>();
        View view = viewRef.get();
        if (view == null) {
            return result;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                if (factory.shouldTrack(group.getChildAt(i))) {
                    result.add(factory.createNode(group.getChildAt(i), this, i));
                }
            }
        }
        return result;
    }

    @Override
    public void rebuildChildren() {
        List<ScanResult> current = children;
        children = collectChildren();
        Set<ScanConfig> liveNodes = new HashSet<>();
        collectNodes(liveNodes);
        for (ScanResult previous : current) {
            previous.updateIfDirty(false, liveNodes);
        }
    }

    @Override
    public void collectNodes(Set<ScanConfig> nodes) {
        for (ScanResult child : children) {
            nodes.add(child);
            child.collectNodes(nodes);
        }
    }

    private JSONObject buildDebugJson() throws JSONException {
        scheduler.beforeRead();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject json = describeView(view);
        JSONArray childViews = new JSONArray();
        JSONArray values = registry.describeProperties(view);
        applyValues(view, values);
        if (values.length() == 0) {
            Logger.log(TAG, STRINGS[19] + view.getClass().getName());
        }
        for (ScanResult child : children) {
            childViews.put(child.toJson());
        }
        json.put(STRINGS[18], childViews);
        json.put(STRINGS[20], values);
        return json;
    }

    /**
     * Looks each described property up by its name field and writes into a third field either this
     * node's bound value or, when none is stored, the description's own value field; containsKey
     * lets a stored null win as well.
     */
    private void applyValues(View view, JSONArray values) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            JSONObject item = values.getJSONObject(i);
            BoundProperty<?, ?, ?> key = registry.findProperty(view, item.getString(STRINGS[21]));
            Object value = boundValues.containsKey(key)
                    ? boundValues.get(key)
                    : item.get(STRINGS[23]);
            item.put(STRINGS[22], value);
        }
    }

    @Override
    public PathSet getSnapshot() {
        return snapshot;
    }

    @Override
    public List<BatchItem> getHierarchy() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }
        List<BatchItem> hierarchy = this.source.getHierarchy();
        hierarchy.add(createDescriptor(view));

        return hierarchy;
    }

    protected BatchItem createDescriptor(View view) {
        return DescriptorFactory.create(view.getClass(), STRINGS[25], index);
    }

    private JSONObject describeView(View view) throws JSONException {
        // The reported position is the view's left or top plus this offset, e.g. left 10 with
        // offset x 200 gives 210.
        Point screenLocation = ActivityUtils.getOffset(view);
        JSONObject json = new JSONObject();
        if (BuildFlags.debugDescriptions) {
            json.put(STRINGS[6], JSONObject.quote(view.toString()));
        }
        json.put(STRINGS[5], view.getLeft() + screenLocation.x);
        json.put(STRINGS[9], view.getClass().getName());
        json.put(STRINGS[10], BatchItem.toJsonArray(getHierarchy()));
        json.put(STRINGS[7], getClickActions(view));
        json.put(STRINGS[4], buildViewState(view));
        json.put(STRINGS[11], view.getWidth());
        json.put(STRINGS[13], view.getTop() + screenLocation.y);
        json.put(STRINGS[3], view.getHeight());
        json.put(STRINGS[8], ActivityUtils.describe(view));
        if (view instanceof ViewGroup) {
            json.put(STRINGS[12], ChildrenSerializer.serialize((ViewGroup) view));
        }
        return json;
    }

    private JSONObject buildViewState(View view) {
        return new ViewStateJson(this, view);
    }

    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            actions.put(STRINGS[26]);
        }
        return actions;
    }

    @Override
    public void updateIfDirty(boolean force, Set<ScanConfig> nodes) {
        if (detached && !force) {
            return;
        }
        if (!nodes.contains(this)) {
            clearBoundValues();
        }
        for (ScanResult child : children) {
            child.updateIfDirty(false, nodes);
        }
    }

    private void clearBoundValues() {
        // With an empty exclusion set, every stored value the view no longer holds is scheduled
        // for reapplication.
        applyBoundValues(Collections.<BoundProperty>emptySet());
    }

    private void applyBoundValues(Collection<BoundProperty> excluded) {
        scheduler.beforeWrite();
        View view = viewRef.get();
        if (view == null) return;

        // Saved and restored in finally so a nested call does not clear an outer caller's flag.
        boolean saved = applying;
        applying = true;
        try {
            if (!boundValues.isEmpty()) {
                for (Map.Entry<BoundProperty<?, ?, ?>, Object> entry : boundValues.entrySet()) {
                    BoundProperty<?, ?, ?> property = entry.getKey();
                    if (excluded.contains(property)) continue;

                    boolean update = true;
                    try {
                        // A read that throws is logged and leaves update true, so the value is
                        // still scheduled; only a confirmed match skips it.
                        if (Checks.matches(property.getValue(view), entry.getValue())) {
                            update = false;
                        }
                    } catch (StaleViewException e) {
                        Logger.logException(TAG, STRINGS[2] + property.getName(), e);
                    } catch (JSONException e) {
                        Logger.logException(TAG, STRINGS[1] + property.getName(), e);
                    }
                    if (update) {
                        scheduler.schedule(view, new ApplyValueTask(this, property, view, entry.getValue()));
                    }
                }
            }
        } finally {
            applying = saved;
        }
    }

    /**
     * Throws IllegalStateException off the main thread; a property without a bound value, or a
     * collected view, is left alone, otherwise a ClearValueTask is posted.
     */
    private void refreshValue(BoundProperty<?, ?, ?> property) {
        if (!EnvironmentUtils.isMainThread()) {
            throw new IllegalStateException(STRINGS[24]);
        }

        if (!boundValues.containsKey(property)) {
            return;
        }

        View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.post(new ClearValueTask(this, property, view));
    }

    private void registerLayoutListener() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        scheduler.scheduleLayout(view, new LayoutTask(this, view));
    }

    @Override
    public void onMethodCalled(BoundProperty<?, ?, ?> property, Method method) {
        // applying skips callbacks caused by this node's own reads; pendingKeys skips a property
        // already being handled higher on the stack, such as one fired again by refreshSnapshot.
        if (applying || pendingKeys.contains(property)) {
            return;
        } else {
            try {
                // Removed in finally so an exception, such as refreshValue's off-main-thread
                // throw, does not leave the property ignored for good.
                pendingKeys.add(property);
                if (BuildFlags.recordBindings) BindingRecorder.record(property, method);
                refreshValue(property);
                refreshSnapshot();
            } finally {
                pendingKeys.remove(property);
            }
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    /**
     * Adds the variable of every current rule whose trigger equals one constant; applyEndRules
     * does the same for another constant.
     */
    @Override
    public void applyStartRules() {
        for (BindingEntry rule : rules) {
            if (rule.getTrigger().equals(STRINGS[17])) {
                this.variables.add(rule.getVariable());
            }
        }
    }

    @Override
    public void applyEndRules() {
        for (BindingEntry rule : rules) {
            if (rule.getTrigger().equals(STRINGS[0])) {
                this.variables.add(rule.getVariable());
            }
        }
    }
}
