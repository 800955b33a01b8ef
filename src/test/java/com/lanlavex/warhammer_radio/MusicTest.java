package com.lanlavex.warhammer_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlavex.warhammer_radio.activities.MusicActivity;
import com.lanlavex.warhammer_radio.adapters.AudioRecyclerViewAdapter.RecyclerViewHolders;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.models.PlayerAction;
import com.lanlavex.warhammer_radio.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/**
 * Opens MusicActivity against a local HTTP server and checks the track rows, the playback state
 * shown per row, and saving, deleting and clearing track files. The server answers /one.mp3 with a
 * short body and every other path with 404, so One downloads and Two fails. The server list holds
 * One and Two and the saved list holds Old and One, giving three rows with Old last. broadcast()
 * sends intents with the extras that AudioServiceTest reads from the service's broadcasts, so the
 * screen reacts as it would to the service.
 */
public class MusicTest extends RadioTestBase {
    private HttpServer mServer;
    private String mHost;
    private MusicActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into mHost.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = "ID3 mp3 data".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/one.mp3");
            // A length of -1 sends headers with no body for the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        mHost = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        config("music110.json", "[" + track("One", "A", mHost + "one.mp3") + "," + track("Two", "B", mHost + "missing.mp3") + "]");
        config("music110_saved.json", "[" + track("Old", "C", mHost + "old.mp3") + "," + track("One", "A", mHost + "one.mp3") + "]");
        mActivity = open(Robolectric.buildActivity(MusicActivity.class)).get();
        mList = mActivity.findViewById(R.id.recycler_music);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private RecyclerViewHolders row(int position) {
        // Idling lets RecyclerView bind its rows first. The result is null for a position that is
        // not laid out.
        idle(10);
        return (RecyclerViewHolders) mList.findViewHolderForAdapterPosition(position);
    }

    private static AudioSound sound(String url) {
        AudioSound sound = new AudioSound();
        sound.url = url;
        return sound;
    }

    private void broadcast(int action, String url) {
        app.sendBroadcast(new Intent(MainApplication.getBroadcastAction()).putExtra("action", action).putExtra("url", url)
                .putExtra("title", "T").putExtra("artist", "A").putExtra("isPlaying", true).putExtra("isPaused", false));
        idle(10);
    }

    private String playerTitle() {
        return ((TextView) mActivity.findViewById(R.id.layout_player).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void listsServerAndSavedTracksAndPlaysTheChosenOne() {
        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals("One", row(0).txtTitle.getText().toString());
        assertEquals("A", row(0).txtAuthor.getText().toString());
        assertEquals("Old", row(2).txtTitle.getText().toString());
        assertEquals(R.drawable.ic_play_arrow_black_48dp, resId(row(0).imgPlay.getDrawable()));
        assertEquals(R.drawable.ic_file_download_black_48dp, resId(row(0).imgSave.getDrawable()));

        // Clicking a row's play button starts AudioService with PRESS_PLAY and that row's URL,
        // here the missing Two.
        forgetStartedServices();
        row(1).imgPlay.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerAction.ACTION_PRESS_PLAY, play.getIntExtra(PlayerAction.ACTION, 0));
        assertEquals(mHost + "missing.mp3", play.getStringExtra(PlayerAction.URL));
    }

    @Test
    public void rowFollowsTheServiceAndOtherRowsAreCleared() {
        // A start for one.mp3 turns row 0's play image into an animation, and the player bar joins
        // title and artist as "T - A".
        broadcast(PlayerAction.ACTION_START_SOUND, mHost + "one.mp3");
        assertTrue(row(0).imgPlay.getDrawable() instanceof AnimationDrawable);
        assertEquals("T - A", playerTitle());

        // A stop for a different URL still leaves every row showing the plain play icon.
        broadcast(PlayerAction.ACTION_STOP_SOUND, mHost + "missing.mp3");
        assertEquals(R.drawable.ic_play_arrow_black_48dp, resId(row(0).imgPlay.getDrawable()));
        assertEquals(R.drawable.ic_play_arrow_black_48dp, resId(row(1).imgPlay.getDrawable()));

        // The stop button resets the player bar to the app name.
        mActivity.findViewById(R.id.btn_stop).performClick();
        assertEquals(mActivity.getString(R.string.app_name), playerTitle());
    }

    @Test
    public void downloadSavesTheTrackAndDeleteAndClearAllRemoveIt() throws Exception {
        String path = sound(mHost + "one.mp3").getSavePath();
        row(0).imgSave.performClick();
        // The download finishes on another thread, so waitFor pumps the main looper until both the
        // file and the toast exist, for at most 10 seconds.
        waitFor(() -> FileUtils.exists(path) && ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.action_saved) + " 'One - A'", ShadowToast.getTextOfLatestToast());
        // The expected text ends in a newline that the server's body does not contain.
        assertEquals("ID3 mp3 data\n", FileUtils.read(path));
        assertEquals(R.drawable.ic_delete_black_48dp, resId(row(0).imgSave.getDrawable()));
        // A saved track is also recorded in music110_saved.json.
        assertTrue(FileUtils.read(app.getFilesDir() + "/music110_saved.json").contains("one.mp3"));

        // A second click on the same button deletes the file and restores the download icon.
        row(0).imgSave.performClick();
        assertFalse(FileUtils.exists(path));
        assertEquals(R.drawable.ic_file_download_black_48dp, resId(row(0).imgSave.getDrawable()));

        FileUtils.write(path, "saved");
        FileUtils.write(sound(mHost + "old.mp3").getSavePath(), "saved");
        // Clear all removes every saved file, including the file of Old, a track only the saved
        // list holds.
        shadowOf(mActivity).clickMenuItem(R.id.action_clear_all);
        assertFalse(FileUtils.exists(path));
        assertFalse(FileUtils.exists(sound(mHost + "old.mp3").getSavePath()));
    }

    @Test
    public void failedDownloadShowsToastAndLeavesTheRow() throws Exception {
        // The server answers 404 for missing.mp3: an error toast names the track, no file is left,
        // and the row keeps its download icon.
        row(1).imgSave.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.action_error_saving) + " 'Two - B'", ShadowToast.getTextOfLatestToast());
        assertFalse(FileUtils.exists(sound(mHost + "missing.mp3").getSavePath()));
        assertEquals(R.drawable.ic_file_download_black_48dp, resId(row(1).imgSave.getDrawable()));
    }
}
