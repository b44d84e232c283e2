/*
 * Records 8 kHz microphone audio on its own thread and hands each read to the AudioRecordResult
 * callback on that thread. stopRecord clears the thread field and interrupts the thread; the loop
 * then ends, and the recorder is stopped and released.
 */
package com.camera.utils;

import android.media.AudioRecord;

import com.solvodor.util.AudioUtils;

/**
 * 录音，8 kHz PCM 每帧交给 AudioRecordResult
 */
public class CustomAudioRecorder {

    public interface AudioRecordResult {
        /**
         * data is one 320-byte array reused for every read, and only its first len bytes are
         * valid, so a receiver that keeps them must copy them.
         */
        void AudioRecordData(byte[] data, int len);
    }

    private final AudioRecordResult result;
    private volatile Thread recordThread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public void startRecord() {
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord ar = AudioUtils.creatAudioRecord(new int[1], 8000, 160);
                if (ar == null) {
                    return;
                }
                ar.startRecording();
                // Sized at twice the 160 frame size passed above, so one read covers one frame.
                byte[] frame = new byte[320];
                while (recordThread == Thread.currentThread()) {
                    int n = ar.read(frame, 0, frame.length);
                    if (n > 0) {
                        result.AudioRecordData(frame, n);
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                ar.stop();
                ar.release();
            }
        });
        recordThread.start();
    }

    public void stopRecord() {
        Thread t = recordThread;
        recordThread = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
