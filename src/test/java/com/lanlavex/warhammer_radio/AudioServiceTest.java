package com.lanlavex.warhammer_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.receivers.NotificationReceiver;
import com.lanlavex.warhammer_radio.services.AudioService;
import com.lanlavex.warhammer_radio.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/**
 * Drives AudioService directly through start commands and checks what it broadcasts and what it
 * posts as a notification. Each test starts with a two-track list in music110.json and a freshly
 * created service. command() sends an action, with an optional URL, as an intent to the service,
 * and lastBroadcast() reads the newest intent the app sent, so every assertion sees the state
 * after the latest step. The base class makes each source 1000 ms long with 10 ms preparation:
 * idling 100 ms starts a track, and idling a further second runs it to its end.
 */
public class AudioServiceTest extends RadioTestBase {
    private ServiceController<AudioService> mService;

    @Before
    public void setUp() {
        // The list is written before create so that it is already in the files dir when the
        // service starts up.
        config("music110.json", "[" + track("One", "A", "http://localhost/1.mp3") + ","
                + track("Two", "B", "http://localhost/2.mp3") + "]");
        mService = Robolectric.buildService(AudioService.class).create();
    }

    private void command(int action, String url) {
        Intent intent = new Intent(app, AudioService.class).putExtra(PlayerAction.ACTION, action);
        if (url != null) intent.putExtra(PlayerAction.URL, url);
        mService.withIntent(intent).startCommand(0, 0);
    }

    private Intent lastBroadcast() {
        // There must be at least one broadcast: on an empty list, get(-1) throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Notification playerNotification() {
        // Returns null when nothing is posted under this id, which is what the destroy test relies
        // on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12987);
    }

    @Test
    public void playsTheListWithNotificationAndMovesOnAtTheEnd() {
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        // The first track can be either of the two, so the artist is checked against whichever
        // title arrived: One pairs with A, Two with B.
        Intent started = lastBroadcast();
        assertEquals(MainApplication.getBroadcastAction(), started.getAction());
        assertEquals(PlayerAction.ACTION_START_SOUND, started.getIntExtra("action", 0));
        String first = started.getStringExtra("title");
        assertEquals(first.equals("One") ? "A" : "B", started.getStringExtra("artist"));
        assertEquals(first, playerNotification().extras.getString(Notification.EXTRA_TITLE));

        // A track lasts 1000 ms, so idling a second runs it out, and the newest broadcast must
        // then be a start for the other title.
        idle(1000);
        Intent next = lastBroadcast();
        assertEquals(PlayerAction.ACTION_START_SOUND, next.getIntExtra("action", 0));
        assertNotEquals(first, next.getStringExtra("title"));
    }

    @Test
    public void playButtonStartsPausesResumesAndStartsAgainAfterStop() {
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        assertFalse(lastBroadcast().getBooleanExtra("isPaused", true));

        // A second play press while playing pauses: the update carries isPaused and isPlaying both
        // true. A third press resumes the same title without a new start.
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        Intent paused = lastBroadcast();
        assertEquals(PlayerAction.ACTION_ON_UPDATE, paused.getIntExtra("action", 0));
        assertTrue(paused.getBooleanExtra("isPaused", false));
        assertTrue(paused.getBooleanExtra("isPlaying", false));

        command(PlayerAction.ACTION_PRESS_PLAY, null);
        assertFalse(lastBroadcast().getBooleanExtra("isPaused", true));
        assertEquals(paused.getStringExtra("title"), lastBroadcast().getStringExtra("title"));

        // After stop, isPlaying is false, and the next play press begins a track again with
        // ACTION_START_SOUND instead of resuming.
        command(PlayerAction.ACTION_PRESS_STOP, null);
        assertFalse(lastBroadcast().getBooleanExtra("isPlaying", true));
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        assertEquals(PlayerAction.ACTION_START_SOUND, lastBroadcast().getIntExtra("action", 0));
    }

