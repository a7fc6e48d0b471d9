package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 12: the live dashboard session against the dashboard stand-in. Every message type name is "".
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final DashboardStandIn dashboard = new DashboardStandIn();
    private final SdkContext sdk = new SdkContext();
    private final ExperimentManager experiments = new ExperimentManager(sdk,
            new EvaluationContext(7, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(),
                    Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap()),
            () -> null, () -> null, Collections.<Lifecycle>emptyList(), config -> { }, "user", "session", "app");
    private SessionManager session;

    public SessionTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        session.transport.disconnect();
        dashboard.close();
    }

    private void awaitConnected() throws Exception {
        assertTrue(dashboard.awaitConnection(5));
        assertTrue(Starts.await(session::isConnected));
    }

    @Test
    public void connectsSendsTakesAMessageAndClosesOnOptOutAndSuspend() throws Exception {
        sdk.setSocketUrl(dashboard.url());
        session = new SessionManager("key", "1.0", "env", "session-1", new SocketConnectionFactory(), experiments,
                null, sdk, false, true, false);
        List<LifecycleCallbacks> handedOut = new ArrayList<>();
        session.registerCallback(handedOut::add);

        // suspended until an activity resumes
        session.refresh();
        assertEquals(SocketState.DISCONNECTED, session.transport.state);
        handedOut.get(0).onResume(null);
        awaitConnected();
        assertEquals("session-1", dashboard.header(SocketClient.SESSION_HEADER));

        // the container's two keys are both "": the message is all that is left
        session.sendMessage(new JSONObject().put("x", 1));
        assertEquals("{\"\":{\"x\":1}}", dashboard.nextMessage(5));

        // a message of any type but "" takes the last branch: the connection is reset
        dashboard.send("{\"\":\"ready\"}");
        assertEquals("<close>", dashboard.nextMessage(5));
        awaitConnected();

        session.setOptedOut(true);
        assertEquals("<close>", dashboard.nextMessage(5));
        assertFalse(session.isConnected());
        session.setOptedOut(false);
        awaitConnected();
        handedOut.get(0).onIdle();
        assertEquals("<close>", dashboard.nextMessage(5));
        assertFalse(session.isConnected());

        // a typeless message is of type "": pending results are processed (none yet), then the handler hears
        List<String> heard = new ArrayList<>();
        session.setHandler((JsonListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {JsonListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        session.handleMessage(new JSONObject(), sdk);
        assertEquals(List.of("onComplete"), heard);
    }
}
