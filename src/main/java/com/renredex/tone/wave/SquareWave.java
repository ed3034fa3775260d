/*
 * Square wave: the sign of the sine at the same angle, so eval returns 1 or -1, and 0 where the
 * sine is zero.
 */
package com.renredex.tone.wave;

public class SquareWave implements Wave {

    @Override
    public WaveFactory.WaveType getType() {
        return WaveFactory.WaveType.SQUARE;
    }

    @Override
    public double eval(double angle) {
        return Math.signum(Math.sin(2 * Math.PI * angle / getPeriod()));
    }

    @Override
    public double getPeriod() {
        return 2 * Math.PI;
    }

}
