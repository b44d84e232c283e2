/*
 * Plays PCM frames from a CustomBuffer on its own thread. AudioPlayStart creates an 8 kHz track
 * and writes each buffered frame to it, sleeping 20 ms when the buffer is empty. AudioPlayStop
 * clears the thread field and interrupts the thread, which ends the loop and releases the track.
 */
package com.camera.utils;

import android.media.AudioTrack;

import com.solvodor.util.AudioUtils;

/**
 * 播放 CustomBuffer 中的 8 kHz PCM 数据
 */
public class AudioPlayer {

    private final CustomBuffer audioBuffer;
    private volatile Thread playThread;

    public AudioPlayer(CustomBuffer audioBuffer) {
        this.audioBuffer = audioBuffer;
    }

    public void AudioPlayStart() {
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack track = AudioUtils.createTracker(8000, 160);
                if (track == null) {
                    return;
                }
                track.play();
                // The loop runs only while this thread is still the one stored, so a stop or a
                // newer start ends it.
                while (playThread == Thread.currentThread()) {
                    byte[] data = audioBuffer.RemoveData();
                    if (data != null) {
                        track.write(data, 0, data.length);
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                track.release();
            }
        });
        playThread.start();
    }

    public void AudioPlayStop() {
        Thread t = playThread;
        playThread = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
