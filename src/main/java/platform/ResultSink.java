/*
 * The three ways a handler answers a call: a result, an error, or not implemented.
 */
package platform;

public interface ResultSink {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
