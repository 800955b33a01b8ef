/*
 * Main screen: a wallpaper slideshow with a compact audio player bar, banner and interstitial ads,
 * and menu options to open fullscreen, save the current image or pass it to
 * ImageUtils.saveToDesktop. Player buttons send commands to AudioService through BaseActivity, and
 * a broadcast receiver registered in onCreate and unregistered in onDestroy updates the title and
 * play icon. The order in onCreate matters: the drawer setup creates mSettingsManager for
 * initPlayer, initPlayer finds the player bar that initAds anchors above the banner, and mAdView
 * must exist before onResume and onPause use it. Saving an image goes through a storage-permission
 * check that ends in onRequestPermissionsResult.
 */
package com.lanlavex.warhammer_radio.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.models.ImageViewer;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.utils.ImageUtils;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell onRequestPermissionsResult whether to save the image or pass it to
     * saveToDesktop.
     */
    private static final int MY_PERMISSIONS_REQUEST_SAVE_IMAGE = 34267;
    private static final int MY_PERMISSIONS_REQUEST_DESKTOP_IMAGE = 34268;

    private ImageViewer mImageViewer;
    private Handler mAdHandler = new Handler();

    private BroadcastReceiver mMusicBroadcastReceiver;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    private View mLayoutPlayer;
    private ImageView mBtnPlay;
    private TextView mTxtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainApplication.setCurrentActivity(this);

        // false builds the drawer with a toolbar-bound toggle and creates mSettingsManager, which
        // initPlayer reads next.
        initToolbar(false);
        initPlayer();
        initImageViewer();
        initAds();
        initReceiver();
        connectToService();
    }

    public void initPlayer(){
        mLayoutPlayer = findViewById(R.id.layout_player);
        ImageView btnPrev = findViewById(R.id.btn_prev);
        ImageView btnStop = findViewById(R.id.btn_stop);
        mBtnPlay = findViewById(R.id.btn_play);
        ImageView btnNext = findViewById(R.id.btn_next);
        mTxtTitle = findViewById(R.id.txt_title);

        btnPrev.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // performClick runs onClick synchronously and sends ACTION_PRESS_PLAY; the interstitial is
        // not created yet, so showInterstitionalAd does nothing on this auto-play.
        if(mSettingsManager.get("playOnStart", true))
            mBtnPlay.performClick();
    }

    public void initImageViewer() {
        ViewPager viewPager = findViewById(R.id.image_pager);
        viewPager.setOnCreateContextMenuListener(this);
        mImageViewer = new ImageViewer(viewPager, getSupportFragmentManager());
        mImageViewer.initImagesList();
        mImageViewer.setSlideshowTimer();
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        mImageViewer.unsetSlideshowTimer();
        // mAdView is set by initAds in onCreate, so this and onResume assume that ran.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
        mImageViewer.setSlideshowTimer();
        mAdView.resume();
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        destroyReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_fullscreen:
                Logger.d("fullscreen");
                Intent intent = new Intent(this, FullscreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.action_save:
                Logger.d("save");
                // Both storage actions go through the permission check; the actual work runs in
                // onRequestPermissionsResult.
                requestPermissions(MY_PERMISSIONS_REQUEST_SAVE_IMAGE);

                break;
            case R.id.action_to_desktop:
                Logger.d("to desktop");
                requestPermissions(MY_PERMISSIONS_REQUEST_DESKTOP_IMAGE);

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        else{
            // Double-press exit with EXIT_DELAY 1000: after a toast at 5000 ms, a press at 5600 is
            // 600 ms later and exits, while a press at 6200 is 1200 ms later, shows the toast
            // again and stores 6200.
            if((new Date().getTime()) - mExitTime > Constants.EXIT_DELAY){
                Toast.makeText(this, getString(R.string.message_exit), Toast.LENGTH_SHORT).show();
                mExitTime = new Date().getTime();
            }
            else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                Logger.d("press prev");
                sendToService(PlayerAction.ACTION_PRESS_PREV);
                showInterstitionalAd();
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
            case R.id.btn_stop:
                Logger.d("press stop");
                disconnectService();
                // An empty intent resets the bar: with no title or artist the app name shows, and
                // isPlaying defaults to false, so the play icon appears.
                updatePlayerUI(new Intent());
                showInterstitionalAd();
                break;
        }
    }

    public void initReceiver(){
        Logger.d("initReceiver");
        mMusicBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without ACTION reads as 0.
                int action = intent.getIntExtra(PlayerAction.ACTION, 0);
                Logger.d("onReceive: action = " + PlayerAction.getActionString(action));

                switch (action){
                    // Only these actions change the player UI. All other broadcasts are only
                    // logged.
                    case PlayerAction.ACTION_START_SOUND:
                    case PlayerAction.ACTION_STOP_SOUND:
                    case PlayerAction.ACTION_ON_UPDATE:
                        updatePlayerUI(intent);
                        break;
                }
            }
        };

        // Filters on the package-based action string from MainApplication, so only broadcasts with
        // that action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(MainApplication.getBroadcastAction());
        registerReceiver(mMusicBroadcastReceiver, intentFilter);
    }

    public void destroyReceiver(){
        Logger.d("destroyReceiver");
        unregisterReceiver(mMusicBroadcastReceiver);
    }

    public void initAds(){
        Logger.d("initAds");
        initBannerAd(mLayoutPlayer);
        initInterstitionalAd();
    }

    public void updatePlayerUI(Intent intent){
        try{
            int action = intent.getIntExtra(PlayerAction.ACTION, 0);
            Logger.d("updatePlayerUI: action = " + PlayerAction.getActionString(action));
            String title = intent.getStringExtra("title");
            String artist = intent.getStringExtra("artist");
            boolean isPaused = intent.getBooleanExtra("isPaused", true);
            boolean isPlaying = intent.getBooleanExtra("isPlaying", false);

            String sTitle = getString(R.string.app_name);
            // The bar shows "title - artist" when both are non-null and not both empty, e.g. title
            // "A" with artist "" gives "A - "; otherwise it falls back to the app name.
            if(title != null && artist != null) {
                if (title.isEmpty() && artist.isEmpty())
                    mTxtTitle.setText(sTitle);
                else
                    mTxtTitle.setText(title + " - " + artist);
            }
            else
                mTxtTitle.setText(sTitle);

            // The pause icon shows only when isPlaying is true and isPaused is false; the defaults
            // (isPaused true, isPlaying false) show the play icon when the extras are missing.
            mBtnPlay.setImageResource(isPlaying && !isPaused ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);

        }
        catch (Exception e){
            Logger.e("Error update player ui: " + PlayerAction.getActionString(intent.getIntExtra(PlayerAction.ACTION, 0)) + ", "  + e.toString());
        }
    }

    public void requestPermissions(int requestId){
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // If either storage permission is missing, both are requested and the answer arrives later
        // in onRequestPermissionsResult; otherwise the handler is called directly with a granted
        // result for each.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, requestId);
                }
            });
        }
        else{
            onRequestPermissionsResult(requestId, permissions, results);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        // Both permissions must be granted; a denial or an empty result array does nothing and
        // shows the user no message.
        if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_SAVE_IMAGE:
                    ImageUtils.save(mImageViewer.getCurrentImage());
                    break;
                case MY_PERMISSIONS_REQUEST_DESKTOP_IMAGE:
                    ImageUtils.saveToDesktop(mImageViewer.getCurrentImage());
                    break;
            }
        }
    }
}
