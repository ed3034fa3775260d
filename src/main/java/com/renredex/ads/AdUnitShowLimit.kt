package com.renredex.ads

/**
 * How many times an ad unit may show within its ShowLimitType.
 */
data class AdUnitShowLimit internal constructor(
    internal val type: ShowLimitType,
    val limit: Int,
)
