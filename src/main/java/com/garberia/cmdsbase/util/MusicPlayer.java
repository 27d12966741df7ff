package com.garberia.cmdsbase.util;

import android.widget.TextView;

import com.garberia.audiolibrary.OMEPlayer;

/**
 * The six tracks of the sound mix that the main screen plays together, and its play button.
 */
public class MusicPlayer {

	public static OMEPlayer mMediaPlayer, mMediaPlayer1, mMediaPlayer2, mMediaPlayer3,
			mMediaPlayer4, mMediaPlayer5;

	private static final MusicPlayer instance = new MusicPlayer();

	private TextView mPlayButton;

	public static MusicPlayer newInstance() {
		return instance;
	}

	private static OMEPlayer[] players() {
		return new OMEPlayer[] { mMediaPlayer, mMediaPlayer1, mMediaPlayer2, mMediaPlayer3,
				mMediaPlayer4, mMediaPlayer5 };
	}

	/** True when any track is playing. */
	public boolean isOnePlaying() {
		for (OMEPlayer player : players()) {
			if (player != null && player.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	public void pause() {
		for (OMEPlayer player : players()) {
			if (player != null) {
				player.Pause();
			}
		}
	}

	/** Stops and releases every track; callers set the slots to null themselves. */
	public void release() {
		for (OMEPlayer player : players()) {
			if (player != null) {
				player.Stop();
				player.release();
			}
		}
	}

	public void setPlayButton(TextView button) {
		mPlayButton = button;
	}

	public TextView getmPlayButton() {
		return mPlayButton;
	}
}
