/*
 * Calls ChannelHandler's speech callbacks onBufferData and onCompleted, in the order the synthesis
 * engine would. The handler is built around either a SynthesizerSession or a SpeechLogger. The
 * listener turns what reaches the app into strings in heard. ShadowAudioTrack's data listener
 * copies every played byte into played and keeps each track, so one test can check the written
 * file, the playback and the track state together. Work queued on the main looper runs only when
 * idle() drains it, so the assertions come after idle().
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;

import app.channel.ChannelHandler;

import audio.AudioController;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.SpeechLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import session.SpeechSession;

import synthesis.AudioBuffer;
import synthesis.SynthesizerSession;

/** Calls the callbacks as the synthesis engine would. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final List<String> heard = new ArrayList<>();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final List<AudioTrack> tracks = new ArrayList<>();
    private SpeechSession synthesizer;
    private SpeechSession next;
    private SynthesizerSession session;

    /**
     * Only progress, completion and events are recorded; the speaking callbacks are left empty
     * because no test checks them.
     */
    private final SynthesizerListener listener = new SynthesizerListener() {
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            heard.add("progress " + percent + " " + beginPos + " " + endPos + " " + info);
        }

        public void onCompleted(SpeechError error) {
            heard.add("completed " + error.code);
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // The bundle's session_id lets a test match an event to the session that sent it.
            heard.add("event " + eventType + " " + bundle.getString("session_id"));
        }

        public void onSpeakBegin() {
        }

        public void onSpeakPaused() {
        }

        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        public void onSpeakResumed() {
        }
    };

    @Before
    public void setUp() {
        // Registered for each test, so every AudioTrack write lands in played, in write order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            played.write(data, 0, data.length);
        });
        Bundle param = new Bundle();
        // This format is expected to be copied onto session.buffer.audioFormat when synthesis
        // completes.
        param.putString("audio_format", "audio/L16;rate=16000");
        synthesizer = new SpeechSession(param);
        next = new SpeechSession(new Bundle());
        // A session with its own current SynthesizerSession, which completing the main session is
        // expected to pause.
        next.current = new SynthesizerSession(next, null, null);
        session = sessionWriting(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tts.pcm"));
    }

    private SynthesizerSession sessionWriting(File file) {
        // The 16000 given to AudioController matches the rate=16000 in the audio format.
        SynthesizerSession session = new SynthesizerSession(synthesizer, listener, new AudioBuffer(file));
        session.nextSession = next;
        session.audioController = new AudioController(16000);
        return session;
    }

    private static ArrayList<byte[]> twoChunks() {
        // Chunks of 4 and 2 bytes, so an in-order write gives the six bytes 1 to 6.
        return new ArrayList<>(Arrays.asList(new byte[] {1, 2, 3, 4}, new byte[] {5, 6}));
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bufferedAudioIsPlayedAndCompletionReported() throws Exception {
        ChannelHandler handler = new ChannelHandler(session, 7);
        // Progress 40 with positions 0 and 12 and the pinyin info must reach the listener
        // unchanged.
        handler.onBufferData(twoChunks(), 40, 0, 12, "ni3 hao3");
        idle();
        assertEquals(Arrays.asList("progress 40 0 12 ni3 hao3"), heard);
        // Both the buffer file and the playback must hold the chunks joined in order.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Files.readAllBytes(session.buffer.file.toPath()));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, played.toByteArray());

        handler.onCompleted(null);
        idle();
        assertTrue(session.finished);
        assertEquals("audio/L16;rate=16000", session.buffer.audioFormat);
        assertTrue(next.current.paused);
        // heard.get(1) must be event 20001 carrying the first session's id, recorded right after
        // the progress line.
        assertEquals("event 20001 " + synthesizer.getSessionID(), heard.get(1));
    }

    @Test
    public void completionWithAnErrorStopsTheAudio() {
        ChannelHandler handler = new ChannelHandler(session, 7);
        handler.onBufferData(twoChunks(), 10, 0, 2, null);
        // Passing error 10114 must store the same object on the session, report it to the listener
        // and leave the first track stopped.
        SpeechError error = new SpeechError(10114);
        handler.onCompleted(error);
        idle();
        assertSame(error, session.error);
        assertTrue(heard.contains("completed 10114"));
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
    }

    @Test
    public void failedBufferWriteCancelsWithError20010() throws Exception {
        // A regular file is used as the parent folder, so creating tts.pcm inside it fails. That
        // failure is expected to cancel the session with code 20010, which is also passed to the
        // listener.
        File notADirectory = File.createTempFile("tts", ".pcm");
        SynthesizerSession failing = sessionWriting(new File(notADirectory, "tts.pcm"));
        new ChannelHandler(failing, 7).onBufferData(twoChunks(), 10, 0, 2, null);
        idle();
        assertEquals(20010, failing.error.code);
        assertTrue(heard.contains("completed 20010"));
        assertTrue(failing.cancelled);
    }

    @Test
    public void type3LogsTheOutcome() {
        // The expected text is the error's message followed by its code in brackets, under tag
        // TtsLog. A null error is instead expected to log onCompleted under tag Speech.
        new ChannelHandler(new SpeechLogger("TtsLog"), 3).onCompleted(new SpeechError(10114));
        new ChannelHandler(new SpeechLogger("TtsLog"), 3).onCompleted(null);
        assertEquals("Speech synthesis failed (error code 10114)", ShadowLog.getLogsForTag("TtsLog").get(0).msg);
        assertEquals("onCompleted", ShadowLog.getLogsForTag("Speech").get(0).msg);
    }
}
