/*
 * Ties a method handler to one channel name on a messenger. Each incoming message is decoded into
 * a PlatformCall and given to the handler, and the handler's answer is returned as the reply
 * bytes.
 */
package platform;

import messenger.ChannelMessenger;
import textinput.MethodResult;

/** A named method channel: decodes each incoming call and replies through the codec. */
public final class PlatformChannel {
    private final ChannelMessenger messenger;
    private final String name;
    private final ChannelMethodCodec codec;

    public PlatformChannel(ChannelMessenger messenger, String name, ChannelMethodCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setHandler(PlatformCallHandler handler) {
        messenger.setMessageHandler(name, message -> {
            // A fresh MethodResult for each message keeps one call's reply from leaking into
            // another.
            MethodResult result = new MethodResult(codec);
            // A malformed message makes decodeMethodCall throw, and the exception leaves this
            // lambda before the handler runs.
            handler.onMethodCall(codec.decodeMethodCall(message), result);
            // The reply is read as soon as onMethodCall returns, so the handler must answer
            // synchronously. A later answer is lost, and no answer or notImplemented gives a null
            // reply.
            return result.reply;
        });
    }
}
