/*
 * Periodic waveform evaluated at a phase angle; getPeriod gives one cycle's span.
 */
package com.renredex.tone.wave;

public interface Wave {

    WaveFactory.WaveType getType();

    double eval(double angle);

    double getPeriod();

}
