/*
 * Logs a crash line to logcat and writes JSON objects to files.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class LogUtils {
    public static void recordCrashEvent(Context context, String crashType, String threadName) {
        Log.w("CrashLog", crashType + " crash in " + context.getPackageName() + " on thread " + threadName);
    }

    public static void writeJsonFile(File dir, String name, JSONObject json) throws IOException {
        // The result of mkdirs is ignored, so if the folder can't be made the open below throws
        // FileNotFoundException.
        dir.mkdirs();
        // Not in append mode, so an existing file of that name is replaced, and try-with-resources
        // closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
