/*
 * Holds the user's personalized-ads choice, saving it as a boolean in private shared preferences
 * and publishing it through a shared flow that replays the latest value to new collectors. On
 * startup, initialize restores a stored or migrated choice. When neither exists, showConsentPrompt
 * asks the user with a yes/no dialog. Each new choice is saved before it is emitted. clearStorage
 * removes only the saved value; the flow keeps its last emission.
 */
package com.renredex.ads

import android.app.AlertDialog
import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow

internal class AdConsentManager {

    /**
     * With a replay of one, the latest response stays in replayCache, so late collectors get it at
     * once and showConsentPrompt can see that consent is already known.
     */
    val adConsent = MutableSharedFlow<AdConsentResponse>(1)

    fun initialize(context: Context, migration: AdConsentMigration?) {
        val storedConsent = getAdConsent(context)
        // A stored value wins over migration. A migrated value is saved here, so the next launch
        // takes the stored branch instead.
        when {
            // initialize with the stored ad consent if it exists
            storedConsent != null -> notifyAdConsent(getAdConsentResponse(storedConsent))
            // initialize with the migrated ad consent if it exists
            migration != null -> persistAndNotify(context, migration.showPersonalizedAds)
            // no ad consent has been stored, so we do nothing. We'll need to call showConsentPrompt() to obtain consent
        }
    }

    fun showConsentPrompt(context: Context, onPromptComplete: (() -> Unit)? = null) {
        // Any emission counts as answered, whether it came from initialize, a migration,
        // updatePersonalization or an earlier prompt. The callback still runs so callers can go on
        // as if the dialog had closed.
        if (adConsent.replayCache.isNotEmpty()) {
            onPromptComplete?.invoke()
            return
        }

        AlertDialog.Builder(context)
            .setTitle("Personalized ads")
            .setMessage(CONSENT_DIALOG_MESSAGE)
            .setPositiveButton("Yes") { _, _ ->
                persistAdConsent(context, true)
                notifyAdConsent(AdConsentResponse.PERSONALIZED)
                onPromptComplete?.invoke()
            }
            .setNegativeButton("No") { _, _ ->
                persistAdConsent(context, false)
                notifyAdConsent(AdConsentResponse.NONPERSONALIZED)
                onPromptComplete?.invoke()
            }
            .create()
            .show()
    }

    fun updatePersonalization(context: Context, showPersonalizedAds: Boolean) {
        persistAndNotify(context, showPersonalizedAds)
    }

    /**
     * Saves first and then emits, so a collector that reads preferences on a new value sees it
     * already written.
     */
    private fun persistAndNotify(context: Context, showPersonalizedAds: Boolean) {
        persistAdConsent(context, showPersonalizedAds)
        notifyAdConsent(getAdConsentResponse(showPersonalizedAds))
    }

    private fun notifyAdConsent(response: AdConsentResponse) = adConsent.tryEmit(response)

    private fun persistAdConsent(context: Context, adConsent: Boolean) {
        context
            .getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(SHARED_PREFS_KEY_AD_CONSENT, adConsent)
            .apply()
    }

    /**
     * Only the preference is removed; replayCache still holds the last response, so this instance
     * will not prompt again.
     */
    fun clearStorage(context: Context) {
        context
            .getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(SHARED_PREFS_KEY_AD_CONSENT)
            .apply()
    }

    private fun getAdConsent(context: Context): Boolean? {
        val sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
        return if (sharedPrefs.contains(SHARED_PREFS_KEY_AD_CONSENT)) {
            // The true default is never reached, because contains was checked first.
            sharedPrefs.getBoolean(SHARED_PREFS_KEY_AD_CONSENT, true)
        } else {
            null
        }
    }

    private fun getAdConsentResponse(adConsent: Boolean) =
        if (adConsent) AdConsentResponse.PERSONALIZED else AdConsentResponse.NONPERSONALIZED

    companion object {
        const val SHARED_PREFS = "ads"
        const val SHARED_PREFS_KEY_AD_CONSENT = "adConsent"
        const val CONSENT_DIALOG_MESSAGE =
            "Personalized advertising allows us to show you ads based on your interests. Our ad partners can " +
                    "use your ad identifier in order to deliver you relevant ads. Do you consent to seeing personalized ads?"
    }
}
