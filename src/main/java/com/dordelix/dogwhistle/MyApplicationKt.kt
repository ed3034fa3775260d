@file:JvmName("MyApplicationKt")

package com.dordelix.dogwhistle

import com.renredex.ads.Ads
import com.renredex.ads.provideAds
import org.koin.dsl.module

val appModule = module {
  // One Ads instance for the whole app, created when first requested.
  single<Ads> { provideAds() }
}
