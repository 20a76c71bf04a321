/*
 * Stand-in for the tunnel library's SocketProtector interface.
 */
package app.loader;

public interface SocketProtector {
    boolean protect(java.net.Socket socket);
}
