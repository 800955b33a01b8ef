/*
 * Exercises the screens in Robolectric: the splash hand-off, MainActivity's wallpaper pager and
 * its slideshow, saving a wallpaper and setting it as the desktop through DownloadManager, storage
 * permission results, the player bar, the navigation drawer, back-press exit and the player's
 * placement. Each test starts with a wallpaper list whose prefix is empty, so each image name is
 * also the name of an app drawable and can be checked by resource id. The adapter's last scroll
 * time, the activity's image viewer, the viewer's timer task class and the static timer are
 * reached by reflection, so renaming any of them breaks these tests.
 */
package com.lanlavex.warhammer_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.activities.FullscreenActivity;
import com.lanlavex.warhammer_radio.activities.MainActivity;
import com.lanlavex.warhammer_radio.activities.MusicActivity;
import com.lanlavex.warhammer_radio.activities.SplashActivity;
import com.lanlavex.warhammer_radio.managers.SettingsManager;
import com.lanlavex.warhammer_radio.models.ImageViewer;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.services.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.TimerTask;

public class ScreensTest extends RadioTestBase {
    /**
     * Both storage permissions: granted before a save in one test, and passed with results in the
     * permission test.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        config("wallpapers110.json", "[{\"url\":\"\",\"images\":[\"splash\",\"ic_play_arrow_black_48dp\",\"ic_file_download_black_48dp\"]}]");
    }

    private MainActivity openMain() {
        return open(Robolectric.buildActivity(MainActivity.class)).get();
    }

    private static Fragment currentPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.image_pager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment of the page now shown.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    private static String currentImage(MainActivity activity) {
        // Each page fragment carries its image URL as the "arg_image_url" argument.
        return currentPage(activity).getArguments().getString("arg_image_url");
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the drawer's slide, which a device's draw passes drive. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms each, about one second of slide.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    @Test
    public void splashOpensMainOnceAfterTwoSeconds() {
        assertTrue(app instanceof MainApplication);
        // After the splash delay, the one activity started is MainActivity and the splash is
        // finishing. A second goToMainActivity call starts nothing more.
        SplashActivity splash = open(Robolectric.buildActivity(SplashActivity.class)).get();
        idle(Constants.SPLASH_DISPLAY_LENGTH);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        splash.goToMainActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wallpapersShowByNameAndTheSelectedOneIsRestored() {
        MainActivity activity = openMain();
        ViewPager pager = activity.findViewById(R.id.image_pager);
        // 3000 pages are shown for a list of only 3 images.
        assertEquals(3000, pager.getAdapter().getCount());
        String shown = currentImage(activity);
        ImageView picture = currentPage(activity).getView().findViewById(R.id.img_picture);
        // The picture must be the drawable whose name is the image name.
        assertEquals(app.getResources().getIdentifier(shown, "drawable", app.getPackageName()), resId(picture.getDrawable()));

        // Moving one page selects another image, stores it under lastImageUrl, and a newly opened
        // main screen shows that image again.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        String selected = currentImage(activity);
        assertNotEquals(shown, selected);
        assertEquals(selected, new SettingsManager(app).get("lastImageUrl", ""));

        assertEquals(selected, currentImage(openMain()));
    }

    @Test
    public void httpWallpaperShowsPlaceholderThenErrorArt() throws Exception {
        // Nothing answers on port 9, so the picture shows the placeholder first and the splash art
        // once the load has failed.
        config("wallpapers110.json", "[{\"url\":\"http://127.0.0.1:9/\",\"images\":[\"a.jpg\"]}]");
        ImageView picture = currentPage(openMain()).getView().findViewById(R.id.img_picture);
        assertEquals(R.drawable.ic_data_usage_black_96dp, resId(picture.getDrawable()));
        waitFor(() -> resId(picture.getDrawable()) == R.drawable.splash);
        assertEquals(R.drawable.splash, resId(picture.getDrawable()));
    }

    /** Runs one step of the slideshow's timer task, the last scroll made a period old if asked. */
    private static void slideshowStep(MainActivity activity, boolean longAfterScroll) throws Exception {
        ViewPager pager = activity.findViewById(R.id.image_pager);
        if (longAfterScroll) {
            // Setting the adapter's last scroll time one millisecond more than SLIDESHOW_TIME in
            // the past makes the step count as long after the last scroll.
            Field lastScroll = pager.getAdapter().getClass().getDeclaredField("mLastScrollTime");
            lastScroll.setAccessible(true);
            lastScroll.setLong(pager.getAdapter(), System.currentTimeMillis() - Constants.SLIDESHOW_TIME - 1);
        }
        // UpdateTimeTask is an inner class of ImageViewer. It is built by reflection with the
        // activity's viewer as its outer instance and run once on this thread, and idling then
        // drains whatever that run queued on the main looper.
        Constructor<?> step = Class.forName(ImageViewer.class.getName() + "$UpdateTimeTask").getDeclaredConstructor(ImageViewer.class);
        step.setAccessible(true);
        ((TimerTask) step.newInstance(field(activity, MainActivity.class, "mImageViewer"))).run();
        idle(10);
    }

