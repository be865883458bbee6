/*
 * Formats epoch milliseconds as 24-hour "HH:mm" in the default time zone. For example, 0 gives
 * "00:00" under UTC.
 */
package com.tallevex.meditation.music.receiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getHoursFormat(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(milliseconds));
    }
}
