/*
 * Wraps one SharedPreferences file with typed accessors that read false or zero for missing keys.
 * Property setters write through androidx edit, which calls apply, so the disk write is
 * asynchronous. A BehaviorSubject replays the preferences object and re-emits it after every
 * change. This lets getIsOnboardingShown stream updates, while the save and clear methods take the
 * current instance via firstOrError and pass it to the edit helpers.
 */
package com.tallevex.core.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.tallevex.core.data.preferences.PrefsConstants.DIALOG_RATE_SHOWN
import com.tallevex.core.data.preferences.PrefsConstants.FIRST_OPENING_TIME
import com.tallevex.core.data.preferences.PrefsConstants.IS_SUBSCRIBED
import com.tallevex.core.data.preferences.PrefsConstants.LAST_OPENING_TIME
import com.tallevex.core.data.preferences.PrefsConstants.ONBOARDING_IS_SHOWN
import com.tallevex.core.data.preferences.PrefsConstants.SESSION_COUNTER
import com.tallevex.core.extensions.clearSharedPreferences
import com.tallevex.core.extensions.editSharedPreferences
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject

class PrefsRepository @Inject constructor( val prefs: SharedPreferences) {

    /**
     * Seeded with prefs so new subscribers and firstOrError get a value immediately, before any
     * change has happened.
     */
    private val prefSubject: BehaviorSubject<SharedPreferences> = BehaviorSubject.createDefault(prefs)

    /**
     * Held in a field because SharedPreferences keeps listeners only weakly; an inline lambda
     * could be collected and updates would stop. It fires on a change to any key.
     */
    private val prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, _ ->
        prefSubject.onNext(prefs)
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener)
    }

    var isOnboardingShown: Boolean
        get() = prefs.getBoolean(ONBOARDING_IS_SHOWN, false)
        set(value) = prefs.edit { putBoolean(ONBOARDING_IS_SHOWN, value) }

    fun getIsOnboardingShown(): Observable<Boolean> {
        // Emits the current flag on subscribe and again after every preference change, even for
        // unrelated keys, so the same value can repeat.
        return prefSubject.map { it.getBoolean(ONBOARDING_IS_SHOWN, false) }
    }

    /**
     * firstOrError never errors here since the subject always holds a value; it passes the current
     * instance to editSharedPreferences with this edit block.
     */
    fun saveIsOnboardingShown(isOnboardingShown: Boolean) = prefSubject.firstOrError().editSharedPreferences {
        putBoolean(ONBOARDING_IS_SHOWN, isOnboardingShown)
    }

    var lastOpeningTime : Long
        get() = prefs.getLong(LAST_OPENING_TIME, 0)
        set(value) = prefs.edit {putLong(LAST_OPENING_TIME, value) }

    fun saveLastOpeningTime(timeInMills: Long) = prefSubject.firstOrError().editSharedPreferences {
        putLong(LAST_OPENING_TIME, timeInMills)
    }

    var firstOpeningTime : Long
        get() = prefs.getLong(FIRST_OPENING_TIME, 0)
        set(value) = prefs.edit {putLong(FIRST_OPENING_TIME, value) }

    var isDialogRateShown : Boolean
        get() = prefs.getBoolean(DIALOG_RATE_SHOWN, false)
        set(value) = prefs.edit {putBoolean(DIALOG_RATE_SHOWN, value) }

    fun saveIsDialogRateShown(isShow: Boolean) = prefSubject.firstOrError().editSharedPreferences {
        putBoolean(DIALOG_RATE_SHOWN, isShow)
    }

    var sessionCounter : Int
        get() = prefs.getInt(SESSION_COUNTER, 0)
        set(value) = prefs.edit {putInt(SESSION_COUNTER, value) }

    var isSubscribed : Boolean
        get() = prefs.getBoolean(IS_SUBSCRIBED, false)
        set(value) = prefs.edit {putBoolean(IS_SUBSCRIBED, value) }

    fun clear(prefsKey: String): Completable {
        // The block removes just prefsKey; other keys stay.
        return prefSubject.firstOrError().clearSharedPreferences { remove(prefsKey) }
    }

    companion object {

        @JvmStatic
        fun create(context: Context): PrefsRepository {
            // Every instance made here shares the private RxPrefs file, so values persist across
            // instances.
            val defaultPrefs = context.getSharedPreferences("RxPrefs", Context.MODE_PRIVATE)
            return PrefsRepository(defaultPrefs)
        }
    }
}
