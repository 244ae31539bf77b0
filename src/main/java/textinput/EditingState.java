/*
 * Immutable editing state: the text and the composing range.
 */
package textinput;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditingState {
    public final String text;
    public final int composingStart;
    public final int composingEnd;

    public EditingState(String text, int composingStart, int composingEnd) {
        this.text = text;
        this.composingStart = composingStart;
        this.composingEnd = composingEnd;
    }

    /**
     * JSON keys composingBase and composingExtent map to start and end unchanged, so
     * {"text":"hello","composingBase":0,"composingExtent":5} gives ("hello", 0, 5) and -1 stays
     * -1. A missing key throws JSONException.
     */
    public static EditingState fromJson(JSONObject json) throws JSONException {
        return new EditingState(json.getString("text"), json.getInt("composingBase"), json.getInt("composingExtent"));
    }
}
