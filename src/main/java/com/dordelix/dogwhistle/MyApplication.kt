/*
 * Starts dependency injection when the process starts, then initializes the ads library in a
 * coroutine, passing along any ad consent answer already saved in preferences. The injected ads
 * field resolves lazily, so startKoin must run before the coroutine first reads it.
 */
package com.dordelix.dogwhistle

import android.app.Application
import com.renredex.ads.AdConsentMigration
import com.renredex.ads.Ads
import com.renredex.ads.AdsOptions
import com.renredex.ads.provideAds
import com.dordelix.dogwhistle.Constants.SHARED_PREFS
import com.dordelix.dogwhistle.Constants.SHARED_PREFS_KEY_AD_CONSENT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module

val appModule = module {
  single<Ads> { provideAds() }
}

class MyApplication : Application() {

  private val ads: Ads by inject()
  private val scope: CoroutineScope = MainScope()

  override fun onCreate() {
    super.onCreate()

    startKoin {
      androidLogger(Level.ERROR)
      androidContext(this@MyApplication)
      modules(appModule)
    }

    // Preferences are read on the IO dispatcher, and initialize then runs back on the main-thread
    // scope.
    scope.launch {
      val migration = getAdConsentMigration()
      ads.initialize(this@MyApplication, AdsOptions(true, migration))
    }

  }

  private suspend fun getAdConsentMigration(): AdConsentMigration? = withContext(Dispatchers.IO) {
    val sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)
    // A migration is built only when the key exists; with no saved answer the library receives
    // null rather than a false default.
    if (sharedPreferences.contains(SHARED_PREFS_KEY_AD_CONSENT))
      AdConsentMigration(sharedPreferences.getBoolean(SHARED_PREFS_KEY_AD_CONSENT, false))
    else
      null
  }

}
