/*
 * Builds a self-contained onboarding screen: init inflates the layout, wires a pager of every
 * OnBoardingPage with a parallax transformer and a worm dots indicator, and ties a MotionLayout's
 * progress to the pager's scroll. Next advances the pager; skip and start go to a listener that
 * stays null until setOnboardingClickListener is called.
 */
package com.tallevex.onboarding.presentation.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager2.widget.ViewPager2
import com.tallevex.onboarding.R
import com.tallevex.onboarding.presentation.adapter.OnBoardingPagerAdapter
import com.tallevex.onboarding.presentation.entity.OnBoardingPage
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import unnamed.setParallaxTransformation

class OnBoardingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    style: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs, style) {

    /**
     * These getters run findViewById on every access, so they work only after init has inflated
     * onboarding_view.
     */
    private val slider get() = findViewById<ViewPager2>(R.id.slider)
    private val onboardingRoot get() = findViewById<MotionLayout>(R.id.onboardingRoot)
    private val nextBtn get() = findViewById<Button>(R.id.nextBtn)
    private val skipBtn get() = findViewById<Button>(R.id.skipBtn)
    private val startBtn get() = findViewById<Button>(R.id.startBtn)

    init {

        // attachToRoot true makes the layout a child of this frame, which must happen before
        // setUpSlider searches it.
        val view = LayoutInflater.from(context).inflate(R.layout.onboarding_view, this, true)
        setUpSlider(view)
        addingButtonsClickListeners()
    }

    private fun setUpSlider(view: View) {
        slider.apply {
            adapter = OnBoardingPagerAdapter()
            setPageTransformer { page, position -> page.setParallaxTransformation(position) }
        }
        addSlideChangeListener()
        val indicator = view.findViewById<WormDotsIndicator>(R.id.page_indicator)
        indicator.setViewPager2(slider)

    }

    /**
     * Counts the same values() the default adapter shows, so progress spans exactly the displayed
     * pages.
     */
    private val numberOfPages: Int by lazy {
        OnBoardingPage.values().size
    }

    private fun addSlideChangeListener() {
        slider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            /**
             * The first [OnBoardingPage] maps to progress 0 and the last one
             * to progress 1 in the MotionLayout.
             */
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // With a single page the divisor would be zero, so progress is left unchanged.
                if (numberOfPages > 1) {
                    // With 3 pages, position 1 and offset 0.5 give 1.5 / 2 = 0.75.
                    val sidesProgress = (position + positionOffset) / (numberOfPages - 1)
                    onboardingRoot.setProgress(sidesProgress)
                }
            }
        })
    }

    private fun addingButtonsClickListeners() {
        nextBtn.setOnClickListener { navigateToNextSlide() }
        skipBtn.setOnClickListener { onboardingClickListner?.onSkipClicked() }
        startBtn.setOnClickListener { onboardingClickListner?.onGetStartedClicked() }
    }

    private fun navigateToNextSlide() {
        // Falls back to 0 if the lookup returns null; on the last page ViewPager2 clamps the
        // index, so nothing moves.
        val nextPosition = slider?.currentItem?.plus(1) ?: 0
        slider?.setCurrentItem(nextPosition, true)
    }

    private var onboardingClickListner: OnBoardingViewClickListener? = null
    fun setOnboardingClickListener(listner: OnBoardingViewClickListener) {
        this.onboardingClickListner = listner
    }

    interface OnBoardingViewClickListener {
        fun onSkipClicked()
        fun onGetStartedClicked()
    }
}
