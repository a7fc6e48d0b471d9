/*
 * Sends the SDK's HTTP requests and reports each outcome to a ResponseListener. Each fetch method
 * wraps its arguments in a request object and passes it to executeRequest. That method skips the
 * request when offline; otherwise it opens the connection, sets headers and writes a body when the
 * request has one. It then routes the response code to onNotModified, onResponse after parsing, or
 * onFailure, disconnects and logs a timing summary. The fetch methods and executeRequest are
 * synchronized on the client, so they run one at a time per instance. download is a separate
 * unsynchronized path that reads a whole response.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestClient {

    final ServerEnvironment environment;
    final Random random;
    final String apiKey;
    private final AppInfo appInfo;
    private final NetworkStatus networkStatus;
    private final SdkContext context;

    static final String logTag;
    /**
     * Each executeRequest call reads this once at its start, and that snapshot governs how the
     * call dispatches the response.
     */
    public static int pendingCount;
    private static final String[] strings;

    static {
        // Thirty-six entries, decoded in order so each index in strings matches its position here;
        // indices 0 to 35 are all read below.
        final String[] encoded = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        // Assigned after strings, from the simple class name rather than from the table.
        logTag = HttpRequestClient.class.getSimpleName();
    }

    // Literals are stored XOR-ed with a five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                // The key depends only on index % 5, so characters 0, 5, 10 and so on all use 92.
                case 0: key = 92; break;
                case 1: key = 67; break;
                case 2: key = 66; break;
                case 3: key = 44; break;
                default: key = 95; break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public HttpRequestClient(ServerEnvironment environment, Random random, AppInfo appInfo,
                             String apiKey, SdkContext context, NetworkStatus networkStatus) {
        this.environment = environment;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.context = context;
        this.networkStatus = networkStatus;
    }

    /**
     * Sets four headers on every request and a fifth only when optionalHeader is not null; the
     * first value joins the app version and platform info. setRequestProperty must run before the
     * connection connects, so callers invoke this before writing a body or reading the response
     * code.
     */
    private void applyHeaders(final HttpURLConnection connection, final String optionalHeader) {
        final String clientHeaderValue = strings[2] + appInfo.version + strings[7] + Checks.platformInfo();
        connection.setRequestProperty(strings[1], clientHeaderValue);
        connection.setRequestProperty(strings[4], apiKey);
        connection.setRequestProperty(strings[5], strings[0]);
        connection.setRequestProperty(strings[8], strings[3]);
        if (optionalHeader != null) {
            connection.setRequestProperty(strings[6], optionalHeader);
        }
    }

    /**
     * Reads the whole stream, decodes it with the charset named by strings[34] and parses the
     * result. Malformed JSON is logged and gives null. Read failures, including an unknown charset
     * name, propagate as IOException.
     */
    JSONArray parseJsonArray(final InputStream stream) throws IOException {
        try {
            final String json = new String(HashUtils.readFully(stream), strings[34]);
            return new JSONArray(json);
        } catch (final JSONException err) {
            Logger.severe(logTag, strings[35], err);
            return null;
        }
    }

    /**
     * Tags the thread's traffic statistics before opening. openConnection does not connect yet,
     * and the cast requires an http or https URL.
     */
    public HttpURLConnection openConnection(final URL url) throws IOException {
        EnvironmentUtils.setTrafficStatsTag();
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Runs on the calling thread, so every listener callback has finished by the time this
     * returns. Each path that gets past the offline check disconnects and logs elapsed time.
     */
    private synchronized <T> void executeRequest(final StreamParser<T> request,
                                                 final ResponseListener<T> listener) {
        final int flowFlag = pendingCount;
        // No connection is opened and no timing summary is logged when offline.
        if (networkStatus.isOffline()) {
            listener.onSkipped();
            return;
        } else {
            // Start time for the elapsed figure in whichever summary is logged at the end.
            final long startTimestamp = context.getClock().now();
            Logger.debug(logTag, strings[15] + request.label + strings[14] + request.name);
            HttpURLConnection connection = null;
            String summaryStart;
            String summaryMiddle;
            String summaryEnd;
            try {
                try {
                    // request.name is the URL; a malformed one throws before any connection
                    // exists, leaving connection null.
                    connection = openConnection(new URL(request.name));
                    applyHeaders(connection, request.path);
                    // Default method, replaced below when the request carries a body.
                    connection.setRequestMethod(strings[25]);
                    if (request.type != null) {
                        // Output must be enabled before getOutputStream, or HttpURLConnection
                        // refuses to provide the stream.
                        connection.setDoOutput(true);
                        connection.setRequestMethod(strings[16]);
                        connection.setRequestProperty(strings[21], strings[22]);
                        final DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                        final byte[] body = HashUtils.toBytes(request.type);
                        // An empty body is reported but still sent.
                        if (body.length == 0) {
                            context.getErrorReporter().report(ErrorType.EMPTY_REQUEST_BODY);
                        }
                        writer.write(body);
                        writer.flush();
                        // The body is closed before getResponseCode so the request is complete
                        // when the response is read.
                        writer.close();
                    }
                    final int responseCode = connection.getResponseCode();
                    // a non-zero flag lets a handled response fall through to the failure branch
                    boolean handled = false;
                    if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        Logger.verbose(logTag, strings[10] + request.label);
                        listener.onNotModified();
                        handled = flowFlag == 0;
                    }
                    // request.parse reads from the buffered stream. If it throws IOException,
                    // onResponse is skipped and the IOException branch below calls onFailure
                    // instead.
                    if (!handled && responseCode == HttpURLConnection.HTTP_OK) {
                        final InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        final T response = request.parse(inputStream);
                        listener.onResponse(response, connection);
                        handled = flowFlag == 0;
                    }
                    // Any other code, such as 404 or 500, reaches onFailure with the live
                    // connection, which the listener can inspect.
                    if (!handled) {
                        Logger.warn(logTag, strings[20] + request.label + strings[26] + responseCode);
                        listener.onFailure(connection);
                    }
                    // Each outcome picks its own three summary fragments, and the shared trace
                    // line below joins them.
                    summaryStart = strings[30];
                    summaryMiddle = strings[19];
                    summaryEnd = strings[13];
                } catch (final MalformedURLException err) {
                    // The listener gets the connection, which is null when the URL itself failed
                    // to parse.
                    Logger.error(logTag, strings[11] + request.label + strings[17], err);
                    listener.onFailure(connection);
                    summaryStart = strings[12];
                    summaryMiddle = strings[32];
                    summaryEnd = strings[18];
                } catch (final IOException err) {
                    // Covers failures in opening, writing, reading the response code or parsing;
                    // connection may be null or open here.
                    Logger.error(logTag, strings[27] + request.label + strings[33], err);
                    listener.onFailure(connection);
                    summaryStart = strings[29];
                    summaryMiddle = strings[31];
                    summaryEnd = strings[28];
                }
            } catch (final Throwable err) {
                // Catches what the inner handlers do not, such as runtime exceptions, including
                // ones thrown by listener callbacks. It disconnects and logs a trace with its own
                // strings, then rethrows the original error.
                if (connection != null) {
                    connection.disconnect();
                }
                DebugLog.trace(strings[24] + context.getClock().elapsedSince(startTimestamp) + strings[9] + request.label + strings[23] + request.name);
                throw err;
            }
            // Disconnect happens before the summary is logged, so the elapsed time includes it.
            if (connection != null) {
                connection.disconnect();
            }
            DebugLog.trace(summaryStart + context.getClock().elapsedSince(startTimestamp) + summaryMiddle + request.label + summaryEnd + request.name);
        }
    }

    /**
     * The listener stores the connection in result during the synchronous call, so the value is
     * ready on return. It is null if the listener never set it.
     */
    public synchronized HttpURLConnection fetchConnection(final String path, final String type, final ResponseListener<String> callback) {
        final AtomicReference<HttpURLConnection> result = new AtomicReference<>();
        executeRequest(new ConnectionRequest(this, path, type), new ConnectionResultListener(this, result, callback));
        return result.get();
    }

    /**
     * Blocks until the listener has been called or skipped, like the other fetch methods.
     */
    public synchronized void fetchKeys(final String sdkKeysUrl, final ResponseListener<Set<String>> listener) {
        executeRequest(new KeySetRequest(this, sdkKeysUrl), listener);
    }

    /**
     * Builds a JSON object request from the key and bin type and runs it synchronously.
     */
    public synchronized void fetchJson(final String sdkKey, final String binType, final ResponseListener<JSONObject> listener) {
        executeRequest(new JsonObjectRequest(this, sdkKey, binType), listener);
    }

    /**
     * The sync token travels with the request object; the result arrives as a JSONArray.
     */
    public synchronized void fetchJsonArray(final String sdkKey, final String syncToken, final String binType, final ResponseListener<JSONArray> listener) {
        executeRequest(new JsonArrayRequest(this, sdkKey, syncToken, binType), listener);
    }

    // Fetches a file's bytes and hands them to the callback (a DownloadRequestTask's download).
    void download(final String url, final DownloadCallback callback) {
        // Unlike executeRequest, this sets no headers or method and does not check the network
        // status. Any IOException from parsing the URL, opening or reading goes to onFailed.
        try {
            final HttpURLConnection connection = openConnection(new URL(url));
            // The stream is closed by try-with-resources before finally disconnects, even if
            // onDownloaded throws.
            try (InputStream in = connection.getInputStream()) {
                callback.onDownloaded(HashUtils.readFully(in));
            } finally {
                connection.disconnect();
            }
        } catch (final IOException e) {
            callback.onFailed(e);
        }
    }
}
