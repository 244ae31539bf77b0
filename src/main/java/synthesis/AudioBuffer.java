/*
 * Appends synthesized audio chunks to a file and also queues the same bytes for playback.
 * takeUnplayed hands each byte out once. Both methods lock the buffer, so a take never sees half a
 * batch.
 */
package synthesis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Appends the synthesized audio to a file, keeping what is not yet played for the audio controller. */
public final class AudioBuffer {
    public final File file;
    public String audioFormat;
    private final ByteArrayOutputStream unplayed = new ByteArrayOutputStream();

    public AudioBuffer(File file) {
        this.file = file;
    }

    /**
     * Append mode means a call never truncates earlier audio, and the file is opened and closed on
     * each call. Each chunk must be a byte[], or the cast throws.
     */
    public synchronized void write(ArrayList chunks, int percent, int beginPos, int endPos) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            for (Object chunk : chunks) {
                out.write((byte[]) chunk);
                unplayed.write((byte[]) chunk);
            }
        }
    }

    public synchronized byte[] takeUnplayed() {
        byte[] pcm = unplayed.toByteArray();
        // After the reset each byte is taken once. For example, three 320-byte chunks written give
        // 960 bytes on the next take and 0 on the take after, until more is written.
        unplayed.reset();
        return pcm;
    }

    public void finish(String audioFormat) {
        this.audioFormat = audioFormat;
    }
}
