// Stand-in for an R8-merged class of the release build: the method call handler that answers every call
// with success(null).
package okhttp3.internal.publicsuffix;

import platform.PlatformCall;
import platform.PlatformCallHandler;
import platform.ResultSink;

public final class a_2 implements PlatformCallHandler {
    public final int a;

    public a_2(int a) {
        this.a = a;
    }

    @Override
    public void onMethodCall(PlatformCall call, ResultSink result) {
        result.success(null);
    }
}
