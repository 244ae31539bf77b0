package session;

import android.os.Bundle;

import java.util.UUID;

import synthesis.SynthesizerSession;

/** A synthesizer: its parameters, its session id and the synthesis session that it runs now. */
public final class SpeechSession {
    private final Bundle param;
    /**
     * A new random UUID per instance, fixed for its lifetime.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * The run in progress, or null.
     */
    public SynthesizerSession current;

    public SpeechSession(Bundle param) {
        this.param = param;
    }

    public Bundle getParam() {
        return param;
    }

    public String getSessionID() {
        return sessionId;
    }
}
