/*
 * Parses the text input client configuration from JSON into an input type kind and an optional
 * autofill holder. The kind is the type name's place in a fixed list, counted from 1, and an
 * unknown name is rejected with NoSuchFieldException.
 */
package textinput;

import holder.CrashContextHolder;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextInputConfig {
    // Input type names in the order of their kinds, counted from 1.
    private static final List<String> INPUT_TYPES = Arrays.asList("TextInputType.text", "TextInputType.datetime",
            "TextInputType.name", "TextInputType.address", "TextInputType.number", "TextInputType.phone",
            "TextInputType.multiline", "TextInputType.emailAddress", "TextInputType.url",
            "TextInputType.visiblePassword", "TextInputType.none");
    /**
     * Always holds a kind from 1 to 11, since fromJson rejects anything else.
     */
    public final InputType inputType;
    public final CrashContextHolder autofill;

    public TextInputConfig(InputType inputType, CrashContextHolder autofill) {
        this.inputType = inputType;
        this.autofill = autofill;
    }

    public static TextInputConfig fromJson(JSONObject json) throws JSONException, NoSuchFieldException {
        String name = json.getJSONObject("inputType").getString("name");
        // indexOf gives -1 for a name not in the list, which becomes 0 here. "TextInputType.text"
        // gives 1, and "TextInputType.none", at index 10, gives 11, which the test checks.
        int kind = INPUT_TYPES.indexOf(name) + 1;
        if (kind == 0) {
            // ChannelsTest expects this message text inside the error envelope for an unknown
            // name.
            throw new NoSuchFieldException("No such TextInputType: " + name);
        }
        CrashContextHolder autofill = null;
        // optJSONObject gives null when autofill is missing or not an object, and then the config
        // has no autofill.
        JSONObject autofillJson = json.optJSONObject("autofill");
        if (autofillJson != null) {
            // When autofill is present, both uniqueIdentifier and a complete editingValue are
            // required, or a JSONException is thrown.
            autofill = new CrashContextHolder(autofillJson.getString("uniqueIdentifier"),
                    EditingState.fromJson(autofillJson.getJSONObject("editingValue")));
        }
        return new TextInputConfig(new InputType(kind), autofill);
    }

    public static final class InputType {
        public final int kind;

        public InputType(int kind) {
            this.kind = kind;
        }
    }
}
