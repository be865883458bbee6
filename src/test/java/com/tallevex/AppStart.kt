package com.tallevex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, lets each
 * screen's time pass, follows to the next screen and saves a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var step = 0
        while (intent != null && step < 6) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            save(activity, "${++step}-${activity.javaClass.simpleName}")
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }
}
