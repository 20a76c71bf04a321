/*
 * Stand-in for the tunnel library's ReflectiveLoader. It decodes nothing: whatever its arguments,
 * it answers the stand-in connector class.
 */
package app.loader;

public final class ReflectiveLoader {
    public static Object loadClass(int a, int b, char c) {
        return TunnelConnector.class;
    }
}
