package com.tallevex.meditation.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tallevex.meditation.music.R;

public class ShareUtil {

    /**
     * Opens a mail to the given address, with the app's name as the subject.
     */
    public static void feedback(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // If no app handles mailto, startActivity throws ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
}
