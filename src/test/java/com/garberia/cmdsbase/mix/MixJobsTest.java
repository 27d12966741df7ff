/*
 * Drives the sound-mix screens against the StubWebService from Host.server(), with
 * Host.grantAndKnowMedia() run before each test. home() builds and settles MainActivity. createMix
 * makes mixes through ChangeMixActivity and saves them through CustomMixActivity, and the share
 * popup of a list row changes or removes them. Playback is checked through MusicPlayer's players
 * and their shadows, after started() has let the delayed start run. Storage is checked with
 * count(), which queries DBHelper tables directly. Sync tests log in first through logIn(), and
 * forgetLocalMixes() makes the local state look like a new install of the same account.
 */
package com.garberia.cmdsbase.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.MainFragmentMaskActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.MusicPlayer;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.garberia.cmdsbase.util.photo.BitmapUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.garberia.cmdsbase.vip.HaveToBuyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Sound mixes: play, pause, timer, create, edit, delete, sync, restore and import, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MixJobsTest {

	private Application app;
	/**
	 * Set by importSong to the file of the last title it inserts. Tests delete this file to make a
	 * local sound go missing.
	 */
	private File song;
	private StubWebService server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		Host.grantAndKnowMedia();
		app = RuntimeEnvironment.getApplication();
	}

	// ---- jobs ----

	@Test
	public void builtInMixPlaysFromTheListAndPauses() throws Exception {
		MainActivity main = home().get();
		// Row 0 is a built-in mix whose title the header then shows. It plays on the first player
		// only.
		clickRow(mixList(main), 0);
		started();
		assertTrue(MusicPlayer.newInstance().isOnePlaying());
		assertNotNull(MusicPlayer.mMediaPlayer1);
		assertNull(MusicPlayer.mMediaPlayer2);
		assertEquals("Rainy night", text(main, R.id.main_mix_title));

		// The same button pauses a playing mix.
		main.findViewById(R.id.play_button).performClick();
		assertFalse(MusicPlayer.newInstance().isOnePlaying());
	}

	@Test
	public void customMixWithAMissingLocalSoundIsNotPlayed() throws Exception {
		importSong(true);
		MainActivity main = home().get();
		createMix(main, "With my song", true);
		// The new custom mix is row 0, and it now points at a file that no longer exists.
		assertTrue(song.delete());

		clickRow(mixList(main), 0);
		started();
		// Playing it shows the missing-local-file dialog and starts nothing.
		assertEquals(app.getString(R.string.dialog_title_local_unexist), dialogText(R.id.my_dialog_title));
		assertFalse(MusicPlayer.newInstance().isOnePlaying());
	}

	@Test
	public void phoneCallAndHeadsetButtonPauseTheMix() throws Exception {
		MainActivity main = home().get();
		clickRow(mixList(main), 0);
		started();
		// A ringing call state pauses playback with no further settling.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(MusicPlayer.newInstance().isOnePlaying());

		main.findViewById(R.id.play_button).performClick();
		started();
		assertTrue(MusicPlayer.newInstance().isOnePlaying());
		// The headset hook key toggles playback, and here it pauses it.
		main.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		Host.settle();
		assertFalse(MusicPlayer.newInstance().isOnePlaying());
	}

	@Test
	public void playTimerFromTheDialogEndsPlayback() throws Exception {
		MainActivity main = home().get();
		// Row 0 of the time dialog is the 15-minute choice, as the label then shows.
		pickTime(main, 0);
		assertEquals("15:00", text(main, R.id.main_mix_time_text));
		clickRow(mixList(main), 0);
		started();
		((SeekBar) main.findViewById(R.id.progressBar)).setProgress(15 * 60 - 1);
		Thread.sleep(1100); // the next tick of the 1 s timer reaches 15:00
		Host.settle();
		assertFalse(MusicPlayer.newInstance().isOnePlaying());
		// Once playback has ended, the label shows the chosen time again.
		assertEquals("15:00", text(main, R.id.main_mix_time_text));
	}

	@Test
	public void customMixIsSavedAndListed() throws Exception {
		MainActivity main = home().get();
		createMix(main, "My night", false);
		assertEquals(app.getString(R.string.toast_msg_save_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals("My night", row(mixList(main), 0).get("name"));
		// Two sounds were picked, so the mix has two track rows.
		assertEquals(2, count("select * from mix_audio_custom"));
	}

	@Test
	public void mixEditorRefusesNoBbtASeventhSoundAndABuiltInName() throws Exception {
		ChangeMixActivity editor = editor(home().get());
		editor.findViewById(R.id.mixing_save).performClick();
		// Saving with nothing picked from the mixing_bbt grid is refused.
		assertToast(R.string.mixing_select_bbt);

		// One pick from mixing_bbt and five from mixing_other make six sounds. The click at
		// position 5 would be a seventh sound and is refused with mixing_full_tips.
		pick(editor, R.id.mixing_bbt, 0);
		for (int i = 0; i < 5; i++) {
			pick(editor, R.id.mixing_other, i);
		}
		clickRow(editor.findViewById(R.id.mixing_other), 5);
		assertToast(R.string.mixing_full_tips);

		// This name is refused with mix_nounce_samename, and no row reaches mix_custom.
		saveAs(save(editor), "雨夜");
		assertToast(R.string.mix_nounce_samename);
		assertEquals(0, count("select * from mix_custom"));
	}

	@Test
	public void customMixIsEditedAndDeletedFromItsPopup() throws Exception {
		MainActivity main = home().get();
		createMix(main, "My night", false);
		ListView list = mixList(main);
		popup(main, 0, R.id.share_edit);
		ChangeMixActivity editor = Robolectric.buildActivity(ChangeMixActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		// The editor opens with the mix's two sounds already selected.
		assertEquals(2, ((ViewGroup) editor.findViewById(R.id.mixing_selected_layout)).getChildCount());
		pick(editor, R.id.mixing_other, 1);
		// Adds a third sound and a new name: the update keeps one mix with three track rows.
		saveAs(save(editor), "My quiet night");
		assertToast(R.string.toast_revise_success);
		assertEquals("My quiet night", row(list, 0).get("name"));
		assertEquals(3, count("select * from mix_audio_custom"));

		popup(main, 0, R.id.share_delete);
		confirm();
		assertToast(R.string.toast_msg_delete_succeed);
		// The custom mix is gone from row 0, whose type is now "0", and none of the three custom
		// tables holds a row.
		assertEquals("0", row(list, 0).get("type"));
		assertEquals(0, count("select * from mix_custom") + count("select * from mix_audio_custom")
				+ count("select * from mix_audio_sync"));
	}

	@Test
	public void editingAMixThatIsGoneSaysSoAndKeepsTheScreen() throws Exception {
		MainActivity main = home().get();
		createMix(main, "My night", false);
		popup(main, 0, R.id.share_edit);
		ChangeMixActivity editor = Robolectric.buildActivity(ChangeMixActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		DBHelper db = new DBHelper(app);
		// Removes the mix row under the open editor, so the save then updates a mix that no longer
		// exists.
		db.cleanTable("mix_custom");
		db.close();
		CustomMixActivity saver = save(editor);
		saveAs(saver, "My quiet night");
		assertToast(R.string.toast_revise_failed);
		assertFalse(saver.isFinishing());
		// that try removed the tracks; with none left to replace, the next try fails as well
		saveAs(saver, "My quiet night");
		assertToast(R.string.toast_revise_failed);
		assertFalse(saver.isFinishing());
	}

	@Test
	public void coverThatCannotBeReadForItsUploadEndsTheSaveWithAFailure() throws Exception {
		logIn();
		ChangeMixActivity editor = editor(home().get());
		pick(editor, R.id.mixing_bbt, 0);
		CustomMixActivity saver = save(editor);
		saver.findViewById(R.id.custom_mix_cover_layout).performClick();
		Host.pickPhoto(saver, R.id.changeAvatarDialog_album);
		// the cropped cover is gone before the upload reads it
		for (File cropped : BitmapUtil.PHOTO_DIR.listFiles((dir, name) -> name.startsWith("hypnotherapist_"))) {
			assertTrue(cropped.delete());
		}
		saveAs(saver, "Covered night");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The progress dialog is closed and no mix row was written, so the failed read ended the
		// save.
		assertFalse(MyProgressBarDialogUtil.dialog.isShowing());
		assertEquals(0, count("select * from mix_custom"));
	}

	@Test
	public void customMixIsSharedToWeChatFromItsPopupOnceLoggedIn() throws Exception {
		MainActivity main = home().get();
		createMix(main, "Shared night", false);
		popup(main, 0, R.id.share_wx);
		// Sharing before login sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// no forum post screen is part of the app: Post opens nothing
		shadowOf(main).clearNextStartedActivities();
		popup(main, 0, R.id.share_local);
		assertNull(shadowOf(main).getNextStartedActivity());
		popup(main, 0, R.id.share_wx);
		// Once logged in, the share shows the sharing dialog, which closes when the web calls
		// finish.
		assertEquals(app.getString(R.string.sharing), dialogText(R.id.dialog_text_title));
		Host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The page the service published carries the mix name, the sharer's profile name and the
		// number of sounds.
		assertTrue(lastSharePage().contains("Shared night</h1><p>shared by Mia, 2 sounds"));
	}

	@Test
	public void mixesSyncToAnotherInstallAndMemberAudiosAreFetched() throws Exception {
		logIn();
		ActivityController<MainActivity> first = home();
		nextSecond();
		createMix(first.get(), "Synced night", false);
		// The first home screen is destroyed before the local tables are wiped. A new one then
		// syncs the mix back from the service.
		first.destroy();
		forgetLocalMixes();

		MainActivity main = home().get();
		assertEquals("Synced night", row(mixList(main), 0).get("name"));
		// The sync also stores audio 44 with status 4 and a URL ending in /44.ogg.
		assertEquals(1, count("select * from audio_new where audioId = 44 and status = 4 and url like '%/44.ogg'"));
	}

	@Test
	public void haveToBuyRestoresADeletedMix() throws Exception {
		logIn();
		MainActivity main = home().get();
		nextSecond();
		createMix(main, "Bought night", false);
		// This second wait puts the deletion in a later second than the creation, so a sync after
		// the creation still sends it.
		nextSecond();
		popup(main, 0, R.id.share_delete);
		confirm();
		assertEquals(0, count("select * from mix_custom"));

		HaveToBuyActivity bought = Robolectric.buildActivity(HaveToBuyActivity.class).setup().get();
		Host.settle();
		// Switches to the tab of deleted mixes.
		bought.findViewById(R.id.havetobuy_unexist).performClick();
		ListView deleted = (ListView) bought.findViewById(R.id.havetobuy_listview_unexist);
		// The list has a header view, so the item is built from the wrapped adapter, where index 0
		// is the first deleted mix.
		View item = ((HeaderViewListAdapter) deleted.getAdapter()).getWrappedAdapter().getView(0, null, deleted);
		assertEquals("Bought night", ((TextView) item.findViewById(R.id.name)).getText().toString());
		// Recovery writes the mix back to mix_custom at once, without settling.
		item.findViewById(R.id.recovery).performClick();
		assertEquals(1, count("select * from mix_custom where name = 'Bought night'"));
	}

	@Test
	public void haveToBuyWithoutNetworkOffersARetry() throws Exception {
		// With no active network, the page shows the webview_error text instead of the list.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HaveToBuyActivity bought = Robolectric.buildActivity(HaveToBuyActivity.class).setup().get();
		Host.settle();
		assertEquals(app.getString(R.string.webview_error), text(bought, R.id.error_describe));
	}

	@Test
	public void phoneSongsAreListedAndTheChosenOneIsImported() throws Exception {
		ChooseMusicActivity choose = importSong(true);
		ListView list = (ListView) choose.findViewById(R.id.mix_choose_music_list);
		// Both inserted songs are listed. Row 1 is Nocturne, so row 0, the one chosen, is Lullaby.
		assertEquals(2, list.getCount());
		assertEquals("Nocturne", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.mix_choose_music_name)).getText().toString());
		// Importing a chosen song finishes the screen and stores it as a type-0 audio row with its
		// file path. The song that was not chosen is not stored.
		assertTrue(choose.isFinishing());
		assertEquals(1, count("select * from audio_new where type = 0 and name = 'Lullaby' and path = '"
				+ song.getPath() + "'"));
		assertEquals(0, count("select * from audio_new where name = 'Nocturne'"));
	}

	@Test
	public void importedSongWhoseFileIsGoneIsDeletedInTheEditor() throws Exception {
		importSong(true);
		ChangeMixActivity editor = editor(home().get());
		assertTrue(song.delete());
		// Position 1 of the local grid is the imported song, which now has no file. The dialog's
		// positive button deletes its record.
		clickRow(editor.findViewById(R.id.mixing_local), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		assertToast(R.string.toast_msg_delete_succeed);
		assertEquals(0, count("select * from audio_new where name = 'Lullaby'"));
	}

	@Test
	public void importWithNothingChosenSaysSo() throws Exception {
		ChooseMusicActivity choose = importSong(false);
		// With nothing chosen, the import is refused with a toast and the screen stays open.
		assertToast(R.string.mix_nounce_nochoose);
		assertFalse(choose.isFinishing());
	}

	// ---- rules ----

	@Test
	public void volumesFadeInOverFiveSecondsAndOutTowardsTheEndUnlessUnlimited() throws Exception {
		MainActivity main = home().get();
		pickTime(main, 0);
		clickRow(mixList(main), 0); // rain at 0.8 in the second slot
		started();
		SeekBar bar = (SeekBar) main.findViewById(R.id.progressBar);
		bar.setProgress(2);
		// At second 2 of the five-second fade-in, the factor is 2/5 = 0.4, giving 0.8 * 0.4 =
		// 0.32.
		assertEquals(0.8f * 0.4f, volume(MusicPlayer.mMediaPlayer1), 1e-4f);
		bar.setProgress(450);
		// At second 450 of a 900-second run, the fade-out factor is 1 - 450/895, about 0.497,
		// giving about 0.398.
		assertEquals(0.8f * (1 - 450f / (15 * 60 - 5)), volume(MusicPlayer.mMediaPlayer1), 1e-4f);

		// Row 4 is the unlimited choice. At second 3 the fade-in factor is 3/5, giving 0.48.
		pickTime(main, 4);
		bar.setProgress(3);
		assertEquals(0.8f * 0.6f, volume(MusicPlayer.mMediaPlayer1), 1e-4f);
		// With no end there is no fade-out, so at second 600 the volume stays at 0.48.
		bar.setProgress(600);
		assertEquals(0.8f * 0.6f, volume(MusicPlayer.mMediaPlayer1), 1e-4f);
	}

	@Test
	public void timerChoiceIsKeptAcrossRestarts() throws Exception {
		ActivityController<MainActivity> first = home();
		clickRow(mixList(first.get()), 0); // the first run plays with the 30 minutes it shows
		started();
		first.destroy();
		ActivityController<MainActivity> second = home();
		// The second run shows the time the first run played with.
		assertEquals("30:00", text(second.get(), R.id.main_mix_time_text));

		// The unlimited choice in row 4 is kept as well, and MainFragmentMaskActivity reads the
		// same setting.
		pickTime(second.get(), 4);
		second.destroy();
		String unlimited = app.getString(R.string.mixtime_unlimit);
		assertEquals(unlimited, text(home().get(), R.id.main_mix_time_text));
		assertEquals(unlimited, text(Robolectric.buildActivity(MainFragmentMaskActivity.class).setup().get(),
				R.id.mainfragment_mask_text));
	}

	@Test
	public void syncSendsVolumesAsPercentAndReadsThemBackAsFractions() throws Exception {
		logIn();
		MainActivity main = home().get();
		nextSecond();
		createMix(main, "Half volume", false);
		// Reads the service's copy of the member's mixes, using the member id and client key the
		// app stored.
		JSONObject mix = new JSONObject(call("GetMyBuyMixAudios", "dataJson", new JSONObject()
				.put("app_id", AppConstant.APPID).put("member_id", SharedPreferencesUtil.getMemberId(app))
				.put("client_key", SharedPreferencesUtil.getCilenKey(app)).toString()))
				.getJSONObject("data").getJSONArray("mix_audios").getJSONObject(0);
		assertEquals("Half volume", mix.getString("title"));
		assertFalse(mix.getBoolean("is_delete"));
		JSONArray audios = mix.getJSONArray("audios");
		assertEquals(2, audios.length());
		// The app sends its local volume of 0.5 as the percentage 50.
		assertEquals(50, audios.getJSONObject(0).getInt("volume"));

		forgetLocalMixes();
		// After forgetLocalMixes, this sync fetches the mix again. Its results are posted through
		// a main-looper Handler, and Host.settle() waits for them before the volumes are read back
		// as 0.5.
		SyncUtil.SyncSleepThread(app, new Handler(Looper.getMainLooper()));
		Host.settle();
		assertEquals(1, count("select * from mix_custom where name = 'Half volume'"));
		assertEquals(2, count("select * from mix_audio_custom where volume = 0.5"));
	}

	// ---- helpers ----

	/**
	 * Registers an e-mail account with a profile on the stand-in (the app drops a login without one) and
	 * logs in through LoginActivity.
	 */
	private void logIn() throws Exception {
		String email = "mix" + System.nanoTime() + "@mail.example";
		call("Register", "dataJson", new JSONObject().put("type", 3).put("appid", AppConstant.APPID)
				.put("email", email).put("password", "abc12345").toString());
		// The Login reply's data gives the member id and client key that AddFamily needs to attach
		// a profile.
		JSONObject member = new JSONObject(call("Login", "username", email, "password", "abc12345", "loginIP", "",
				"appId", AppConstant.APPID, "language", "en")).getJSONObject("data");
		call("AddFamily", "memberId", member.getInt("id"), "clientKey", member.getString("clientKey"), "infoJson",
				new JSONObject().put("name", "Mia").put("gender", 1).put("birthday", "1990-01-01").toString());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(email);
		((EditText) login.findViewById(R.id.login_psw)).setText("abc12345");
		login.findViewById(R.id.login_button).performClick();
		Host.settle();
		// Fails unless the screen's login stored the member as logged in.
		assertTrue(SharedPreferencesUtil.isLoginIn(app));
	}

	private static String call(String method, Object... keysAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Arguments are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return WebServiceUtils.callDotNetWS(method, params);
	}

	/** Record dates have one-second steps and a sync sends only rows newer than the last sync. */
	private static void nextSecond() throws InterruptedException {
		Thread.sleep(1000);
	}

	private static ActivityController<MainActivity> home() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
		return home;
	}

	private static ListView mixList(Activity main) {
		return (ListView) main.findViewById(R.id.fragment_mix_listview);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getAdapter().getItem(position);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// A row laid out on screen is clicked through its child view. For a row that is not laid
		// out, the adapter builds a view, since performItemClick needs one.
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(view != null ? view : list.getAdapter().getView(position, null, list), position, 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the players start (MainFragment starts them 300 ms after play). */
	private static void started() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void pickTime(Activity main, int row) {
		main.findViewById(R.id.main_mix_time_layout).performClick();
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_listview), row);
	}

	private static void pick(Activity editor, int grid, int position) {
		clickRow((AdapterView<?>) editor.findViewById(grid), position);
		// Lets the grid's posted updates run before the next pick.
		idle();
	}

	private static ChangeMixActivity editor(MainActivity main) {
		// On the home screen, fragment_mix_recovery_btn opens ChangeMixActivity for a new mix.
		main.findViewById(R.id.fragment_mix_recovery_btn).performClick();
		return Robolectric.buildActivity(ChangeMixActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
	}

	private static CustomMixActivity save(ChangeMixActivity editor) {
		editor.findViewById(R.id.mixing_save).performClick();
		return Robolectric.buildActivity(CustomMixActivity.class, shadowOf(editor).getNextStartedActivity()).setup()
				.get();
	}

	private static void saveAs(CustomMixActivity saver, String name) throws Exception {
		((EditText) saver.findViewById(R.id.custom_mix_audio_name_edit)).setText(name);
		saver.findViewById(R.id.titlebar_btn_right).performClick();
		Host.settle();
	}

	/** Alpha waves and rain, plus the imported song if asked. */
	private static void createMix(MainActivity main, String name, boolean withSong) throws Exception {
		ChangeMixActivity editor = editor(main);
		pick(editor, R.id.mixing_bbt, 0);
		pick(editor, R.id.mixing_other, 0);
		if (withSong) {
			// Position 1 of the local grid is the imported song, so importSong must have run
			// first.
			pick(editor, R.id.mixing_local, 1);
		}
		saveAs(save(editor), name);
	}

	private static void popup(MainActivity main, int position, int action) {
		ListView list = mixList(main);
		// The share button of a fresh row view opens the popup. The action is then clicked on the
		// popup that SharePopupwindow.newInstance(main) returns, and the looper runs its posted
		// steps.
		list.getAdapter().getView(position, null, list).findViewById(R.id.share).performClick();
		SharePopupwindow.newInstance(main).getContentView().findViewById(action).performClick();
		idle();
	}

	/** The newest share page of the stand-in, as a friend opening the shared link sees it. */
	private String lastSharePage() throws Exception {
		String page = null;
		// Pages are read from 1 upward, and the first non-200 answer ends the walk. The last page
		// read is returned, or null if page 1 is missing.
		for (int n = 1;; n++) {
			HttpURLConnection link = (HttpURLConnection) new URL(server.base() + "/share/" + n + ".html").openConnection();
			if (link.getResponseCode() != 200) {
				return page;
			}
			page = new String(link.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void confirm() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		Host.settle();
	}

	/** Puts two song files on the phone, opens the import screen and presses import, with or without the first. */
	private ChooseMusicActivity importSong(boolean choose) throws Exception {
		for (String title : new String[] { "Nocturne", "Lullaby" }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
			values.put(MediaStore.Audio.Media.TITLE, title);
			Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// Writes an empty file, so the DATA column names a file that exists and can later be
			// deleted.
			app.getContentResolver().openOutputStream(uri).close();
			Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			// Each pass overwrites song, so it ends as the file of the second title.
			song = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
			cursor.close();
		}
		ChooseMusicActivity screen = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
		if (choose) {
			clickRow((ListView) screen.findViewById(R.id.mix_choose_music_list), 0);
		}
		screen.findViewById(R.id.mix_choose_music_import_btn).performClick();
		Host.settle();
		return screen;
	}

	/** What a new install of the same account has: no local mixes, never synced. */
	private void forgetLocalMixes() {
		DBHelper db = new DBHelper(app);
		for (String table : new String[] { "mix_custom", "mix_audio_custom", "mix_audio_sync" }) {
			db.cleanTable(table);
		}
		db.close();
		// A stored sync time of "0" makes the next sync fetch every mix from the service.
		SharedPreferencesUtil.setTime(app, "0");
	}

	private int count(String sql) {
		DBHelper db = new DBHelper(app);
		Cursor cursor = db.findForSql(sql);
		// Only the row count is used, and the cursor and database are closed before returning.
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}

	private static float volume(OMEPlayer player) throws Exception {
		// mPlayer is a private MediaPlayer inside OMEPlayer. Reflection reaches it so that its
		// shadow can report the left volume.
		Field field = OMEPlayer.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return shadowOf((MediaPlayer) field.get(player)).getLeftVolume();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private void assertToast(int id) {
		assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
	}
}
