/*
 * Shows the wallpaper pager full-screen with an automatic slideshow that runs only while the
 * screen is in the foreground. It sets up no toolbar or drawer, so mDrawer stays null and back
 * goes straight to the default behavior.
 */
package com.lanlavex.warhammer_radio.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.models.ImageViewer;
import com.lanlavex.warhammer_radio.utils.Logger;

public class FullscreenActivity extends BaseActivity {
    private ImageViewer mImageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);
        MainApplication.setCurrentActivity(this);

        ViewPager viewPager = findViewById(R.id.image_pager);
        mImageViewer = new ImageViewer(viewPager, getSupportFragmentManager());
        mImageViewer.initImagesList();
        mImageViewer.setSlideshowTimer();
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        // Stopping the timer on pause keeps the slideshow from advancing off-screen; onResume
        // restarts it.
        mImageViewer.unsetSlideshowTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
        mImageViewer.setSlideshowTimer();
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
