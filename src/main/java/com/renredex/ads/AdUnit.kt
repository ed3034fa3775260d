/*
 * Ad unit config: show frequency percent and an optional limit.
 */
package com.renredex.ads

data class AdUnit(
    val adUnitId: String,
    val type: AdUnitType,
    val frequency: Int,
    val limit: AdUnitShowLimit?,
)
