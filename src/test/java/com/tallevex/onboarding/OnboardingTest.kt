/*
 * Walks the onboarding flow. The slides advance with next until the start button shows on the last
 * one, and either start or skip opens the topics screen. The topics screen refuses fewer than two
 * topics. It then hides its button and opens the trial screen after a delay, and only at that
 * point is onboarding marked as shown.
 */
package com.tallevex.onboarding

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.tallevex.app
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.nextStarted
import com.tallevex.onboarding.presentation.activity.OnBoardingActivity
import com.tallevex.onboarding.presentation.activity.OnboardingTopicsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Test
    fun nextMovesThroughTheSlidesAndEachButtonOpensTheTopics() {
        val slides = launch<OnBoardingActivity>()
        val slider = slides.findViewById<ViewPager2>(R.id.slider)
        repeat(3) {
            slides.findViewById<Button>(R.id.nextBtn).performClick()
            idle(1000)
        }
        assertEquals(2, slider.currentItem)
        // Robolectric draws no frames by itself; MotionLayout applies its progress when drawn.
        slides.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
        // The start button appears on the last slide, and until it is clicked nothing is started.
        assertEquals(View.VISIBLE, slides.findViewById<Button>(R.id.startBtn).visibility)
        assertNull(slides.nextStarted())

        slides.findViewById<Button>(R.id.startBtn).performClick()
        assertEquals(OnboardingTopicsActivity::class.java.name, slides.nextStarted()!!.component!!.className)
        // Opening the topics also finishes the slides, so going back does not return to them.
        assertTrue(slides.isFinishing)

        val skipped = launch<OnBoardingActivity>()
        // Skip opens the topics from the first slide without paging through.
        skipped.findViewById<Button>(R.id.skipBtn).performClick()
        assertEquals(OnboardingTopicsActivity::class.java.name, skipped.nextStarted()!!.component!!.className)
    }

    @Test
    fun twoTopicsAreNeededBeforeTheTrialOpens() {
        val topics = launch<OnboardingTopicsActivity>()
        val confirm = topics.findViewById<MaterialButton>(R.id.btn_confirm)
        confirm.performClick()
        assertEquals("Select at least 2 Topics!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, confirm.visibility)

        // Only one row is tapped, yet confirm then passes the two-topic rule, so one topic is
        // expected to start out selected.
        topics.findViewById<RecyclerView>(R.id.rv_topics_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        confirm.performClick()
        // Confirm hides the button and starts nothing right away; the trial opens and the
        // onboarding flag is set only after the delay.
        assertEquals(View.GONE, confirm.visibility)
        assertNull(topics.nextStarted())
        assertFalse(PrefsRepository.create(app).isOnboardingShown)

        // Letting 5.1 s pass is enough for the delayed start of the trial screen.
        idle(5100)
        assertEquals("com.tallevex.inapp.TrialActivity", topics.nextStarted()!!.component!!.className)
        assertTrue(PrefsRepository.create(app).isOnboardingShown)
        assertTrue(topics.isFinishing)
    }
}
