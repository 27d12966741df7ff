/*
 * Shows a recommendation web page in a WebView and sends every link the page follows to an
 * external app instead of loading it in place. onCreate calls init (empty), initTitlebar, initView
 * (which locates the WebView) and loadView, which configures and loads the WebView. The page
 * address is a string resource resolved against AppConstant.GARBERIA_WSDL_URL.
 */
package com.garberia.cmdsbase.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

import java.net.URI;

public class AppRecommendActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apprecommend);
		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	protected void init() {

	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.more_Recommend);
		View back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRecommendActivity.this.finish();
				AppRecommendActivity.this.overridePendingTransition(
						R.anim.in_lefttoright, R.anim.out_lefttoright);
			}
		});

	}

	@Override
	protected void initView() {
		super.initView();
		webView = (WebView) this.findViewById(R.id.recommend_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadView() {
		super.loadView();
		WebSettings wSet = this.webView.getSettings();
		wSet.setBuiltInZoomControls(false);
		wSet.setJavaScriptEnabled(true);
		wSet.setAllowFileAccess(true);
		// URI.resolve replaces the last path segment of the base, for example a base ending
		// "/svc/Service" plus "page.html" gives ".../svc/page.html"; a full URL in the resource
		// would be used as is.
		webView.loadUrl(URI.create(AppConstant.GARBERIA_WSDL_URL).resolve(getString(R.string.recommend_url)).toString());
		// Without a custom client, the WebView would hand link taps to the system itself; this
		// client routes them through startWebView.
		webView.setWebViewClient(new webViewClient());

	}

	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			startWebView(url);
			// Returning true stops the WebView from loading the URL, so the page itself never
			// changes.
			return true;
		}
	}

	private void startWebView(String url) {
		// Any failure, such as no app for the URL's scheme, is caught and logged, and the tap has
		// no visible effect.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
