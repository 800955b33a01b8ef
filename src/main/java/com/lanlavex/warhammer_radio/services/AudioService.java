/*
 * Background service that owns an AudioPlayer, turns start commands carrying PlayerAction codes
 * into player calls, and reports player state through broadcasts and a custom notification.
 * onCreate builds the player for SETTINGS_AUDIO_URL and registers a call-state listener that
 * pauses playback while the phone rings and resumes it when the line goes idle. After each command
 * it handles, and on each player listener event, sendAction broadcasts the current sound's details
 * under MainApplication's broadcast action. onDestroy stops the player, clears the notification
 * and unregisters the call-state listener.
 */
package com.lanlavex.warhammer_radio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.helpers.NotificationHelper;
import com.lanlavex.warhammer_radio.interfaces.IAudioPlayerListener;
import com.lanlavex.warhammer_radio.models.AudioPlayer;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;

public class AudioService extends Service {
    /**
     * translate reads this list two entries at a time: each even index holds a regex and the next
     * index holds its replacement.
     */
    private ArrayList<String> mTranslateList = new ArrayList<String>();    //список для перевода

    private CallStateListener mCallStateListener;
    /**
     * Set only when a ringing call paused the player. This lets the idle state tell that pause
     * apart from one the user made.
     */
    private boolean mIsPausedByCall = false;
    private AudioPlayer mPlayer = null;
    private NotificationHelper mNotificationHelper = null;

