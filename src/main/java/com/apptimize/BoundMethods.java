/*
 * Keeps a target, its channel, its bound name and a table of methods by name. A call goes from
 * invoke to each peer's receive, runs by reflection there, and ends with that peer's checksum
 * compared with the caller's.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

// A part's methods bound by name on the channel. invoke sends a call with the caller's checksum to the peers; each
// runs its method of that name (none for a bare checksum) and compares its own checksum with the caller's; a
// difference is reported on the channel's handler.
public class BoundMethods {
    static final String TAG = BoundMethods.class.getSimpleName();

    private final Syncable target;
    private final DebugFlag channel;
    private final String name;
    private final Map<String, Method> methods;

    BoundMethods(Syncable target, DebugFlag channel, String name, Map<String, Method> methods) {
        this.target = target;
        this.channel = channel;
        this.name = name;
        this.methods = methods;
    }

    void invoke(String methodName, long checksum, Object... args) {
        // A disabled channel sends nothing, so peers neither run the method nor compare checksums.
        if (!channel.isEnabled()) {
            return;
        }
        for (BoundMethods peer : channel.peersOf(name, this)) {
            peer.receive(methodName, checksum, args);
        }
    }

    private void receive(String methodName, long checksum, Object[] args) {
        // A null name runs nothing and only compares; a name missing from the table does the same.
        Method bound = methodName == null ? null : methods.get(methodName);
        if (bound != null) {
            try {
                bound.invoke(target, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.error(TAG, name + "." + methodName, e);
                // A failed call stops here, so no checksum difference is reported for it.
                return;
            }
        }
        long own = target.checksum();
        // For example, if the caller sent 42 and this peer's checksum is 41, the task gets 42 and
        // 41 and runs at once, on this thread.
        if (own != checksum) {
            new ChecksumCheckTask(channel.handler, name, checksum, own).run();
        }
    }
}
