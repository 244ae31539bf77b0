/*
 * A ResultSink that encodes a handler's answer into reply bytes for PlatformChannel to return.
 */
package textinput;

import platform.ChannelMethodCodec;
import platform.ResultSink;

/** Keeps the encoded reply to one method call; not implemented leaves it null. */
public final class MethodResult implements ResultSink {
    private final ChannelMethodCodec codec;
    /**
     * Null until answered, and each later answer overwrites the earlier one, so the last call
     * wins.
     */
    public byte[] reply;

    public MethodResult(ChannelMethodCodec codec) {
        this.codec = codec;
    }

    @Override
    public void success(Object result) {
        // For example, success(false) leaves [false], which the test sees from the scribe calls.
        reply = codec.encodeSuccessEnvelope(result);
    }

    @Override
    public void error(String code, String message, Object details) {
        reply = codec.encodeErrorEnvelope(code, message, details);
    }

    @Override
    public void notImplemented() {
        // The null reply is what ChannelsTest receives for an unknown method.
        reply = null;
    }
}
