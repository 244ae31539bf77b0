/*
 * A decoded method call: the method name and its arguments, which may be null.
 */
package platform;

public final class PlatformCall {
    public final String method;
    public final Object arguments;

    public PlatformCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
