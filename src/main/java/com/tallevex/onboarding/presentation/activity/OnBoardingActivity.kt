/*
 * Shows the intro layout and listens to its OnBoardingView; both the get-started and skip
 * callbacks open the topic-selection screen and finish this activity, so back navigation does not
 * return here.
 */
package com.tallevex.onboarding.presentation.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tallevex.onboarding.R
import com.tallevex.onboarding.presentation.customView.OnBoardingView

class OnBoardingActivity : AppCompatActivity(), OnBoardingView.OnBoardingViewClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.onboarding_activity)

        // The activity registers itself as the view's listener, so the view's two buttons arrive
        // at the callbacks below.
        findViewById<OnBoardingView>(R.id.containerOnBoardingView).setOnboardingClickListener(this)
    }

    override fun onGetStartedClicked() {
        startActivity(Intent(this, OnboardingTopicsActivity::class.java))
        finish()
    }

    override fun onSkipClicked() {
        startActivity(Intent(this, OnboardingTopicsActivity::class.java))
        finish()
    }
}