    @Override
    public void onCreate() {
        Logger.d("onCreate");
        super.onCreate();

        mNotificationHelper = new NotificationHelper(this);

        createAudioPlayer(Constants.SETTINGS_AUDIO_URL);

        // Kept in a field so that onDestroy can unregister this same listener instance.
        mCallStateListener  = new CallStateListener();
        // register PhoneStateListener
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    //класс для роспознавания состояний телефона
    private class CallStateListener extends PhoneStateListener {
        // каждый раз, когда происходит изменение состояния, этот метод вызывается
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Pauses only audio that is actually playing, so a pause the user made earlier
                    // is not marked as paused by the call.
                    if (mPlayer != null && mPlayer.isPlaying() && !mPlayer.isPaused()) {
                        mPlayer.pause();
                        mIsPausedByCall = true;
                        sendAction(PlayerAction.ACTION_ON_UPDATE);
                        sendStateNotification(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE resumes only what the ringing paused. A pause by the user stays.
                    if (mIsPausedByCall && mPlayer != null && mPlayer.isPaused()) {
                        mPlayer.resume();
                        sendAction(PlayerAction.ACTION_ON_UPDATE);
                        sendStateNotification(true);
                    }
                    // Cleared on every idle state, so a later idle state cannot resume playback
                    // that a call did not pause.
                    mIsPausedByCall = false;
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand");

        // With no player, or a player holding zero sounds, the intent is not read at all: a new
        // player is created and the command is dropped. For example, a PRESS_PLAY sent at that
        // moment does nothing.
        if (mPlayer == null || mPlayer.getNumberSounds() <= 0) {
            createAudioPlayer(Constants.SETTINGS_AUDIO_URL);
        } else {
            int action = intent.getIntExtra(PlayerAction.ACTION, 0);
            String url = intent.getStringExtra(PlayerAction.URL);
            boolean playOnlySaved = intent.getBooleanExtra(PlayerAction.PLAY_ONLY_SAVED, false);
            Logger.d("Action = " + PlayerAction.getActionString(action));
            // Applied before every action. It defaults to false when the extra is missing.
            mPlayer.setPlayOnlySaved(playOnlySaved);
            switch (action) {
                case PlayerAction.ACTION_PRESS_STOP:
                    mPlayer.stop();
                    sendStateNotification(false);
                    break;
                // With a URL, play switches to that sound and plays its link. Without one, it
                // toggles: if playing it pauses, if paused it resumes, and otherwise it starts
                // from the first sound.
                case PlayerAction.ACTION_PRESS_PLAY:
                    if (url != null) {
                        mPlayer.setCurrentSound(url);
                        mPlayer.play(mPlayer.getCurrentSoundLink());
                        sendStateNotification(true);
                    } else {
                        if (mPlayer.isPlaying() && !mPlayer.isPaused()) {
                            mPlayer.pause();
                            sendStateNotification(false);
                        } else if (mPlayer.isPaused()) {
                            mPlayer.resume();
                            sendStateNotification(true);
                        } else {
                            mPlayer.setFirstSoundIndex();
                            mPlayer.play();
                            sendStateNotification(true);
                        }
                    }
                    break;
                case PlayerAction.ACTION_PRESS_PAUSE:
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        sendStateNotification(false);
                    }
                    break;
                case PlayerAction.ACTION_PRESS_RESUME:
                    if (mPlayer.isPaused()) {
                        mPlayer.resume();
                        sendStateNotification(true);
                    }
                    break;
                case PlayerAction.ACTION_PRESS_NEXT:
                    // next and prev always refresh the notification as playing, whatever state the
                    // player was in before.
                    mPlayer.next();
                    sendStateNotification(true);
                    break;
                case PlayerAction.ACTION_PRESS_PREV:
                    mPlayer.prev();
                    sendStateNotification(true);
                    break;
            }
            // Every handled command, including an unknown code, ends with an ON_UPDATE broadcast.
            sendAction(PlayerAction.ACTION_ON_UPDATE);
        }

        // The system will not recreate the service after killing it. A new start command is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        // The order matters: the player is stopped, the notification is cleared, and LISTEN_NONE
        // then stops call-state updates to the listener.
        if (mPlayer != null)
            mPlayer.stop();

        if (mNotificationHelper != null)
            mNotificationHelper.cancelCustom();

        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("onBind");

        // Returns null because the service is only started, never bound.
        return null;
    }

    /**
     * Applies each pair with String.replaceAll, so the first entry of each pair is a regex. For
     * example, the pair ("_", " ") turns "a_b" into "a b". Any exception, such as a bad pattern or
     * a missing last replacement, is logged, and the name is returned with whatever replacements
     * were already done.
     */
    public String translate(String name){
        try {
            for (int i = 0; i < mTranslateList.size(); i += 2 ) {
                name = name.replaceAll(mTranslateList.get(i), mTranslateList.get(i + 1));
            }
        }catch (Exception e){
            Logger.e("Error translite: " + e.toString());
        }
        return name;
    }

    //отсылаем событие
    public void sendAction(int action) {
        Logger.d("sendAction " + PlayerAction.getActionString(action));
        try {
            AudioSound audioSound = null;
            if (mPlayer != null) {
                audioSound = mPlayer.getCurrentSound();
            }

            Intent intent = new Intent(MainApplication.getBroadcastAction());
            intent.putExtra(PlayerAction.ACTION, action);
            intent.putExtra("title", audioSound != null ? translate(audioSound.title) : "");
            intent.putExtra("artist", audioSound != null ? translate(audioSound.artist) : "");
            intent.putExtra(PlayerAction.URL,  audioSound != null ? audioSound.url : "");
            intent.putExtra("isPaused", mPlayer != null ? mPlayer.isPaused() : false);
            intent.putExtra("isPlaying", mPlayer != null ? mPlayer.isStartPlaying() : false);
            sendBroadcast(intent);
        }catch (Exception e){
            Logger.e("Error send action: " + action + ", " + e.toString());
        }
    }

    /**
     * Replaces mPlayer with a new player. Each listener callback becomes the matching broadcast
     * code. Both sound start and sound stop also refresh the notification as playing, while onStop
     * clears it.
     */
    public void createAudioPlayer(String url){
        Logger.d("createAudioPlayer");
        mPlayer = new AudioPlayer();

        mPlayer.setListener(new IAudioPlayerListener() {
            @Override
            public void onStartLoadingList(AudioPlayer audioPlayer) {
                Logger.d("onStartLoadingList");
                sendAction(PlayerAction.ACTION_START_LOADING_LIST);
            }

            @Override
            public void onStopLoadingList(AudioPlayer audioPlayer) {
                Logger.d("onStopLoadingList");
                sendAction(PlayerAction.ACTION_STOP_LOADING_LIST);
            }

            @Override
            public void onStartSound(AudioPlayer audioPlayer) {
                Logger.d("onStartSound");
                sendAction(PlayerAction.ACTION_START_SOUND);
                sendStateNotification(true);
            }

            @Override
            public void onStopSound(AudioPlayer audioPlayer) {
                Logger.d("onStopSound");
                sendAction(PlayerAction.ACTION_STOP_SOUND);
                sendStateNotification(true);
            }

            @Override
            public void onStop(AudioPlayer audioPlayer) {
                Logger.d("onStop");
                if (mNotificationHelper != null)
                    mNotificationHelper.cancelCustom();
                sendAction(PlayerAction.ACTION_ON_STOP);
            }
        });
    }

    /**
     * When there is no current sound, the title falls back to the app name and the text to "".
     * isPlaying is passed straight through to notifyCustom.
     */
    public void sendStateNotification(boolean isPlaying){
        Logger.d("sendStateNotification");
        String title = mPlayer != null && mPlayer.getCurrentSound() != null ? translate(mPlayer.getCurrentSound().title) : MainApplication.getContext().getString(R.string.app_name);
        String text = mPlayer != null && mPlayer.getCurrentSound() != null ? translate(mPlayer.getCurrentSound().artist) : "";
        if (mNotificationHelper != null) {
           mNotificationHelper.notifyCustom(title, text, isPlaying);
        }
    }
}
