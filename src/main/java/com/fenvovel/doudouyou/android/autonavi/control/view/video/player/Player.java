/*
 * Wraps a MediaPlayer in a SurfaceView so that a MediaController can drive video playback. A URI
 * set through setVideoPath or setVideoURI is opened by openVideo only after a SurfaceHolder has
 * been supplied via setSurfaceHolder. Each open releases the previous player and prepares a new
 * one synchronously. Listeners, looping and a pending seek are stored on the view and copied onto
 * every new player. mState and mPlaying track playback for callers.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

public class Player extends SurfaceView implements MediaController.MediaPlayerControl {

	public static final int DEFINITION_PHONE = 0;
	public static final int DEFINITION_PAD = 1;

	private SurfaceHolder mSurHolder = null;
	private MediaPlayer mMediaPlayer = null;

	private Uri mUri;
	private MediaController mController;
	private boolean mLooping = false;
	private int bufferPercentage;
	private int mState = 0; // 0=stopped, 1=prepared, 2=playing, 3=paused, -1=error
	private int mDuration;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private MediaPlayer.OnErrorListener mErrorListener;
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
	private Context mContext;
	private boolean mPlaying;
	private String mPath;
	/**
	 * Caches the latest buffering percent; getBufferPercentage reports it only while mPlaying is
	 * set.
	 */
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercentage = percent;
		}
	};
	private SurfaceHolder.Callback surfaceCallback = new PlaySurfaceHolder(this);
	/**
	 * Seek target in milliseconds, saved by seekTo when no player exists; 0 means none is pending.
	 */
	private int position;

	public Player(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Player(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
		init();
	}

	public Player(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Every constructor runs this; it registers the surface callback, makes the view focusable and
	 * resets mState to stopped.
	 */
	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(surfaceCallback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mState = 0;

		requestFocus();
	}

	public void setVideoPath(String path) {
		mPath = path;
		setVideoURI(Uri.parse(mPath));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		openVideo();
	}

	/**
	 * Drops the stored URI only, so an open player keeps running, but openVideo returns early
	 * until a new URI is set.
	 */
	public void clearURI() {
		mUri = null;
	}

	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mState = 0;
			mMediaPlayer = null;
		}
	}

	/**
	 * Opens nothing by itself; openVideo must run afterwards, directly or via setVideoURI, once
	 * both holder and URI exist.
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		this.mSurHolder = holder;
	}

	/**
	 * Unlike stop, this leaves mState unchanged.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * prepare() blocks until the source is ready, so on return the player is prepared but not
	 * started; start() begins playback.
	 */
	public void openVideo() {
		if (mUri == null || mSurHolder == null) {
			return;
		}

		release();
		try {
			mMediaPlayer = new MediaPlayer();
			// Listeners are copied at open time, so setters called later only take effect on the
			// next open.
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			bufferPercentage = 0;
			mDuration = 0;
			mMediaPlayer.setLooping(mLooping);
			mMediaPlayer.setDataSource(mContext, mUri);
			mPlaying = false;
			mMediaPlayer.setDisplay(mSurHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Set before prepare(); if prepare throws, onOpenError overwrites it with -1.
			mState = 1;
			mMediaPlayer.prepare();
			// A seek asked for before the player existed is applied now.
			if (position > 0) {
				mMediaPlayer.seekTo(position);
				position = 0;
			}
			attachMediaController();
		} catch (IOException ex) {
			onOpenError();
		} catch (IllegalArgumentException ex) {
			onOpenError();
		}

	}

	/**
	 * Reports MEDIA_ERROR_UNKNOWN with extra 0 to the listener, passing the failed player, then
	 * releases that player.
	 */
	private void onOpenError() {
		mState = -1;
		if (mErrorListener != null) {
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		release();

	}

	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener mSeekCompleteListener) {
		this.mSeekCompleteListener = mSeekCompleteListener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.mPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.mCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.mErrorListener = listener;
	}

	/**
	 * Runs when no start is recorded, or when the player has stopped on its own (isPlaying false),
	 * even though mPlaying is still true.
	 */
	public void start() {
		if (mMediaPlayer != null && (!mPlaying || !mMediaPlayer.isPlaying())) {
			mPlaying = true;
			mMediaPlayer.start();
			mState = 2;
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mPlaying) {
			mPlaying = false;
			mMediaPlayer.pause();
			mState = 3;
		}
	}

	public int getState() {
		return this.mState;
	}

	/**
	 * The first positive duration is cached; while the player reports 0 or less it asks again on
	 * each call, and with no player it stores and returns -1.
	 */
	public int getDuration() {
		if (mMediaPlayer != null) {
			if (mDuration > 0) {
				return mDuration;
			}

			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		} else {
			mDuration = -1;
			return mDuration;
		}
	}

	public int getCurrentPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * With no player open, msec is kept for openVideo to apply after prepare. For example,
	 * seekTo(5000) followed by setVideoPath(...) prepares the player and then seeks to 5000 ms.
	 */
	public void seekTo(int msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		} else {
			position = msec;
		}
	}

	public boolean isPlaying() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		} else {
			return false;
		}

	}

	/**
	 * The player reports 0 for both sides while the size is unknown, which also counts as square
	 * here.
	 */
	public boolean isSquare() {
		if (mMediaPlayer != null
				&& mMediaPlayer.getVideoWidth() == mMediaPlayer
						.getVideoHeight()) {
			return true;
		} else {
			return false;
		}
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	/**
	 * Returns 0 unless playback was started through start(); pause clears mPlaying, so a paused
	 * player also reports 0.
	 */
	public int getBufferPercentage() {
		if (mMediaPlayer != null && mPlaying) {
			return bufferPercentage;
		} else {
			return 0;
		}

	}

	/**
	 * Hides the old controller before the swap; attachment waits until a player is open.
	 */
	public void setMediaController(MediaController controller) {
		if (mController != null) {
			mController.hide();
		}
		mController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaPlayer != null && mController != null) {
			mController.setMediaPlayer(this);
			mController.setAnchorView(this);
			mController.setEnabled(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return false;
	}

	/**
	 * Pause and seeking in both directions are reported to the MediaController as available for
	 * any source.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

}
