/*
 * Decides per ad unit whether to show. The never flag beats the always flag; otherwise a random
 * frequency roll must pass and the unit's limit must allow it.
 */
package com.renredex.ads

import kotlin.random.Random

internal class AdShowManager(
    var alwaysShowAds: Boolean = false,
    var neverShowAds: Boolean = false
) {

    var appLifeShowCount = 0

    fun shouldShow(adUnit: AdUnit): Boolean =
        when {
            neverShowAds -> false
            alwaysShowAds -> true
            else -> isFrequencyMet(adUnit.frequency) && isUnderLimit(adUnit.limit)
        }

    // frequency compare to whole number
    private fun isFrequencyMet(frequency: Int): Boolean = Random.nextInt(0, 101) <= frequency

    private fun isUnderLimit(limit: AdUnitShowLimit?): Boolean =
        limit?.let {
            when (limit.type) {
                // Because && short-circuits, this counter only rises after the frequency roll
                // passes. With limit 2, the first two checks pass (0<2, 1<2) and later ones fail.
                ShowLimitType.APP_LIFE -> appLifeShowCount++ < limit.limit
                ShowLimitType.SESSION -> true // session limits are not tracked
            }
        } ?: true
}