    @Test
    public void playWithUrlPlaysItsSavedFileAndSkipsATrackThatCannotOpen() {
        AudioSound two = new AudioSound();
        two.url = "http://localhost/2.mp3";
        // A file at the save path marks track Two as saved. Opening its URL throws, so Two can
        // only start if the service plays the saved file.
        FileUtils.write(two.getSavePath(), "saved");
        ShadowMediaPlayer.addException(DataSource.toDataSource(two.url), new IOException("offline"));
        command(PlayerAction.ACTION_PRESS_PLAY, two.url);
        idle(100);
        assertEquals(PlayerAction.ACTION_START_SOUND, lastBroadcast().getIntExtra("action", 0));
        assertEquals("Two", lastBroadcast().getStringExtra("title"));

        // Track One has no saved file and its URL fails to open. The service moves past it, and
        // the track playing is Two again.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/1.mp3"), new IOException("no such file"));
        command(PlayerAction.ACTION_PRESS_PLAY, "http://localhost/1.mp3");
        idle(100);
        Intent playing = lastBroadcast();
        assertEquals(PlayerAction.ACTION_START_SOUND, playing.getIntExtra("action", 0));
        assertEquals("Two", playing.getStringExtra("title"));
    }

    @Test
    public void notificationButtonSendsPauseWhilePlayingAndPlayWhenPaused() {
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        assertEquals(PlayerAction.ACTION_PRESS_PAUSE, notificationButtonAction());

        command(PlayerAction.ACTION_PRESS_PAUSE, null);
        assertEquals(PlayerAction.ACTION_PRESS_PLAY, notificationButtonAction());
    }

    private int notificationButtonAction() {
        // Inflates the notification's remote views into a real layout, checks that the panel title
        // matches the latest broadcast, and clicks the play button. The pending intent it fires is
        // recorded as a service start, so earlier starts are dropped first, and the action extra
        // of that start is returned.
        FrameLayout parent = new FrameLayout(app);
        View panel = playerNotification().contentView.apply(app, parent);
        assertEquals(lastBroadcast().getStringExtra("title"), ((TextView) panel.findViewById(R.id.txt_title)).getText().toString());
        forgetStartedServices();
        panel.findViewById(R.id.img_play_button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), sent.getComponent().getClassName());
        return sent.getIntExtra(PlayerAction.ACTION, 0);
    }

    @Test
    public void pausesOnIncomingCallAndResumesAfterItUnlessTheUserPaused() {
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        String title = lastBroadcast().getStringExtra("title");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The shadow TelephonyManager tells listeners of the new call state. After 10 ms of
        // idling, the newest broadcast shows the player paused for the ringing call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertTrue(lastBroadcast().getBooleanExtra("isPaused", false));

        // When the call ends, playback resumes on the same title it had before the call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(100);
        assertFalse(lastBroadcast().getBooleanExtra("isPaused", true));
        assertEquals(title, lastBroadcast().getStringExtra("title"));

        // After the user pauses, a call that rings and ends leaves the player paused.
        command(PlayerAction.ACTION_PRESS_PAUSE, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(100);
        assertTrue(lastBroadcast().getBooleanExtra("isPaused", false));
    }

    @Test
    public void destroyStopsAndRemovesTheNotification() {
        command(PlayerAction.ACTION_PRESS_PLAY, null);
        idle(100);
        // Destroying the service broadcasts ACTION_ON_STOP with isPlaying false and removes the
        // player notification.
        mService.destroy();
        assertEquals(PlayerAction.ACTION_ON_STOP, lastBroadcast().getIntExtra("action", 0));
        assertFalse(lastBroadcast().getBooleanExtra("isPlaying", true));
        assertNull(playerNotification());
    }

    @Test
    public void notificationReceiverPostsTitleAndMessage() {
        // An explicit broadcast to NotificationReceiver, delivered once the looper idles.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("title", "News").putExtra("message", "New tracks"));
        idle(10);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: this test sends the service no play command, so the only one
        // posted is the receiver's.
        assertEquals(1, posted.size());
        assertEquals("News", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New tracks", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
