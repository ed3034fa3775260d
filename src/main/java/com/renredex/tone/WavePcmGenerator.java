/*
 * Fills a buffer with samples of the current wave at the current frequency, keeping the phase
 * across calls so consecutive buffers join without a jump.
 */
package com.renredex.tone;

import com.renredex.tone.wave.Wave;

class WavePcmGenerator {
    private final int sampleRate;
    private int frequency;
    private Wave wave;
    private double phaseAccumulator = 0d;
    private int iterator;

    WavePcmGenerator(Wave wave, int sampleRate, int frequency) {
        this.wave = wave;
        this.sampleRate = sampleRate;
        this.frequency = frequency;
    }

    void setFrequency(int frequency) {
        // Negative frequencies are ignored and the previous value stays.
        if (frequency >= 0) {
            this.frequency = frequency;
        }
    }

    int getFrequency() {
        return frequency;
    }

    void setWave(Wave wave) {
        this.wave = wave;
    }

    Wave getWave() {
        return this.wave;
    }

    short[] generate(final short[] audioBuffer) {

        double value;
        for (int i = 0; i < audioBuffer.length; i++) {
            // The phase step per sample is period × frequency / sampleRate: a 2π period at 12000
            // Hz and 44100 Hz gives about 1.71 per sample.
            phaseAccumulator += wave.getPeriod() * frequency * (1.0 / sampleRate);
            value = wave.eval(phaseAccumulator);
            // Scales amplitude in [-1, 1] to 16-bit, so 1.0 becomes 32767.
            audioBuffer[i] = (short) (value * Short.MAX_VALUE);
        }

        return audioBuffer;
    }

}
