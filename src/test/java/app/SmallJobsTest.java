/*
 * Covers ChannelHandler's smaller jobs, each built from a different object and number. These are
 * preferences read through a FutureTask of SharedPreferences, Lottie events passed to a
 * LottieView's listener and log, and video events sent to a FlutterEngine. The preference tests
 * run the task before use, so the handler sees either a stored SharedPreferences or a failed task,
 * and the failed case must fall back to defaults. The video test reads what the stub engine
 * collected in its sent list, in call order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.channel.ChannelHandler;

import event.ShowEvent;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import lottie.LottieView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import state.ReadyState;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {
    private static ChannelHandler preferences(FutureTask<SharedPreferences> task) {
        // run() completes the task on this thread, so later get calls do not block. If the
        // callable throws, FutureTask keeps the exception instead of rethrowing it here.
        task.run();
        return new ChannelHandler(task, 2);
    }

    @Test
    public void preferencesStoreAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelHandler prefs = preferences(new FutureTask<>(() -> context.getSharedPreferences("app", Context.MODE_PRIVATE)));
        prefs.setStringPref("name", "ada");
        prefs.setBooleanPref("seen", true);
        assertEquals("ada", prefs.getStringPref("name", "none"));
        // Read back through a fresh getSharedPreferences call, to show the boolean reached the
        // real store and not only the handler.
        assertTrue(context.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("seen", false));
        // Each stored value maps to its own state: -3 to 2 match by value, while 7, outside that
        // range, maps to ONE.
        int[] stored = {-3, -2, -1, 0, 2, 1, 7};
        ReadyState[] expected = {ReadyState.MINUS_THREE, ReadyState.MINUS_TWO, ReadyState.MINUS_ONE,
                ReadyState.ZERO, ReadyState.TWO, ReadyState.ONE, ReadyState.ONE};
        for (int i = 0; i < stored.length; i++) {
            prefs.setIntPref("ready", stored[i]);
            assertEquals(expected[i], prefs.readIntPref("ready"));
        }
        // A key that was never written also gives ONE.
        assertEquals(ReadyState.ONE, prefs.readIntPref("missing"));
    }

    @Test
    public void failedPreferencesGiveTheDefaults() {
        ChannelHandler prefs = preferences(new FutureTask<>(() -> {
            throw new IllegalStateException("no storage");
        }));
        // Writing on failed preferences must not throw, and the read still gives ONE because
        // nothing could be stored.
        prefs.setIntPref("ready", 0);
        assertEquals(ReadyState.ONE, prefs.readIntPref("ready"));
        // The caller's default comes back unchanged when the preferences are unavailable.
        assertEquals("fallback", prefs.getStringPref("name", "fallback"));
    }

    @Test
    public void lottieEventsAreReportedAndDispatched() {
        LottieView view = new LottieView(RuntimeEnvironment.getApplication());
        view.lottieUrl = "https://example.invalid/close.json";
        List<ShowEvent> dispatched = new ArrayList<>();
        view.eventListener = (event, source, target) -> dispatched.add(event);
        ChannelHandler lottie = new ChannelHandler(view, 8);
        // CSJCLOSE is expected to become an event of type 1 whose data has type close. The
        // non-empty tracking array is what gets logged.
        lottie.sendLottieEvent("CSJCLOSE", new JSONArray().put("https://track.invalid/show"));
        lottie.sendLottieEvent("clickEvent", new JSONArray());
        ShowEvent close = dispatched.get(0);
        assertEquals(1, close.type);
        assertSame(view, close.source);
        // Android's org.json writes / as \/, hence the escaped URL. The key uttieUrl is asserted
        // exactly as written.
        assertEquals("{\"lottieEvent\":true,\"uttieUrl\":\"https:\\/\\/example.invalid\\/close.json\",\"type\":\"close\"}", close.data.toString());
        // Any other event name is passed through as the data's type.
        assertEquals("clickEvent", dispatched.get(1).data.optString("type"));
        // Only the non-empty array was reported.
        assertEquals(1, ShadowLog.getLogsForTag("LottieView").size());
    }

    @Test
    public void lottieWithoutListenerDispatchesNothing() {
        LottieView view = new LottieView(RuntimeEnvironment.getApplication());
        new ChannelHandler(view, 8).sendLottieEvent("CSJCLOSE", new JSONArray().put("https://track.invalid/show"));
        // With no listener the call must neither throw nor set one, and the tracking array is
        // still logged once.
        assertNull(LottieView.getEventListener(view));
        assertEquals(1, ShadowLog.getLogsForTag("LottieView").size());
    }

    @Test
    public void videoEventsReachTheDartSide() {
        FlutterEngine engine = new FlutterEngine();
        ChannelHandler video = new ChannelHandler(engine, 9);
        // A buffered position of 5000 is expected as one range from 0, [[0, 5000L]], with the end
        // boxed as a Long.
        video.sendBufferingUpdate(5000);
        video.sendInitialized(640, 360, 90, 1000);
        // A rotation of 0 is expected to leave out rotationCorrection entirely, as the third event
        // checks.
        video.sendInitialized(640, 360, 0, 1000);
        // The casts are needed because the stub engine keeps events as Object.
        Map<?, ?> buffering = (Map<?, ?>) engine.sent.get(0);
        assertEquals("bufferingUpdate", buffering.get("event"));
        assertEquals(Collections.singletonList(Arrays.asList(0, 5000L)), buffering.get("values"));
        Map<?, ?> initialized = (Map<?, ?>) engine.sent.get(1);
        assertEquals("initialized", initialized.get("event"));
        assertEquals(640, initialized.get("width"));
        assertEquals(360, initialized.get("height"));
        assertEquals(1000L, initialized.get("duration"));
        assertEquals(90, initialized.get("rotationCorrection"));
        assertFalse(((Map<?, ?>) engine.sent.get(2)).containsKey("rotationCorrection"));
    }
}
