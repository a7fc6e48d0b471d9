/*
 * Base for parsers that turn an InputStream into a T. It keeps the HttpRequestClient and four
 * string fields set to null, and subclasses reach it only through the EmptyHolder constructor.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamParser<T> {
    public String type;
    final HttpRequestClient client;
    public String path;
    public String label;
    public String name;

    private StreamParser(HttpRequestClient netClient) {
        this.client = netClient;
        this.name = null;
        this.path = null;
        this.type = null;
        this.label = null;
    }

    public abstract T parse(InputStream inputStream);

    StreamParser(HttpRequestClient netClient, EmptyHolder access) {
        this(netClient);
    }
}
