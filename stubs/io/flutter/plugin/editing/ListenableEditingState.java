// Stand-in for the Flutter embedding's listenable editing state of the text input view.
package io.flutter.plugin.editing;

import android.view.View;

import java.util.ArrayList;

import textinput.EditingState;

public final class ListenableEditingState {
    public final ArrayList<Object> listeners = new ArrayList<>();
    public final View view;
    public EditingState state;

    public ListenableEditingState(EditingState state, View view) {
        this.state = state;
        this.view = view;
    }

    public void addEditingStateListener(Object listener) {
        listeners.add(listener);
    }

    public void removeEditingStateListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Only stores state; Flutter's also updates its text and notifies listeners.
     */
    public void setEditingState(EditingState state) {
        this.state = state;
    }
}
