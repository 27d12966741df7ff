package com.garberia.cmdsbase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.dbhelp.SetData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The host's part for tests and the start: the web-service stand-in on loopback, permissions, media. */
public final class Host {

	private static StubWebService server;

	private Host() {
	}

	/**
	 * Static state of the app that would outlive one test in Robolectric's shared sandbox: singletons and
	 * open databases (not names) are dropped, copies of the database folder follow this test's data folder.
	 */
	private static final String[] RESET = {"util.dbhelp.DBHelper", "util.dbhelp.DBHelper4Sleep",
			"util.dbhelp.DBHelper4SuperHypnotist", "login.dao.DBHelper", "fragment.MainFragment",
			"util.omeview.SharePopupwindow", "util.snore.SnoreMonitor", "util.snore.SnoreTest", "util.MyHandler",
			"util.dialog.TimeSettingDialog", "util.MusicPlayer", "util.json.SyncUtil",
			"util.data.SharedPreferencesUtil", "util.alarm.AudioAlarmMusicPlayer", "util.alarm.AlarmAlertWakeLock"};

	/** Starts the stand-in once per sandbox, points the app's setting at it and drops the last test's state. */
	public static StubWebService server() throws Exception {
		for (String name : RESET) {
			for (Field field : Class.forName("com.garberia.cmdsbase." + name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()
						&& (field.getType() != String.class || field.getName().equals("DB_PATH"))) {
					field.setAccessible(true);
					field.set(null, field.getName().equals("DB_PATH") ? SetData.DB_PATH : null);
				}
			}
		}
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

	/** Picks a picture from the album on the screen's picture dialog, then answers as the cropper does. */
	public static void pickPhoto(Activity screen, int button) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		File picture = new File(screen.getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}
}
