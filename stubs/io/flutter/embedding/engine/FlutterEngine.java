// Stand-in for the Flutter engine: keeps the handler of each channel, delivers an encoded message from the
// Dart side to a channel and returns the encoded reply, and keeps the events sent to the Dart side.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import platform.KeyEventChannel;
import video.EventSink;

/**
 * Unlike Flutter's FlutterEngine, which needs a Context and runs Dart code, this one only records
 * handlers and sent events.
 */
public final class FlutterEngine implements KeyEventChannel, EventSink {
    public final HashMap<String, Function<byte[], byte[]>> handlers = new HashMap<>();
    public final List<Object> sent = new ArrayList<>();

    @Override
    public void setMessageHandler(String channel, Function<byte[], byte[]> handler) {
        handlers.put(channel, handler);
    }

    /** A message from the Dart side: the reply, or null when no handler answers. */
    public byte[] deliver(String channel, byte[] message) {
        Function<byte[], byte[]> handler = handlers.get(channel);
        return handler == null ? null : handler.apply(message);
    }

    @Override
    public void send(Object event) {
        sent.add(event);
    }
}
