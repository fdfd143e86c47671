/*
 * Wraps a Vitamio MediaPlayer in a SurfaceView. setVideoPath releases any earlier player, builds a
 * new one, wires its callbacks and starts asynchronous preparation; the prepared callback sets
 * mPrepared, and only then do start, pause, seekTo and the position getters act. The surface
 * callbacks keep mSurfaceHolder in step with the view's surface and attach or detach it on the
 * live player, so a path may be set before or after the surface exists. Chroma, buffer size and
 * quality are only stored by their setters and reach a player at the next setVideoPath. Each
 * player event first updates the prepared and buffering flags and then goes to whichever outside
 * listener is set at that moment.
 */
package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;

import io.vov.vitamio.MediaPlayer;

/**
 * 播放视频的SurfaceView：通过Vitamio的MediaPlayer播放一个地址，并把播放器的事件转给设置的监听器
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = VideoView.class.getSimpleName();
	/**
	 * Non-null from setVideoPath until release; each new path replaces it.
	 */
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	/** 已准备好，可以播放、暂停和跳转 */
	private boolean mPrepared = false;
	/**
	 * Set and cleared by the buffering start and end info events, and cleared again on error and
	 * release.
	 */
	private boolean mBuffering = false;
	private int mVideoChroma;
	private long mBufferSize;
	private int mVideoQuality;

	/**
	 * Outside listeners are read when each event fires, so they can be set or changed before or
	 * after setVideoPath.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view for surface callbacks so the display can be attached once the
		// surface exists.
		getHolder().addCallback(this);
		setFocusable(false);
	}

	/** 播放一个地址；正在播放的视频先停止 */
	public void setVideoPath(String path) {
		// Release also resets both flags, so isValid is false until the new player reports
		// prepared.
		release();
		try {
			mMediaPlayer = new MediaPlayer(getContext());
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mp);
					}
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mp);
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mPrepared = false;
					mBuffering = false;
					// True only when an outside listener exists and reports the error handled;
					// with none, false goes back to the player.
					return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
				}
			});
			mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (mOnBufferingUpdateListener != null) {
						mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
					}
				}
			});
			mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// Only the two buffering info codes change mBuffering; every info event is
					// still passed on.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						mBuffering = true;
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						mBuffering = false;
					}
					return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
				}
			});
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete(mp);
					}
				}
			});
			// Stored settings are applied before the source is set; a change after this point
			// waits for the next setVideoPath.
			mMediaPlayer.setVideoChroma(mVideoChroma);
			mMediaPlayer.setBufferSize(mBufferSize);
			mMediaPlayer.setVideoQuality(mVideoQuality);
			// With no surface yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure while building or opening the player lands here; mPrepared stays false,
			// so the control methods do nothing, and the error listener gets MEDIA_ERROR_UNKNOWN
			// with extra 0.
			Log_TvPlayer.i(TAG, "setVideoPath " + path + " failed: " + e);
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		if (isValid()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		// Pause is sent only while the player reports playing.
		if (isValid() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void seekTo(long msec) {
		if (isValid()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/** 时长（毫秒）；没有准备好时为-1 */
	public long getDuration() {
		return isValid() ? mMediaPlayer.getDuration() : -1;
	}

	public long getCurrentPosition() {
		// Returns 0 rather than -1 when not ready, unlike getDuration.
		return isValid() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** 播放器已准备好，可以播放、暂停和跳转 */
	public boolean isValid() {
		return mMediaPlayer != null && mPrepared;
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	public void stopPlayback() {
		release();
	}

	/**
	 * The view fills its parent, which is the stretch layout (2) the player asks for; the size is
	 * not changed here.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVideoChroma(int chroma) {
		mVideoChroma = chroma;
	}

	public void setBufferSize(int bufferSize) {
		mBufferSize = bufferSize;
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	/**
	 * Safe to call with no player; the flags are reset either way.
	 */
	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mBuffering = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The display is detached from the player but the player is not released here, so playback
		// state survives until a new surface arrives.
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
