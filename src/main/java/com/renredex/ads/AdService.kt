package com.renredex.ads

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun provideAds(): Ads = Ads()

/**
 * Each call builds a new Retrofit client that parses JSON bodies with Gson. The system property
 * ads.baseUrl points it at another ad-config server.
 */
internal fun provideAdsService(): AdsService =
    Retrofit.Builder().baseUrl(System.getProperty("ads.baseUrl", "https://ads.adhost.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AdsService::class.java)
