/*
 * One synthesis run: it owns the AudioBuffer, the optional AudioController and the listener.
 * Callbacks are posted to a main-thread Handler as messages, and deliver turns each message into
 * the matching listener call. onBufferWritten moves newly buffered PCM to the controller, while
 * cancel and pause set their flags and stop or pause playback. The status flags are volatile, so
 * writes from any thread are seen by the others.
 */
package synthesis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import audio.AudioController;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import session.SpeechSession;

/** One synthesis run of a synthesizer: its audio buffer, playback and the listener's callbacks. */
public final class SynthesizerSession {
    private final SpeechSession synthesizer;
    public final SynthesizerListener listener;
    public final AudioBuffer buffer;
    public volatile SpeechError error;
    public volatile boolean finished;
    public volatile boolean paused;
    public volatile boolean cancelled;
    public SpeechSession nextSession;
    /**
     * Null means no playback, and every method that uses it checks for that first.
     */
    public AudioController audioController;
    // Delivers progress (2), completion (6) and events (7) to the listener on the main thread.
    public final Handler handler = new Handler(Looper.getMainLooper(), this::deliver);

    public SynthesizerSession(SpeechSession synthesizer, SynthesizerListener listener, AudioBuffer buffer) {
        this.synthesizer = synthesizer;
        this.listener = listener;
        this.buffer = buffer;
    }

    /**
     * This and the next two accessors all return the same owning synthesizer.
     */
    public static SpeechSession currentSynthesizer(SynthesizerSession session) {
        return session.synthesizer;
    }

    public static SpeechSession synthesizerOf(SynthesizerSession session) {
        return session.synthesizer;
    }

    public static SpeechSession sessionOf(SynthesizerSession session) {
        return session.synthesizer;
    }

    /**
     * Runs on the main thread. A null listener drops every message, and returning true marks each
     * message as handled, including unknown what values, which are ignored.
     */
    private boolean deliver(Message message) {
        if (listener == null) {
            return true;
        }
        if (message.what == 2) {
            Bundle bundle = (Bundle) message.obj;
            // obj must be a Bundle, and a missing int key reads as 0 and a missing spellinfo as
            // null.
            listener.onBufferProgress(bundle.getInt("percent"), bundle.getInt("begpos"), bundle.getInt("endpos"), bundle.getString("spellinfo"));
        } else if (message.what == 6) {
            // obj is passed through as given, so a null error reaches the listener as null.
            listener.onCompleted((SpeechError) message.obj);
        } else if (message.what == 7) {
            // The event Bundle is passed on with fixed type and argument values.
            listener.onEvent(20001, 0, 0, (Bundle) message.obj);
        }
        return true;
    }

    public void onBufferWritten() {
        if (audioController != null) {
            // Everything queued since the last take is played at once. AudioController.play
            // restarts the track if it is not playing.
            audioController.play(buffer.takeUnplayed());
        }
    }

    /** Stops the synthesis, and the playback too unless keepAudio is set. */
    public void cancel(boolean keepAudio) {
        // The flag is set even when there is no controller to stop.
        cancelled = true;
        if (!keepAudio && audioController != null) {
            audioController.stop();
        }
    }

    public void pause() {
        paused = true;
        if (audioController != null) {
            audioController.pause();
        }
    }
}
