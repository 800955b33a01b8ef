// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** One audio track a source: a plain holder. */
public final class AdaptiveTrackSelection {
    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
