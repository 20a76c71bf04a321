/*
 * Stand-in for the tunnel library's connector, the class that ReflectiveLoader answers: a plain
 * TCP tunnel, not a tunnel engine. It connects to host:port through a protected socket, sends the
 * payload, reports the connection and counts the bytes both ways until the server closes or it is
 * stopped.
 */
package app.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TunnelConnector {
    /** Stopped: set by the app to end a connection. */
    public volatile boolean \u02ce;
    public volatile boolean \u141d;
    private SocketProtector protector;
    private TrafficListener trafficListener;
    private StateListener stateListener;
    private LogListener logListener;
    private volatile Socket socket;

    public void \u02cf(SocketProtector protector) {
        this.protector = protector;
    }

    /** A plain TCP tunnel builds no VPN interface, so it keeps no builder. */
    public void \u0971(VpnBuilderProvider builderProvider) {
    }

    public void \u0971(TrafficListener trafficListener) {
        this.trafficListener = trafficListener;
    }

    public void \u02cf(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void \u02cf(LogListener logListener) {
        this.logListener = logListener;
    }

    /**
     * Connects and blocks until the server closes or the connector is stopped. A refused
     * connection throws the socket's own exception; a stop ends it quietly.
     */
    public void \u02ca(ConnectionConfig config) throws IOException {
        Socket s = new Socket();
        socket = s;
        try {
            protector.protect(s);
            s.connect(new InetSocketAddress(config.host, config.port));
            if (config.payload != null && !config.payload.isEmpty()) {
                byte[] out = config.payload.replace("\r", "").replace("\n", "")
                        .replace("[crlf]", "\r\n").getBytes(StandardCharsets.ISO_8859_1);
                OutputStream os = s.getOutputStream();
                os.write(out);
                os.flush();
                trafficListener.onBytesSent(out.length);
            }
            stateListener.onDisconnected();
            InputStream in = s.getInputStream();
            StringBuilder firstLine = new StringBuilder();
            boolean lineSent = false;
            byte[] buffer = new byte[8192];
            int n;
            while (!\u02ce && (n = in.read(buffer)) != -1) {
                trafficListener.onBytesReceived(n);
                for (int i = 0; i < n && !lineSent; i++) {
                    if (buffer[i] == '\n') {
                        logListener.onMessage(firstLine.toString().trim());
                        lineSent = true;
                    } else {
                        firstLine.append((char) (buffer[i] & 0xff));
                    }
                }
            }
        } catch (IOException e) {
            if (!\u02ce) {
                throw e;
            }
        } finally {
            s.close();
        }
    }

    /** Closes the socket after a failed attempt. */
    public void \u02cb() throws IOException {
        close();
    }

    /** Forgets the closed socket, so the next attempt starts clean. */
    public void \u02ca() {
        socket = null;
    }

    /** Stops: closes the socket, which ends a blocked read. */
    public void \u02ce() throws IOException {
        close();
    }

    private void close() throws IOException {
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
