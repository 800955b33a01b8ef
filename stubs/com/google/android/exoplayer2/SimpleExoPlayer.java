// Stand-in for ExoPlayer 2.8, which no registry here serves at that version: the few members that
// AudioPlayer calls, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One MediaPlayer. prepare never throws: a source that fails to open or to play reaches the
 * listeners' onPlayerError, posted to the main thread. Every change of playWhenReady or of the
 * state reaches each listener's onPlayerStateChanged. After release it does nothing.
 */
public class SimpleExoPlayer implements Player {
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> mMetadataOutputs = new CopyOnWriteArrayList<>();
    private ExtractorMediaSource mSource;
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    private boolean mReleased;

    SimpleExoPlayer() {
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mPlayWhenReady) mediaPlayer.start();
                setState(STATE_READY);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
                return true;
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /** MediaPlayer gives no metadata, so the outputs are only kept. */
    public void addMetadataOutput(MetadataOutput output) {
        mMetadataOutputs.add(output);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        if (mReleased) return;
        mSource = mediaSource;
        mMediaPlayer.reset();
        setState(STATE_BUFFERING);
        try {
            mMediaPlayer.setDataSource(mediaSource.getUri().toString());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A source that was replaced in the meantime reports nothing.
                    if (mSource == mediaSource) fail(new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e));
                }
            });
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) return;
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) mMediaPlayer.start();
            else mMediaPlayer.pause();
        }
        notifyStateChanged();
    }

    public int getPlaybackState() {
        return mState;
    }

    public void stop() {
        if (mReleased) return;
        mSource = null;
        mMediaPlayer.reset();
        setState(STATE_IDLE);
    }

    public void release() {
        mReleased = true;
        mMediaPlayer.release();
    }

    private void fail(ExoPlaybackException error) {
        mMediaPlayer.reset();
        setState(STATE_IDLE);
        for (Player.EventListener listener : mListeners) listener.onPlayerError(error);
    }

    private void setState(int state) {
        if (mState == state) return;
        mState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, mState);
    }
}
