/*
 * One class, two uses. An instance is a bounded FIFO guarded by its own monitor. The static
 * waiting queue buffers up to 1000 actions posted before start(). post and start agree through the
 * started flag, which is read and written only while holding the waiting queue's lock.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

// Events kept until they can go on: new EventQueue<>(n) keeps the last n in memory (the local store's queue,
// DatabaseEventQueue, keeps them in the database). Statically, it holds the app's tracking actions until the
// library has started and then runs them.
class EventQueue<E> {
    static final String TAG = EventQueue.class.getSimpleName();

    private static final EventQueue<NamedRunnable> waiting = new EventQueue<>(1000);
    private static boolean started;

    private final int capacity;
    private final ArrayDeque<E> items = new ArrayDeque<>();

    EventQueue(int capacity) {
        this.capacity = capacity;
    }

    // Adds an item; when the queue is full the oldest one is dropped.
    synchronized void add(E item) {
        // With capacity 3 and items a, b, c, adding d drops a and leaves b, c, d.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    // Hands out the items in the order they came and empties the queue.
    synchronized Iterable<E> getAll() {
        // Copies before clearing, so the caller iterates its own list without holding the lock.
        List<E> all = new ArrayList<>(items);
        items.clear();
        return all;
    }

    // Runs a tracking action now if the library has started, else keeps it until start().
    static void post(NamedRunnable action) {
        synchronized (waiting) {
            if (!started) {
                waiting.add(action);
                return;
            }
        }
        // The lock is released before scheduling, so a posted action never runs while the waiting
        // queue is held.
        GuardedTaskRunner.schedule(TAG, action);
    }

    // The library has started: runs the actions that waited, and from now on each action when it is posted.
    static void start() {
        Iterable<NamedRunnable> actions;
        synchronized (waiting) {
            started = true;
            actions = waiting.getAll();
        }
        // Waiting actions are scheduled in the order posted; a 1001st action posted before start
        // has already pushed out the first.
        for (NamedRunnable action : actions) {
            GuardedTaskRunner.schedule(TAG, action);
        }
    }
}
