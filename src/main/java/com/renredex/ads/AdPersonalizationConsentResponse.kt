/*
 * Two values for an ad personalization consent: personalized or nonpersonalized.
 */
package com.renredex.ads

enum class AdPersonalizationConsentResponse {
    PERSONALIZED, NONPERSONALIZED
}
