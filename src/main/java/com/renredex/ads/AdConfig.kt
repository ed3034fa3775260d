package com.renredex.ads

/**
 * The ad units that the ad-config server lists for one app.
 */
data class AdConfig(val adUnits: List<AdUnit>)
