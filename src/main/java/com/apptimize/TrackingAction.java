/*
 * One static volatile sender serves all actions; start() sets it before starting EventQueue, so
 * actions that run afterward see it, and run() passes it to apply.
 */
package com.apptimize;

// A tracking call of the app, applied to the library's event sender. EventQueue keeps the actions until
// start() has named the sender.
abstract class TrackingAction extends NamedRunnable {
    private static volatile EventSender sender;

    static void start(EventSender eventSender) {
        sender = eventSender;
        EventQueue.start();
    }

    abstract void apply(EventSender eventSender);

    @Override
    public void run() {
        apply(sender);
    }
}
