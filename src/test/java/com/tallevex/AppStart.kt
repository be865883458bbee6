/*
 * A single test drives the real start-up path twice, first with fresh preferences and then with
 * the onboarding flag set. It writes one PNG for each screen it visits. follow starts from the
 * launcher intent, then after each screen takes the next activity that screen started, for up to
 * four screens.
 */
package com.tallevex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.tallevex.core.data.repository.PrefsRepository
import java.io.File

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, lets each
 * screen's time pass, follows to the next screen and saves a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        follow("first-run")
        // Later runs skip the onboarding and open the tabs.
        PrefsRepository.create(app).isOnboardingShown = true
        follow("later-run")
    }

    @Suppress("UNCHECKED_CAST")
    private fun follow(run: String) {
        // The manifest's launcher intent; if it were null, follow would end at once.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 0
        // Stops at four screens, or when a screen started no activity, so screens that start each
        // other cannot loop forever.
        while (intent != null && step < 4) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Advances main-looper time by 4 s so delayed posts, such as a timed screen switch,
            // run before the screenshot.
            idle(4000)
            // Names follow run-step-class, with step counting from 1.
            save(activity, "$run-${++step}-${activity.javaClass.simpleName}")
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Measures and lays out the window at exactly 1080 by 1920, the size of the bitmap it is
        // drawn into.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }
}
