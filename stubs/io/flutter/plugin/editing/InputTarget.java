// Stand-in for the Flutter embedding's text input target: the type (1 none, 2 framework client,
// 3 virtual display view, 4 physical display view) and the client or view id.
package io.flutter.plugin.editing;

public final class InputTarget {
    public final int type;
    public final int id;

    public InputTarget(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
