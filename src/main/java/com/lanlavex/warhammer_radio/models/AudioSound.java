/*
 * Holds one sound's fields and maps its url to a file in the app's files directory; the sound
 * counts as saved when that file exists.
 */
package com.lanlavex.warhammer_radio.models;

import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.utils.FileUtils;

/**
 * Данные об аудио-файле
 */
public class AudioSound {
    public String title;
    public String artist;
    public String aid;
    public String owner_id;
    public String duration;
    public String genre;
    public String url;
    public int action;

    public AudioSound() {
    }

    public String getSaveName() {
        // The name is the absolute url hash plus .mp3, so equal urls share one file; a null url
        // gives 0.mp3.
        return ((url != null ? Math.abs(url.hashCode()) : 0)) + ".mp3";
    }

    public String getSavePath() {
       return MainApplication.getContext().getFilesDir() + "/" + getSaveName();
    }

    public boolean isSaved() {
        return FileUtils.exists(getSavePath());
    }
}
