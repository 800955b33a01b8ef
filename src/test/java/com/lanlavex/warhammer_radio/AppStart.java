/*
 * Boots the app in Robolectric the way a device would, prints what the first screens show, and
 * saves a picture of the main screen to target/start-screen.png. It copies every file of the start
 * folder into the app's files dir and lets the splash screen run its full delay. It then opens
 * MainActivity with the intent the splash started. Each service start that the screens recorded
 * goes, in order, to one AudioService instance, and the main looper idles a second so playback can
 * begin. At the end the main screen is torn down first, then the service.
 */
package com.lanlavex.warhammer_radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.activities.MainActivity;
import com.lanlavex.warhammer_radio.activities.SplashActivity;
import com.lanlavex.warhammer_radio.managers.ImageManager;
import com.lanlavex.warhammer_radio.services.AudioService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric, outside the default test run:
 * mvn test -Dtest=AppStart -Dstart.folder=stubs/server
 * It does the host's part: PicassoProvider created as a device does at start, the files of the
 * folder placed in the files dir as a finished config download leaves them, MediaPlayer taking any
 * source, the screen that SplashActivity starts run, and the service starts delivered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The folder is resolved against the working directory and must exist: listFiles gives
        // null for a missing folder, and the loop then throws.
        for (File file : new File(System.getProperty("start.folder", "stubs/server")).listFiles()) {
            Files.copy(file.toPath(), new File(app.getFilesDir(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Every source reports a length of 180000 ms and a preparation delay of 500 ms, so the
        // track is still playing after the one second idled below.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 500));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper by the splash length fires the splash screen's delayed switch,
        // so getNextStartedActivity below returns the intent for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SPLASH_DISPLAY_LENGTH));
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ServiceController<AudioService> service = null;
        // Robolectric only records startService calls and runs none of them. This loop drains the
        // record, creates the service on the first intent only, and sends every intent, that first
        // one included, as a start command in the order the screen made them.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(AudioService.class, command).create();
            service.withIntent(command).startCommand(0, 0);
        }
        // One second is enough for the 500 ms preparation to end, so the printed player bar shows
        // the title of a playing track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MainActivity activity = main.get();
        System.out.println("Splash finished:  " + splash.get().isFinishing());
        System.out.println("Screen:           " + activity.getClass().getSimpleName());
        System.out.println("Toolbar title:    " + activity.getSupportActionBar().getTitle());
        System.out.println("Player bar:       " + ((TextView) activity.findViewById(R.id.txt_title)).getText());
        System.out.println("Wallpapers:       " + new ImageManager().getImages().size());

        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a nonzero size from setup's layout pass, because
        // createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to   " + png.getAbsolutePath());

        main.pause().stop().destroy();
        // service is still null if the screen started no service, and then this line throws.
        service.destroy();
    }
}
