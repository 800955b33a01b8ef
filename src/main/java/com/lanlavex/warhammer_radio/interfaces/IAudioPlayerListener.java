/*
 * Callbacks for sound playback and list-loading events, each receiving an AudioPlayer.
 */
package com.lanlavex.warhammer_radio.interfaces;

import com.lanlavex.warhammer_radio.models.AudioPlayer;

public interface IAudioPlayerListener {
    void onStartSound(AudioPlayer audioPlayer);

    void onStopSound(AudioPlayer audioPlayer);

    void onStartLoadingList(AudioPlayer audioPlayer);

    void onStopLoadingList(AudioPlayer audioPlayer);

    void onStop(AudioPlayer audioPlayer);
}
