/*
 * Stores ad data in the private "ads" SharedPreferences: the last show time as epoch milliseconds,
 * and a personalized-ads consent flag. Call initialize first, because the last-show methods throw
 * before it while the consent methods do nothing or return null.
 */
package com.renredex.ads.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Persistence {
    companion object {
        const val SHARED_PREFS = "ads"
        const val SHARED_PREFS_KEY_LAST_SHOW = "lastShow"
        const val SHARED_PREFS_KEY_AD_CONSENT = "adConsent"
    }

    private var preferences: SharedPreferences? = null

    suspend fun initialize (context: Context) = withContext(Dispatchers.IO) {
        preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
    }

    fun saveLastShow (date: Date) = preferences!!.edit{ putLong(SHARED_PREFS_KEY_LAST_SHOW, date.time) }
    /**
     * A stored -1 is the "never shown" marker and yields null.
     */
    suspend fun getLastShow () = withContext(Dispatchers.IO) { val show = preferences!!.getLong(SHARED_PREFS_KEY_LAST_SHOW, -1); if(show != -1L) Date(show) else null }

    fun persistAdConsent(showPersonalizedAds: Boolean) {
        preferences?.edit {
            putBoolean(
                SHARED_PREFS_KEY_AD_CONSENT,
                showPersonalizedAds
            )
        }
    }

    suspend fun getAdConsent() : Boolean? = withContext(Dispatchers.IO) {
        // Returns null until a consent is saved or after clearStorage; the default true is never
        // used because contains is checked first.
        return@withContext when {
            (preferences?.contains(SHARED_PREFS_KEY_AD_CONSENT) != true) -> null
            else -> preferences?.getBoolean(SHARED_PREFS_KEY_AD_CONSENT, true)
        }
    }

    /**
     * Removes only the consent; the last show time is kept.
     */
    fun clearStorage() {
        preferences?.edit { remove(SHARED_PREFS_KEY_AD_CONSENT) }
    }
}
