/*
 * Holds the input method wrapper that MainActivity builds for the flutter/scribe channel.
 */
package scribe;

import inputmethod.InputMethodWrapper;

public final class ScribeHandler {
    public final InputMethodWrapper inputMethod;

    public ScribeHandler(InputMethodWrapper inputMethod) {
        this.inputMethod = inputMethod;
    }
}
