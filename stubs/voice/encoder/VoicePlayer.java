// Stand-in for the sound-wave Wi-Fi encoder library (voice.encoder): plays each hex symbol as a
// 50 ms tone (1000 Hz + 200 Hz a digit, 16-bit PCM at 16 kHz) on an AudioTrack.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    private static final int RATE = 16000;
    private VoicePlayerListener listener;
    private volatile boolean stopped = true;

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /** Plays the symbols playCount times, with muteInterval ms of silence after each; returns when done or stopped. */
    public void play(String symbols, int playCount, int muteInterval) {
        stopped = false;
        if (listener != null) {
            listener.onPlayStart(this);
        }
        int tone = RATE / 20;
        byte[] pcm = new byte[2 * (symbols.length() * tone + RATE * muteInterval / 1000)];
        for (int s = 0; s < symbols.length(); s++) {
            double hz = 1000 + 200 * Character.digit(symbols.charAt(s), 16);
            for (int i = 0; i < tone; i++) {
                short v = (short) (12000 * Math.sin(2 * Math.PI * hz * i / RATE));
                pcm[2 * (s * tone + i)] = (byte) v;
                pcm[2 * (s * tone + i) + 1] = (byte) (v >> 8);
            }
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
        track.play();
        // when the last tone and its silence have played
        long end = System.currentTimeMillis();
        for (int n = 0; n < playCount && !stopped; n++) {
            track.write(pcm, 0, pcm.length);
            end += pcm.length * 500L / RATE;
        }
        while (!stopped && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.stop();
        track.release();
        stopped = true;
        if (listener != null) {
            listener.onPlayEnd(this);
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
