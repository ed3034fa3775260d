package com.renredex.tone.wave;

public class SawtoothWave implements Wave {

    @Override
    public WaveFactory.WaveType getType() {
        return WaveFactory.WaveType.SAWTOOTH;
    }

    @Override
    public double eval(double angle) {
        // arctangent of the cotangent gives a linear ramp, scaled to [-1, 1]
        double invTanValue = 1 / Math.tan(angle * Math.PI / getPeriod());
        // Dividing by π/2 maps atan's range onto [-1, 1]. The minus sign makes the ramp rise over
        // each period.
        return (-1 / (Math.PI / 2.0)) * Math.atan(invTanValue);
    }

    @Override
    public double getPeriod() {
        return 2 * Math.PI;
    }

}
