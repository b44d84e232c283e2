package com.solvodor.api;

/**
 * Sample rate of the PCM data, with the samples of one 20 ms frame.
 */
public enum Frequency {
    PCM_8K(8000, 160);

    public final int sampleRate;
    public final int frameSize;

    Frequency(int sampleRate, int frameSize) {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
    }
}
