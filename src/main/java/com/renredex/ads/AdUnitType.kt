/*
 * Ad formats an ad unit can be configured as.
 */
package com.renredex.ads

enum class AdUnitType {
    BANNER,
    INTERSTITIAL,
}