    @Test
    public void slideshowStepsUnlessJustScrolledAndStopsWhilePaused() throws Exception {
        ActivityController<MainActivity> screen = open(Robolectric.buildActivity(MainActivity.class));
        MainActivity activity = screen.get();
        ViewPager pager = activity.findViewById(R.id.image_pager);
        int page = pager.getCurrentItem();
        slideshowStep(activity, true);
        assertEquals(page + 1, pager.getCurrentItem());
        // From the last of the 3000 pages, a step wraps to page 0.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        slideshowStep(activity, true);
        assertEquals(0, pager.getCurrentItem());

        // A 5 px fake drag is a scroll made just now. A step without aging the scroll time must
        // then leave the page where the drag left it.
        pager.beginFakeDrag();
        pager.fakeDragBy(-5);
        pager.endFakeDrag();
        idle(1000);
        page = pager.getCurrentItem();
        slideshowStep(activity, false);
        assertEquals(page, pager.getCurrentItem());

        // The static timer exists while the screen is resumed, is cleared on pause, and is made
        // again on resume.
        Field timer = ImageViewer.class.getDeclaredField("sImageTimer");
        timer.setAccessible(true);
        assertNotNull(timer.get(null));
        screen.pause();
        assertNull(timer.get(null));
        screen.resume();
        assertNotNull(timer.get(null));
    }

