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

public final class k_2 {
    public final View a;
    public final InputMethodManager b;
    public final AutofillManager c;
    public j_2 e = new j_2(1, 0);
    public TextInputConfig f;
    public CrashContextHolder g;
    public e h;
    public boolean i;
    public InputConnection j;
    public Rect l;
    public EditingState n;
    public boolean o;

    public k_2(View a, InputMethodManager b, AutofillManager c) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.h = new e(null, a);
    }

    /** Tells autofill that the view of the current client was exited. */
    public void d() {
        if (c != null && f != null && f.autofill != null) {
            c.notifyViewExited(a, f.autofill.uniqueId.hashCode());
        }
    }

    /** Keeps the config's autofill, or null. */
    public void e(TextInputConfig config) {
        g = config == null ? null : config.autofill;
    }
}
