/*
 * Stands in as a Reporter that keeps nothing: flush, start, pause and logError do nothing,
 * getVersion returns 0, and logEvent only passes the event name to the DebugFlag given at
 * construction. The one listener set through setListener is notified when stop is called.
 */
package com.apptimize;

class NoOpTracker extends Reporter {

    private LifecycleListener listener = null;
    private DebugFlag channel;

    public NoOpTracker(DebugFlag channel) {
        this.channel = channel;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void flush() {
    }

    @Override
    public void logEvent(String name, final String detail, long timestamp, Object[] context) {
        channel.peersOf(name, null);
    }

    @Override
    public void logError(String name, String detail, long timestamp, Object[] metadata) {

    }

    @Override
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        // Without a listener, stop does nothing; setting a new listener replaces the previous one.
        if (this.listener != null) {
            this.listener.onStop();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

}
