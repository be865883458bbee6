/*
 * Key strings for SharedPreferences entries and one default value; renaming a key string leaves
 * values saved under the old key unread.
 */
package com.tallevex.core.data.preferences

object PrefsConstants {
    const val SUBSCRIPTION_PRODUCT_ID = "showing_subscription_product_id"
    const val DEFAULT_DAILY_NOTIFICATION = "21:0"
    const val ONBOARDING_IS_SHOWN = "show_onboarding"
    const val LAST_OPENING_TIME = "last_opening_time"
    const val FIRST_OPENING_TIME = "first_opening_time"
    const val DIALOG_RATE_SHOWN = "dialog_rate"
    const val SESSION_COUNTER = "session_counter"
    const val IS_SUBSCRIBED = "is_subscribed"
}
