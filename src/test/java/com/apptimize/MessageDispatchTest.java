/*
 * Sends numbered Message objects to the start's ApptimizeHandler and reads back the first word of
 * each line logged under its TAG, which names the command dispatched. Service messages 1 to 6 log
 * enroll, start, stop, pause, process and refresh, and an unknown what adds no line. Session
 * messages 1 to 5 log start, dispatch and background and leave the handler disabled. The handler's
 * started, paused and disabled flags show each command's effect. Starts.idleLoopers must run
 * before the log is read, because the messages are only queued when sent.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The message half: commands sent to the start's handler, through its service and session handlers, reach
// it; a peer's checksum that differs on the start's channel is reported on it.
@RunWith(RobolectricTestRunner.class)
public class MessageDispatchTest {

    @After
    public void stop() throws Exception {
        // Apptimize.disabled is static, and Starts.stop does not clear it, so it is reset here for
        // later tests.
        Apptimize.disabled = false;
        Starts.stop();
    }

    private static List<String> handlerLog() {
        List<String> lines = new ArrayList<>();
        for (String line : Starts.logs(ApptimizeHandler.TAG)) {
            // Keeps only the first word, the command name, so the assertions do not depend on the
            // rest of the line.
            lines.add(line.split(" ")[0]);
        }
        return lines;
    }

    @Test
    public void commandsAndAChecksumMismatchReachTheStartsHandler() throws Exception {
        Bootstrap bootstrap = Starts.start(null);
        ApptimizeHandler handler = bootstrap.handler;
        for (int what = 1; what <= 6; what++) {
            handler.serviceHandler.sendMessage(Message.obtain(null, what));
        }
        // 42 matches no service command; the log below holds exactly six names, so it is ignored
        // without a line.
        handler.serviceHandler.sendMessage(Message.obtain(null, 42));
        Starts.idleLoopers();
        assertEquals(List.of("enroll", "start", "stop", "pause", "process", "refresh"), handlerLog());
        // Stop after start leaves started false, and pause leaves paused true, because the
        // messages ran in order 1 to 6.
        assertFalse(handler.started);
        assertTrue(handler.paused);
        // refresh: the start's config refresh runs a second time (each run warns first that no config is kept)
        Starts.await(() -> Collections.frequency(Starts.logs(ConfigManager.TAG), "") >= 2);
        // await waits for at least two warnings, and the exact count then rules out a third run.
        assertEquals(2, Collections.frequency(Starts.logs(ConfigManager.TAG), ""));

        // a message handed in directly by a message task takes the same dispatch
        new QueuedMessageTask(handler, Message.obtain(null, 2)).run();
        assertTrue(handler.started);
        assertFalse(handler.paused);

        // session commands: start, dispatch, background; no view tracker to pause or resume; then disable
        for (int what = 1; what <= 5; what++) {
            handler.sessionHandler.sendMessage(Message.obtain(null, what));
        }
        Starts.idleLoopers();
        assertEquals(List.of("start", "dispatch", "background"), handlerLog().subList(7, 10));
        assertTrue(handler.disabled);
        assertNull(Apptimize.sdk);

        // a peer of the start's event sender on its channel, with another checksum: the check runs on the start's
        // handler, and its report stops at the system service named ""
        BoundMethods own = new ApiBinder(bootstrap.eventSink).bind(bootstrap.sdk.getDebugFlag());
        new ApiBinder(bootstrap.eventSink).bind(bootstrap.sdk.getDebugFlag());
        // Adding 1 to the sink's own checksum makes sure the value differs from the peer's.
        own.invoke(null, bootstrap.eventSink.checksum() + 1);
        // Index 10 is the line after the three session entries, the first one the mismatch check
        // adds.
        assertTrue(Starts.logs(ApptimizeHandler.TAG).get(10).startsWith("ChecksumMismatchReporter"));
    }
}
