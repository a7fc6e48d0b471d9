/*
 * Tests SocketClient directly, without starting the SDK. Each test builds a fresh DashboardStandIn
 * and a client for session "session-1" whose listener checks that it is given the same SdkContext
 * and queues each incoming JSON object. One test covers connect, send, receive and disconnect. The
 * other covers a reset that closes and reopens the connection, a server close and a refused
 * handshake that both leave the client DISCONNECTED, and non-JSON text that is dropped. State
 * changes are polled for up to five seconds through awaitState.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The socket under the live dashboard session: the library's client against the dashboard stand-in.
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    private DashboardStandIn dashboard;
    private final SdkContext settings = new SdkContext();
    private final BlockingQueue<JSONObject> incoming = new LinkedBlockingQueue<>();
    private SocketClient client;

    @Before
    public void setUp() throws Exception {
        dashboard = new DashboardStandIn();
        // Points the client's settings at the local dashboard instead of the default endpoint.
        settings.setSocketUrl(dashboard.url());
        client = new SocketClient("session-1", new SocketConnectionFactory(), (message, context) -> {
            // assertSame checks that the listener receives the very SdkContext passed to the
            // constructor.
            assertSame(settings, context);
            incoming.add(message);
        }, settings);
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        dashboard.close();
    }

    private void awaitState(SocketState state) throws Exception {
        // Polls first and then asserts, so a timeout fails with the expected and actual state
        // rather than only false.
        Starts.await(() -> client.state == state);
        assertEquals(state, client.state);
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        // The settings URL has replaced the default one.
        assertFalse(Endpoints.defaultUrl().equals(client.getUrl()));
        client.connect();
        assertTrue(dashboard.awaitConnection(5));
        awaitState(SocketState.CONNECTED);
        assertEquals("session-1", dashboard.header(SocketClient.SESSION_HEADER));

        client.send(new JSONObject().put("x", "to the dashboard"));
        assertEquals("{\"x\":\"to the dashboard\"}", dashboard.nextMessage(5));

        dashboard.send("{\"y\":\"to the app\"}");
        // The listener hands the text on as a parsed JSONObject, so the field is read by name.
        assertEquals("to the app", incoming.poll(5, TimeUnit.SECONDS).getString("y"));

        client.disconnect();
        assertEquals("<close>", dashboard.nextMessage(5));
        assertFalse(client.isConnected());
    }

    @Test
    public void resetReconnectsAndServerCloseOrRefusalDisconnects() throws Exception {
        client.connect();
        assertTrue(dashboard.awaitConnection(5));
        awaitState(SocketState.CONNECTED);

        // a text that is no JSON object is dropped; the connection stays
        dashboard.send("not json");
        client.reset();
        assertTrue(dashboard.awaitConnection(5));
        // After reset, the dashboard has both a new connection and the close of the old one.
        assertEquals("<close>", dashboard.nextMessage(5));
        awaitState(SocketState.CONNECTED);
        // poll without a timeout: the "not json" text, sent before the reset, was dropped rather
        // than queued.
        assertNull(incoming.poll());

        dashboard.closeConnection();
        awaitState(SocketState.DISCONNECTED);
        client.send(new JSONObject().put("x", 1));
        // Drains the dashboard one second at a time until nothing arrives; the send made while
        // disconnected never shows up.
        for (String message = dashboard.nextMessage(1); message != null; message = dashboard.nextMessage(1)) {
            assertEquals("<close>", message); // at most the client's answer to the server's close
        }

        // The handshake reaches the server but is refused, and the client ends DISCONNECTED rather
        // than CONNECTED.
        dashboard.refuseWith("403 Forbidden");
        client.connect();
        assertTrue(dashboard.awaitConnection(5));
        awaitState(SocketState.DISCONNECTED);
    }
}
