// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** MediaPlayer measures nothing for the app: a plain holder. */
public final class DefaultBandwidthMeter {
}
