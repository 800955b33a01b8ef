/*
 * Turns a received broadcast that carries "title" and "message" extras into a notification through
 * NotificationHelper. Missing extras come back as null from getStringExtra and are passed on as
 * they are.
 */
package com.lanlavex.warhammer_radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlavex.warhammer_radio.helpers.NotificationHelper;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored and no notification is shown.
        if (intent != null){
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("message");
            NotificationHelper notificationHelper = new NotificationHelper(context);
            notificationHelper.notify(title, text);
        }
    }

}
