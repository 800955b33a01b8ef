/*
 * Plays a shuffled list of sounds one after another through an ExoPlayer, holding a partial wake
 * lock while sound is meant to play. The list and its order come from an AudioManager, and
 * mCurrentSoundIndex points into it. The index helpers move it forward or back, optionally only
 * over sounds whose file is saved, and play() turns the current entry into a media source. Player
 * callbacks feed back in: a track end or a player error runs onCompletion, which advances the
 * index and plays again, so playback chains without outside calls. stop() releases the player and
 * reshuffles, and the next play builds a fresh player.
 */
package com.lanlavex.warhammer_radio.models;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.interfaces.IAudioPlayerListener;
import com.lanlavex.warhammer_radio.managers.AudioManager;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements Player.EventListener, MetadataOutput {

    private SimpleExoPlayer mPlayer;
    /**
     * Play order, replaced by a new shuffled list from mAudioManager in stop(), so an index taken
     * before a stop does not point at the same sound afterwards.
     */
    private List<AudioSound> mSounds = new ArrayList<>();
    private PowerManager.WakeLock mWakeLock;
	private IAudioPlayerListener mIAudioPlayerListener = null;
	/**
	 * Index into mSounds of the sound that play(), onCompletion and onRetry use.
	 */
	private int mCurrentSoundIndex = 0;
	/**
	 * True from a play() that got as far as prepare, through any pauses, until stop();
	 * isStartPlaying reports it.
	 */
	private boolean mIsPlaying = false;
	private boolean mIsPaused = false;
	private boolean mIsLooping = true;
	/**
	 * When true, the index helpers skip sounds whose saved file does not exist (see
	 * AudioSound.isSaved).
	 */
	private boolean mPlayOnlySaved = false;
	/**
	 * Count of consecutive failed play() attempts, set back to 0 by any play() that reaches
	 * prepare.
	 */
	private int mFailedPlays = 0;
	/**
	 * Set by stop() after release, since a released ExoPlayer cannot be prepared again.
	 */
	private boolean mIsReleased = false;
	private AudioManager mAudioManager;

	public AudioPlayer() {
        // Runs before any setListener call is possible, so the loading callbacks in initMusicList
        // are skipped for a newly built player.
        initMediaPlayer();
		initMusicList();
	}

    public void initMediaPlayer() {
        // Create a default TrackSelector

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(MainApplication.getContext(), trackSelector);
        mPlayer.addListener(this);
        mPlayer.addMetadataOutput(this);
        // With playWhenReady set, each prepare() in play() starts sound as soon as the player is
        // ready, with no separate start call.
        mPlayer.setPlayWhenReady(true);
    }

    /**
 	 * Function to load music list 
     *
 	 * */
	public void initMusicList() {
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStartLoadingList(this);
		mAudioManager = new AudioManager();
		mAudioManager.shuffle();
		mSounds = mAudioManager.getSounds();
		// mSounds is not read again after loadConfig here, so an empty list stays empty until
		// stop() fetches the sounds again.
		if(mSounds.size()==0) AudioManager.loadConfig();
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStopLoadingList(this);
	}

	/**
     * Set listener for audio player
     */
	public void setListener(IAudioPlayerListener listener) {
		mIAudioPlayerListener = listener; 
	}

	public void setPlayOnlySaved(boolean onlySaved) {
		mPlayOnlySaved = onlySaved; 
	}

 	/**
     * Set current sound
     */
	public void setCurrentSound(String url) {
		// The position comes from mAudioManager's list and is used unchanged as an index into
		// mSounds.
		mCurrentSoundIndex = mAudioManager.getSoundPosition(url);
	}

	public String getCurrentSoundLink() {
		// Throws IndexOutOfBoundsException on an empty list; play(), prev(), onCompletion and
		// onRetry call it inside try blocks.
		return mSounds.get(mCurrentSoundIndex).url;
	}

	public AudioSound getCurrentSound() {
		// Returns null instead of throwing when the index is past the end of the list.
		return (mSounds != null && mSounds.size() > mCurrentSoundIndex) ? mSounds.get(mCurrentSoundIndex) : null;
	}

 	/**
     * Set first sound index
     */
	public void setFirstSoundIndex() {
		// In saved-only mode with no saved sound, the index is left where it was.
		if (!mPlayOnlySaved) { 
			mCurrentSoundIndex = 0;
		} else {
			for (int i = 0; i < mSounds.size(); i++) {
	            if(mSounds.get(i).isSaved()) {
					mCurrentSoundIndex=i; 
					return;
				}
			}
		}
	}

 	/**
     * Set next sound index
     */
	public void setNextSoundIndex() {
		if (mPlayOnlySaved) { 
			// Saved-only mode first searches after the current index, then wraps to search from 0,
			// which can land on the current sound again, and falls back to 0 if nothing is saved.
			// Example: saved sounds at 1 and 4, current 4: the first loop finds nothing, the
			// second picks 1.
			for (int i = mCurrentSoundIndex + 1; i < mSounds.size(); i++) {
				if(mSounds.get(i).isSaved()) {
					mCurrentSoundIndex=i; 
					return;
				}
			}

			for(int i = 0; i < mSounds.size(); i++) {
				if(mSounds.get(i).isSaved()) {
					mCurrentSoundIndex=i; 
					return;
				}
			}			
			mCurrentSoundIndex = 0;
		} else {
			// Wraps past the end: with 5 sounds, index 4 becomes 0 and any other index goes up by
			// one.
			mCurrentSoundIndex = mCurrentSoundIndex+1 < mSounds.size() ? mCurrentSoundIndex+1 : 0;
		}
	}

 	/**
     * Set prev sound index
     */
	public void setPrevSoundIndex() {
		if (!mPlayOnlySaved) { 
			// Steps back one, wrapping from the start to the last: with 5 sounds, index 3 becomes
			// 2 and index 0 becomes 4.
			mCurrentSoundIndex = (mCurrentSoundIndex - 1 >= 0 ? mCurrentSoundIndex : mSounds.size()) - 1;
		} else {
			// Mirror of the forward search: backwards from just before the current index, then
			// from the end, then 0 if nothing is saved.
			for (int i = mCurrentSoundIndex - 1; i >= 0; i--) {
	            if(mSounds.get(i).isSaved()) {
					mCurrentSoundIndex=i; 
        		    return;
				}
			}

			for(int i = mSounds.size() - 1; i >= 0; i--) {
				if(mSounds.get(i).isSaved()) {
					mCurrentSoundIndex=i; 
					return;
				}
			}			
			mCurrentSoundIndex = 0;
		}
	}

	/**
     * Get number sounds
     */
	public int getNumberSounds() {
		return mSounds.size();
	}

	/**
     * Is start playing new track
     */
	public boolean isStartPlaying() {
		return mIsPlaying;
	}

    /**
     * Is playing new track
     */
    public boolean isPlaying() {
        // STATE_READY does not depend on playWhenReady, so this stays true while paused with the
        // media loaded.
        return mPlayer.getPlaybackState() == Player.STATE_READY;
    }

	/**
     * Is paused new track
     */
	public boolean isPaused() {
		return mIsPaused;
	}

	/**
 	 * Function to play a song 
     *
 	 * */
	public void play() {
		Logger.d("AudioPlayer.play");
		try {
            play(getCurrentSoundLink());
        } catch(Exception e) {
			Logger.e("Error play sound: " + e.toString());
        }
	}

	/**
 	 * Function to play a song 
     *
 	 * @param link - link to the sound
 	 * */
	public void play(String link) {
        // Outside the try, so an exception here skips the failure counting and reaches the
        // caller's catch.
        String savePath = mAudioManager.getSavedPath(link);
		Logger.d("AudioPlayer.play ");
		enableWakeLock();

		try {
            if (mIsReleased) {
                initMediaPlayer();
                mIsReleased = false;
            }
            // Stops the previous source before the new one is prepared on the same player.
            mPlayer.stop();

            Context context = MainApplication.getContext();

            Uri uri = Uri.parse(savePath);
            // Create a factory for reading the data from the network or disk
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, ""), bandwidthMeter);

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            // This is the MediaSource representing the media to be played.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            // Prepare the player with the source.
            mPlayer.prepare(mediaSource);

			mIsPaused = false;
			mIsPlaying = true;
			mFailedPlays = 0;
		} catch (Exception e) {
			Logger.e("Error play sound: "+link+", "+e.toString());
			// A failure to build or prepare the source is treated as the end of the track, so the
			// next sound is tried, until every sound has failed in a row.
			if (++mFailedPlays < mSounds.size()) onCompletion(); else mFailedPlays = 0;
		}
	}

	/**
 	 * Start new track
 	 * */
	public void next() {
		Logger.d("AudioPlayer.next");
		try {
            mPlayer.stop();
            // Turning playWhenReady back on means a skip made while paused starts the new sound
            // straight away.
            mPlayer.setPlayWhenReady(true);
			setNextSoundIndex();

			// Passes the url field; play() maps it to its saved path.
			play(mSounds.get(mCurrentSoundIndex).url); 
		} catch (Exception e) {
			Logger.e("Error next sound: "+e.toString());
		}
	}

	/**
 	 * Start prev track
 	 * */
	public void prev() {
		Logger.d("AudioPlayer.prev");
		try {
            mPlayer.stop();
            mPlayer.setPlayWhenReady(true);
			setPrevSoundIndex();
			play(getCurrentSoundLink());
		} catch (Exception e) {
			Logger.e("Error prev sound: "+e.toString());
		}
	}

	/**
 	 * Stop playing sound
 	 * */
	public void stop() {
		Logger.d("AudioPlayer.stop"); 
		disableWakeLock();
		
		try {
            mPlayer.stop();
            mPlayer.release();
            // A released player plays nothing, so the next play creates a new one.
            mIsReleased = true;
			mIsPaused = false;
			mIsPlaying = false;
		} catch (Exception e) {
			Logger.e("Error stop sound: "+e.toString());
		}

		mAudioManager.shuffle();
		mSounds = mAudioManager.getSounds();
        // Taken from the new order, after the shuffle.
        setFirstSoundIndex();
		// The listener hears onStop even when stopping the player threw.
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStop(this);
	}

	/**
 	 * Pause playing sound
 	 * */
	public void pause() {
		Logger.d("AudioPlayer.pause"); 
		// The wake lock is dropped while paused and taken again in resume().
		disableWakeLock();
		
		try {
			mPlayer.setPlayWhenReady(false);
			mIsPaused = true;
			// mIsPlaying stays true, so isStartPlaying still reports a started session during a
			// pause.
			mIsPlaying = true;
		} catch (Exception e) {
			Logger.e("Error pause sound: "+e.toString());
		}
	}

	/**
 	 * Resume sound
 	 * */
	public void resume() {
		Logger.d("AudioPlayer.resume"); 
		enableWakeLock();

		try {
            mPlayer.setPlayWhenReady(true);
			mIsPaused = false;
			mIsPlaying = true;
		} catch (Exception e) {
			Logger.e("Error resume sound: "+e.toString());
		}
	}

	public void enableWakeLock() {
		Logger.d("AudioPlayer.enableWakeLock");
		// Only one lock is held: repeated calls while mWakeLock is set do nothing, and if
		// PowerManager is unavailable no lock is taken.
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) MainApplication.getContext().getSystemService(Context.POWER_SERVICE);
			if(powerManager == null) return;
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
			mWakeLock.acquire();
		}
	}

	public void disableWakeLock() {
		Logger.d("AudioPlayer.disableWakeLock");
		// Disable wake lock
		if (mWakeLock != null) {
			mWakeLock.release();
			// Cleared so the next enableWakeLock creates and acquires a new lock.
			mWakeLock = null;
		}
	}

	/**
 	 * On Song Playing completed
 	 * if looping is ON play the next song
 	 * */
	public void onCompletion() {
		// Runs on a natural end (STATE_ENDED), on a player error and after a failed play(); the
		// listener hears onStopSound before the next sound starts.
		Logger.d("AudioPlayer.onCompletion");

		// Listener
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStopSound(this);

		// check for looping is ON or OFF
		if (mIsLooping) {
			// mIsLooping starts true and nothing in this class changes it, so this branch always
			// runs.
			setNextSoundIndex();

			// play next song
			try {
				play(getCurrentSoundLink());
			} catch (Exception e) {
				Logger.e("Error play sound on completed: "+mCurrentSoundIndex+", "+e.toString());
			}
		}
	}

	/**
 	 * On retry play sound
 	 * */
	public void onRetry() {
		Logger.d("AudioPlayer.onRetry");
		// play same song
		try {
            // The index is not moved, so the same sound is prepared again.
            mPlayer.stop();
		} catch (Exception e) {
			Logger.e("Error retry play sound on completed: "+mCurrentSoundIndex+", "+e.toString());
		}
		// Replays the current sound even if stop() threw. An empty list or a stale index is only
		// logged.
		try {
			play(getCurrentSoundLink());
		} catch (Exception e) {
			Logger.e("Error retry play sound: "+mCurrentSoundIndex+", "+e.toString());
		}
	}

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Logger.d("onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.d("onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d("onLoadingChanged "+isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.d("onPlayerStateChanged "+playbackState);
        // ExoPlayer also calls this when playWhenReady changes, so pause() or resume() with the
        // media loaded reports STATE_READY again and repeats onStartSound; states other than READY
        // and ENDED are ignored.
        switch (playbackState) {
            case Player.STATE_READY:
                Logger.d("AudioPlayer.onPrepared "+isPlaying());
                if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStartSound(this);
                break;
            case Player.STATE_ENDED:
                onCompletion();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger.d("onRepeatModeChanged "+repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Logger.d("onShuffleModeEnabledChanged "+shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.d("onPlayerError "+error.toString());
        // An error is handled like the end of a track: the listener is told and the next sound is
        // played.
        onCompletion();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.d("onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger.d("onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        Logger.d("onSeekProcessed");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Logger.d("onMetadata "+metadata.toString());
    }
}
