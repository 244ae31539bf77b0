/*
 * Plain holder for a show event's type, source object and JSON data.
 */
package event;

import org.json.JSONObject;

public final class ShowEvent {
    public int type;
    public Object source;
    public JSONObject data;
}
