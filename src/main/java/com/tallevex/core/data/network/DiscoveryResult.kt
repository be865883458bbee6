/*
 * One item of a discovery response; property names match JSON keys directly.
 */
package com.tallevex.core.data.network

data class DiscoveryResult (
    val id: Int,
    val overview: String,
    val poster_path: String,
    val release_date: String,
    val title: String,
    val vote_average: Double,
    val vote_count: Int)
