package com.renredex.ads

/**
 * testMode swaps in the test ad unit ids; neverShowAds wins over alwaysShowAds.
 */
data class AdsOptions(
    val testMode: Boolean = false,
    val adConsentMigration: AdConsentMigration? = null,
    val alwaysShowAds: Boolean = false,
    val neverShowAds: Boolean = false,
    val muteInterstitial: Boolean = false,
)
