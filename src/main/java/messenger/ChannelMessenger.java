package messenger;

import java.util.function.Function;

/** Carries encoded messages between the Dart side and the handler of each named channel. */
public interface ChannelMessenger {
    /** The handler takes an encoded message and returns the encoded reply, or null for none. */
    void setMessageHandler(String channel, Function<byte[], byte[]> handler);
}
