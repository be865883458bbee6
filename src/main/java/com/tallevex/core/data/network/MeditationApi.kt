/*
 * Retrofit interface declaring a GET call that returns a parsed Discovery body.
 */
package com.tallevex.core.data.network

import retrofit2.Call
import retrofit2.http.GET

interface MeditationApi {
    @GET("/discovery")
    fun discovery(): Call<Discovery>
}
