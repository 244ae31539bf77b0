package json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    public final JSONObject json = new JSONObject();

    /** Puts the value under key; a null value removes the key, a non-finite number is left out. */
    public JsonBuilder put(String key, Object value) {
        // JSONException is dropped, so put always returns this for chaining.
        try {
            json.put(key, value);
        } catch (JSONException unused) {
        }
        return this;
    }
}
