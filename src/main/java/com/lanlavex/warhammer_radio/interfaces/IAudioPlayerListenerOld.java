/*
 * The same five callbacks as IAudioPlayerListener, each taking an AudioPlayerOld instead.
 */
package com.lanlavex.warhammer_radio.interfaces;

import com.lanlavex.warhammer_radio.models.AudioPlayerOld;

public interface IAudioPlayerListenerOld {
    void onStartSound(AudioPlayerOld audioPlayer);

    void onStopSound(AudioPlayerOld audioPlayer);

    void onStartLoadingList(AudioPlayerOld audioPlayer);

    void onStopLoadingList(AudioPlayerOld audioPlayer);

    void onStop(AudioPlayerOld audioPlayer);
}
