/*
 * Receives a batch of audio chunks with progress percent, positions and spell info.
 */
package synthesis;

import java.util.ArrayList;

public interface BufferCallback {
    void onBufferData(ArrayList chunks, int percent, int beginPos, int endPos, String spellInfo);
}
