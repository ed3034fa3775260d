/*
 * Robolectric tests of the tone library: a negative frequency leaves TonePlayer's last value, and
 * each wave type gives a wave of that type with a known value an eighth into its period that stays
 * within -1..1.
 */
package com.renredex.tone

import com.renredex.tone.wave.WaveFactory
import com.renredex.tone.wave.WaveFactory.WaveType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToneTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun negativeFrequencyIsIgnored() {
        val player = TonePlayer.getInstance()
        player.frequency = 15000
        player.frequency = -1
        assertEquals(15000, player.frequency)
    }

    @Test
    fun eachWaveTypeGivesItsOwnWaveWithinUnitRange() {
        // At period/8 a sine is sin 45° ≈ 0.7071, a square is still 1, a triangle is halfway up,
        // and a sawtooth rising from -1 is at -0.75.
        val atAnEighth = mapOf(WaveType.SINE to 0.7071, WaveType.SQUARE to 1.0, WaveType.TRIANGLE to 0.5, WaveType.SAWTOOTH to -0.75)
        for ((type, expected) in atAnEighth) {
            val wave = WaveFactory.createWave(type)
            assertEquals(type, wave.type)
            assertEquals(type.name, expected, wave.eval(wave.period / 8), 0.001)
            assertTrue(type.name, (1 until 400).all { wave.eval(it * wave.period / 100) in -1.0..1.0 })
        }
    }
}
