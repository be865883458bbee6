/*
 * Static helpers that act on the activity or context passed in and keep no state.
 */
package com.tallevex.meditation.music.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class DisplayUtil {

    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void setFullScreenActivity(Activity activity) {
        // Passing the fullscreen flag as its own mask turns it on without touching other window
        // flags.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels from the current display metrics, so it follows orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
