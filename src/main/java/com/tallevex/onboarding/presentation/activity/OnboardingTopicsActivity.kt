/*
 * Lets the user pick topics from a fixed list in a two-column grid and, once at least two are
 * picked, plays a five-second progress animation before opening the next screen by class name.
 * Each tap on a grid item flips that item's isSelected flag in the shared data list and keeps
 * selectedCount in step, which drives only the confirm button's fade. The confirm click recounts
 * selections from data itself; on success it hides the button and animates the progress bar, and
 * when the animation ends it saves the onboarding flag and finishes.
 */
package com.tallevex.onboarding.presentation.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.onboarding.R
import com.tallevex.onboarding.presentation.adapter.OnBoardingTopicsAdapter
import com.tallevex.onboarding.presentation.entity.Topic

class OnboardingTopicsActivity : AppCompatActivity() {

    /**
     * Launched by a class-name string, so this module needs no compile-time reference to that
     * class; setClassName with this context looks it up inside the app's own package.
     */
    val nextActivity = "com.tallevex.inapp.TrialActivity"
    private val data = ArrayList<Topic>()
    lateinit var topicsAdapter: OnBoardingTopicsAdapter
    /**
     * The fade and the confirm check both use this threshold; the toast text hard-codes the same
     * 2.
     */
    private val minTopicSelectionCount = 2
    // "Sleep" starts out selected
    var selectedCount = 1
    lateinit var prefs: PrefsRepository
    private var progressAnimator: Animator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_topics_activity)
        prefs = PrefsRepository.create(this)
        // Fills data before the adapter is created, so the first layout already shows all eight
        // topics.
        populateList()
        findViewById<RecyclerView>(R.id.rv_topics_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_topics_list).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        topicsAdapter = OnBoardingTopicsAdapter(data)
        findViewById<RecyclerView>(R.id.rv_topics_list).adapter = topicsAdapter

        topicsAdapter.setOnItemClickListener { adapter, view, position ->
            data[position].isSelected = data[position].isSelected.not()
            // Example: starting at 1 with Sleep selected, tapping Anxiety flips it to true and
            // raises the count to 2, so the button fades to full opacity; tapping it again drops
            // the count to 1 and the alpha to 0.3.
            if (data[position].isSelected) {
                selectedCount += 1
            } else {
                selectedCount -= 1
            }
            // Rebinds every cell so the toggled item redraws its selection state.
            adapter.notifyDataSetChanged()

            if (selectedCount >= minTopicSelectionCount) {
                findViewById<MaterialButton>(R.id.btn_confirm).animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f).start()
            } else {
                findViewById<MaterialButton>(R.id.btn_confirm).animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(0.3f).start()
            }
        }

        findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            // Counts from data rather than trusting selectedCount, stopping early once the
            // threshold is met: with Sleep and Focus selected, the loop breaks at Focus with a
            // count of 2.
            var count = 0
            for (item in data) {
                if (item.isSelected) count += 1
                if (count >= minTopicSelectionCount) break
            }
            if (count >= minTopicSelectionCount) {
                findViewById<ProgressBar>(R.id.pb_progress).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
                // Hiding the button stops a second tap from starting another animator while one is
                // running.
                findViewById<MaterialButton>(R.id.btn_confirm).visibility = View.GONE
                // Animates the bar's progress property from its current value to that value plus
                // 100 over five seconds.
                progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.pb_progress), "progress", findViewById<ProgressBar>(R.id.pb_progress).progress + 100).apply {
                    duration = 5000
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                                val intent = Intent().apply {
                                    setClassName(this@OnboardingTopicsActivity, nextActivity)
                                }
                                startActivity(intent)
                            prefs.isOnboardingShown = true
                            finish()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    start()
                }
            } else {
                // Below the threshold the button stays visible; only its alpha changes, and a
                // toast asks for more topics.
                findViewById<MaterialButton>(R.id.btn_confirm).alpha = 0.6f
                Toast.makeText(this, "Select at least 2 Topics!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        // cancel() still calls onAnimationEnd, so the listener goes first: leaving opens nothing.
        progressAnimator?.removeAllListeners()
        progressAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * Sleep is the only entry created selected, which is what the starting selectedCount of 1
     * assumes.
     */
    fun populateList() {
        data.add(Topic("Sleep", R.drawable.sleep, true))
        data.add(Topic("Anxiety", R.drawable.anxiety, false))
        data.add(Topic("Focus", R.drawable.focus, false))
        data.add(Topic("Stress", R.drawable.stress, false))
        data.add(Topic("Self-Care", R.drawable.self_care, false))
        data.add(Topic("Emotions", R.drawable.emotions, false))
        data.add(Topic("Beginners", R.drawable.beginners, false))
        data.add(Topic("Inner Peace", R.drawable.inner_peace, false))
    }


}
