package inputmethod;

/** An input method manager and the object that its calls are made for. */
public final class InputMethodWrapper {
    public final Object manager;
    public final Object delegate;

    public InputMethodWrapper(Object manager, Object delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }
}
