package org.renrotro.nav.data.api

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {

    /**
     * Read each time an api is fetched, so a run can point them at another server (e.g. one on
     * loopback) before the first request.
     */
    var weatherBaseUrl = "https://api.open-meteo.com/"
    var marineBaseUrl = "https://marine-api.open-meteo.com/"

    private val moshi = Moshi.Builder().build()
    private val okHttpClient = OkHttpClient()

    val weatherApi: WeatherApiService get() = retrofit(weatherBaseUrl).create(WeatherApiService::class.java)
    val marineApi: MarineApiService get() = retrofit(marineBaseUrl).create(MarineApiService::class.java)

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
