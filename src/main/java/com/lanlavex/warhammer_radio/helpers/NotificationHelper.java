/*
 * Posts the app's notifications on one channel, which the constructor creates on Android O and
 * later. notifyCustom posts an ongoing player notification with a custom layout and a play/pause
 * button that sends an action code to AudioService. It uses a fixed id, so each call replaces the
 * previous one. notify posts plain notifications under random ids, so they accumulate. Both open
 * MainActivity when tapped. cancelCustom removes only the player notification, and cancel removes
 * all of this app's notifications.
 */
package com.lanlavex.warhammer_radio.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.activities.MainActivity;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.services.AudioService;

import java.util.Random;

public class NotificationHelper {

    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Both builders post to this id, which the constructor registers as a channel.
     */
    private String NOTIFICATION_CHANNEL_ID = "wradio_channel_id_01";
    public NotificationHelper(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Calling this again with an existing id does not change the channel's importance or
            // sound; after creation, only its name and description can be updated this way.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void notifyCustom(String title, String text, boolean isPlaying) {
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
        // delivers the intent to it, instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent  = PendingIntent.getActivity(mContext,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Action code handed to AudioService by the play/pause button
        Intent sndIntent = new Intent(mContext, AudioService.class);
        // The button sends pause while playing and play otherwise. With request code 0 and
        // FLAG_UPDATE_CURRENT, the single PendingIntent has its extra replaced on every call, so
        // the button always carries the code for the latest state.
        sndIntent.putExtra(PlayerAction.ACTION, (isPlaying) ? PlayerAction.ACTION_PRESS_PAUSE : PlayerAction.ACTION_PRESS_PLAY);
        PendingIntent playPauseIntent = PendingIntent.getService(mContext, 0, sndIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title and text are set both on this layout and on the builder's standard fields
        // below.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.player_notification);

        remoteViews.setTextViewText(R.id.txt_title, title);
        remoteViews.setTextViewText(R.id.txt_artist, text);
        remoteViews.setImageViewResource(R.id.img_play_button, (isPlaying) ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);
        remoteViews.setOnClickPendingIntent(R.id.img_play_button, playPauseIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

        // setOngoing(true) keeps the player notification from being swiped away by the user.
        Notification notification = notificationBuilder
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .build();

        // The fixed id 12987 makes each call replace the same notification, and cancelCustom
        // removes it by this id. It lies below the 10000000 to 19999998 range that notify draws
        // from, so the two kinds never collide.
        mNotificationManager.notify(12987, notification);
    }

    public void notify(String title, String text) {
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent  = PendingIntent.getActivity(mContext,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

        Notification notification = notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        Random random = new Random();
        // nextInt(9999999) returns 0 to 9999998, so ids fall in 10000000 to 19999998. Each plain
        // notification therefore stacks instead of replacing the last one, though two calls can
        // draw the same id by chance and then replace.
        int intentId = random.nextInt(9999999) + 10000000;
        mNotificationManager.notify(intentId, notification);
    }

    public void cancelCustom() {
        // Removes only the player notification posted by notifyCustom.
        mNotificationManager.cancel(12987);
    }
    public void cancel() {
        // Also removes the ongoing player notification and every plain notification.
        mNotificationManager.cancelAll();
    }
}
