/*
 * Holds the list of audio tracks. The constructor reads two JSON files from the app's files
 * directory: a primary list, and the list that saveLoadedMusicConfig writes. It parses both and
 * appends saved tracks that are missing from the primary list. Other methods look tracks up by
 * URL, shuffle the list in place, and rewrite the saved file from tracks whose isSaved() is true.
 * loadConfig is static and only asks DownloadUtils for a new configuration; nothing here reloads
 * mSounds afterward.
 */
package com.lanlavex.warhammer_radio.managers;

import android.content.Context;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.models.AudioSound;
import com.lanlavex.warhammer_radio.utils.DownloadUtils;
import com.lanlavex.warhammer_radio.utils.FileUtils;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioManager {

    /**
     * Indexes returned by getSoundPosition point into this list, so shuffle changes which track a
     * stored position refers to.
     */
    private List<AudioSound> mSounds;

    public AudioManager() {
        mSounds = new ArrayList<>();
        Context context = MainApplication.getContext();

        String configPath = context.getFilesDir() + "/" + Constants.SETTINGS_ASSETS_MUSIC_FILE;
        String configSavedPath = context.getFilesDir() + "/" + Constants.SETTINGS_ASSETS_MUSIC_SAVED_FILE;

        String jsonServer = FileUtils.read(configPath);
        String jsonSaved = FileUtils.read(configSavedPath);

        // parse returns an empty list when a string is not a JSON array, so an unreadable or
        // malformed file contributes no tracks.
        mSounds = mergeLists(parse(jsonServer), parse(jsonSaved));

    }

    public List<AudioSound> getSounds() {
        return mSounds;
    }

    /**
     * Linear search by exact URL. It returns 0 both for the first track and when nothing matches,
     * and a track whose url was never set throws at equals.
     */
    public int getSoundPosition(String url) {
        int position = 0;
        for (int i = 0; i < mSounds.size(); i++) {
            if (mSounds.get(i).url.equals(url)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public static void loadConfig() {
        Context context = MainApplication.getContext();
        // The constructor reads the files only when an AudioManager is created, so an existing
        // instance keeps its current list.
        DownloadUtils.load(Constants.SETTINGS_AUDIO_URL, context.getFilesDir().toString(), null, null);
    }

    /**
     * Every array element becomes one AudioSound, even if it is not an object or lacks fields. A
     * missing artist, title or url is logged and leaves that field at AudioSound's default; for
     * example, [{"title":"A"}] yields one sound with only its title set.
     */
    public List<AudioSound> parse(String json) {
        List<AudioSound> musics = new ArrayList<>();
            try {
                JSONArray items = new JSONArray(json);
                for (int i=0; i < items.length(); i++) {
                    AudioSound music = new AudioSound();
                    // Starts as an empty object so that an element that is not an object falls
                    // through to the per-field catches instead of aborting the whole loop.
                    JSONObject item = new JSONObject();

                    try {
                        item = items.getJSONObject(i);
                    } catch (Exception e) { Logger.e(e.toString()); }
                    try {
                        music.artist = item.getString("artist");
                    } catch (Exception e) { Logger.e(e.toString()); }
                    try {
                        music.title = item.getString("title");
                    } catch (Exception e) { Logger.e(e.toString()); }
                    try {
                        music.url = item.getString("url");
                    } catch (Exception e) { Logger.e(e.toString()); }

                    musics.add(music);
                }

            } catch (Exception e) {Logger.e(e.toString()); e.printStackTrace(); }
        return musics;
    }

    public void shuffle() {
        Logger.d("AudioManager.shuffle");
        Collections.shuffle(mSounds);
    }

    /**
     * Returns the local file path only for a track with this exact URL whose file exists on disk;
     * otherwise it returns the url unchanged.
     */
    public String getSavedPath(String url) {
        for (AudioSound music : mSounds) {
            String path = music.getSavePath();
            if (music.url.equals(url) && FileUtils.exists(path)) {
                return path;
            }
        }
        return url;
    }

    /**
     * Rewrites the whole saved file from the tracks whose isSaved() is true, so a track that no
     * longer reports saved drops out of the file.
     */
    public void saveLoadedMusicConfig() {
        Context context = MainApplication.getContext();
        String savedPath = context.getFilesDir() + "/" + Constants.SETTINGS_ASSETS_MUSIC_SAVED_FILE;
        JSONArray items = new JSONArray();
        JSONObject musicItem;

        for (int i = 0; i < mSounds.size(); i++) {
            if (mSounds.get(i).isSaved()) {
                musicItem = new JSONObject();
                try {
                    musicItem.put("artist",mSounds.get(i).artist);
                    musicItem.put("title",mSounds.get(i).title);
                    musicItem.put("url",mSounds.get(i).url);
                    items.put(musicItem);
                } catch (Exception e) {Logger.e(e.toString());e.printStackTrace();}
            }
        }
        FileUtils.write(savedPath, items.toString());
    }

    /**
     * Mutates and returns the server list, appending each saved track whose URL matches no entry,
     * in saved order. For example, server [a,b] with saved [b,c] gives [a,b,c]. Appended items
     * join the list being scanned, so a URL repeated in saved is added only once.
     */
    public List<AudioSound> mergeLists(List<AudioSound> server, List<AudioSound> saved) {
        boolean isExist;
        for (int i = 0; i < saved.size(); i++) {
            isExist = false;
            for (int j = 0; j < server.size(); j++) {
                if (saved.get(i).url.equals(server.get(j).url)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Logger.d("Add deleted from server saved sound " + saved.get(i).url);
                server.add(saved.get(i));
            }
        }
        return server;
    }
}