    @Test
    public void fullscreenOpensFromMenuAndDrawer() {
        MainActivity activity = openMain();
        shadowOf(activity).clickMenuItem(R.id.action_fullscreen);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        FullscreenActivity fullscreen = open(Robolectric.buildActivity(FullscreenActivity.class, intent)).get();
        assertEquals(3000, ((ViewPager) fullscreen.findViewById(R.id.image_pager)).getAdapter().getCount());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fullscren, 0);
        assertEquals(FullscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric's own WallpaperManager shadow needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManager {
        /**
         * Holds the bitmap the app last set as wallpaper; the test clears it before it completes
         * the download.
         */
        static Bitmap sBitmap;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Records the bitmap instead of setting it and returns 1 as the wallpaper id.
            sBitmap = bitmap;
            return 1;
        }
    }

    @Test
    @Config(shadows = ShadowWallpaperManager.class)
    public void saveQueuesDownloadAndSetAsWallpaperUsesTheFileWhenDone() throws Exception {
        config("wallpapers110.json", "[{\"url\":\"http://127.0.0.1:9/\",\"images\":[\"a.jpg\"]}]");
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = openMain();
        String url = currentImage(activity);
        // The expected file is in the public Downloads dir, named after the absolute value of the
        // URL's hash code plus ".jpg".
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Math.abs(url.hashCode()) + ".jpg");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(target.getName(), shadowOf(request).getDestination().getLastPathSegment());

        // Set-as-desktop queues a second download. A 4x4 PNG is then written where the download
        // would land.
        shadowOf(activity).clickMenuItem(R.id.action_to_desktop);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared so that only a bitmap set after this completion broadcast can pass the check.
        ShadowWallpaperManager.sBitmap = null;
        // The completion broadcast carries the id read from the first recorded request. After it,
        // the wallpaper must have been set from the 4 px wide file.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        idle(10);
        assertEquals(4, ShadowWallpaperManager.sBitmap.getWidth());
    }

    @Test
    public void permissionResultShortOrDeniedSavesNothing() {
        MainActivity activity = openMain();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A result with fewer grants than the two permissions, one with a denial, and an empty one
        // must each queue no download.
        activity.onRequestPermissionsResult(34267, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(34267, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(34267, STORAGE, new int[0]);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void playerBarSendsCommandsAndFollowsBroadcasts() {
        MainActivity activity = openMain();
        // With the default settings, opening the main screen starts AudioService with PRESS_PLAY.
        Intent autoPlay = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), autoPlay.getComponent().getClassName());
        assertEquals(PlayerAction.ACTION_PRESS_PLAY, autoPlay.getIntExtra(PlayerAction.ACTION, 0));
        forgetStartedServices();

        // Each pair maps a player bar button to the action its click must send.
        int[][] buttons = {{R.id.btn_prev, PlayerAction.ACTION_PRESS_PREV}, {R.id.btn_play, PlayerAction.ACTION_PRESS_PLAY}, {R.id.btn_next, PlayerAction.ACTION_PRESS_NEXT}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1], shadowOf(app).getNextStartedService().getIntExtra(PlayerAction.ACTION, 0));
        }

        TextView title = activity.findViewById(R.id.txt_title);
        ImageView play = activity.findViewById(R.id.btn_play);
        app.sendBroadcast(new Intent(MainApplication.getBroadcastAction()).putExtra("action", PlayerAction.ACTION_START_SOUND)
                .putExtra("title", "One").putExtra("artist", "A").putExtra("isPlaying", true).putExtra("isPaused", false));
        idle(10);
        assertEquals("One - A", title.getText().toString());
        assertEquals(R.drawable.ic_pause_white_48dp, resId(play.getDrawable()));
        // An ON_STOP broadcast leaves the title as it was. Only the stop button resets it, stops
        // the service and restores the play icon.
        app.sendBroadcast(new Intent(MainApplication.getBroadcastAction()).putExtra("action", PlayerAction.ACTION_ON_STOP));
        idle(10);
        assertEquals("One - A", title.getText().toString());

        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(AudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, resId(play.getDrawable()));
    }

    @Test
    public void playOnStartOffSendsNoPlay() {
        // With playOnStart off, opening the screen still starts the service once, but the start
        // carries action 0, the getIntExtra default, rather than PRESS_PLAY.
        new SettingsManager(app).put("playOnStart", false);
        openMain();
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra(PlayerAction.ACTION, 0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void drawerOpensScreensSharesAndStoresSwitches() {
        MainActivity activity = openMain();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);

        navigation.getMenu().performIdentifierAction(R.id.nav_music, 0);
        assertEquals(MusicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The images item starts no activity.
        navigation.getMenu().performIdentifierAction(R.id.nav_images, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Share opens a chooser that wraps an ACTION_SEND holding the app name and share text. The
        // drawer then closes once its slide is run.
        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        forgetStartedServices();
        SettingsManager settings = new SettingsManager(app);
        ((CompoundButton) navigation.getMenu().findItem(R.id.nav_play_only_saved).getActionView()).setChecked(true);
        assertTrue(settings.get("playOnlySaved", false));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra(PlayerAction.PLAY_ONLY_SAVED, false));
        ((CompoundButton) navigation.getMenu().findItem(R.id.nav_play_on_start).getActionView()).setChecked(false);
        assertFalse(settings.get("playOnStart", true));
    }

    @Test
    public void backClosesDrawerThenExitsOnSecondPressWithinOneSecond() throws Exception {
        MainActivity activity = openMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);
        // The first back press only closes the open drawer and shows no toast.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        // The next press shows the exit message. A press more than EXIT_DELAY later only shows it
        // again, so two toasts in all, and a press right after that finishes the screen. The delay
        // is a real sleep because the check runs on the wall clock.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(Constants.EXIT_DELAY + 100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerStandInHasNoAdSoThePlayerStaysAboveTheLine() {
        MainActivity activity = openMain();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.layout_player).getLayoutParams();
        // The player layout is placed above view_line, and ad_view has a height of 0.
        assertEquals(R.id.view_line, params.getRules()[RelativeLayout.ABOVE]);
        assertEquals(0, activity.findViewById(R.id.ad_view).getHeight());
    }
}
