/*
 * Runnable that writes one byte frame to the writer's socket and flushes it while holding the
 * writer's lock, so frames written by tasks sharing that lock do not interleave. A null socket
 * makes the task return without writing. IOException and RuntimeException go to the writer's error
 * handler instead of escaping run.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends NamedRunnable {
    FrameWriteTask(final SocketWriter writer, final byte[] frame) {
        this.writer = writer;
        this.frame = frame;
    }
    final SocketWriter writer;
    final byte[] frame;
    
    @Override
    public void run() {
        try {
            synchronized (this.writer.lock) {
                if (this.writer.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.writer.socket.getOutputStream();
                outputStream.write(this.frame);
                outputStream.flush();
            }
        }
        catch (IOException e) {
            this.writer.errorHandler.onError(e);
        }
        catch (RuntimeException e) {
            this.writer.errorHandler.onError(e);
        }
    }
}
