/*
 * Streams 16-bit mono PCM to an AudioTrack, starting playback on the first write after a pause or
 * stop.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays 16-bit mono PCM through an AudioTrack as it arrives. */
public final class AudioController {
    private final AudioTrack track;

    public AudioController(int sampleRate) {
        // getMinBufferSize returns a negative error code for unsupported settings, and the max
        // below keeps the buffer at 2 bytes or more, which is one sample.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2), AudioTrack.MODE_STREAM);
    }

    public void play(byte[] pcm) {
        // A paused or stopped track is restarted here, so the next chunk resumes playback.
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        track.write(pcm, 0, pcm.length);
    }

    public void pause() {
        track.pause();
    }

    public void stop() {
        track.stop();
    }
}
