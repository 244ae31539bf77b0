/*
 * Receives each decoded call and answers it through the given result sink.
 */
package platform;

public interface PlatformCallHandler {
    void onMethodCall(PlatformCall call, ResultSink result);
}
