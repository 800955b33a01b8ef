/*
 * Posts and clears one ongoing notification that opens MainActivity when tapped. notify builds it
 * with NotificationCompat from the given title, text, info string and number, and posts it under
 * the fixed id 1, so each call replaces the last one. cancel removes every notification this app
 * has posted.
 */
package com.lanlavex.warhammer_radio.models;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.activities.MainActivity;

public class NotificationPanel {

    private Context mContext;
    private NotificationManager mNotificationManager;

    public NotificationPanel(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String count, String title, String text, int number) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Uses request code 0 and no flags, so tapping the notification starts MainActivity from
        // the shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        // setOngoing(true) stops the user from swiping the notification away, so only cancel()
        // removes it.
        Notification n = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setContentInfo(count)
                .setNumber(number)
                .setWhen(System.currentTimeMillis())
                .build();

        mNotificationManager.notify(1, n);
    }

    public void cancel() {
        mNotificationManager.cancelAll();
    }

}
