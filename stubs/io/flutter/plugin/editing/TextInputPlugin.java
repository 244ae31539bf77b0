// Stand-in for the Flutter embedding's text input plugin: the fields and calls that ChannelHandler uses.
package io.flutter.plugin.editing;

import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import holder.CrashContextHolder;

import textinput.EditingState;
import textinput.TextInputConfig;

public final class TextInputPlugin {
    public final View view;
    public final InputMethodManager inputMethodManager;
    public final AutofillManager autofillManager;
    public InputTarget inputTarget = new InputTarget(1, 0);
    public TextInputConfig configuration;
    public CrashContextHolder autofillConfiguration;
    public ListenableEditingState editable;
    public boolean restartInputPending;
    public InputConnection lastInputConnection;
    public Rect lastClientRect;
    public EditingState lastKnownEditingState;
    public boolean inputConnectionLocked;

    public TextInputPlugin(View view, InputMethodManager inputMethodManager, AutofillManager autofillManager) {
        this.view = view;
        this.inputMethodManager = inputMethodManager;
        this.autofillManager = autofillManager;
        this.editable = new ListenableEditingState(null, view);
    }

    /** Tells autofill that the view of the current client was exited. */
    public void notifyViewExited() {
        // Skips Flutter's API 26 and stored-autofill checks.
        if (autofillManager != null && configuration != null && configuration.autofill != null) {
            autofillManager.notifyViewExited(view, configuration.autofill.uniqueId.hashCode());
        }
    }

    /** Keeps the config's autofill, or null. */
    public void updateAutofillConfiguration(TextInputConfig config) {
        // Keeps only this config's autofill; Flutter's maps every field's autofill by id hash.
        autofillConfiguration = config == null ? null : config.autofill;
    }
}
