/*
 * Crash reports go in a "crash" folder under the app's private files directory.
 */
package util;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    public static File getCrashRootDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }
}
