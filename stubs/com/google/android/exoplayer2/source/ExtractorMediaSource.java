// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/** The Uri to play: a local path or an http URL, which MediaPlayer reads itself. */
public final class ExtractorMediaSource {
    public interface EventListener {
    }

    private final Uri mUri;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
