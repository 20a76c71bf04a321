/*
 * Stand-in for the tunnel library's ConnectionListener interface.
 */
package app.loader;

public interface ConnectionListener {
    void onTimeout();
}
