/*
 * Collects small stateless helpers: unit-to-pixel conversion, fragment transaction commits, color
 * scaling, date formatting, deferred SharedPreferences edits, status bar height lookup and an
 * animated ViewPager2 page change. Most date helpers pass getLocale(), so month and weekday names
 * follow the system configuration's primary locale. Each date helper builds a new SimpleDateFormat
 * on every call. The preference helpers wrap the edit in a Completable, so nothing is written
 * until it is subscribed.
 */
package com.tallevex.core.extensions

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.animation.BounceInterpolator
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Adds 0.5 before rounding but skips it for zero so 0 stays 0; with density 2.75, 4.dp() is 11 +
 * 0.5 = 11.5, which rounds to 12.
 */
fun Int.dp() = (this * Resources.getSystem().displayMetrics.density + if (this == 0) 0f else 0.5f).roundToInt()

/**
 * Same scaling as the Int version but unrounded, so with density 2.75, 4f.dp() gives 11.5.
 */
fun Float.dp() = (this * Resources.getSystem().displayMetrics.density + if (this == 0f) 0f else 0.5f)

fun FragmentManager.transaction(now: Boolean = false, allowStateLoss: Boolean = false, body: FragmentTransaction.() -> Unit) {
    val transaction = beginTransaction()
    body(transaction)
    // The combined case must be checked first, otherwise the now branch would match and drop the
    // state-loss allowance.
    when {
        now && allowStateLoss -> transaction.commitNowAllowingStateLoss()
        now -> transaction.commitNow()
        allowStateLoss -> transaction.commitAllowingStateLoss()
        else -> transaction.commit()
    }
}

/**
 * Scales R, G and B by factor and keeps alpha unchanged; channels are capped at 255, so red 200
 * with factor 1.5 gives 300, stored as 255.
 */
fun manipulateColor(color: Int, factor: Float): Int {
    val a: Int = Color.alpha(color)
    val r = (Color.red(color) * factor).roundToInt()
    val g = (Color.green(color) * factor).roundToInt()
    val b = (Color.blue(color) * factor).roundToInt()
    return Color.argb(
        a,
        min(r,255),
        min(g, 255),
        min(b, 255)
    )
}

/**
 * Compares calendar days by formatting both dates to day, month and year strings in the
 * formatter's default time zone, so the time of day is ignored.
 */
fun areTheSameDays(firstDay: Date, secondDay: Date): Boolean {
    val sdf = SimpleDateFormat("dd-MMM-yyyy",getLocale())
    val firstDayString = sdf.format(firstDay)
    val secondDayString = sdf.format(secondDay)
    return firstDayString == secondDayString
}

/**
 * Produces a year-month-day string such as 2020-03-07 from the calendar's instant, formatted in
 * the default time zone.
 */
fun convertCalendarToSqlString(c: Calendar): String {
    val df = SimpleDateFormat("yyyy-MM-dd",getLocale())
    return df.format(Date(c.timeInMillis))
}

fun millsToDayAndMonthAndYear(mills: Long) : String {
    val date = Date(mills)
    val formatter = SimpleDateFormat("dd MMM yyyy",getLocale())
    return formatter.format(date)
}

fun millsForEmotionEventViewer(mills: Long) : String {
    val date = Date(mills)
    val formatter = SimpleDateFormat("EEEE, MMMM dd",getLocale())
    return formatter.format(date)
}

fun millsToDayAndMonth(mills: Long) : String {
    val date = Date(mills)
    val formatter = SimpleDateFormat("dd MMM",getLocale())
    return formatter.format(date).lowercase(Locale.getDefault())
}

fun millsInUTCToDayAndMonth(mills: Long) : String {
    // No locale is passed here, so the formatter uses the default locale, and the UTC zone means
    // the day shown can differ from the local day.
    val formatter = SimpleDateFormat("dd MMM")
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    val date = Date(mills)
    return formatter.format(date).lowercase(Locale.getDefault())
}

fun millsInUTCToTime(mills: Long) : String {
    val formatter = SimpleDateFormat("hh:mm a")
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    val date = Date(mills)
    return formatter.format(date)
}

fun millsToYear(mills: Long) : String {
    val date = Date(mills)
    val formatter = SimpleDateFormat("yyyy",getLocale())
    return formatter.format(date)
}

fun millsToTime(mills: Long) : String {
    val date = Date(mills)
    val formatter = SimpleDateFormat("hh:mm a",getLocale())
    return formatter.format(date)
}

fun getLocale(): Locale {
    // From API 24 the first entry of the system locale list is used; older versions read the
    // single locale field.
    return if (Build.VERSION.SDK_INT >= 24) {
        ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
    } else {
        Resources.getSystem().configuration.locale
    }
}

inline fun Single<SharedPreferences>.editSharedPreferences(
    crossinline batch: SharedPreferences.Editor.() -> Unit
): Completable {
    return this
        .flatMapCompletable { preferences ->
            Completable.fromAction {
                // The batch runs on the editor and apply() then commits it asynchronously, so the
                // Completable completes before the disk write necessarily finishes.
                preferences.edit()
                    .apply {
                        batch()
                    }
                    .apply()
            }
        }
}

/**
 * The body is identical to editSharedPreferences; what gets cleared depends only on the calls made
 * inside batch.
 */
inline fun Single<SharedPreferences>.clearSharedPreferences(
    crossinline batch: SharedPreferences.Editor.() -> Unit
): Completable {
    return this
        .flatMapCompletable { preferences ->
            Completable.fromAction {
                preferences.edit()
                    .apply {
                        batch()
                    }
                    .apply()
            }
        }
}

fun getStatusBarHeight(activity: Activity): Int {
    //The status bar height
    var statusBarHeight = 0
    //Get status bar height
    val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when no such resource exists, leaving the result at 0.
    if (resourceId > 0) {
        //According to the resourceId to get the height value
        statusBarHeight = activity.resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}

fun Boolean.toInt() = if (this) 1 else 0

fun ViewPager2.setCurrentItem(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = BounceInterpolator(),
    pagePxWidth: Int = width
) {
    // Total drag distance in pixels; with width 1080 moving from page 1 to page 3 it is 2160,
    // negative when moving backwards.
    val pxToDrag: Int = pagePxWidth * (item - currentItem)
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    var previousValue = 0
    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // Only the change since the last frame is dragged, so the per-frame steps add up to
        // pxToDrag.
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        // The value is negated because dragging content toward the left moves to a later page.
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            // Fake dragging must begin before the first fakeDragBy call and end once the animation
            // finishes.
            beginFakeDrag()
        }
        override fun onAnimationEnd(animation: Animator?) {
            endFakeDrag()
        }
        override fun onAnimationCancel(animation: Animator?) { /* Ignored */ }
        override fun onAnimationRepeat(animation: Animator?) { /* Ignored */ }
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}

/**
 * Converts degrees to radians, so 180f becomes about 3.1416.
 */
fun Float.toRadians(): Float = (this * PI / 180).toFloat()
