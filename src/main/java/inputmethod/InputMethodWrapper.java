package inputmethod;

import android.view.inputmethod.InputMethodManager;

/** An input method manager and the object that its calls are made for. */
public final class InputMethodWrapper {
    public final InputMethodManager manager;
    /**
     * Typed as Object: MainActivity passes either a ChannelHandler or a View.
     */
    public final Object delegate;

    public InputMethodWrapper(InputMethodManager manager, Object delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }
}
