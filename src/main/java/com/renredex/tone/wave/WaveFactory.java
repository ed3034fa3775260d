/*
 * Maps each WaveType to a new instance of its wave class; every enum value has a case, so the null
 * start value is returned only for a type added without one.
 */
package com.renredex.tone.wave;

public class WaveFactory {

    public static Wave createWave(WaveType waveType) {
        Wave wave = null;

        switch (waveType) {
            case SINE:
                wave = new SineWave();
                break;
            case SQUARE:
                wave = new SquareWave();
                break;
            case TRIANGLE:
                wave = new TriangleWave();
                break;
            case SAWTOOTH:
                wave = new SawtoothWave();
                break;
        }

        return wave;
    }

    public enum WaveType {
        SINE,
        SQUARE,
        TRIANGLE,
        SAWTOOTH    }

}
