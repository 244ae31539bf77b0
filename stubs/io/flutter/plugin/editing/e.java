// Stand-in for the Flutter embedding's listenable editing state of the text input view.
package io.flutter.plugin.editing;

import android.view.View;

import java.util.ArrayList;

import textinput.EditingState;

public final class e {
    public final ArrayList<Object> listeners = new ArrayList<>();
    public final View view;
    public EditingState state;

    public e(EditingState state, View view) {
        this.state = state;
        this.view = view;
    }

    /** Adds a listener. */
    public void a(Object listener) {
        listeners.add(listener);
    }

    /** Removes a listener. */
    public void e(Object listener) {
        listeners.remove(listener);
    }

    /** Sets the state. */
    public void f(EditingState state) {
        this.state = state;
    }
}
