// Stand-in for the Flutter embedding's text input target: a is the type (1 none, 2 framework client,
// 3 virtual display view, 4 physical display view), b the client or view id.
package io.flutter.plugin.editing;

public final class j_2 {
    public final int a;
    public final int b;

    public j_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
