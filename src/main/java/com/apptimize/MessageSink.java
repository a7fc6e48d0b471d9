/*
 * Receives the outcome of a message stream: completion, text, raw bytes, a status-coded error or a
 * thrown exception.
 */
package com.apptimize;

public interface MessageSink {

    void onComplete();

    void onMessage(String message);

    void onData(byte[] data);

    void onError(int status, String message);

    void onException(Exception exception);

}
