/*
 * Starts the library, takes its ActivityViewTracker, and puts a Robolectric activity holding a
 * TextView, a ProgressBar and a CheckBox in a LinearLayout through its life cycle, so that the
 * tracker has built a node for each view. The tests then read the tracker's JSON dump of the tree.
 * They apply gravity changes by path through the image cache and ViewPopup, restore them with an
 * empty change list, and check that an out-of-date popup is dropped. Each time, idling the main
 * looper is what runs the queued work.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The visual editor that Apptimize.start made dumps an activity's view tree, and applies view
// changes and restores them.
@RunWith(RobolectricTestRunner.class)
public class ViewEditorTest {
    /**
     * Set by setUp before each test; the three views are children 0, 1 and 2 of the content
     * layout.
     */
    private Activity activity;
    private TextView text;
    private ProgressBar progress;
    private CheckBox check;
    private ActivityViewTracker tracker;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the tracker sees its creation.
        tracker = Starts.start(null).viewTracker;

        // The tracker follows the activity from its creation: it becomes the current screen and its tree is
        // tracked when the main thread runs the queued screen task.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        text = new TextView(activity);
        progress = new ProgressBar(activity);
        check = new CheckBox(activity);
        layout.addView(text);
        layout.addView(progress);
        layout.addView(check);
        activity.setContentView(layout);
        controller.start().resume().visible();
        // Runs the main-thread tasks queued during the life cycle, among them the screen task that
        // builds the nodes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        Starts.stop();
    }

    @Test
    public void collectViewJsonDumpsTheActivitysTree() throws Exception {
        // A node exists for the TextView once the screen task has run.
        assertNotNull(tracker.nodeFactory.findNode(text));
        JSONArray dump = tracker.collectViewJson(activity);
        // One screen: the decor view's node. Its JSON keys are all empty, so the properties array (none for a
        // FrameLayout) is written last under "" and the child views are lost.
        assertEquals(1, dump.length());
        JSONObject root = dump.getJSONObject(0);
        // Only the one empty key is left in the root object.
        assertEquals(1, root.length());
        assertEquals(0, root.getJSONArray("").length());

        // The tree below was built: each view has its node. The TextView and the CheckBox (a TextView) show their
        // two gravity axes; the ProgressBar's properties are read through getters named from an empty name: none.
        assertEquals(2, tracker.nodeFactory.findNode(text).toJson().getJSONArray("").length());
        assertEquals(2, tracker.nodeFactory.findNode(check).toJson().getJSONArray("").length());
        assertEquals(0, tracker.nodeFactory.findNode(progress).toJson().getJSONArray("").length());
        // The activity's state holds one element, the entry for the Activity class with null on
        // both sides.
        assertEquals(Collections.singletonList(ResultSet.create(null, Activity.class, null)),
                tracker.getActivityState(activity).getElements());
    }

    @Test
    public void aChangeIsAppliedToTwoViewsAndRestored() throws Exception {
        // These are the originals that the restore below must bring back.
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        check.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        // Every property name is empty: a change named "" finds the first property of the view, the horizontal
        // axis of the TextView's and the CheckBox's gravity.
        List<ExperimentDefinition> changes = new ArrayList<>();
        for (View view : new View[] {text, check}) {
            // One change per view: the property "" set to RIGHT, addressed by the view's path from
            // the activity down.
            changes.add(new ExperimentDefinition(
                    Collections.singletonList(new KeyedValueEntry("", Gravity.RIGHT, null)), pathTo(view)));
        }
        apply(changes);
        // Only the horizontal axis changed; TOP and BOTTOM stay.
        assertEquals(Gravity.RIGHT | Gravity.TOP, text.getGravity());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, check.getGravity());
        // The dump would give the kept original beside the value, but the property's name is read under the
        // empty key that the value overwrote: no property has that name, and the value stays.
        JSONObject value = tracker.nodeFactory.findNode(text).toJson().getJSONArray("").getJSONObject(0);
        assertEquals(Gravity.RIGHT, value.getInt(""));

        // An empty change list undoes the earlier changes and brings back the original gravities.
        apply(Collections.<ExperimentDefinition>emptyList());
        assertEquals(Gravity.LEFT | Gravity.TOP, text.getGravity());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, check.getGravity());

        // An update that started before another one was applied is dropped.
        ViewPopup stale = new ViewPopup(tracker, 1, changes);
        // run is called directly on the test thread; the idle then runs any main-thread work it
        // posted.
        stale.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.LEFT | Gravity.TOP, text.getGravity());
        // After the empty apply the top score is null, and this popup carries 1: nothing is
        // applied, and the score stays null.
        assertNull(tracker.paths.getTopScore());
    }

    // As a config update does: load the changes' images (there are none), then apply them on the current activity.
    private void apply(List<ExperimentDefinition> changes) {
        // The popup carries the tracker's current top score, so it counts as current; loadAll is
        // given it to run once the images are loaded, and idling the main looper lets it run.
        tracker.imageCache.loadAll(changes, new ViewPopup(tracker, tracker.paths.getTopScore(), changes));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the path from the top down: the activity's entry, then one descriptor per view from
     * the decor view down to the view, each with the view's class, an empty name and its index in
     * its parent (0 for the decor view). For the TextView the path ends with the LinearLayout's
     * descriptor and then the TextView's at index 0. The walk ends only at the decor view, so the
     * view must lie in this activity's window.
     */
    private List<BatchItem> pathTo(View view) {
        View root = activity.getWindow().getDecorView();
        LinkedList<BatchItem> path = new LinkedList<>();
        for (View step = view; ; step = (View) step.getParent()) {
            int index = step == root ? 0 : ((ViewGroup) step.getParent()).indexOfChild(step);
            path.addFirst(DescriptorFactory.create(step.getClass(), "", index));
            if (step == root) {
                break;
            }
        }
        path.addFirst(ResultSet.create(null, activity.getClass(), null));
        return path;
    }
}
