// Stand-in for an R8-merged helper of the release build: small map builders.
package androidx.constraintlayout.motion.widget;

import java.util.HashMap;

public final class a_2 {
    /** A new map holding the one entry. */
    public static HashMap o(Object key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /** Puts both ints into the map. */
    public static void C(int a, HashMap map, String keyA, int b, String keyB) {
        map.put(keyA, Integer.valueOf(a));
        map.put(keyB, Integer.valueOf(b));
    }
}
