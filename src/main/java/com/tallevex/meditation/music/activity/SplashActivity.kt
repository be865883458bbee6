/*
 * Shows an animated splash image and prepares the sound data. After three seconds it opens
 * onboarding if that has not been shown yet, or the main screen otherwise, and then closes itself.
 * The delayed step is posted on a handler whose pending callbacks are dropped in onDestroy, so
 * leaving the splash early starts no further screen.
 */
package com.tallevex.meditation.music.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.meditation.music.R
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.utils.DisplayUtil
import com.tallevex.onboarding.presentation.activity.OnBoardingActivity

class SplashActivity : AppCompatActivity() {

    lateinit var prefsRepository: PrefsRepository
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        prefsRepository = PrefsRepository.create(this)

        DisplayUtil.setFullScreenActivity(this)

        setContentView(R.layout.activity_splash)

        val animation = AnimationUtils.loadAnimation(this, R.anim.up)
        findViewById<ImageView>(R.id.imageView).startAnimation(animation)
        DisplayUtil.hideActionBar(this)
        // The sound data is built here, before either following screen starts.
        SoundsDataSource.createData(this)

        // Both branches wait 3000 ms and then finish, so pressing back on the next screen does not
        // return here.
        if (!prefsRepository.isOnboardingShown) {
            handler.postDelayed({
                startActivity(Intent(this, OnBoardingActivity::class.java))
                finish()
            }, 3000)
        } else {
            handler.postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, 3000)
        }

    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
