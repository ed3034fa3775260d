/*
 * Wraps Google Mobile Ads for the app. Initialization fetches an AdConfig for the package from the
 * ads service and waits for the first consent answer. It then starts MobileAds, and its completion
 * callback loads an interstitial and emits an InitializedState. Banner loading suspends until that
 * emission, while showing an interstitial just returns if the config or a loaded ad is not there
 * yet. Both paths pick the first matching unit from the config, ask AdShowManager whether to show
 * it, and build requests that carry the consent choice.
 */
package com.renredex.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first

class Ads {

    /**
     * a SharedFlow that emits [AdConfig] and [AdConsentResponse] during initialization
     */
    val initialized = MutableSharedFlow<InitializedState>(replay = 1)
    internal val consentManager: AdConsentManager
        get() = adConsentManager

    /**
     * the current ad consent state
     */
    private var adConsent: AdConsentResponse? = null

    private val adConsentManager = AdConsentManager()
    private val adShowManager = AdShowManager()
    private val adsService = provideAdsService()

    private var config: AdConfig? = null
    private var interstitialAd: InterstitialAd? = null
    private var testMode = false

    /**
     * initializes the ad consent manager, AdMob, and loads the first interstitial ad
     *
     * @param context to use for initialization
     * @param options to disable ads or enable additional features
     */
    suspend fun initialize(context: Context, options: AdsOptions? = null) {
        // The options are applied before any loading, so the test IDs and show flags hold from the
        // first interstitial on.
        testMode = options?.testMode ?: false

        adShowManager.alwaysShowAds = options?.alwaysShowAds ?: false
        adShowManager.neverShowAds = options?.neverShowAds ?: false

        adConsentManager.initialize(context, options?.adConsentMigration)
        // Nothing below runs until the consent manager emits its first value.
        val adConsent = adConsentManager.adConsent.first()

        try {
            // Any exception here skips MobileAds setup, so initialized never emits and loadBanner
            // stays suspended.
            val adConfig = adsService.getConfig(context.packageName)
            // config and adConsent are stored before MobileAds.initialize because
            // loadInterstitialAd, run from its callback, returns early when either is null.
            config = adConfig
            this.adConsent = adConsent

            MobileAds.initialize(context) {
                loadInterstitialAd(context)
                initialized.tryEmit(
                    InitializedState(
                        adConfig = adConfig,
                        adConsent = adConsent
                    )
                )
            }

            if (options?.muteInterstitial == true) {
                // setAppVolume and setAppMuted are SDK-wide settings, not tied to one ad.
                MobileAds.setAppVolume(0f)
                MobileAds.setAppMuted(true)
            }
        } catch (e: Exception) {
            Log.e("Ads", "Loading AdConfig failed", e)
        }

        // Keeps adConsent in step with later consent changes; initialize only returns once this
        // flow completes.
        adConsentManager.adConsent.collect { this.adConsent = it }
    }

    /**
     * displays the consent prompt
     *
     * @param context used to show the consent prompt
     * @param onPromptComplete optional callback passed on to the consent prompt
     */
    fun requestConsent(context: Context, onPromptComplete: (() -> Unit)? = null) {
        adConsentManager.showConsentPrompt(context, onPromptComplete)
    }

    /**
     * shows an interstitial ad if the ad show manager allows it
     *
     * @param activity that the interstitial will display over
     */
    fun showInterstitial(activity: Activity) {
        // Does nothing until a config is loaded, that config has an interstitial unit, and an
        // interstitial has finished loading.
        val config = config ?: return
        val ad = interstitialAd ?: return
        val interstitialConfig = getInterstitialConfig(config) ?: return

        if (shouldShowAd(interstitialConfig)) {
            ad.show(activity)
        }
    }

    /**
     * loads the banner ad and adds it to the given view container
     * this suspends until AdMob has initialized, and can be cancelled
     *
     * @param context to use for loading the ad
     * @param adViewContainer to add the view to
     */
    suspend fun loadBanner(context: Context, adViewContainer: ViewGroup) {
        // Returns the replayed state at once if initialization already finished; otherwise it
        // waits, and cancelling the caller ends the wait.
        val activeConfig = initialized.first().adConfig
        // Reads the field instead of the emitted consent, so a consent change collected after
        // initialization is used.
        val activeConsent = adConsent ?: return
        val bannerConfig = getBannerConfig(activeConfig) ?: return

        if (!shouldShowAd(bannerConfig)) return

        val adView = AdView(context).apply {
            adUnitId = if (testMode) AD_UNIT_ID_TEST_BANNER else bannerConfig.adUnitId
            adSize = getBannerAdSize(context, adViewContainer)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container becomes visible only once an ad has actually loaded.
                    adViewContainer.visibility = View.VISIBLE
                }
            }
        }

        adView.loadAd(buildAdRequest(activeConsent))
        adViewContainer.addView(adView)
    }

    /**
     * disables ads completely
     */
    fun disableAds() {
        adShowManager.neverShowAds = true
    }

    internal fun loadInterstitialAd(context: Context) {
        // Cleared first so that showInterstitial skips until a new ad arrives, including when a
        // precondition below fails.
        interstitialAd = null

        val config = config ?: return
        val consent = adConsent ?: return
        val interstitialConfig = getInterstitialConfig(config) ?: return

        InterstitialAd.load(
            context,
            if (testMode) AD_UNIT_ID_TEST_INTERSTITIAL else interstitialConfig.adUnitId,
            buildAdRequest(consent),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    // preload the next interstitial once this one is closed
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        // Each dismissal starts one new load, reusing the context captured by the
                        // first call.
                        override fun onAdDismissedFullScreenContent() {
                            loadInterstitialAd(context)
                        }
                    }
                    // Assigned only after the callback is attached, so every shown ad triggers the
                    // next load.
                    interstitialAd = ad
                }
            }
        )
    }

    private fun shouldShowAd(adUnit: AdUnit): Boolean {
        return adShowManager.shouldShow(adUnit)
    }

    private fun getBannerAdSize(context: Context, adViewContainer: View): AdSize {
        val displayMetrics = context.resources.displayMetrics
        val widthPixels = displayMetrics.widthPixels.toFloat()
        val density = displayMetrics.density

        // A width of 0 means the container has not been laid out yet, so the screen width is used;
        // for example, 1080 px at density 2.625 gives 411 dp.
        val adWidthPixels = adViewContainer.width.toFloat().takeIf { it != 0f } ?: widthPixels
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    private fun getInterstitialConfig(config: AdConfig): AdUnit? {
        // If there are several interstitial units, only the first is used; null turns
        // interstitials off for this config.
        return config.adUnits.firstOrNull { it.type == AdUnitType.INTERSTITIAL }
    }

    private fun getBannerConfig(config: AdConfig): AdUnit? {
        return config.adUnits.firstOrNull { it.type == AdUnitType.BANNER }
    }

    private fun buildAdRequest(adConsent: AdConsentResponse): AdRequest {
        val extras = Bundle()

        // Only NONPERSONALIZED adds the npa extra; any other consent value sends an empty bundle.
        if (adConsent == AdConsentResponse.NONPERSONALIZED) {
            extras.putString("npa", "1")
        }

        return AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
    }

    companion object {
        private const val AD_UNIT_ID_TEST_BANNER = "ca-app-pub-3940256099942544/6300978111"
        private const val AD_UNIT_ID_TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712"
    }
}
