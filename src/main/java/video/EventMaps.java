package video;

import java.util.HashMap;

/** Builds the event maps sent to the video player's Dart side. */
public final class EventMaps {
    /** A new map holding the one entry. */
    public static HashMap of(Object key, Object value) {
        // Raw HashMap, so keys and values are untyped.
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /** Puts both ints into the map. */
    public static void putInts(int a, HashMap map, String keyA, int b, String keyB) {
        // a goes under keyA and b under keyB, despite the argument order.
        map.put(keyA, Integer.valueOf(a));
        map.put(keyB, Integer.valueOf(b));
    }
}
