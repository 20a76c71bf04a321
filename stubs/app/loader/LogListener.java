/*
 * Stand-in for the tunnel library's LogListener interface.
 */
package app.loader;

public interface LogListener {
    void onMessage(String message);
}
