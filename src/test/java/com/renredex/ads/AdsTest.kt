/*
 * Robolectric tests of the renredex ads library, run through the app against the local config
 * server or on bare Ads, AdConsentManager, AdShowManager and Persistence instances. They pin how a
 * consent answer reaches the banner's npa extra, what the initialized state holds, and how stored
 * consent, migration and show limits interact.
 */
package com.renredex.ads

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dordelix.dogwhistle.R
import com.dordelix.dogwhistle.launchMain
import com.dordelix.dogwhistle.prefs
import com.dordelix.dogwhistle.serveAdConfig
import com.dordelix.dogwhistle.waitFor
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.renredex.ads.persistence.Persistence
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        stopKoin()
    }

    /** The whistle screen's banner container, once the app has started and the user agreed with this answer. */
    private fun bannerContainer(personalized: Boolean): ViewGroup {
        // The app is on its first run here, so agree opens the consent dialog that the next lines
        // answer.
        server = serveAdConfig()
        val activity = launchMain()
        activity.findViewById<Button>(R.id.agreeButton).performClick()
        val answer = if (personalized) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick()
        // The banner appears only after the config fetch and consent finish, so the test waits for
        // the container to turn visible.
        waitFor { activity.findViewById<ViewGroup>(R.id.adViewContainer)?.visibility == View.VISIBLE }
        return activity.findViewById(R.id.adViewContainer)
    }

    private fun npa(container: ViewGroup) =
        (container.getChildAt(0) as AdView).request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa")

    @Test
    fun bannerFillsTheWhistleScreenWithPersonalizedConsent() {
        val container = bannerContainer(personalized = true)
        assertEquals("ca-app-pub-3940256099942544/6300978111", (container.getChildAt(0) as AdView).adUnitId)
        assertNull(npa(container))
    }

    @Test
    fun initializeEmitsTheServedConfigAndNonPersonalizedConsentAsksNpa() {
        val container = bannerContainer(personalized = false)
        val ads = GlobalContext.get().get<Ads>()
        // single fails unless exactly one state is in the replay cache.
        val state = ads.initialized.replayCache.single()
        assertEquals(AdConsentResponse.NONPERSONALIZED, state.adConsent)
        assertEquals(listOf(AdUnitType.BANNER, AdUnitType.INTERSTITIAL), state.adConfig.adUnits.map { it.type })
        // The interstitial is second in the served list and may show three times in the app's
        // life.
        assertEquals(AdUnitShowLimit(ShowLimitType.APP_LIFE, 3), state.adConfig.adUnits[1].limit)
        assertEquals("1", npa(container))

        // With ads disabled no interstitial shows, so the latest dialog is still the consent
        // prompt from setup.
        ads.disableAds()
        ads.showInterstitial(container.context as Activity)
        assertEquals("Personalized ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun failedConfigFetchShowsNoAds() {
        // An empty folder makes the server answer 404, so the config fetch fails.
        server = serveAdConfig(Files.createTempDirectory("no-configs"))
        val ads = Ads()
        runBlocking {
            // The timeout keeps the test from hanging if initialize goes on suspending after the
            // failure; no state may be emitted either way.
            withTimeoutOrNull(3000) { ads.initialize(context, AdsOptions(adConsentMigration = AdConsentMigration(true))) }
        }
        assertTrue(ads.initialized.replayCache.isEmpty())
        ads.showInterstitial(launchMain())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun muteOptionMutesTheAdsSdk() {
        server = serveAdConfig()
        val ads = Ads()
        runBlocking {
            // initialize runs as a child so the test can stop at the first state and cancel it,
            // since runBlocking waits for its children.
            val initializing = launch { ads.initialize(context, AdsOptions(adConsentMigration = AdConsentMigration(true), muteInterstitial = true)) }
            ads.initialized.first()
            initializing.cancel()
        }
        // MobileAds here keeps the last setAppMuted and setAppVolume values, so muteInterstitial
        // must have muted the SDK and set volume 0.
        assertTrue(MobileAds.appMuted)
        assertEquals(0f, MobileAds.appVolume)
    }

    @Test
    fun storedConsentWinsOverTheMigrationWhichIsStored() {
        val none = AdConsentManager()
        none.initialize(context, null)
        // With nothing stored and no migration, no consent is emitted and showConsentPrompt must
        // open the dialog.
        assertTrue(none.adConsent.replayCache.isEmpty())
        none.showConsentPrompt(context)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())

        // Nothing is stored yet, so this migration is written to "ads"; the next manager's true
        // migration then loses to the stored false.
        AdConsentManager().initialize(context, AdConsentMigration(false))
        assertFalse(prefs("ads").getBoolean("adConsent", true))
        val stored = AdConsentManager()
        stored.initialize(context, AdConsentMigration(true))
        assertEquals(AdConsentResponse.NONPERSONALIZED, stored.adConsent.replayCache.single())
    }

    @Test
    fun showManagerRules() {
        val limited = AdUnit("interstitial", AdUnitType.INTERSTITIAL, 100, AdUnitShowLimit(ShowLimitType.APP_LIFE, 2))
        assertFalse(AdShowManager(alwaysShowAds = true, neverShowAds = true).shouldShow(limited))
        val manager = AdShowManager()
        // Limit 2 over APP_LIFE gives true, true, then false, counted within this one manager.
        assertEquals(listOf(true, true, false), List(3) { manager.shouldShow(limited) })
        // A SESSION unit of the same name still shows after the APP_LIFE one ran out, so the two
        // do not share a count.
        assertTrue(manager.shouldShow(AdUnit("interstitial", AdUnitType.INTERSTITIAL, 100, AdUnitShowLimit(ShowLimitType.SESSION, 1))))
        assertTrue(List(200) { manager.shouldShow(AdUnit("banner", AdUnitType.BANNER, 100, null)) }.all { it })
        assertTrue(List(200) { manager.shouldShow(AdUnit("banner", AdUnitType.BANNER, -1, null)) }.none { it })
    }

    @Test
    fun persistenceKeepsLastShowAndConsentAcrossInstances() = runBlocking {
        val first = Persistence().apply { initialize(context) }
        first.saveLastShow(Date(1234))
        first.persistAdConsent(false)
        val second = Persistence().apply { initialize(context) }
        assertEquals(Date(1234), second.getLastShow())
        assertEquals(false, second.getAdConsent())
        // Both instances read one store: second sees what first saved, and clearStorage through
        // second erases consent for first but keeps the last show time.
        second.clearStorage()
        assertNull(first.getAdConsent())
        assertEquals(Date(1234), first.getLastShow())
    }
}
