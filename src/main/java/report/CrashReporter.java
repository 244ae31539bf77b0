/*
 * Process-wide singleton holding the Context that MainActivity sets when crash capture is
 * installed.
 */
package report;

import android.content.Context;

public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();
    public Context context;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }
}
