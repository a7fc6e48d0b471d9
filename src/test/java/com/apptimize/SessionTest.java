/*
 * Starts the SDK with its socket URL pointed at a DashboardStandIn and follows SessionManager
 * through its connection cycle. It connects once an activity resumes and sends wrapped messages.
 * It resets on a message type the session does not take, closes while opted out and reconnects
 * when opt-out ends, and closes once the app goes to the background. Each close appears at the
 * dashboard as a "<close>" entry. Finally, a proxy JsonListener records which callback a typeless
 * message reaches.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The live dashboard session that Apptimize.start made, against the dashboard stand-in. Every message type
// name is "".
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * JUnit makes one instance per test method, so each test gets its own dashboard, and tearDown
     * closes it.
     */
    private final DashboardStandIn dashboard = new DashboardStandIn();
    private SessionManager session;

    /**
     * Declares Exception so that the dashboard field's initializer may throw a checked exception,
     * as Java requires of constructors.
     */
    public SessionTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        Starts.stop();
        dashboard.close();
    }

    /**
     * Waits on the server side first and then polls the session, so that later sends go over a
     * connection both ends see as open.
     */
    private void awaitConnected() throws Exception {
        assertTrue(dashboard.awaitConnection(5));
        assertTrue(Starts.await(session::isConnected));
    }

    @Test
    public void connectsSendsTakesAMessageAndClosesOnOptOutAndSuspend() throws Exception {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setSocketUrl(dashboard.url());
        Bootstrap bootstrap = Starts.start(options);
        session = bootstrap.session;

        // suspended until an activity resumes
        assertEquals(SocketState.DISCONNECTED, session.transport.state);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        awaitConnected();
        // the session's id is a random UUID
        UUID.fromString(dashboard.header(SocketClient.SESSION_HEADER));

        // the container's two keys are both "": the message is all that is left
        session.sendMessage(new JSONObject().put("x", 1));
        assertEquals("{\"\":{\"x\":1}}", dashboard.nextMessage(5));

        // a message of any type but "" takes the last branch: the connection is reset
        dashboard.send("{\"\":\"ready\"}");
        assertEquals("<close>", dashboard.nextMessage(5));
        awaitConnected();

        session.setOptedOut(true);
        assertEquals("<close>", dashboard.nextMessage(5));
        // The session reports disconnected right after the close, while opted out.
        assertFalse(session.isConnected());
        session.setOptedOut(false);
        awaitConnected();
        // the app goes to the background: once the foreground tracker's timer runs out, the session is suspended
        activity.pause().stop();
        // One second of looper time covers the foreground tracker's background delay, 600 ms as
        // LifecycleTest shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("<close>", dashboard.nextMessage(5));
        assertFalse(session.isConnected());

        // a typeless message is of type "": pending results are processed (none yet), then the handler hears
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records the name of every JsonListener method called and returns null,
        // so the list shows exactly which callbacks ran.
        session.setHandler((JsonListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {JsonListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        session.handleMessage(new JSONObject(), bootstrap.sdk);
        assertEquals(List.of("onComplete"), heard);
    }
}
