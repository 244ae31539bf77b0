/*
 * Writes info-level messages to logcat under a fixed tag; shared uses the tag "Speech".
 */
package logging;

import android.util.Log;

public final class SpeechLogger {
    public static final SpeechLogger shared = new SpeechLogger("Speech");
    private final String tag;

    public SpeechLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
