/*
 * Handler that ignores the method name and arguments, so through ChannelMethodCodec every reply
 * encodes as [null].
 */
package platform;

/** Answers every navigation call with success(null). */
public final class NavigationHandler implements PlatformCallHandler {
    public final int id;

    public NavigationHandler(int id) {
        this.id = id;
    }

    @Override
    public void onMethodCall(PlatformCall call, ResultSink result) {
        result.success(null);
    }
}
