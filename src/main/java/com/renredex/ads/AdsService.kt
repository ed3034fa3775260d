/*
 * Retrofit call for one app's AdConfig at config/<packageName> under the base URL.
 */
package com.renredex.ads

import retrofit2.http.GET
import retrofit2.http.Path

internal interface AdsService {
    @GET("config/{packageName}")
    suspend fun getConfig(@Path("packageName") packageName: String): AdConfig
}
