// Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: only the
// members that com.renredex.ads.Ads calls. No network: every ad "loads" at once as a placeholder
// that shows the word "Ad".
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    var appVolume = 1f
        private set
    var appMuted = false
        private set

    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    /**
     * Completes at once on the caller's thread with no status argument; the real SDK calls back
     * later with an InitializationStatus.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete()

    fun setAppVolume(volume: Float) {
        appVolume = volume
    }

    fun setAppMuted(muted: Boolean) {
        appMuted = muted
    }
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) =
            apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(networkExtras.toMap())
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

class LoadAdError

class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        this.request = request
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
        adSize?.let { minHeight = (it.height * resources.displayMetrics.density).toInt() }
        adListener?.onAdLoaded()
    }
}
