/*
 * Shared base for the app's screens: it wires the toolbar and navigation drawer, turns user
 * actions into intents for AudioService, and loads banner and interstitial ads.
 * initNavigationDrawer creates mSettingsManager, which sendToService reads to attach the
 * play-only-saved flag to every command, so a subclass must set up the drawer before it sends
 * anything. Service commands are fire-and-forget startService calls, and playback state comes back
 * as broadcasts that MainActivity receives. The ad methods keep at most one interstitial load in
 * flight and move a content view above the banner only once an ad has loaded.
 */
package com.lanlavex.warhammer_radio.activities;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.managers.SettingsManager;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.services.AudioService;
import com.lanlavex.warhammer_radio.utils.Logger;
import com.lanlavex.warhammer_radio.utils.ShareUtils;
import com.lanlavex.warhammer_radio.views.CustomActionBarDrawerToggle;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    protected DrawerLayout mDrawer;
    protected InterstitialAd mInterstitialAd;
    protected AdView mAdView;
    protected SettingsManager mSettingsManager;

    private Toolbar mToolbar;


    /**
     * The order depends on isFirst: for a toolbar-bound drawer toggle, mToolbar must be assigned
     * first because the toggle is built with it; without it the drawer is built before the
     * toolbar.
     */
    public void initToolbar(boolean isFirst){
        if(isFirst) {
            initNavigationDrawer(false);
            initToolbar();
        }
        else{
            initToolbar();
            initNavigationDrawer(true);
        }
    }

    /**
     * Requires a view with id toolbar in the current layout; its navigation icon acts as back, so
     * with an open drawer it closes the drawer first.
     */
    public void initToolbar(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void initNavigationDrawer(boolean isToolbar){
        Context context = MainApplication.getContext();

        // A new SettingsManager is created on every call; sendToService and subclass code read it,
        // so this must run before either.
        mSettingsManager = new SettingsManager(context);
        mDrawer = findViewById(R.id.drawer_layout);
        CustomActionBarDrawerToggle toggle;
        // isToolbar picks the constructor that takes mToolbar, which is only set if initToolbar
        // ran first.
        if(isToolbar)
            toggle = new CustomActionBarDrawerToggle(
                    this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        else
            toggle = new CustomActionBarDrawerToggle(
                    this, mDrawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer menu items carry switch action views; the cast requires each to be a
        // CompoundButton.
        CompoundButton sw = (CompoundButton) navigationView.getMenu().findItem(R.id.nav_play_only_saved).getActionView();

        sw.setChecked(mSettingsManager.get("playOnlySaved", false));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                mSettingsManager.put("playOnlySaved", check);
                // ACTION_NONE is sent so the service receives the new playOnlySaved value, which
                // every command intent carries as an extra.
                sendToService(PlayerAction.ACTION_NONE);
            }
        });

        sw = (CompoundButton) navigationView.getMenu().findItem(R.id.nav_play_on_start).getActionView();

        // playOnStart defaults to true, the same default MainActivity.initPlayer uses when
        // deciding whether to auto-play.
        sw.setChecked(mSettingsManager.get("playOnStart", true));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Only stored; it takes effect the next time MainActivity is created.
                mSettingsManager.put("playOnStart", check);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each screen is started only when the current activity is not already that screen, so
        // choosing the current one just closes the drawer.
        switch (id){
            case R.id.nav_music:
                if(!(this instanceof MusicActivity))
                    startActivity(new Intent(this, MusicActivity.class));
                break;
            case R.id.nav_images:
                if(!(this instanceof MainActivity))
                    startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.nav_fullscren:
                if(!(this instanceof FullscreenActivity))
                    startActivity(new Intent(this, FullscreenActivity.class));
                break;
            case R.id.nav_share:
                ShareUtils.share(this, getString(R.string.app_name), getString(R.string.share_body));
            default:
                break;
        }

        // mDrawer is only set by initNavigationDrawer, so this listener assumes the drawer was
        // initialized.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void connectToService(){
        Logger.d("connectToService");
        try {
            Intent intent = new Intent(MainApplication.getContext(), AudioService.class);
            // Starts the service with no extras, so it gets no ACTION; any exception is logged and
            // swallowed.
            startService(intent);
        }
        catch (Exception e){
            Logger.e("Error connect to audio service: " + e.toString());
        }
    }

    /**
     * Every command also carries the current playOnlySaved setting from mSettingsManager; failures
     * are logged with the action's name and not rethrown, so callers get no failure signal.
     */
    public void sendToService(int action){
        Logger.d("sendToService");
        try {
            Intent intent = new Intent(MainApplication.getContext(), AudioService.class);
            intent.putExtra(PlayerAction.ACTION, action);
            intent.putExtra(PlayerAction.PLAY_ONLY_SAVED, mSettingsManager.get("playOnlySaved", false));
            startService(intent);
        }
        catch (Exception e){
            Logger.e("Error send action to service: " + PlayerAction.getActionString(action) + ", " + e.toString());
        }
    }

    /**
     * Same as sendToService(int), with the URL added as an extra.
     */
    public void sendToService(int action, String url){
        Logger.d("sendToService");
        try {
            Intent intent = new Intent(MainApplication.getContext(), AudioService.class);
            intent.putExtra(PlayerAction.ACTION, action);
            intent.putExtra(PlayerAction.URL, url);
            intent.putExtra(PlayerAction.PLAY_ONLY_SAVED, mSettingsManager.get("playOnlySaved", false));
            startService(intent);
        }
        catch (Exception e){
            Logger.e("Error send action to service: " + PlayerAction.getActionString(action) + ", " + e.toString());
        }
    }

    public void disconnectService(){
        Logger.d("disconnectService");
        try {
            Intent intent = new Intent(MainApplication.getContext(), AudioService.class);
            // stopService ends the service no matter how many start commands it received.
            stopService(intent);
        }
        catch (Exception e){
            Logger.e("Error disconnect service: " + e.toString());
        }
    }

    public void initInterstitionalAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The listener only logs; opening or closing the ad does not pause or resume playback
        // here.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("ADS loaded interstitial");
            }

            @Override
            public void onAdOpened() {
                Logger.d("ADS pause music");
            }

            @Override
            public void onAdClosed() {
                Logger.d("ADS resume music");
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                Logger.d("ADS interstitial load failed " + errCode);
            }
        });
        // Loading starts right away so an ad may be ready by the first player action.
        requestNewInterstitial();
    }

    /**
     * aboveRelativeView must sit in a RelativeLayout; it is first anchored above view_line and
     * moved above ad_view only once the banner loads or opens, so no empty ad slot is left under
     * it.
     */
    public void initBannerAd(View aboveRelativeView){
        onShowBannerAd(aboveRelativeView, false);
        mAdView = findViewById(R.id.ad_view);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("ADS loaded banner");
                onShowBannerAd(aboveRelativeView, true);
            }

            @Override
            public void onAdOpened() {
                Logger.d("ADS opened banner");
                onShowBannerAd(aboveRelativeView, true);
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                Logger.d("ADS banner load failed " + errCode);
            }
        });
        mAdView.loadAd(getAdRequest());
    }

    public void onShowBannerAd(View aboveRelativeView, boolean show){
        Logger.d("ADS onShowBannerAd " + show);
        // The cast throws if the view's parent is not a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aboveRelativeView.getLayoutParams();
        if(show) {
            // addRule replaces the anchor of the ABOVE rule, so show and hide just switch between
            // ad_view and view_line; requestLayout applies the change.
            params.addRule(RelativeLayout.ABOVE, R.id.ad_view);
            aboveRelativeView.invalidate();
            aboveRelativeView.requestLayout();
        }
        else {
            params.addRule(RelativeLayout.ABOVE, R.id.view_line);
            aboveRelativeView.invalidate();
            aboveRelativeView.requestLayout();
        }
    }

    public void showInterstitionalAd(){
        // Does nothing when the ad was never created or has not finished loading, so callers can
        // call this on every click.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            Logger.d("Show interstitional ad");
            mInterstitialAd.show();
        }
    }

    public void requestNewInterstitial() {
        Logger.d("Request interstitional ad");
        // Skips when an ad is already loaded or loading, which prevents duplicate requests; it is
        // also a no-op before initInterstitionalAd.
        if(mInterstitialAd != null && !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())
            mInterstitialAd.loadAd(getAdRequest());
    }

    private AdRequest getAdRequest() {
        // A default request with no targeting, used by both the banner and the interstitial.
        return new AdRequest.Builder().build();
    }
}
