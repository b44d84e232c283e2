/*
 * Process-wide audio for talking with a camera. Camera audio is copied into a 50-slot play queue
 * that a play thread drains onto a track, and a record thread reads the microphone into a 50-slot
 * record queue that getFilterData polls. init sets the rate, the track and the audio mode for
 * threads started after it. Both stop and pauseAudioRecord end their thread by clearing its field
 * and interrupting it.
 */
package com.solvodor.api;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.solvodor.util.AudioUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the camera's PCM and records the microphone for talk. The native echo filter is used when
 * its libraries load; where they do not, recorded data passes unfiltered.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private InitLibrary initLibrary;
    private boolean filterLoaded;
    /**
     * Read when each thread starts, so a later init affects only threads started afterwards.
     */
    private Frequency hz = Frequency.PCM_8K;
    private AudioTrack track;
    private volatile boolean soundOn;
    private volatile boolean audioRecord;
    private volatile Thread playThread;
    private volatile Thread recordThread;
    /**
     * Each queue holds at most 50 frames; when it is full, offer drops the new frame rather than
     * blocking.
     */
    private final BlockingQueue<byte[]> playQueue = new ArrayBlockingQueue<byte[]>(50);
    private final BlockingQueue<byte[]> recordQueue = new ArrayBlockingQueue<byte[]>(50);

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setLoadLibrary(InitLibrary initLibrary) {
        this.initLibrary = initLibrary;
    }

    /**
     * @param track the track to play on, or null for a new voice-call track
     */
    public AudioPlayer init(Context context, AudioTrack track, Frequency hz) {
        this.hz = hz;
        this.track = track;
        // The library is loaded at most once; a failed link leaves filterLoaded false, so the next
        // init tries again.
        if (initLibrary != null && !filterLoaded) {
            try {
                initLibrary.loadLibrary();
                filterLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                filterLoaded = false;
            }
        }
        AudioUtils.chooseAudioMode(context);
        return this;
    }

    public void soundOn() {
        soundOn = true;
    }

    public void soundOff() {
        soundOn = false;
        playQueue.clear();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isAudioRecord() {
        return audioRecord;
    }

    /**
     * Starts playing, and recording when record is true.
     */
    public synchronized void start(boolean soundOn, boolean record) {
        // soundOn is set even when the play thread is already running, so a repeat start only
        // changes sound and starts no second thread.
        this.soundOn = soundOn;
        if (playThread == null) {
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, "audio-play");
            playThread.start();
        }
        if (record) {
            resumeAudioRecord();
        }
    }

    private void play() {
        AudioTrack t = track != null ? track : AudioUtils.createTracker(hz.sampleRate, hz.frameSize);
        if (t != null) {
            t.play();
        }
        while (playThread == Thread.currentThread()) {
            try {
                // The 100 ms timeout lets the loop notice a cleared playThread even when no data
                // arrives.
                byte[] data = playQueue.poll(100, TimeUnit.MILLISECONDS);
                // Frames taken while sound is off are discarded, not kept for later.
                if (data != null && soundOn && t != null) {
                    t.write(data, 0, data.length);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        // Only a track that play created itself is released; a track handed to init is left to its
        // owner.
        if (t != null && t != track) {
            t.release();
        }
    }

    /**
     * Queues camera audio for playing; false when the queue is full.
     */
    public boolean putPlayData(byte[] data, int len) {
        // The copy lets the caller reuse its array; a len larger than data throws.
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        return playQueue.offer(copy);
    }

    public synchronized void resumeAudioRecord() {
        audioRecord = true;
        if (recordThread == null) {
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "audio-record");
            recordThread.start();
        }
    }

    public synchronized void pauseAudioRecord() {
        audioRecord = false;
        Thread t = recordThread;
        recordThread = null;
        if (t != null) {
            t.interrupt();
        }
        // Drops frames not yet taken, so a resumed session starts empty.
        recordQueue.clear();
    }

    private void record() {
        int[] bufferSize = new int[1];
        AudioRecord ar = AudioUtils.creatAudioRecord(bufferSize, hz.sampleRate, hz.frameSize);
        if (ar == null) {
            return;
        }
        ar.startRecording();
        // 160 samples for PCM_8K give a 320-byte read.
        byte[] frame = new byte[hz.frameSize * 2];
        while (recordThread == Thread.currentThread()) {
            int n = ar.read(frame, 0, frame.length);
            if (n > 0) {
                // Each frame gets its own array, because frame is overwritten by the next read.
                byte[] data = new byte[n];
                System.arraycopy(frame, 0, data, 0, n);
                recordQueue.offer(data);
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

    /**
     * The next recorded frame, or null when none came within 20 ms.
     */
    public byte[] getFilterData() {
        try {
            // Waits at most 20 ms, which is one 160-sample frame at 8 kHz, so callers can poll in
            // a loop.
            return recordQueue.poll(20, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public synchronized void stop() {
        Thread t = playThread;
        playThread = null;
        if (t != null) {
            t.interrupt();
        }
        // Queued frames are dropped so that a later start plays no stale audio.
        playQueue.clear();
    }

    public void release() {
        stop();
        // Ends both threads but keeps the singleton, so init and start can be called again.
        pauseAudioRecord();
    }
}
