/*
 * Opens a WebSocket by hand. It picks TLS or plain TCP from the URI scheme, writes the HTTP
 * upgrade request, reads the status line and skips the headers. It then either reports a refusal
 * through onError or starts a daemon reader thread. After open returns, only that thread reads the
 * input stream, and writes go through the returned HttpResponse. Any I/O or runtime failure while
 * opening closes the socket, goes to onException and yields null.
 */
package com.apptimize;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

// The library's ConnectionFactory: opens the socket, asks the server to upgrade it to a WebSocket, reads the
// answer's status line with StatusLine, and starts a thread that reads the server's frames and hands them to the
// MessageSink. Frames go out through the HttpResponse it returns. A failure to open goes to the sink's
// onException, a refused upgrade to its onError.
class SocketConnectionFactory implements ConnectionFactory {
    private static final String TAG = SocketConnectionFactory.class.getSimpleName();
    /**
     * One shared generator supplies the random key of every upgrade request.
     */
    private static final SecureRandom random = new SecureRandom();

    @Override
    public HttpResponse open(URI uri, MessageSink messageSink, List<Pair<String, String>> headers) {
        Socket socket = null;
        try {
            boolean secure = "wss".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
            socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                    : new Socket(uri.getHost(), port);
            OutputStream out = socket.getOutputStream();
            out.write(upgradeRequest(uri, port, headers).getBytes(StandardCharsets.UTF_8));
            out.flush();

            // The same buffered stream is handed to the reader thread, so frame bytes that arrive
            // together with the answer's head stay buffered instead of being lost.
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            StatusLine status = StatusLine.parse(readLine(in));
            while (!readLine(in).isEmpty()) {
                // the answer's headers: nothing in them is used
            }
            HttpResponse response = new HttpResponse(status, socket, messageSink);
            // A refused upgrade returns the closed response, not null, after onError has been
            // given the status code and reason.
            if (status.code != HttpResponse.SWITCHING_PROTOCOLS) {
                response.close();
                messageSink.onError(status.code, status.reason);
                return response;
            }
            Thread reader = new NamedThread(() -> readFrames(in, response, messageSink), TAG);
            // A daemon thread, so an open connection does not stop the process from exiting.
            reader.setDaemon(true);
            reader.start();
            return response;
        } catch (IOException | RuntimeException e) {
            // socket is still null if creating it failed, so only a socket that was actually made
            // gets closed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeFailure) {
                    Logger.debug(TAG, "socket close failed", closeFailure);
                }
            }
            messageSink.onException(e);
            return null;
        }
    }

    private static String upgradeRequest(URI uri, int port, List<Pair<String, String>> headers) {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // A missing or empty path becomes "/".
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder()
                .append("GET ").append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                .append("Upgrade: websocket\r\n")
                .append("Connection: Upgrade\r\n")
                .append("Sec-WebSocket-Key: ").append(Base64.getEncoder().encodeToString(nonce)).append("\r\n")
                .append("Sec-WebSocket-Version: 13\r\n");
        for (Pair<String, String> header : headers) {
            request.append(header.first).append(": ").append(header.second).append("\r\n");
        }
        return request.append("\r\n").toString();
    }

    // One line of the answer's head, without its line end.
    private static String readLine(InputStream in) throws IOException {
        // Reads one byte at a time, so nothing past the line end is consumed. Every carriage
        // return is dropped, not only one before the line feed, and the bytes are decoded as
        // UTF-8.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("connection closed in the answer's head");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    // Reads frames until the server closes: text and binary go to the sink, a ping is answered.
    private static void readFrames(DataInputStream in, HttpResponse response, MessageSink sink) {
        try {
            while (true) {
                // End of stream between frames ends the loop normally. Only the low four bits of
                // this byte, the opcode, are used.
                int first = in.read();
                if (first < 0) {
                    break;
                }
                int second = in.readUnsignedByte();
                // In the second byte, the high bit says the payload is masked and the low seven
                // bits give its length, where 126 and 127 mean a 16-bit or 64-bit length follows.
                // Example: 0xFE is masked with a 16-bit length, and following bytes 0x01 0x00 give
                // 256.
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = null;
                if ((second & 0x80) != 0) {
                    mask = new byte[4];
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                // Unmasks in place: each byte is XORed with mask byte i & 3, which cycles through
                // 0 to 3.
                for (int i = 0; mask != null && i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
                int opcode = first & 0x0f;
                // A close frame ends reading without a close frame being sent back; a frame with
                // any opcode not listed here is read in full and passed over.
                if (opcode == HttpResponse.OP_CLOSE) {
                    break;
                } else if (opcode == HttpResponse.OP_TEXT) {
                    sink.onMessage(new String(payload, StandardCharsets.UTF_8));
                } else if (opcode == HttpResponse.OP_BINARY) {
                    sink.onData(payload);
                } else if (opcode == HttpResponse.OP_PING) {
                    response.sendFrame(HttpResponse.OP_PONG, payload);
                }
            }
            // The sink hears onComplete, or onException below, only when this close returns true.
            if (response.close()) {
                sink.onComplete();
            }
        } catch (IOException e) {
            if (response.close()) {
                sink.onException(e);
            }
        }
    }
}
