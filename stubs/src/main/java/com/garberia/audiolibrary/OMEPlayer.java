// Stands in for the maker's audio engine (com.garberia.audiolibrary.OMEPlayer, not published):
// each player is an android.media.MediaPlayer; the engine keeps the app context for assets and
// an overall volume.
package com.garberia.audiolibrary;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class OMEPlayer {
	private static Context sContext;
	private static float sVolume = 1.0f;

	private final MediaPlayer mPlayer = new MediaPlayer();
	private boolean mPausing;

	public static void initAudioEngine(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void overallSetVolume(float volume) {
		sVolume = volume;
	}

	public static void releaseAudioEngine() {
		sContext = null;
	}

	/** Opens a file when the path names one, otherwise the app's asset of that name. */
	public static OMEPlayer Create(String path) throws IOException {
		OMEPlayer p = new OMEPlayer();
		if (new File(path).isFile()) {
			p.setDataSource(path);
		} else {
			try (AssetFileDescriptor fd = sContext.getAssets().openFd(path)) {
				p.mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			p.mPlayer.prepare();
		}
		return p;
	}

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
		mPlayer.prepare();
	}

	public void setVolume(float volume) {
		mPlayer.setVolume(volume * sVolume, volume * sVolume);
	}

	public void setLooping(boolean looping) {
		mPlayer.setLooping(looping);
	}

	public void Play() {
		mPlayer.start();
		mPausing = false;
	}

	public void Pause() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPausing = true;
		}
	}

	/** Rewinds rather than stopping the MediaPlayer, so that Play can start it again. */
	public void Stop() {
		Pause();
		mPlayer.seekTo(0);
		mPausing = false;
	}

	public void release() {
		mPlayer.release();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public boolean isPausing() {
		return mPausing;
	}

	public void seekTo(int ms) {
		mPlayer.seekTo(ms);
	}
}
