/*
 * Formats a duration in milliseconds as a fixed two-digit clock string.
 */
package com.tallevex.meditation.music.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Hours, minutes and seconds, e.g. 3 723 000 ms gives "01:02:03".
     */
    public static String convertMillisecondsToString(long milliseconds) {
        // Hours do not wrap at 24, so 90 000 000 ms gives "25:00:00"; Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
    }
}
