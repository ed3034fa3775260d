package com.renredex.ads

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each call builds a new Retrofit client that parses JSON bodies with Gson.
 */
internal fun provideAdsService(): AdsService =
    Retrofit.Builder().baseUrl("https://ads.adhost.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AdsService::class.java)
