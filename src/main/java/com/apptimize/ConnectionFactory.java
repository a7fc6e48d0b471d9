package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

/**
 * Interface for opening a connection with the given URI.
 */
public interface ConnectionFactory {
    /**
     * @param uri the URI to connect to for this request.
     * @param messageSink the message sink for this request.
     * @param headers name/value pairs to set as header values.
     * @return an HttpResponse object
    */
    HttpResponse open(URI uri, MessageSink messageSink, List<Pair<String, String>> headers);
}
