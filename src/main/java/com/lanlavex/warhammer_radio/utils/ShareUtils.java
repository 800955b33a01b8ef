package com.lanlavex.warhammer_radio.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

    /**
     * Offers the text to other apps through a chooser: subject and body of a plain text message.
     */
    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
