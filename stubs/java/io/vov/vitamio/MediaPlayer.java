/*
 * Small stand-in for Vitamio's MediaPlayer (a native video renderer): it keeps the listener types
 * and constants the player uses and plays through the host's android.media.MediaPlayer, handing
 * each of its events on with this player as the argument. Chroma, buffer size and quality are
 * the native renderer's settings: the host's player has none, so they do nothing here.
 */
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void release() {
		mPlayer.release();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo((int) msec);
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void setVideoChroma(int chroma) {
	}

	public void setBufferSize(long bufSize) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		mPlayer.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		mPlayer.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mPlayer.setOnBufferingUpdateListener(listener == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mPlayer.setOnSeekCompleteListener(listener == null ? null : new android.media.MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(android.media.MediaPlayer mp) {
				listener.onSeekComplete(MediaPlayer.this);
			}
		});
	}
}
