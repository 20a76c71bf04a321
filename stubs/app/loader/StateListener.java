/*
 * Stand-in for the tunnel library's StateListener interface.
 */
package app.loader;

public interface StateListener {
    /** Reports a connection that the connector has made. */
    void onDisconnected();
}
