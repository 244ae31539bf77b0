package scribe;

public final class ScribeHandler {
    public final Object inputMethod;

    public ScribeHandler(Object inputMethod) {
        this.inputMethod = inputMethod;
    }
}
