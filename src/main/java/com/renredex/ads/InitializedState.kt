/*
 * Pairs the loaded ad config with the consent answer current at initialization.
 */
package com.renredex.ads

data class InitializedState(
    val adConfig: AdConfig,
    val adConsent: AdConsentResponse
)
