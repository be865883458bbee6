package unnamed

import android.view.View
import com.tallevex.onboarding.R

/**
 * Moves the page's image against the scroll, by half the distance the page itself moves.
 */
fun View.setParallaxTransformation(position: Float) {
    // With width 1080 and position 0.5 the image shifts -270 px. Nothing happens when the page has
    // no R.id.img.
    findViewById<View>(R.id.img)?.translationX = -position * width / 2
}
