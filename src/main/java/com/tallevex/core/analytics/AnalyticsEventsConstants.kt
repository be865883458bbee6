/*
 * Holds the event name strings used when posting analytics events.
 */
package com.tallevex.core.analytics

object AnalyticsEventsConstants {
    const val ONBOARDING_INITIAL_START = "onboarding_initial_start"
}
