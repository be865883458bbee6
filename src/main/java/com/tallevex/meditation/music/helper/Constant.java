/*
 * Shared string constants for the app. The KEY_ALARM_*, KEY_USER_DATA and KEY_PLAY_TIME values
 * carry the full package prefix, so they stay distinct from other keys, while KEY_PREMIUM,
 * FIRST_TIME and KEY_FIRST_TIME are bare short strings.
 */
package com.tallevex.meditation.music.helper;

public class Constant {
    public static final String EXTRA_TIME_REMIND = "extra_bedremind_time";
    /**
     * The trailing slash lets a file name be appended directly, so "sounds/" plus "rain.mp3" gives
     * "sounds/rain.mp3".
     */
    public static final String SOURCE_SOUND_PATH = "sounds/";
    public static final String KEY_ALARM_STATE = "com.tallevex.meditation.music.KEY_ALARM_STATE";
    public static final String KEY_ALARM_TIME = "com.tallevex.meditation.music.KEY_ALARM_TIME";
    public static final String KEY_ALARM_DAY = "com.tallevex.meditation.music.KEY_ALARM_DAY";
    public static final String KEY_USER_DATA = "com.tallevex.meditation.music.KEY_USER_DATA";
    public static final String KEY_PLAY_TIME = "com.tallevex.meditation.music.KEY_PLAY_TIME";
    public static final String KEY_PREMIUM = "premium";
    public static final String INAPP_PURHCASE = "inapp.purhcase";
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String KEY_FIRST_TIME = "KEY_FIRST_TIME";
}
