/*
 * Callback that receives a SpeechError when an operation completes.
 */
package callback;

import com.iflytek.cloud.SpeechError;

public interface Listener {
    void onCompleted(SpeechError error);
}
