/*
 * Static helpers that read the current process name and add device, memory and process details to
 * a JSON object. Each append method writes its keys straight into the given object, so calling
 * them in turn builds one combined snapshot. A JSONException from put reaches the caller.
 */
package process;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Process;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessUtils {
    public static String getProcessName() {
        // On API 28 and above the platform call gives the name directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            // On older versions the name is read from /proc/self/cmdline, whose arguments end in
            // NUL characters. trim drops those trailing characters, because NUL is below a space,
            // so "app.name\0" becomes "app.name".
            return new String(Files.readAllBytes(Paths.get("/proc/self/cmdline"))).trim();
        } catch (IOException e) {
            // A failed read gives null, so callers must allow for a missing name.
            return null;
        }
    }

    public static void appendDeviceState(JSONObject json) throws JSONException {
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("sdk_int", Build.VERSION.SDK_INT);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
    }

    public static void appendMemoryInfo(JSONObject json, ActivityManager activityManager) throws JSONException {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // The MemoryInfo values are system-wide byte counts filled in by this call.
        activityManager.getMemoryInfo(memoryInfo);
        json.put("avail_mem", memoryInfo.availMem);
        json.put("total_mem", memoryInfo.totalMem);
        json.put("low_memory", memoryInfo.lowMemory);
        Runtime runtime = Runtime.getRuntime();
        json.put("java_heap_max", runtime.maxMemory());
        // The used Java heap is the allocated heap minus its free part. For example, 64 MB
        // allocated with 24 MB free records 40 MB. java_heap_max is the limit the heap may grow
        // to.
        json.put("java_heap_used", runtime.totalMemory() - runtime.freeMemory());
    }

    /** The pid and thread count, and the process importance when an ActivityManager is given. */
    public static void appendProcessState(JSONObject json, ActivityManager activityManager) throws JSONException {
        json.put("pid", Process.myPid());
        // Thread.activeCount is an estimate and counts only the current thread's group.
        json.put("thread_count", Thread.activeCount());
        // With no ActivityManager, or when it reports no processes, importance is left out.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Every entry is scanned without a break, so if the pid appeared twice the last
                // match would win.
                if (info.pid == Process.myPid()) {
                    json.put("importance", info.importance);
                }
            }
        }
    }
}
