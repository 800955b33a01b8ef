// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.extractor;

/** MediaPlayer finds the format itself: a plain holder. */
public final class DefaultExtractorsFactory {
}
