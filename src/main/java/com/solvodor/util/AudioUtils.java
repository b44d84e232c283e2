/*
 * Sets up Android audio for two-way voice. One method switches the device to communication mode
 * with the speakerphone on, and two factories build a mono 16-bit PCM recorder and a streaming
 * player for a given sample rate. Both factories round the platform minimum buffer up to a whole
 * multiple of frameSize and return null rather than an object that failed to initialize.
 */
package com.solvodor.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioUtils {
    public static void chooseAudioMode(Context mContext) {
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);            

        audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);

        audioMgr.setSpeakerphoneOn(true);
    }

    /**
     * bufferSize needs at least one slot; it gets the rounded read size, not the larger internal
     * buffer.
     */
    public static AudioRecord creatAudioRecord(int[] bufferSize, int sampleRate, int frameSize) {
        int bs = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Rounds up to whole frames, e.g. minimum 3528 with frameSize 320 gives 3840; an error
        // value stays negative, and a frameSize of zero would throw.
        if (bs != AudioRecord.ERROR_BAD_VALUE && bs % frameSize != 0)
            bs = (bs / frameSize + 1) * frameSize;
        bufferSize[0] = bs;
        // ERROR_BAD_VALUE, for a rate the device does not take, gives no recorder.
        if (bs < 0) {
            return null;
        }

        // The internal buffer holds three rounded reads.
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                         sampleRate,
                                         AudioFormat.CHANNEL_IN_MONO,
                                         AudioFormat.ENCODING_PCM_16BIT,
                                         bs * 3);

        if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
            ar.release();
            return null;
        }

        return ar;
    }

    public static AudioTrack createTracker(int sampleRate, int frameSize) {
        AudioTrack track = null;
        try {
            int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // Error values are not checked here; a negative size reaches the constructor, and any
            // exception is caught below, giving null.
            if (min != AudioTrack.ERROR_BAD_VALUE && min % frameSize != 0)
                min = (min / frameSize + 1) * frameSize;

            // Playback buffer is twice the rounded minimum.
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                                   sampleRate,
                                   AudioFormat.CHANNEL_OUT_MONO,
                                   AudioFormat.ENCODING_PCM_16BIT,
                                   min * 2,
                                   AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                track = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            track = null;
        }
        return track;
    }
}
