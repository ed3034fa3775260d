/*
 * Ad personalization choice, emitted by the consent manager's flow.
 */
package com.renredex.ads

enum class AdConsentResponse {
    PERSONALIZED,
    NONPERSONALIZED,
}
