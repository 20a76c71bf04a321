/*
 * Stand-in for the tunnel library's ConnectionConfig: where the connector connects and what it
 * sends first.
 */
package app.loader;

public final class ConnectionConfig {
    public final String host;
    public final int port;
    public final String payload;

    public ConnectionConfig(String host, int port, String payload) {
        this.host = host;
        this.port = port;
        this.payload = payload;
    }
}
