/*
 * Shows an animated splash screen, starts two settings downloads into the app's files directory
 * and, after a fixed delay, opens MainActivity and finishes. The downloads are not awaited. The
 * delayed runnable reaches goToMainActivity, and mIsLaunchMainActivity makes sure MainActivity is
 * started once.
 */
package com.lanlavex.warhammer_radio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.utils.DownloadUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Set after the first call to goToMainActivity, so later calls do nothing.
     */
    public boolean mIsLaunchMainActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        MainApplication.setCurrentActivity(this);

        initAnimation();
        initTransition();
        loadSettings();
    }

    public void initAnimation() {
        ImageView imgIcon = findViewById(R.id.img_splash);
        TextView txtTitle = findViewById(R.id.txt_title);

        // One Animation instance is started on both views, so the icon and title animate together.
        Animation splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_appearence);
        imgIcon.startAnimation(splashAnimation);
        txtTitle.startAnimation(splashAnimation);
    }

    public void initTransition() {
        // Created on the main thread, so the runnable runs on the UI thread.
        Handler handler = new Handler();
        // SPLASH_DISPLAY_LENGTH, whether or not the settings downloads have finished, unless the
        // splash was closed meanwhile.

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) goToMainActivity();
            }
        };

        handler.postDelayed(runnable, Constants.SPLASH_DISPLAY_LENGTH);
    }

    public void loadSettings() {
        // No file name and no listener are passed, so nothing here reacts to the result.
        DownloadUtils.load(Constants.SETTINGS_AUDIO_URL, getFilesDir().toString(), null, null);
        DownloadUtils.load(Constants.SETTINGS_IMAGE_URL, getFilesDir().toString(), null, null);
    }

    public void goToMainActivity() {
        // Starts MainActivity and finishes the splash only on the first call.
        if (!mIsLaunchMainActivity) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        mIsLaunchMainActivity = true;
    }
}
