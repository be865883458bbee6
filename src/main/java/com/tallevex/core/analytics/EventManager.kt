/*
 * Forwards analytics events and user properties to FirebaseAnalytics, turning each event's string
 * pairs into a Bundle and logging a debug line before sending.
 */
package com.tallevex.core.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.Pair

class EventManager(private val firebaseManager: FirebaseAnalytics) {

    /**
     * Vararg form just delegates to the list form.
     */
    fun postEvent(eventName: String, vararg parameter: Pair<String, String>) {
        postEvent(eventName, parameter.toList())
    }

    fun postEvent(eventName: String, parameters: List<Pair<String, String>>) {
        val bundle = Bundle()
        for (parameter in parameters) {
            // A repeated key overwrites the earlier value, so the last pair wins.
            bundle.putString(parameter.first, parameter.second)
        }
        Log.d("analytic_events", "name : $eventName param : $parameters")
        firebaseManager.logEvent(eventName, bundle)
    }

    fun postProperty(propertyName: String, propertyValue: String) {
        val bundle = Bundle()
        bundle.putString(propertyName, propertyValue)
        firebaseManager.setUserProperty(propertyName, propertyValue)
    }
}
