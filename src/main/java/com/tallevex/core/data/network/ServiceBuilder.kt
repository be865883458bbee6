/*
 * Creates Retrofit service implementations from a single Retrofit instance, built on first use
 * with a default OkHttp client and Gson converter, so all services share one configuration.
 */
package com.tallevex.core.data.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceBuilder {
    private val client: OkHttpClient = OkHttpClient.Builder().build()
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl("https://api-host.example/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

    fun <T>buildService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
