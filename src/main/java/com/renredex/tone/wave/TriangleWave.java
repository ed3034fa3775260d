/*
 * Triangle wave: asin of the sine zigzags linearly between -π/2 and π/2, and multiplying by 2/π
 * scales it to [-1, 1].
 */
package com.renredex.tone.wave;

public class TriangleWave implements Wave {

    @Override
    public WaveFactory.WaveType getType() {
        return WaveFactory.WaveType.TRIANGLE;
    }

    @Override
    public double eval(double angle) {
        return (1 / (Math.PI / 2.0)) * Math.asin(Math.sin((2.0 * Math.PI / getPeriod()) * angle));
    }

    @Override
    public double getPeriod() {
        return 2 * Math.PI;
    }

}
