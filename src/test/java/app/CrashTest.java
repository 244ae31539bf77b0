/*
 * Checks how ChannelHandler handles Java crashes under Robolectric. A crash on another thread must
 * end up as one JSON report in the crash root's CrashLogJava folder, and it must still reach the
 * handler that was the default before MainActivity was set up. A null
 * CrashContextHolder.crashContext must stop the write with an exception and leave no report. The
 * out-of-memory flag must look only a limited depth down the cause chain. The tests replace the
 * JVM-wide default uncaught exception handler, so restoreHandler puts back the one captured when
 * the test instance was built, and every check reads the report straight from disk.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.channel.ChannelHandler;

import holder.CrashContextHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    /**
     * JUnit builds a new instance for each test method, so this captures the default handler as it
     * was before that test changed it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        // Without this, one test's collecting lambda would stay the JVM-wide default handler and
        // would receive crashes from every later test.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static File[] reports(Context context) {
        // listFiles gives null when the folder does not exist, as before any crash is written, and
        // the empty array lets callers read length safely.
        File[] files = new File(FileUtils.getCrashRootDir(context), "CrashLogJava").listFiles();
        return files == null ? new File[0] : files;
    }

    private static JSONObject onlyReport(Context context) throws Exception {
        File[] files = reports(context);
        assertEquals(1, files.length);
        // matches must cover the whole name: java_, then digits only, then .npth. For example,
        // java_17.npth passes and java_x.npth fails.
        assertTrue(files[0].getName().matches("java_\\d+\\.npth"));
        return new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before setupActivity. The final assertions expect the crash to reach this
        // lambda exactly once and as the same object, so the activity's handling must pass it on
        // rather than swallow or wrap it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Kept alive during the crash so that a thread named Binder: exists. The loop over
        // thread_stacks expects such threads, and the crashing thread, to be left out of the dump.
        Thread vmThread = new Thread(() -> sleep(), "Binder:42");
        vmThread.start();
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("inner cause"));
        // Thrown on a separate thread so that it is uncaught and goes to the default handler. join
        // returns only after that handler has run on the dying thread.
        Thread crasher = new Thread(() -> {
            throw crash;
        }, "crasher");
        crasher.start();
        crasher.join();
        // Ends the sleep early so the helper thread does not run on for up to a minute after the
        // test.
        vmThread.interrupt();

        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        JSONObject report = onlyReport(activity);
        assertEquals(1, report.getInt("isJava"));
        assertEquals("java_crash", report.getString("event_type"));
        assertTrue(report.getLong("timestamp") > 0);
        assertTrue(report.getLong("crash_time") > 0);
        assertTrue(report.getString("data").contains("boom"));
        // The report text must include the cause in the standard stack-trace form, not only the
        // top exception.
        assertTrue(report.getString("data").contains("Caused by: java.lang.IllegalStateException: inner cause"));
        assertFalse(report.getBoolean("isOOM"));
        assertTrue(report.has("process_name"));
        assertEquals("crasher", report.getString("crash_thread_name"));
        assertTrue(report.has("sdk_int") && report.has("total_mem") && report.has("pid"));
        JSONArray stacks = report.getJSONObject("all_thread_stacks").getJSONArray("thread_stacks");
        assertTrue(stacks.length() > 0);
        for (int i = 0; i < stacks.length(); i++) {
            String name = stacks.getJSONObject(i).getString("thread_name");
            // The name is the assertion message, so a failure shows which excluded thread appeared
            // in the dump.
            assertFalse(name, name.startsWith("crasher") || name.startsWith("Binder:"));
        }
        JSONObject header = report.getJSONObject("header");
        assertEquals("app.channel", header.getString("package"));
        assertEquals("1.0", header.getString("version_name"));
        assertEquals("JAVA", header.getString("crash_type"));
    }

    @Test
    public void crashBeforeTheContextAssemblyIsSetWritesNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Cleared after the activity is set up, so the handler meets a null crash context. The
        // test expects an IllegalArgumentException with this exact message and no report file.
        CrashContextHolder.crashContext = null;
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () ->
                new ChannelHandler(activity.getApplicationContext(), 6).handleJavaCrash(0, Thread.currentThread(), new RuntimeException()));
        assertEquals("CrashContextAssembly not init", error.getMessage());
        assertEquals(0, reports(activity).length);
    }

    @Test
    public void outOfMemoryIsFoundAmongTheFirst22Causes() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ChannelHandler handler = new ChannelHandler(activity.getApplicationContext(), 6);
        // A null thread and an explicit time are accepted, and the time 7 is expected back
        // unchanged as crash_time.
        handler.handleJavaCrash(7L, null, chain(21));
        JSONObject report = onlyReport(activity);
        // chain(21) is an OutOfMemoryError under 21 wrappers, so it is the 22nd throwable counted
        // from the top, and it is still found.
        assertTrue(report.getBoolean("isOOM"));
        assertEquals(7L, report.getLong("crash_time"));
        // Removed so the next onlyReport again sees exactly one file.
        reports(activity)[0].delete();
        // chain(22) puts the OutOfMemoryError 23rd, one past the depth that is searched, so isOOM
        // must be false.
        handler.handleJavaCrash(0, null, chain(22));
        assertFalse(onlyReport(activity).getBoolean("isOOM"));
    }

    /** An OutOfMemoryError under depth wrapping exceptions. */
    private static Throwable chain(int depth) {
        // Built from the inside out. Each pass wraps the previous throwable as the cause, so depth
        // 2 gives RuntimeException -> RuntimeException -> OutOfMemoryError.
        Throwable throwable = new OutOfMemoryError();
        for (int i = 0; i < depth; i++) {
            throwable = new RuntimeException(throwable);
        }
        return throwable;
    }

    private static void sleep() {
        try {
            // The interrupt from the test lands here, and swallowing it simply lets the thread
            // end.
            Thread.sleep(60_000);
        } catch (InterruptedException ignored) {
        }
    }
}
