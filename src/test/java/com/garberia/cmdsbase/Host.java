package com.garberia.cmdsbase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.AppConstant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

/** The host's part for tests and the start: the web-service stand-in on loopback, permissions, media. */
public final class Host {

	private static StubWebService server;

	private Host() {
	}

	/** Starts the stand-in once per sandbox and points the app's setting at it. */
	public static StubWebService server() throws IOException {
		if (server == null) {
			server = new StubWebService(AppConstant.GARBERIA_SOAPHEADER_USERNAME,
					AppConstant.GARBERIA_SOAPHEADER_PASSWORD);
			AppConstant.GARBERIA_WSDL_URL = server.start();
		}
		return server;
	}

	/** Grants what the launcher asks for, and lets MediaPlayer know every sound as a 2 s clip. */
	public static void grantAndKnowMedia() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Runs what background threads posted to the main thread, a few rounds. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
