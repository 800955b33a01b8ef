package com.lanlavex.warhammer_radio.models;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.interfaces.IAudioPlayerListenerOld;
import com.lanlavex.warhammer_radio.managers.AudioManager;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaPlayer-based player. Its index navigation, wake lock and listener flow match AudioPlayer.
 */
public class AudioPlayerOld implements MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener  {
	private MediaPlayer mMediaPlayer = new MediaPlayer();
    private List<AudioSound> mSounds = new ArrayList<>();
    private PowerManager.WakeLock mWakeLock;
	private IAudioPlayerListenerOld mIAudioPlayerListener = null;
	private int mCurrentSoundIndex = 0;
	private boolean mIsPlaying = false;
	private boolean mIsPaused = false;
	private boolean mIsLooping = true;
	private boolean mPlayOnlySaved = false;
	private int mFailedPlays = 0;
	private AudioManager mAudioManager;

	public AudioPlayerOld() {
        initMediaPlayer();
		initMusicList();
	}

    public void initMediaPlayer() {
        // The player keeps its own partial wake lock while playing. This is separate from the lock
        // taken in enableWakeLock().
        mMediaPlayer.setWakeMode(MainApplication.getContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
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

		if(mSounds.size()==0) AudioManager.loadConfig();

		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStopLoadingList(this);
	}

	/**
     * Set listener for audio player
     */
	public void setListener(IAudioPlayerListenerOld listener) {
		mIAudioPlayerListener = listener; 
	}

	public void setPlayOnlySaved(boolean onlySaved) {
		mPlayOnlySaved = onlySaved; 
	}

 	/**
     * Set current sound
     */
	public void setCurrentSound(String url) {
		mCurrentSoundIndex = mAudioManager.getSoundPosition(url);
	}

	public AudioSound getCurrentSound() {
		return (mSounds != null && mSounds.size() > mCurrentSoundIndex) ? mSounds.get(mCurrentSoundIndex) : null;
	}

 	/**
     * Set first sound index
     */
	public void setFirstSoundIndex() {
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
			// In saved-only mode, searches forward, then from the start. It falls back to 0 when
			// no sound is saved.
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
			// Wraps to 0 after the last sound: with 3 sounds, index 2 becomes 0.
			mCurrentSoundIndex = mCurrentSoundIndex+1 < mSounds.size() ? mCurrentSoundIndex+1 : 0;
		}
	}

