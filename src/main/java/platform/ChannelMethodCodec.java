/*
 * Decodes method calls and encodes replies on top of ChannelMessageCodec's JSON text.
 */
package platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Method calls as {"method", "args"}; replies as [result] or [code, message, details]. */
public final class ChannelMethodCodec {
    public static final ChannelMethodCodec INSTANCE = new ChannelMethodCodec();

    public PlatformCall decodeMethodCall(byte[] message) {
        try {
            // The cast throws ClassCastException when the top-level value is not an object, such
            // as [1], and the catch below turns that into IllegalArgumentException.
            JSONObject call = (JSONObject) ChannelMessageCodec.INSTANCE.decodeMessage(message);
            Object arguments = call.opt("args");
            // A missing "args" and a JSON null both become Java null, while a missing "method"
            // throws. For example, {"method":"x","args":null} gives PlatformCall("x", null).
            return new PlatformCall(call.getString("method"), arguments == JSONObject.NULL ? null : arguments);
        } catch (JSONException | ClassCastException e) {
            throw new IllegalArgumentException("Invalid method call", e);
        }
    }

    public byte[] encodeSuccessEnvelope(Object result) {
        // wrap(null) gives JSONObject.NULL, so success(null) encodes as [null].
        return ChannelMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(JSONObject.wrap(result)));
    }

    /**
     * For example, code "error", message "bad" and details null encode as ["error","bad",null].
     */
    public byte[] encodeErrorEnvelope(String code, String message, Object details) {
        return ChannelMessageCodec.INSTANCE.encodeMessage(new JSONArray().put(code)
                .put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }
}
