// Small working replacement for com.stepstone apprating, which no registry here serves: a dialog
// with the title, the description, the stars and three buttons, each calling the activity's
// RatingDialogListener. It has no comment field.
package com.stepstone.apprating

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.stepstone.apprating.listener.RatingDialogListener

class AppRatingDialog private constructor(private val activity: FragmentActivity, private val builder: Builder) {

    fun show() {
        val listener = activity as RatingDialogListener
        val title = TextView(activity).apply {
            text = builder.title
            textSize = 20f
            setTextColor(ContextCompat.getColor(activity, builder.titleTextColor))
        }
        val description = TextView(activity).apply {
            setText(builder.description)
            setTextColor(ContextCompat.getColor(activity, builder.descriptionTextColor))
        }
        val ratingBar = RatingBar(activity).apply {
            numStars = builder.numberOfStars
            stepSize = 1f
            rating = builder.defaultRating.toFloat()
            progressTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, builder.starColor))
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 0)
            addView(title)
            addView(description)
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        // Shown as a plain AlertDialog built on the spot, and the positive button always passes an
        // empty comment, where the library passes what the user typed.
        AlertDialog.Builder(activity)
            .setView(content)
            .setPositiveButton(builder.positiveButtonText) { _, _ -> listener.onPositiveButtonClicked(ratingBar.rating.toInt(), "") }
            .setNegativeButton(builder.negativeButtonText) { _, _ -> listener.onNegativeButtonClicked() }
            .setNeutralButton(builder.neutralButtonText) { _, _ -> listener.onNeutralButtonClicked() }
            .setCancelable(builder.cancelable)
            .create()
            .apply {
                setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
                window?.setWindowAnimations(builder.windowAnimation)
                show()
            }
    }

    class Builder {
        internal var positiveButtonText = 0
        internal var negativeButtonText = 0
        internal var neutralButtonText = 0
        internal var defaultRating = 0
        internal var numberOfStars = 5
        internal var title = ""
        internal var description = 0
        internal var starColor = 0
        internal var titleTextColor = 0
        internal var descriptionTextColor = 0
        internal var windowAnimation = 0
        internal var cancelable = true
        internal var canceledOnTouchOutside = true

        fun setPositiveButtonText(res: Int) = apply { positiveButtonText = res }
        fun setNegativeButtonText(res: Int) = apply { negativeButtonText = res }
        fun setNeutralButtonText(res: Int) = apply { neutralButtonText = res }
        fun setDefaultRating(rating: Int) = apply { defaultRating = rating }
        fun setNumberOfStars(stars: Int) = apply { numberOfStars = stars }
        fun setTitle(text: String) = apply { title = text }
        fun setDescription(res: Int) = apply { description = res }
        fun setStarColor(color: Int) = apply { starColor = color }
        fun setTitleTextColor(color: Int) = apply { titleTextColor = color }
        fun setDescriptionTextColor(color: Int) = apply { descriptionTextColor = color }
        fun setWindowAnimation(style: Int) = apply { windowAnimation = style }
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        fun setCanceledOnTouchOutside(value: Boolean) = apply { canceledOnTouchOutside = value }

        // Without a comment field these have nothing to show.
        fun setCommentInputEnabled(enabled: Boolean) = this
        fun setNoteDescriptionTextColor(color: Int) = this
        fun setCommentTextColor(color: Int) = this
        fun setCommentBackgroundColor(color: Int) = this

        fun create(activity: FragmentActivity) = AppRatingDialog(activity, this)
    }
}
