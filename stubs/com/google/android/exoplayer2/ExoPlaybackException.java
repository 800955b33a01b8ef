// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

/** A source that could not be opened or played. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
