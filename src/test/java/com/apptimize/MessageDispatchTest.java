package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Job 11, the message half: commands sent to the service handler reach the library's handler.
@RunWith(RobolectricTestRunner.class)
public class MessageDispatchTest {

    private static List<String> handlerLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApptimizeHandler.TAG)) {
            lines.add(item.msg.split(" ")[0]);
        }
        return lines;
    }

    @Test
    public void eachServiceCommandReachesTheHandler() {
        ApptimizeHandler handler = new ApptimizeHandler(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        for (int what = 1; what <= 6; what++) {
            handler.serviceHandler.sendMessage(Message.obtain(null, what));
        }
        handler.serviceHandler.sendMessage(Message.obtain(null, 42));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("enroll", "start", "stop", "pause", "process", "refresh"), handlerLog());
        assertFalse(handler.started);
        assertTrue(handler.paused);

        // a message handed in directly by a message task takes the same dispatch
        new QueuedMessageTask(handler, Message.obtain(null, 2)).run();
        assertTrue(handler.started);
        assertFalse(handler.paused);
    }

    @Test
    public void eachSessionCommandReachesTheHandler() {
        ApptimizeHandler handler = new ApptimizeHandler(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        SessionHandler session = new SessionHandler(handler, Looper.getMainLooper());
        List<String> tracker = new ArrayList<>();
        handler.viewTracker = new Syncable() {
            public long checksum() { return 0; }
            public void onResume() { tracker.add("resume"); }
            public void onPause() { tracker.add("pause"); }
            public void onStop() { tracker.add("stop"); }
        };
        Apptimize.sdk = new VariableValues();
        for (int what = 1; what <= 4; what++) {
            session.sendMessage(Message.obtain(null, what));
        }
        session.sendMessage(Message.obtain(null, 3, 1, 0));
        session.sendMessage(Message.obtain(null, 42));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("start", "dispatch", "background"), handlerLog());
        assertEquals(List.of("resume", "pause"), tracker);
        assertFalse(handler.disabled);

        session.sendMessage(Message.obtain(null, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.disabled);
        assertTrue(Apptimize.disabled);
        assertEquals(null, Apptimize.sdk);
        Apptimize.disabled = false;
    }
}
