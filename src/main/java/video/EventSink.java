/*
 * Receives each event object sent to a listener, one call per event.
 */
package video;

public interface EventSink {
    void send(Object event);
}
