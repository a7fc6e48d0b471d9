/*
 * Writes one connection's frames on a single daemon thread, so they leave in the order write was
 * called. close queues the socket's closing behind those frames and shuts down the executor. After
 * that, further writes are rejected and dropped with a log line.
 */
package com.apptimize;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

// Writes the frames of one open dashboard connection to its socket, in order, on a thread of its own
// (each as a FrameWriteTask); a failed write goes to the connection as its error handler.
class SocketWriter {
    /**
     * Held while the socket is closed and set to null.
     */
    final Object lock = new Object();
    /**
     * Null once closed.
     */
    Socket socket;
    final HttpResponse errorHandler;
    /**
     * A daemon thread, so pending writes do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new NamedThread(task, SocketWriter.class.getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    SocketWriter(Socket socket, HttpResponse errorHandler) {
        this.socket = socket;
        this.errorHandler = errorHandler;
    }

    void write(byte[] frame) {
        try {
            executor.execute(new FrameWriteTask(this, frame));
        } catch (RejectedExecutionException e) {
            Logger.debug(HttpResponse.TAG, "frame dropped: the connection is closed");
        }
    }

    // Closes the socket once the frames written before it are out.
    void close() {
        try {
            executor.execute(this::closeSocket);
            // Shutdown lets the queued frames and the close still run but rejects any later task;
            // a second close is rejected and ignored.
            executor.shutdown();
        } catch (RejectedExecutionException e) {
            // closed already
        }
    }

    private void closeSocket() {
        synchronized (lock) {
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Logger.debug(HttpResponse.TAG, "socket close failed", e);
            }
            socket = null;
        }
    }
}
