/*
 * Shows the list of audio tracks, lets the user play, download or delete each one, and drives a
 * player bar whose buttons reach a service through inherited helpers. onCreate builds things in a
 * fixed order: the sound list, then the adapter wrapping that same list, then the player views,
 * then ads, then the broadcast receiver, then the service connection. State comes back as
 * broadcasts: the receiver hands start, stop and update intents to updatePlayerUI, which sets the
 * title, the play or pause icon and the row overlays. mSounds is shared with the adapter, which
 * writes each row's action field into it.
 */
package com.lanlavex.warhammer_radio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.adapters.AudioRecyclerViewAdapter;
import com.lanlavex.warhammer_radio.interfaces.IListClickListener;
import com.lanlavex.warhammer_radio.interfaces.ILoadListener;
import com.lanlavex.warhammer_radio.managers.AudioManager;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.utils.DownloadUtils;
import com.lanlavex.warhammer_radio.utils.FileUtils;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MusicActivity extends BaseActivity implements View.OnClickListener {
    private AudioManager mAudioManager;
    /**
     * Replaced in initSounds; the adapter keeps this same reference, so both see the action values
     * written by refreshBlockOverlay.
     */
    private List<AudioSound> mSounds = new ArrayList<>();
    private AudioRecyclerViewAdapter mAdapter;

    private BroadcastReceiver mMusicBroadcastReceiver;
    private View mLayoutPlayer;

    private TextView mTxtTitle;
    private ImageView mBtnPlay;

    private Handler mAdHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the init calls, since they all look up views with findViewById.
        setContentView(R.layout.activity_music);

        MainApplication.setCurrentActivity(this);

        initToolbar(true);
        // Has to run before initAudioList, because the adapter captures the list reference when it
        // is created.
        initSounds();
        initAudioList();
        initPlayer();
        // Runs after initPlayer because it passes mLayoutPlayer, which is still null until
        // initPlayer sets it.
        initAds();
        initReceiver();

        connectToService();
    }

    public void initSounds() {
        mAudioManager = new AudioManager();
        // The field now points at the manager's list, so any adapter built before this would still
        // hold the old empty list.
        mSounds = mAudioManager.getSounds();
    }

    public void initAudioList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        RecyclerView rvSounds = findViewById(R.id.recycler_music);

        // отключаем анимацию изменений элементов ресайклера
        rvSounds.setItemAnimator(null);

        rvSounds.setLayoutManager(linearLayoutManager);

        mAdapter = new AudioRecyclerViewAdapter(this, mSounds);

        // установить слушателей внутри адаптера
        mAdapter.setOnClickPlayListener(new IListClickListener() {
            @Override
            public void onClick(int position) {
                String url = mSounds.get(position).url;
                sendToService(PlayerAction.ACTION_PRESS_PLAY, url);

                // случайно показать interstitial ad
                Random random = new Random();
                // nextInt(10) returns 0 to 9, so only the value 1 shows the ad, about one tap in
                // ten.
                if (random.nextInt(10) == 1) showInterstitionalAd();
            }
        });
        mAdapter.setOnClickSaveListener(new IListClickListener() {
            @Override
            public void onClick(int position) {
                AudioSound mp3 = mSounds.get(position);
                String path = mp3.getSavePath();

                // скачать/удалить трек
                boolean isExists = FileUtils.exists(mp3.getSavePath());
                // The file's presence on disk decides the toggle: a missing file starts a
                // download, an existing one is deleted and its row re-bound so the save icon is
                // chosen again from isSaved.
                if (!isExists)
                    downloadSound(position);
                else {
                    FileUtils.delete(path);
                    mAdapter.refreshBlockOverlay(position);
                }
            }
        });

        rvSounds.setAdapter(mAdapter);
    }

    /**
     * Saves into the app's private files directory under the sound's save name; the row position
     * is captured so the callback can refresh the same row.
     */
    public void downloadSound(final int listPosition) {
        final AudioSound mp3 = mSounds.get(listPosition);

        String fullPath = getFilesDir().toString();
        String fileName = mp3.getSaveName();

        DownloadUtils.load(mp3.url, fullPath, fileName, new ILoadListener() {
            @Override
            public void onSuccess() {
                // For example, the saved string followed by 'Title - Artist', with the title and
                // artist of the captured sound.
                String message = String.format(Locale.getDefault(), "%s '%s - %s'", getString(R.string.action_saved), mp3.title, mp3.artist);
                Logger.d(message);
                Toast.makeText(MusicActivity.this, message, Toast.LENGTH_SHORT).show();
                mAdapter.refreshBlockOverlay(listPosition);
                // Called only on success, after the row has been refreshed.
                mAudioManager.saveLoadedMusicConfig();
            }

            @Override
            public void onFailure() {
                String message = String.format(Locale.getDefault(), "%s '%s - %s'", getString(R.string.action_error_saving), mp3.title, mp3.artist);
                Toast.makeText(MusicActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initPlayer() {
        mLayoutPlayer = findViewById(R.id.layout_player);

        ImageView btnPrev = findViewById(R.id.btn_prev);
        ImageView btnStop = findViewById(R.id.btn_stop);
        mBtnPlay = findViewById(R.id.btn_play);
        ImageView btnNext = findViewById(R.id.btn_next);

        mTxtTitle = findViewById(R.id.txt_title);

        // All four buttons share this activity's onClick, which tells them apart by view id.
        btnPrev.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnStop.setOnClickListener(this);
    }

    public void initAds() {
        Logger.d("initAds");
        initBannerAd(mLayoutPlayer);
        initInterstitionalAd();
    }

    /**
     * Only the start sound, stop sound and update codes update the UI. Any other code is logged
     * and ignored.
     */
    public void initReceiver() {
        Logger.d("initReceiver");
        // подключить приемник сообщений из плеера
        this.mMusicBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the action extra reads as 0.
                int action = intent.getIntExtra(PlayerAction.ACTION, 0);
                Logger.d("onReceive: action = " + PlayerAction.getActionString(action));

                switch (action) {
                    // изменилось состояние воспроизведения, обновить интерфейс
                    case PlayerAction.ACTION_START_SOUND:
                    case PlayerAction.ACTION_STOP_SOUND:
                    case PlayerAction.ACTION_ON_UPDATE:
                        // Any other action value is logged above and skipped.
                        updatePlayerUI(intent);
                        break;
                }
            }
        };

        // зарегистрировать приемник на одностороннее получение сообщений из сервиса
        IntentFilter musicIntentFilter = new IntentFilter(MainApplication.getBroadcastAction());
        registerReceiver(this.mMusicBroadcastReceiver, musicIntentFilter);
    }

    public void destroyReceiver() {
        Logger.d("destroyReceiver");
        unregisterReceiver(mMusicBroadcastReceiver); // отключить получение от сервиса
    }

    /**
     * Also called with an empty Intent by the stop button: then title, artist and url are null,
     * isPaused is true and isPlaying false, so the title falls back to the app name, the play icon
     * is shown and the null url makes the adapter clear every row overlay.
     */
    public void updatePlayerUI(Intent intent) {
        try {
            int action = intent.getIntExtra(PlayerAction.ACTION, 0);
            Logger.d("updatePlayerUI: action = " + PlayerAction.getActionString(action));
            final String title = intent.getStringExtra("title");
            final String artist = intent.getStringExtra("artist");
            final String url = intent.getStringExtra(PlayerAction.URL);
            // Missing flags default to paused and not playing, which selects the play icon.
            final boolean isPaused = intent.getBooleanExtra("isPaused", true);
            final boolean isPlaying = intent.getBooleanExtra("isPlaying", false);

            String defaultTitle = getString(R.string.app_name);

            // The track text is used only when both strings are present and not both empty; title
            // "X" with an empty artist gives "X - ".
            if (title == null || artist == null)
                mTxtTitle.setText(defaultTitle);
            else if (title.isEmpty() && artist.isEmpty())
                mTxtTitle.setText(defaultTitle);
            else
                mTxtTitle.setText(title + " - " + artist);

            mAdapter.refreshBlockOverlay(url, action, isPlaying, isPaused);
            // Pause icon only when playing and not paused; isPlaying true with isPaused true still
            // shows play.
            mBtnPlay.setImageResource(isPlaying && !isPaused ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);

        } catch (Exception ex) {
            // Any exception while updating is logged with the action name and swallowed, so a
            // malformed broadcast does not propagate out of onReceive.
            int action = intent.getIntExtra(PlayerAction.ACTION, 0);
            Logger.e("Error update player ui: " + PlayerAction.getActionString(action) + ", " + ex.toString());
        }
    }

    // region Lifecycle methods

    @Override
    public void onPause() {
        Logger.d("onPause");
        // The ad view is paused before the activity pauses and resumed after it resumes.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        // отключить приемник
        destroyReceiver();

        super.onDestroy();
    }

    // endregion

    // region Menu methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear_all) {
            Logger.d("clear all");

            // Deletes the saved file of every sound, whether or not it exists.
            for (AudioSound mp3 : mSounds)
                FileUtils.delete(mp3.getSavePath());

            // Builds a new adapter over the same list and sets it on the RecyclerView, so every
            // row re-binds and shows the download icon again.
            initAudioList();
        }

        // The super result is returned even for clear all, so the item is not marked handled here.
        return super.onOptionsItemSelected(item);
    }

    // endregion

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                Logger.d("press prev");
                sendToService(PlayerAction.ACTION_PRESS_PREV);
                // Prev, play and next each show the interstitial on every press, unlike the list
                // play button, which shows it one time in ten.
                showInterstitionalAd();
                break;
            case R.id.btn_stop:
                Logger.d("press stop");
                // Stop disconnects from the service instead of sending a command, then resets the
                // UI itself.
                disconnectService();
                updatePlayerUI(new Intent()); // удалить иконку плеера и восстановить заголовок
                break;
            case R.id.btn_play:
                Logger.d("press play");
                sendToService(PlayerAction.ACTION_PRESS_PLAY);
                showInterstitionalAd();
                break;
            case R.id.btn_next:
                Logger.d("press next");
                sendToService(PlayerAction.ACTION_PRESS_NEXT);
                showInterstitionalAd();
                break;
        }
    }
}
