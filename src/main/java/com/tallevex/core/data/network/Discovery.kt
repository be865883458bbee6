/*
 * Response body holding the list of results from the discovery endpoint.
 */
package com.tallevex.core.data.network

data class Discovery(val results: List<DiscoveryResult>)
