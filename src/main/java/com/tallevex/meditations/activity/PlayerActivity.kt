/*
 * Plays one MeditationItem through ExoPlayerService: onCreate starts and binds the service, and
 * once the binding arrives a start broadcast carries the item's audio, title and description. The
 * buttons send system-wide broadcasts carrying only an action. Play-state and play-time updates
 * return through LocalBroadcastManager receivers, which switch the play button look, pause or
 * resume a slow panning animation of the image, and update the timer text and progress bar. The
 * item extra must be present, because both onCreate and the connection callback dereference it
 * with !!.
 */
package com.tallevex.meditations.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.tallevex.core.presentation.audio.ExoPlayerService
import com.tallevex.meditations.R
import com.tallevex.meditations.entity.MeditationItem
import java.util.concurrent.TimeUnit

class PlayerActivity : AppCompatActivity() {

    /**
     * Read from the intent in onCreate and assigned again by setData; playState uses its non-null
     * value to pick the purple tint.
     */
    private var meditationItem: MeditationItem? = null

    /**
     * Main-looper handler that the play-time receiver posts its UI updates through.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var progress: Int = 0

    /**
     * Set only in the connection callbacks, so it is still false while onCreate runs; onDestroy
     * checks it before stopping the service.
     */
    var serviceBound = false
    private var playerService: ExoPlayerService? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.e("tag", "onServiceConnected")
            // The binder must be an ExoPlayerService.LocalBinder, or this cast throws.
            playerService = (service as ExoPlayerService.LocalBinder).service
            serviceBound = true
            // The start broadcast is sent from here, after binding, so it runs again on every new
            // connection.
            player_start(meditationItem!!);
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e("tag", "onServiceDisconnected")
            serviceBound = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Null when the extra is missing, and setData(meditationItem!!) below then throws.
        meditationItem = intent?.getParcelableExtra(EXTRA_MEDITATION_ITEM)


