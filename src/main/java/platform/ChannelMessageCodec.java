/*
 * Converts channel messages between Java values and UTF-8 JSON text, and null maps to null in both
 * directions.
 */
package platform;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Encodes each message as a UTF-8 JSON value. */
public final class ChannelMessageCodec {
    public static final ChannelMessageCodec INSTANCE = new ChannelMessageCodec();

    public byte[] encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        // wrap turns maps, collections and arrays into JSON types. A plain String is quoted so
        // that it decodes back as a string, so hi is sent as "hi" with its quotes.
        Object wrapped = JSONObject.wrap(message);
        String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public Object decodeMessage(byte[] message) {
        if (message == null) {
            return null;
        }
        try {
            // nextValue reads the first JSON value only and ignores any text after it.
            return new JSONTokener(new String(message, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            // Malformed JSON surfaces as IllegalArgumentException, not as the checked
            // JSONException.
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
