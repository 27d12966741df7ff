/*
 * Robolectric tests for the "more" screens: about, FAQ, the settings fragment's rows, recommended
 * apps and the partner web page. Each test clicks real views and checks what followed: the intent
 * that was started, the toast text, the URL a WebView loaded, or the logs that were written. The
 * click helper pops the next started intent from the shadow activity, so every click consumes at
 * most one intent. The noApps helper makes unresolvable intents fail, which drives the "no app"
 * toasts. The web helper waits on Host.settle so ComWebActivity's background HEAD check has
 * finished before logged404 counts.
 */
package com.garberia.cmdsbase.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.SettingFragment;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.util.entity.Entity;
import com.garberia.cmdsbase.vip.ComWebActivity;
import com.garberia.cmdsbase.vip.MoreMainActivitiy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** About, FAQ, feedback, rating and the web pages of the "more" rows. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test. The recommended-apps and partner tests build their expected page
		// URLs from Host.server().base().
		Host.server();
	}

	/** Clicks a view and returns the activity that click started, or null. */
	private static Intent click(Activity screen, int id) {
		// The view must already be in the activity's layout. A missing id gives a
		// NullPointerException here, not a null intent.
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// only what that click started. It returns null when nothing was started, as the feedback
		// row and the no-app cases expect.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The home screen's settings page (SettingFragment) in a host activity. */
	private static FragmentActivity settings() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Adding to android.R.id.content puts the fragment's rows directly into the activity,
		// where click can find them by id.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
		// commit only schedules the transaction. Without this call the fragment's views would not
		// exist yet and findViewById in click would return null.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static void noApps() {
		// With checkActivities(true), startActivity throws when no activity resolves the intent,
		// and the test package manager has none for mail, market or browser intents. The screens
		// then show their fallback toast and record no started intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void aboutShowsVersionAndOpensMailWebAndWeibo() {
		AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
		Intent mail = click(about, R.id.about_email);
		// The mail row starts a SENDTO intent whose data is a mailto URI, not a chooser.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@vendor.example", mail.getDataString());
		assertEquals("http://www.vendor.example/", click(about, R.id.about_web).getDataString());
		assertEquals("http://m.weibo.cn/d/exampleapp", click(about, R.id.about_weibo).getDataString());
	}

	@Test
	public void aboutWithoutMailAppSaysSo() {
		noApps();
		AboutViewActivity about = Robolectric.buildActivity(AboutViewActivity.class).setup().get();
		assertNull(click(about, R.id.about_email));
		assertEquals(about.getString(R.string.setting_info_no_e_mail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faqListsTheQuestionsAndShowsAnAnswerThroughTheBridge() {
		AboutFAQActivity faq = Robolectric.buildActivity(AboutFAQActivity.class).setup().get();
		ExpandableListView list = faq.findViewById(R.id.message_faq_exlv);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// The adapter holds three question groups, and the children are Entity objects whose
		// titles are the questions.
		assertEquals(3, groups.getGroupCount());
		assertEquals("How much sleep do I need?", ((Entity) groups.getChild(0, 0)).getTitle());
		Entity entry = (Entity) groups.getChild(1, 0);
		assertEquals("What are binaural beats?", entry.getTitle());

		// performItemClick takes a flat list position, so the packed (group 1, child 0) position
		// is converted first. This should pick the binaural-beats question read above.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent started = shadowOf(faq).getNextStartedActivity();
		// Building the answer screen from the FAQ's own intent gives it the extras the FAQ put
		// there.
		KnowledgeContentActivity answer = Robolectric.buildActivity(KnowledgeContentActivity.class, started).setup()
				.get();
		assertEquals(entry.getTitle(), ((TextView) answer.findViewById(R.id.webview_title)).getText().toString());
		WebView page = answer.findViewById(R.id.kownledge_content);
		// The page is a fixed local asset. The answer text does not travel in the URL; the page
		// reads it through the JavaScript interface registered as "myContent".
		assertEquals("file:///android_asset/KownledgeContent.html", shadowOf(page).getLastLoadedUrl());
		String content = ((KnowledgeContentActivity.MyJavaScriptInterface) shadowOf(page)
				.getJavascriptInterface("myContent")).getContent();
		// Passing content as the message shows the actual text if the phrase is missing.
		assertTrue(content, content.contains("Two tones of slightly different pitch"));
	}

	@Test
	public void settingRowsOpenTheirScreens() {
		FragmentActivity host = settings();
		assertEquals(LoginActivity.class.getName(), click(host, R.id.setting_ll_profile).getComponent().getClassName());
		assertEquals(AboutFAQActivity.class.getName(), click(host, R.id.more_ll_FAQ).getComponent().getClassName());
		assertEquals(AboutViewActivity.class.getName(), click(host, R.id.more_ll_aboutUs).getComponent().getClassName());
		// The feedback row starts no activity in this setup, so click returns null.
		assertNull(click(host, R.id.more_ll_feedback));
		Intent market = click(host, R.id.more_ll_rating);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the store page for the given package id through a market URI with
		// ACTION_VIEW.
		assertEquals("market://details?id=com.garberia.hypnotherapist", market.getDataString());
	}

	@Test
	public void ratingWithoutMarketAppSaysSo() {
		noApps();
		FragmentActivity host = settings();
		assertNull(click(host, R.id.more_ll_rating));
		assertEquals(host.getString(R.string.setting_score_no_app_market_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedAppsLoadTheRecommendPageAndOpenLinksOutside() throws Exception {
		MoreMainActivitiy more = Robolectric.buildActivity(MoreMainActivitiy.class).setup().get();
		// The recommended-apps row's intent is handed on unchanged, so AppRecommendActivity sees
		// its extras.
		Intent started = click(more, R.id.more_ll_recommendedApp);
		AppRecommendActivity recommend = Robolectric.buildActivity(AppRecommendActivity.class, started).setup().get();
		WebView page = recommend.findViewById(R.id.recommend_webview);
		assertEquals(Host.server().base() + "/recommend.html", shadowOf(page).getLastLoadedUrl());
		String link = "http://localhost/app.html";
		// Calling the WebViewClient directly stands for the user tapping a link. The activity
		// turns the link into an outside VIEW intent instead of loading it in place.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Intent out = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(link, out.getDataString());
	}

	@Test
	public void partnersRowLoadsThePageAfterAHeadCheck() throws Exception {
		String partners = Host.server().base() + "/partners.html";
		MoreMainActivitiy more = Robolectric.buildActivity(MoreMainActivitiy.class).setup().get();
		Intent started = click(more, R.id.more_ll_partners);
		// The partners row passes the page address in the "URL" extra, which ComWebActivity reads.
		assertEquals(partners, started.getStringExtra("URL"));
		WebView page = web(started).findViewById(R.id.my_webview);
		assertEquals(partners, shadowOf(page).getLastLoadedUrl());
		// ShadowLog keeps logs for the whole test, so the count goes from 0 to exactly 1 only
		// because the missing page answered the HEAD check with 404.
		assertEquals(0, logged404());
		web(new Intent().putExtra("URL", Host.server().base() + "/no-such-page.html"));
		assertEquals(1, logged404());
	}

	@Test
	public void comWebShopLinkWithoutBrowserSaysSo() throws Exception {
		noApps();
		ComWebActivity screen = web(new Intent().putExtra("URL", Host.server().base() + "/partners.html"));
		WebView page = screen.findViewById(R.id.my_webview);
		// The shop link is handed to an outside browser. With noApps none resolves, so the
		// no-browser toast shows.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/taobao/item.html?id=1");
		assertEquals(screen.getString(R.string.toast_msg_has_no_brower), ShadowToast.getTextOfLatestToast());
	}

	/** Opens ComWebActivity on the intent's "URL" and lets its HEAD check finish. */
	private static ComWebActivity web(Intent intent) throws Exception {
		ComWebActivity web = Robolectric.buildActivity(ComWebActivity.class, intent).setup().get();
		// Lets the HEAD request started in setup finish, so its result (a load or a 404 log) is
		// visible to the caller.
		Host.settle();
		return web;
	}

	/** ComWebActivity's only use of a 404 from its HEAD check: a verbose "404..." log under the tag "test". */
	private static long logged404() {
		// Counts only VERBOSE entries starting with "404", so other log lines under the same tag
		// are ignored.
		return ShadowLog.getLogsForTag("test").stream()
				.filter(l -> l.type == Log.VERBOSE && l.msg.startsWith("404")).count();
	}
}
