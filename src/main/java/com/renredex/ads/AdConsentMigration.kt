package com.renredex.ads

/**
 * A consent choice stored by the app before this library kept its own.
 */
data class AdConsentMigration(val showPersonalizedAds: Boolean)