 	/**
     * Set prev sound index
     */
	public void setPrevSoundIndex() {
		if (!mPlayOnlySaved) { 
			// Wraps from the first sound to the last: with 5 sounds, index 0 gives 4 and index 2
			// gives 1.
			mCurrentSoundIndex = (mCurrentSoundIndex - 1 >= 0 ? mCurrentSoundIndex : mSounds.size()) - 1;
		} else {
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
        // False while preparing or paused, unlike mIsPlaying, which stays true until stop().
        return mMediaPlayer.isPlaying();
    }

	/**
     * Is paused new track
     */
	public boolean isPaused() {
		return mIsPaused;
	}

	/**
 	 * Function to play the current song 
 	 * */
	public void play() {
		Logger.d("AudioPlayer.play");
		try {
            play(mSounds.get(mCurrentSoundIndex).url);
        } catch(Exception e) {
			Logger.e("Error play sound: " + e.toString());
        }
	}

	/**
 	 * Function to play a song 
     *
 	 * @param link - link to the song
 	 * */
	public void play(String link) {
        String savePath = mAudioManager.getSavedPath(link);
		Logger.d("AudioPlayer.play "+savePath);
		enableWakeLock();

		// Play song
		mMediaPlayer.reset(); 
		// reset() returns the player to the idle state. setDataSource() is only allowed from idle
		// and throws IllegalStateException otherwise.
		mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setWakeMode(MainApplication.getContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
			
			mMediaPlayer.setDataSource(savePath);
			// Preparation is asynchronous. Playback starts in onPrepared(), not here.
			mMediaPlayer.prepareAsync();

			mIsPaused = false;
			mIsPlaying = true;
			mFailedPlays = 0;
		} catch (Exception e) 
		{
			Logger.e("Error play sound: "+link+", "+e.toString());
			e.printStackTrace();
			// The next sound is tried, until every sound has failed in a row.
			if (++mFailedPlays < mSounds.size()) onCompletion(); else mFailedPlays = 0;
		}
	}

	/**
 	 * Start new track
 	 * */
	public void next() {
		Logger.d("AudioPlayer.next");
		try {
			// reset() is allowed in every state, where stop() throws before anything has played.
			mMediaPlayer.reset();
			setNextSoundIndex();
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
			// reset() is allowed in every state, where stop() throws before anything has played.
			mMediaPlayer.reset();
			setPrevSoundIndex();
			play(mSounds.get(mCurrentSoundIndex).url); 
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
			mMediaPlayer.stop();
			// After stop(), reset() returns the player to idle so play() can set a new data
			// source.
			mMediaPlayer.reset();
			mIsPaused = false;
			mIsPlaying = false;
		} catch (Exception e) {
			Logger.e("Error stop sound: "+e.toString());
		}

		mAudioManager.shuffle();
		mSounds = mAudioManager.getSounds();
        // Taken from the new order, after the shuffle.
        setFirstSoundIndex();
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStop(this);
	}

	/**
 	 * Pause playing sound
 	 * */
	public void pause() {
		Logger.d("AudioPlayer.pause"); 
		disableWakeLock();
		
		try {
			mMediaPlayer.pause();
			mIsPaused = true;
			// mIsPlaying stays true while paused. Only stop() clears it.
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
			mMediaPlayer.start();
			mIsPaused = false;
			mIsPlaying = true;
		} catch (Exception e) {
			Logger.e("Error resume sound: "+e.toString());
		}
	}

	public void enableWakeLock() {
		Logger.d("AudioPlayer.enableWakeLock");
		// Create a partial wake lock
		if (mWakeLock == null) {
			// Holds at most one lock. A single disableWakeLock() releases it.
			mWakeLock = ((PowerManager) MainApplication.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
        			PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag"); 
			mWakeLock.acquire(); 
		}
	}

	public void disableWakeLock() {
		Logger.d("AudioPlayer.disableWakeLock");
		// Disable wake lock
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
 	 * On Song Playing completed
 	 * if looping is ON play the next song
 	 * */
	public void onCompletion() {
		Logger.d("AudioPlayer.onCompletion");

		// Listener
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStopSound(this);

		// check for looping is ON or OFF
		if (mIsLooping) {
			// mIsLooping is only ever true, so completion always advances.
			setNextSoundIndex();

			// play next song
			try {
				play(mSounds.get(mCurrentSoundIndex).url);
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
			mMediaPlayer.stop();
		} catch (Exception e) {
			Logger.e("Error retry play sound on completed: "+mCurrentSoundIndex+", "+e.toString());
		}
		// Replays the current sound even if stop() threw. An empty list or a stale index is only
		// logged.
		try {
			play(mSounds.get(mCurrentSoundIndex).url);
		} catch (Exception e) {
			Logger.e("Error retry play sound: "+mCurrentSoundIndex+", "+e.toString());
		}
	}

	/**
 	 * Listener for buffering progress
 	 * 
 	 * @param mp, percent
 	 * */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.d("AudioPlayer.onBufferingUpdate "+mMediaPlayer.isPlaying()+", "+percent);
	}

	/**
 	 * On Song Playing completed
     * 
 	 * @param mp
 	 * */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.d("AudioPlayer.onCompletion "+mMediaPlayer.isPlaying()); 
		// Both natural completion and play() failures go through onCompletion(), which advances to
		// the next sound.
		onCompletion();
	}

	/**
 	 * Listener for error
 	 * Переходим к следующему звуку при ошибке
     *
 	 * @param mp, what, extra
 	 * */
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("AudioPlayer.onError. Error audio player. "+what+", "+extra);
        onCompletion();
        // Handled: returning false would make the player call onCompletion a second time.
        return true;
    }

	/**
 	 * Listener for prepared sound and start this
     *
   	 * @param mp
 	 * */
	@Override
    public void onPrepared(MediaPlayer mp) {
		// Listeners are only registered on mMediaPlayer, so this is the same instance.
		mMediaPlayer = mp;
		Logger.d("AudioPlayer.onPrepared "+mMediaPlayer.isPlaying());
		if(mIAudioPlayerListener!=null) mIAudioPlayerListener.onStartSound(this);
		// Start is called after the listener is notified, so isPlaying() is still false inside
		// onStartSound().
		mMediaPlayer.start();
    }
}
