/*
 * Holds shared constants: the privacy policy address, plus the preferences file name and the keys
 * read from it.
 */
package com.dordelix.dogwhistle

object Constants {

    const val URL_PRIVACY_POLICY = "https://whistle-app.example/privacy/dog_whistle.txt"

    // Shared preferences
    const val SHARED_PREFS = "my_prefs"
    const val SHARED_PREFS_KEY_FIRST_RUN = "FIRST_RUN"
    const val SHARED_PREFS_KEY_AD_CONSENT = "AD_CONSENT"
    const val SHARED_PREFS_KEY_RATING_PROMPT_CALLS = "RATING_PROMPT_CALLS"
}
