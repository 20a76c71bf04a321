/*
 * Stand-in for the tunnel library's TrafficListener interface.
 */
package app.loader;

public interface TrafficListener {
    void onBytesReceived(long bytes);

    void onBytesSent(long bytes);
}
