// Stand-in for the iFlytek speech SDK's DebugLog, which no registry serves: logs through android.util.Log.
package com.iflytek.cloud.msc.util.log;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "MscSpeechLog";

    public static void LogE(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }

    public static void LogD(String message) {
        Log.d(TAG, message);
    }
}
