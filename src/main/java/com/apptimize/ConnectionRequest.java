/*
 * A StreamParser that targets the environment's URL for a path, carries the request body in its
 * type field, and reads the whole response stream as UTF-8 text.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// A request to a path of the server with an optional body; its answer is the response text (the caller
// keeps the connection).
class ConnectionRequest extends StreamParser<String> {
    ConnectionRequest(HttpRequestClient client, String path, String body) {
        super(client, null);
        this.name = client.environment.url(path);
        this.type = body;
        this.label = ConnectionRequest.class.getSimpleName();
    }

    @Override
    public String parse(InputStream inputStream) {
        try {
            return new String(HashUtils.readFully(inputStream), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(HttpRequestClient.logTag, label, e);
            // A read failure is logged and becomes a null result instead of an exception.
            return null;
        }
    }
}
