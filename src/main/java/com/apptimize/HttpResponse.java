/*
 * Built from the status line, the socket and a sink; frames go out through a SocketWriter made
 * with this response, which reports a failed write through onError. close and onError share one
 * atomic flag, so the connection closes once and the sink hears of a failure at most once. After
 * that, isOpen is false.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

// What ConnectionFactory.open gives back: the status of the socket upgrade and, where the server took it,
// the open connection, which sends frames (masked, as a client's are) through its SocketWriter and closes.
class HttpResponse {
    static final String TAG = HttpResponse.class.getSimpleName();
    /**
     * The HTTP status for an accepted protocol switch; any other code means no frames are
     * exchanged.
     */
    static final int SWITCHING_PROTOCOLS = 101;
    static final int OP_TEXT = 1;
    static final int OP_BINARY = 2;
    static final int OP_CLOSE = 8;
    static final int OP_PING = 9;
    static final int OP_PONG = 10;
    private static final SecureRandom random = new SecureRandom();

    final StatusLine status;
    private final MessageSink sink;
    private final SocketWriter writer;
    private final AtomicBoolean closed = new AtomicBoolean();

    HttpResponse(StatusLine status, Socket socket, MessageSink sink) {
        this.status = status;
        this.sink = sink;
        this.writer = new SocketWriter(socket, this);
    }

    boolean isOpen() {
        // False both when the upgrade was refused and after close.
        return status.code == SWITCHING_PROTOCOLS && !closed.get();
    }

    void send(String text) {
        sendFrame(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    void sendFrame(int opcode, byte[] payload) {
        writer.write(encodeFrame(opcode, payload));
    }

    // Closes the connection (a close frame first where it was upgraded); true if this call closed it.
    boolean close() {
        // compareAndSet lets only one caller through, so no close frame goes out twice even when
        // close and onError race.
        if (!closed.compareAndSet(false, true)) {
            return false;
        }
        // A refused upgrade never spoke the frame protocol, so it gets no close frame.
        if (status.code == SWITCHING_PROTOCOLS) {
            writer.write(encodeFrame(OP_CLOSE, new byte[0]));
        }
        writer.close();
        return true;
    }

    // A write failed: the connection is dropped and its sink told.
    void onError(Exception e) {
        // Only the call that actually closed the connection tells the sink, so a later error after
        // close is silent.
        if (close()) {
            sink.onException(e);
        }
    }

    static byte[] encodeFrame(int opcode, byte[] payload) {
        int length = payload.length;
        // The capacity covers the worst case: 2 header bytes, 8 length bytes and 4 mask bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + 14);
        // 0x80 marks the frame as final; the opcode fills the low bits.
        out.write(0x80 | opcode);
        if (length < 126) {
            // Every length byte carries 0x80, the mask bit. A 300-byte payload gives 0xFE, then
            // 0x01 and 0x2C.
            out.write(0x80 | length);
        } else if (length < 0x10000) {
            out.write(0x80 | 126);
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                // An int shift uses only the low five bits of its count, so length >>> 32 would
                // repeat length; the top four bytes are written as zero instead.
                out.write(shift < 32 ? length >>> shift : 0);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < length; i++) {
            // Each payload byte is XORed with the mask byte at its index modulo 4.
            out.write(payload[i] ^ mask[i & 3]);
        }
        return out.toByteArray();
    }
}
