package com.apptimize;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// STAND-IN for the dashboard server, which is not rebuilt. A small WebSocket server on loopback, for tests:
// it takes the session's HTTP upgrade (or refuses it with the status a test gives), records the request's
// headers and every text frame the library sends, sends the text frames a test gives it, and closes the
// connection when a test asks. It answers nothing on its own.
public class DashboardStandIn implements AutoCloseable {
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Socket> connections = new LinkedBlockingQueue<>();
    private final Map<String, String> lastHeaders = new ConcurrentHashMap<>();
    private volatile String refusal;
    private volatile Socket current;

    public DashboardStandIn() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "DashboardStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/session";
    }

    // Later upgrades are refused with this status line tail, e.g. "403 Forbidden".
    public void refuseWith(String status) {
        refusal = status;
    }

    // Waits for the next accepted connection; true if one came.
    public boolean awaitConnection(long seconds) throws InterruptedException {
        return connections.poll(seconds, TimeUnit.SECONDS) != null;
    }

    // The next text frame the library sent, or null after the wait; "<close>" when it sent a close frame.
    public String nextMessage(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    public String header(String name) {
        return lastHeaders.get(name.toLowerCase());
    }

    public void send(String text) throws IOException {
        writeFrame(current, 0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    // Closes the current connection as a server does: a close frame, then the socket.
    public void closeConnection() throws IOException {
        Socket socket = current;
        writeFrame(socket, 0x8, new byte[0]);
        socket.close();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket), "DashboardStandIn-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            readLine(in);
            lastHeaders.clear();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                lastHeaders.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String key = lastHeaders.get("sec-websocket-key");
            OutputStream out = socket.getOutputStream();
            if (refusal != null) {
                out.write(("HTTP/1.1 " + refusal + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                socket.close();
                connections.add(socket);
                return;
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            current = socket;
            connections.add(socket);
            readFrames(in);
        } catch (IOException e) {
            // the connection ended
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        while (true) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            int length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = (int) in.readLong();
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[length];
            in.readFully(payload);
            for (int i = 0; i < length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = first & 0x0f;
            // When the library sends a close frame, this stub only records "<close>" and stops
            // reading. It sends no close frame back, unlike RFC 6455, where the receiving endpoint
            // answers with its own close frame.
            if (opcode == 0x8) {
                received.add("<close>");
                return;
            }
            // Only whole text frames are recorded here. Continuation frames (opcode 0) are
            // dropped, so a text message the library sends in fragments is never reassembled as
            // RFC 6455 requires. Ping frames are dropped too, without the pong that the standard
            // requires.
            if (opcode == 0x1) {
                received.add(new String(payload, StandardCharsets.UTF_8));
            }
        }
    }

    private static synchronized void writeFrame(Socket socket, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length & 0xff);
        }
        frame.write(payload);
        OutputStream out = socket.getOutputStream();
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.readUnsignedByte(); b != '\n'; b = in.readUnsignedByte()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static String accept(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
