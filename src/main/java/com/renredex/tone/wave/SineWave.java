/*
 * Sine wave with a 2π period; the 2π/period scaling is 1 here, so eval returns sin(angle) in [-1,
 * 1].
 */
package com.renredex.tone.wave;

public class SineWave implements Wave {

    @Override
    public WaveFactory.WaveType getType() {
        return WaveFactory.WaveType.SINE;
    }

    @Override
    public double eval(double angle) {
        return Math.sin(((2 * Math.PI) / getPeriod()) * angle);
    }

    @Override
    public double getPeriod() {
        return 2 * Math.PI;
    }

}