        if (!serviceBound) {

            val playerIntent =
                Intent(
                    "ACTION_INIT",
                    null, applicationContext,
                    ExoPlayerService::class.java
                )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, playerIntent)
            } else {

                startService(playerIntent)
            }
            // Starting the service before binding keeps it running past the unbind, which is why
            // onDestroy also calls stopSelf.
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE)


        }
        Log.e("meditationItem", meditationItem.toString())

        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiverPlayState,
            IntentFilter(ExoPlayerService.ACTION_UPDATE_PLAY_STATE)
        );

        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiverPlayTime,
            IntentFilter(ExoPlayerService.ACTION_UPDATE_PLAY_TIME)
        );


        // setupViews must fill animatorSets before a play-state broadcast can start them.
        // setData's playState reads meditationItem, which setData assigns first.
        setupViews()
        setListeners()
        setData(meditationItem!!)

    }

    private fun setData(meditationItem: MeditationItem) {
        this.meditationItem = meditationItem
        findViewById<TextView>(R.id.tv_title).text = meditationItem.title
        findViewById<TextView>(R.id.tv_description).text = "Sit Back & Relax"
        Glide.with(findViewById<ImageView>(R.id.iv_image)).load(meditationItem.image)
            .centerInside().into(findViewById<ImageView>(R.id.iv_image))
        // The play look is shown until the service reports that it is playing.
        playState(findViewById(R.id.iv_play))
    }

    private fun setupViews() {
        findViewById<ProgressBar>(R.id.progress_play).progress = 0
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val deviceWidth = metrics.widthPixels
        val params: ViewGroup.LayoutParams =
            findViewById<ImageView>(R.id.iv_image).layoutParams
        // On a 1080 px wide screen the image becomes 1404 px wide and pans from +162 to -162 px.
        params.width = (deviceWidth * 1.3f).toInt()
        val animatorX = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_image), View.TRANSLATION_X,
            (deviceWidth * 0.15f).toInt().toFloat(), (deviceWidth * -0.15f).toInt().toFloat()
        )
        // A null interpolator makes the pan linear.
        animatorX.interpolator = null
        animatorX.duration = (30 * 1000).toLong() //30s for each slide
        // Runs back and forth forever, 30 s each way; it is only started later, by playAnim.
        animatorX.repeatCount = ValueAnimator.INFINITE
        animatorX.repeatMode = ValueAnimator.REVERSE
        val animatorSetX = AnimatorSet()
        animatorSetX.play(animatorX)
        animatorSets.add(animatorSetX)
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            player_play_pause()
        }
        findViewById<ImageView>(R.id.iv_fast_forward).setOnClickListener {
            player_fast_forward()
        }
        findViewById<ImageView>(R.id.iv_fast_rewind).setOnClickListener {
            player_fast_rewind()
        }
    }

    private fun player_play_pause() {
        sendBroadcast(Intent(ExoPlayerService.ACTION_PLAY_PAUSE));
    }

    private fun player_fast_forward() {
        sendBroadcast(Intent(ExoPlayerService.ACTION_FAST_FORWARD));
    }

    private fun player_fast_rewind() {
        sendBroadcast(Intent(ExoPlayerService.ACTION_FAST_REWIND));
    }

    /**
     * The extras use the plain keys "mediaUri", "title" and "description".
     */
    private fun player_start(meditationItem: MeditationItem) {
        val intent = Intent(ExoPlayerService.ACTION_START)
        intent.putExtra(
            "mediaUri",
            meditationItem.audio
        )
        intent.putExtra("title", meditationItem.title)
        intent.putExtra("description", meditationItem.description)
        sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG, "onDestroy")
        if (serviceBound) {
            playerService?.stopSelf()
        }
        unbindService(serviceConnection)
        Log.e("meditation_fragment", "onDestroy")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverPlayTime)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverPlayState)
    }

    private val broadcastReceiverPlayTime: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both values default to -1 when missing, and only a positive time updates the UI, so
            // a zero or missing time is ignored.
            val timeTaken = intent.getLongExtra(ExoPlayerService.UPDATE_TIME, -1L)
            val duration = intent.getLongExtra(ExoPlayerService.UPDATE_TOTAL_TIME, -1L)
            if (timeTaken > 0L) {
                handler.postDelayed({

                    // The lookups are null-checked because the post can run after the views are
                    // gone.
                    if (findViewById<TextView>(R.id.tv_timer) != null) {
                        findViewById<TextView>(R.id.tv_timer).text =
                            (convertMillsToString(timeTaken))
                    }
                    val percent = getPercent(timeTaken, duration)
                    if (findViewById<ProgressBar>(R.id.progress_play) != null) {
                        findViewById<ProgressBar>(R.id.progress_play).progress = percent
                    }
                    Log.i("TIME", convertMillsToString(timeTaken))
                    Log.i("rematingTime", timeTaken.toString())
                    Log.i("duration", duration.toString())
                    Log.i("progress", percent.toString())

                }, 0)
            }

        }
    }

    /**
     * Works in whole seconds and returns 100 minus the elapsed share, e.g. 30000 ms of 120000 ms
     * gives 30 / 120 * 100 = 25, so the result is 75.
     */
    private fun getPercent(timeTaken: Long, duration: Long): Int {
        val timeTakenInSec = TimeUnit.MILLISECONDS.toSeconds(timeTaken).toDouble()
        val durationInSec = TimeUnit.MILLISECONDS.toSeconds(duration).toDouble()
        val part = 100 - (timeTakenInSec / durationInSec * 100).toInt()
        Log.e("part", part.toString())
        return part
    }

    private fun convertMillsToString(mills: Long): String {
        // Minutes do not wrap at 60 and the default locale is used, e.g. 3725000 ms is 62 min 5 s,
        // shown as "62:05".
        return String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(mills),
            TimeUnit.MILLISECONDS.toSeconds(mills) % 60
        )


    }

    private val broadcastReceiverPlayState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as false, so the pause look is shown.
            val state = intent.getBooleanExtra(ExoPlayerService.UPDATE_PLAY_STATE, false)
            Log.e("PLAYER_STATE", state.toString())
            if (state) {
                playAnim()
                if (findViewById<ImageView>(R.id.iv_play) != null)
                    pauseState(findViewById<ImageView>(R.id.iv_play))
            } else {
                pauseAnim()

                if (findViewById<ImageView>(R.id.iv_play) != null)
                    playState(findViewById<ImageView>(R.id.iv_play))
            }
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so setupViews can add to this
     * list even though it is declared below the receivers.
     */
    private val animatorSets: MutableList<AnimatorSet> = ArrayList()
    fun playAnim() {
        for (animatorSet in animatorSets) {
            // A paused set is resumed rather than restarted, so the pan continues from where it
            // stopped. start is reserved for a set that has never run.
            if (animatorSet.isPaused) { //current animation is paused, resume it
                animatorSet.resume()
            } else if (!animatorSet.isRunning) { //current animation is not running, start it
                animatorSet.start()
            }
        }
    }

    fun pauseAnim() {
        for (animatorSet in animatorSets) {
            // A set that has not been started is not affected.
            animatorSet.pause()
        }
    }

    private fun pauseState(iv_play: ImageView) {
        iv_play.setBackgroundResource(R.drawable.player_button_pause)
        iv_play.setColorFilter(Color.WHITE)
        findViewById<TextView>(R.id.tv_timer).setTextColor(Color.WHITE)
        iv_play.setImageResource(R.drawable.ic_pause_button)

    }

    private fun playState(iv_play: ImageView) {
        iv_play.setBackgroundResource(R.drawable.player_button_play)
        // Without an item the tint and timer colour stay as they were.
        if (meditationItem != null) {
            iv_play.setColorFilter(ContextCompat.getColor(iv_play.context, R.color.colorPurple))
            findViewById<TextView>(R.id.tv_timer).setTextColor(
                ContextCompat.getColor(
                    iv_play.context,
                    R.color.colorPurple
                )
            )
        }

        iv_play.setImageResource(R.drawable.ic_play_button)
    }

    companion object {
        const val EXTRA_MEDITATION_ITEM = "meditation_item"

        const val TAG = "player_activity"
    }
}
