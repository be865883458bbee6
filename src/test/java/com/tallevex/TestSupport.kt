/*
 * Shared Robolectric helpers: the application, main-looper time, launching an activity through its
 * full setup, and popping the next intent an activity or the application started.
 */
package com.tallevex

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Moves the paused main looper's clock forward and runs each task due by then; 0 runs only what is
 * already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

inline fun <reified T : Activity> launch(intent: Intent = Intent(app, T::class.java)): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

/**
 * Each call removes the intent it returns, so successive calls give successive starts, and null
 * once none is left.
 */
fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

fun nextService(): Intent? = shadowOf(app).nextStartedService
