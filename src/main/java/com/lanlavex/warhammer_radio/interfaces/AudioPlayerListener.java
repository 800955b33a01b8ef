/*
 * Declares five argument-free callbacks for audio player state changes.
 */
package com.lanlavex.warhammer_radio.interfaces;

public interface AudioPlayerListener {
    void onStart();
    void onPlay();
    void onStop();
    void onInfo();
    void onError();
}
