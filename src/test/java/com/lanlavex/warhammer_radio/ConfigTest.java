package com.lanlavex.warhammer_radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlavex.warhammer_radio.managers.AudioManager;
import com.lanlavex.warhammer_radio.managers.ImageManager;
import com.lanlavex.warhammer_radio.models.AudioPlayer;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the logic that needs no screen. AudioManager and ImageManager turn JSON into tracks and
 * image URLs, server and saved track lists are merged, and AudioPlayer steps forwards and
 * backwards through a three-track list, wrapping at the ends and honouring play-only-saved. Config
 * files are written into the files dir before each manager or player is built.
 */
public class ConfigTest extends RadioTestBase {

    @Test
    public void musicParseKeepsWhatItCanRead() {
        AudioManager manager = new AudioManager();
        assertTrue(manager.parse("not json").isEmpty());
        assertTrue(manager.parse(null).isEmpty());

        // The element 5 is not an object, yet it still yields an AudioSound with null fields, so
        // the count is 2. The missing artist of the first track stays null.
        List<AudioSound> sounds = manager.parse("[{\"title\":\"T\",\"url\":\"u\"}, 5]");
        assertEquals(2, sounds.size());
        assertEquals("T", sounds.get(0).title);
        assertNull(sounds.get(0).artist);
        assertEquals("u", sounds.get(0).url);
        assertNull(sounds.get(1).url);
    }

    @Test
    public void savedTracksThatTheServerDroppedAreAppended() {
        config("music110.json", "[" + track("One", "A", "u1") + "," + track("Two", "B", "u2") + "]");
        // The saved list holds Two, which the server still lists, and Gone, which it no longer
        // does. The merge gives One, Two and Gone, with Gone appended last.
        config("music110_saved.json", "[" + track("Two", "B", "u2") + "," + track("Gone", "C", "u3") + "]");
        List<AudioSound> sounds = new AudioManager().getSounds();
        assertEquals(3, sounds.size());
        assertEquals("Gone", sounds.get(2).title);

        // Counts this process's open file descriptors, which /proc/self/fd lists only on Linux.
        // Building 100 managers must add fewer than 10, so reading the config must not leave files
        // open.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) new AudioManager();
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
    }

    @Test
    public void imageParseJoinsPrefixAndNamesAndStopsAtABrokenGroup() {
        ImageManager manager = new ImageManager();
        assertEquals(Arrays.asList("p/a.jpg", "p/b.jpg", "q/c.jpg"),
                manager.parse("[{\"url\":\"p/\",\"images\":[\"a.jpg\",\"b.jpg\"]},{\"url\":\"q/\",\"images\":[\"c.jpg\"]}]"));
        // The second group has no url, so parsing stops there: only p/a.jpg is kept, and the valid
        // third group is dropped as well.
        assertEquals(Arrays.asList("p/a.jpg"), manager.parse("[{\"url\":\"p/\",\"images\":[\"a.jpg\"]},{\"images\":[\"x.jpg\"]},{\"url\":\"q/\",\"images\":[\"c.jpg\"]}]"));
        assertTrue(manager.parse("{").isEmpty());
    }

    private AudioPlayer threeTrackPlayer() {
        config("music110.json", "[" + track("One", "A", "u1") + "," + track("Two", "B", "u2") + "," + track("Three", "C", "u3") + "]");
        return new AudioPlayer();
    }

    @Test
    public void nextAndPrevWrapAround() {
        AudioPlayer player = threeTrackPlayer();
        AudioSound first = player.getCurrentSound();
        // From the first track, prev wraps to the last. Next returns to the first, two more nexts
        // reach the last, and one more wraps back to the first.
        player.setPrevSoundIndex();
        AudioSound last = player.getCurrentSound();
        assertNotEquals(first, last);
        player.setNextSoundIndex();
        assertSame(first, player.getCurrentSound());
        player.setNextSoundIndex();
        player.setNextSoundIndex();
        assertSame(last, player.getCurrentSound());
        player.setNextSoundIndex();
        assertSame(first, player.getCurrentSound());

        config("music110.json", "[]");
        // With an empty list, onRetry must not throw.
        new AudioPlayer().onRetry();
    }

    @Test
    public void playOnlySavedStepsOverUnsavedTracks() {
        AudioPlayer player = threeTrackPlayer();
        AudioSound first = player.getCurrentSound();
        player.setNextSoundIndex();
        AudioSound saved = player.getCurrentSound();
        // Only the second of the three tracks has a saved file. With play-only-saved on, first,
        // next and prev all land on it.
        FileUtils.write(saved.getSavePath(), "saved");
        player.setPlayOnlySaved(true);

        player.setFirstSoundIndex();
        assertSame(saved, player.getCurrentSound());
        player.setNextSoundIndex();
        assertSame(saved, player.getCurrentSound());
        player.setPrevSoundIndex();
        assertSame(saved, player.getCurrentSound());

        // Once its file is gone, no track is saved, and prev from index 1 goes to index 0, the
        // first track.
        FileUtils.delete(saved.getSavePath());
        player.setPrevSoundIndex();
        assertSame(first, player.getCurrentSound());
    }
}
