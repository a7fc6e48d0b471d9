/*
 * Checks the two ways HttpRequestClient ends a fetch when a ResponseListener is given. With a
 * network, both the JSON config fetch and the event upload end in onFailure. With no active
 * network, the config fetch ends in onSkipped. Outcomes records each callback name in order, so
 * one assertEquals on the list shows which branch ran and that it ran exactly once. Starts.start
 * supplies the client, and stop in @After clears the start's static state so the next test begins
 * fresh.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Fetching the config over HTTP with the client that Apptimize.start made.
@RunWith(RobolectricTestRunner.class)
public class HttpFetchTest {

    /**
     * Generic in T so that one recorder serves both the JSONObject config fetch and the String
     * event upload.
     */
    private static class Outcomes<T> implements ResponseListener<T> {
        final List<String> heard = new ArrayList<>();
        HttpURLConnection failed;

        @Override
        public void onSkipped() {
            heard.add("skipped");
        }

        @Override
        public void onNotModified() {
            heard.add("not modified");
        }

        @Override
        public void onResponse(T response, HttpURLConnection connection) {
            heard.add("response");
        }

        @Override
        public void onFailure(HttpURLConnection connection) {
            heard.add("failure");
            // Keeps the connection handed to onFailure so that the test can check which URL the
            // client built.
            failed = connection;
        }
    }

    @After
    public void stop() throws Exception {
        Starts.stop();
    }

    @Test
    public void fetchTakesTheFailureBranchOnlineAndIsSkippedOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpRequestClient client = Starts.start(null).httpClient;

        // The request method is an empty string: the connection refuses it before sending.
        Outcomes<JSONObject> config = new Outcomes<>();
        client.fetchJson("sdk-key", "bin", config);
        assertEquals(List.of("failure"), config.heard);
        assertNotNull(config.failed);
        // The URL is the server URL with the key and then the second argument appended as path
        // segments, so "sdk-key" and "bin" give serverUrl() + "/sdk-key/bin".
        assertEquals(Endpoints.serverUrl() + "/sdk-key/bin", config.failed.getURL().toString());
        Outcomes<String> upload = new Outcomes<>();
        // On this path the null return and the failure callback come together, so a caller sees
        // the failure either way.
        assertNull(client.fetchConnection("events", "[]", upload));
        assertEquals(List.of("failure"), upload.heard);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline, and the same call now
        // ends in onSkipped instead of onFailure, with failed left unset.
        shadowOf(manager).setActiveNetworkInfo(null);
        Outcomes<JSONObject> offline = new Outcomes<>();
        client.fetchJson("sdk-key", "bin", offline);
        assertEquals(List.of("skipped"), offline.heard);
    }
}
