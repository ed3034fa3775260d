/*
 * Robolectric tests of the whistle screen, which opens once FIRST_RUN is false, with AudioTrack's
 * short write swapped for one that records samples and blocks like playback. TonePlayer is a
 * process-wide singleton whose producer thread outlives a screen, so the tests start
 * WhistleService by hand from the recorded intent, count producer threads directly and stop the
 * player in tearDown.
 */
package com.dordelix.dogwhistle

import android.content.DialogInterface
import android.media.AudioTrack
import android.widget.Button
import android.widget.TextView
import com.dordelix.dogwhistle.whistle.service.WhistleService
import com.renredex.ads.Ads
import com.renredex.tone.TonePlayer
import com.sun.net.httpserver.HttpServer
import com.triggertrap.seekarc.SeekArc
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric does not shadow AudioTrack.write(short[]); this keeps the first samples written and,
 * like a streaming track, blocks for as long as they take to play at 44100 Hz.
 */
@Implements(AudioTrack::class)
class SampleCapturingShadowAudioTrack : ShadowAudioTrack() {
    companion object {
        /**
         * Static and synchronized because the writing thread appends while the test thread clears
         * and reads; each test must clear it before relying on it.
         */
        val written: MutableList<Short> = Collections.synchronizedList(mutableListOf())
    }

    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, isBlocking: Boolean): Int {
        // The size check comes before addAll, so one large write can carry the list past 4096.
        if (written.size < 4096) written.addAll(data.slice(offset until offset + size))
        // 4410 samples sleep 4410 × 1000 / 44100 = 100 ms, which keeps the producer from writing
        // faster than real playback.
        Thread.sleep(size * 1000L / 44100)
        return size
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SampleCapturingShadowAudioTrack::class])
class WhistleTest {
    private var server: HttpServer? = null

    @Before
    fun pastFirstRun() {
        prefs("my_prefs").edit().putBoolean("FIRST_RUN", false).commit()
    }

    @After
    fun tearDown() {
        TonePlayer.getInstance().stop()
        server?.stop(0)
        stopKoin()
    }

    @Test
    fun arcSetsTheFrequencyAndTheLabelInKilohertz() {
        val activity = launchMain()
        val arc = activity.findViewById<SeekArc>(R.id.seekBar)
        // An equal max maps progress one to one onto hertz: 18500 becomes 18500 Hz and the label
        // 18.5 kHz.
        assertEquals(TonePlayer.MAX_FREQUENCY_HZ.toInt(), arc.max)
        arc.progress = 18500
        assertEquals(18500, TonePlayer.getInstance().frequency)
        assertEquals("18.5 kHz", activity.findViewById<TextView>(R.id.frequency_textview).text.toString())
    }

    @Test
    fun playButtonStartsAndStopsTheWhistleService() {
        val activity = launchMain()
        val button = activity.findViewById<Button>(R.id.playButton)
        button.performClick()
        // Robolectric only records startService, so the service is built from this intent by hand
        // below.
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(WhistleService::class.java.name, started.component?.className)
        assertEquals(R.drawable.ic_whistle_active, shadowOf(button.background).createdFromResId)

        SampleCapturingShadowAudioTrack.written.clear()
        val service = Robolectric.buildService(WhistleService::class.java, started).create().startCommand(0, 1)
        assertTrue(TonePlayer.getInstance().isPlaying)
        // Samples arrive from the producer thread in the background, so the peak is read only
        // after at least 1000 have been kept.
        waitFor { SampleCapturingShadowAudioTrack.written.size >= 1000 }
        val peak = SampleCapturingShadowAudioTrack.written.maxOf { it.toInt() }
        // 0.9 × 32767 ≈ 29490, so the tone must be written near full scale.
        assertTrue("peak $peak", peak > Short.MAX_VALUE * 0.9)

        button.performClick()
        assertEquals(WhistleService::class.java.name, shadowOf(activity.application).nextStoppedService.component?.className)
        // The click only records stopService; destroying the service is what runs onDestroy and
        // stops TonePlayer.
        service.destroy()
        assertFalse(TonePlayer.getInstance().isPlaying)
        assertEquals(R.drawable.ic_whistle, shadowOf(button.background).createdFromResId)
    }

    @Test
    fun rebuiltScreenStopsTheTonePlayingFromBefore() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.playButton).performClick()
        Robolectric.buildService(WhistleService::class.java).create().startCommand(0, 1)
        // recreate rebuilds the activity as on a configuration change while the singleton keeps
        // playing, so the new screen must show the active icon and stop the service on its first
        // click.
        controller.recreate()
        val activity = controller.get()
        assertEquals(R.drawable.ic_whistle_active, shadowOf(activity.findViewById<Button>(R.id.playButton).background).createdFromResId)
        activity.findViewById<Button>(R.id.playButton).performClick()
        assertEquals(WhistleService::class.java.name, shadowOf(activity.application).nextStoppedService?.component?.className)
    }

    @Test
    fun stopThenStartLeavesOneProducerAndReleaseHandsOnAFreshPlayer() {
        // Counts every live thread in the JVM whose class is named AudioProducerThread.
        fun producers() = Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.simpleName == "AudioProducerThread" }
        val player = TonePlayer.getInstance()
        player.start()
        runLooper(100)
        player.stop()
        // Restarting at once must not leave the stopping producer alive beside the new one; 500 ms
        // of looper time lets the old one end.
        player.start()
        runLooper(500)
        assertEquals(1, producers())

        // release drops the singleton and ends its producer, so the next getInstance builds a new
        // player that can start.
        player.release()
        runLooper(500)
        assertEquals(0, producers())
        val fresh = TonePlayer.getInstance()
        assertTrue(fresh !== player)
        fresh.start()
        assertTrue(fresh.isPlaying)
    }

    @Test
    fun stoppingShowsAnInterstitialUnlessTheRatingPromptShows() {
        server = serveAdConfig()
        prefs("ads").edit().putBoolean("adConsent", true).commit()
        // With 1 stored call, the first play and stop pair raises it to 2 and shows the
        // interstitial; the second raises it to 3, so the rating dialog shows instead.
        prefs("my_prefs").edit().putInt(Constants.SHARED_PREFS_KEY_RATING_PROMPT_CALLS, 1).commit()
        val activity = launchMain()
        val ads = GlobalContext.get().get<Ads>()
        // Waits for the initialized state so the very first stop can already show an interstitial.
        waitFor { ads.initialized.replayCache.isNotEmpty() }
        val button = activity.findViewById<Button>(R.id.playButton)

        button.performClick()
        button.performClick()
        val interstitial = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Ad", shadowOf(interstitial).message)
        interstitial.dismiss()

        button.performClick()
        button.performClick()
        val rating = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.rating_title), shadowOf(rating).title)
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runLooper(100)
        assertEquals("market://details?id=com.dordelix.dogwhistle", shadowOf(activity).nextStartedActivity.dataString)
    }
}
