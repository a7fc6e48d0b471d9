/*
 * Funnels work onto the main looper and remembers, through a weak reference, the activity most
 * recently started or resumed. Queued activity tasks run only from drain, which enqueue, activity
 * start or resume and markForeground each post, so tasks wait until a live activity exists. Layout
 * scheduling defers a task until the view's next global layout.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

// The visual editor's queue on the main thread: runs tasks there, and runs activity tasks on the current activity
// (the last one started or resumed), holding them while there is none.
public class TaskExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<ActivityListener> pending = new ArrayDeque<>();
    /**
     * Weak, so a destroyed activity can be collected; drain then sees null and leaves the tasks
     * queued.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public void post(Runnable task) {
        handler.post(task);
    }

    // Runs the task on the current activity, or on the next one that starts.
    public void enqueue(ActivityListener task) {
        synchronized (pending) {
            pending.add(task);
        }
        post(this::drain);
    }

    /**
     * Reads the activity once, so every task in one pass gets the same activity, and keeps polling
     * until the queue is empty, including tasks added while it runs.
     */
    private void drain() {
        Activity activity = current.get();
        while (activity != null) {
            ActivityListener task;
            synchronized (pending) {
                // Only the poll holds the lock, so enqueue from another thread never waits for a
                // running task.
                task = pending.poll();
            }
            if (task == null) {
                return;
            }
            task.onActivity(activity);
        }
    }

    public void onActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
        post(this::drain);
    }

    public void onActivityResumed(Activity activity) {
        onActivityStarted(activity);
    }

    // Back in the foreground: run what waits on the current activity.
    public void markForeground() {
        post(this::drain);
    }

    public void assertActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("No activity");
        }
    }

    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    public void beforeRead() {
        checkThread();
    }

    public void beforeWrite() {
        checkThread();
    }

    public void schedule(View view, Runnable task) {
        post(task);
    }

    // Runs the task after the view's next layout, or soon if it is laid out and none is pending.
    public void scheduleLayout(View view, Runnable task) {
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            post(task);
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters before running, so the task fires once and not on every later
                // layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }
}
