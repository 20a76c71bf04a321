/*
 * Stand-in for the tunnel library's VpnBuilderProvider interface.
 */
package app.loader;

public interface VpnBuilderProvider {
    android.net.VpnService.Builder createBuilder();
}
