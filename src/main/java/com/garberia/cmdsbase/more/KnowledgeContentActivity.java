/*
 * Shows one FAQ entry. It reads the Entity sent under the extra "entity", puts its title in a
 * TextView, and renders its HTML content through a bundled asset page that fetches the content
 * over a JavaScript bridge named "myContent". The WebView stays invisible until loading reports
 * 100 percent, and only then is it revealed. initTitlebar and settingWebview run after the views
 * are found, because both use them.
 */
package com.garberia.cmdsbase.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.entity.Entity;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class KnowledgeContentActivity extends BaseActivity {
	private WebView webView;
	private WebSettings webSettings;
	private TextView webviewtitle;
	private String title;
	private SharedPreferences setting;
	private String content;
	private Entity entity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_content);
		// The launching intent must carry a non-null Entity under "entity"; otherwise the getTitle
		// call below throws.
		entity = (Entity) this.getIntent().getSerializableExtra("entity");
		title = entity.getTitle();
		content = entity.getContent();
		setting = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
		webView = (WebView) this.findViewById(R.id.kownledge_content);
		webviewtitle = (TextView) this.findViewById(R.id.webview_title);
		webviewtitle.setText(title);
		initTitlebar();
		settingWebview();
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.more_FAQ_title);
		View back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KnowledgeContentActivity.this.finish();
				KnowledgeContentActivity.this.overridePendingTransition(
						R.anim.in_lefttoright, R.anim.out_lefttoright);
			}
		});

	}

	@SuppressLint("JavascriptInterface")
	private void settingWebview() {
		try {
			webSettings = webView.getSettings();
			// Cache-only mode means no network request is made; the page comes from the app's own
			// assets.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// The asset page calls myContent.getContent(); only methods marked
			// @JavascriptInterface are reachable from the script.
			webView.addJavascriptInterface(
					new MyJavaScriptInterface(), "myContent");
			webView.loadUrl("file:///android_asset/KownledgeContent.html");
			// Color 0 is fully transparent, so the white text in the content shows over the
			// layout's background.
			webView.setBackgroundColor(0);
			// Hidden so that a partly loaded page is never shown; onProgressChanged reveals it.
			webView.setVisibility(View.INVISIBLE);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// A value of 100 signals that loading has finished; every earlier value keeps
					// the title at the loading text.
					if (newProgress == 100) {
						KnowledgeContentActivity.this.setTitle(
								R.string.more_knowledge_load_complete);
						webView.setVisibility(View.VISIBLE);
					} else {
						KnowledgeContentActivity.this
								.setTitle(R.string.more_knowledge_loading);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyJavaScriptInterface {
		@JavascriptInterface
		public String getContent() {
			// Returns the HTML string captured in onCreate, for example the indented white
			// paragraph built by AboutFAQActivity.
			return content;
		}
	}
}
