package com.lanlavex.warhammer_radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;

import com.lanlavex.warhammer_radio.utils.FileUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part, as on a device: Picasso's provider, playable sources, screens closed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    protected Application app;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 10));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : mScreens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** Places a config file in the files dir, as a finished download leaves it. */
    protected void config(String name, String json) {
        FileUtils.write(app.getFilesDir() + "/" + name, json);
    }

    protected static String track(String title, String artist, String url) {
        return "{\"title\":\"" + title + "\",\"artist\":\"" + artist + "\",\"url\":\"" + url + "\"}";
    }

    protected <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        mScreens.add(screen);
        return screen.setup();
    }

    /** Drops the service starts recorded so far, so the next one read is the test's own. */
    protected void forgetStartedServices() {
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
    }

    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
