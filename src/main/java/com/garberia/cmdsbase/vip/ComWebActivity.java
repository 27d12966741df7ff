/*
 * Shows the page given in the "URL" extra in a ProgressWebView with JavaScript on, and sets the
 * title bar to each finished page's title. At the same time a worker thread sends a HEAD request
 * and posts a message to a handler whose handleMessage does nothing. Link clicks are caught and
 * the URL is decoded. When the text after the first colon contains the marker checked below, the
 * link opens in an external viewer and the screen closes. Otherwise the query after '?' is parsed
 * as JSON whose keys pick an action, and any parse failure loads the link in place.
 */
package com.garberia.cmdsbase.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.MyProgressView;
import com.garberia.cmdsbase.util.omeview.ProgressWebView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComWebActivity extends BaseActivity {
	private ProgressWebView mWebView;
	private TextView mTitleName;
	private String URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_com_web);
		// initHandler runs first because init's worker thread and initView both use handler.
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
		MobclickAgent.onEvent(context, "STORE_PD_ENTER");
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	@Override
	protected void init() {
		URL = getIntent().getStringExtra("URL");

		Log.d("test", "URL::" + URL);
		// The HEAD request runs on its own thread because Android does not allow network I/O on
		// the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// what is 404 only for that status; for any other status, and for -1 when the
				// request failed, it stays 0.
				if (getRespStatus(URL) == 404) {
					Log.v("test", "404\u95bf\u6b12\ue1e4\u951b\u6c3e\u7d30");
					msg.what = 404;
				}
				if (handler != null) {
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	@Override
	protected void initTitlebar() {
		mTitleName = TitlebarUtil.showTitleName(this, " ");
		findViewById(R.id.titlebar).setBackgroundColor(getResources().getColor(R.color.bg_title_blue));// 修改标题背景颜色
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		mWebView = (ProgressWebView) this.findViewById(R.id.my_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		// 允许JS弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// setDisplayZoomControls only exists from API 11, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}

		// The cache is cleared before loading, so the page is fetched again rather than served
		// from cache.
		mWebView.clearCache(true);
		mWebView.loadUrl(URL);
		mWebView.setHandler(handler);
		mWebView.setProgressBar((MyProgressView) findViewById(R.id.web_progressbar));
	}

	@Override
	protected void loadView() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("test", "\u6769\u65bf\u6d16\u9428\u52ef\u647c\u93ba\u30ef\u7d30\u951b\ufffd" + url);

				try {

					String tbUrl = URLDecoder.decode(url, "UTF-8");
					Log.d("test", "URLDecoder\u951b\u6c3e\u7d30" + tbUrl);
					// A URL with no ':' throws ArrayIndexOutOfBoundsException here; the Exception
					// catch then loads it in this view.
					String tbNameString1 = tbUrl.split(":")[1];
					String tbNameString2 = tbUrl.split(":")[0];
					String[] queryParts = tbUrl.split("\\?");
					// With no '?' the query is "", and new JSONObject("") throws, so ordinary
					// links fall through to loadUrl; with several '?' only the text between the
					// first and second is used.
					String splistString = queryParts.length > 1 ? queryParts[1] : "";
					Log.d("test", "split\u951b\u6c3e\u7d30" + splistString);
					Log.d("test", "tbNameString1\u951b\u6c3e\u7d30" + tbNameString1);
					Log.d("test", "tbNameString2\u951b\u6c3e\u7d30" + tbNameString2);
					// 拦截到请求为打开淘宝页面？
					if (tbNameString1.contains("taobao")) {
						Log.d("test", "tburl\u951b\u6c3e\u7d30" + url);
						startWeb(url);
						finish();
						return true;
					} else {
						Log.d("test", "tburl\u951b\u6c3e\u7d30\u6d93\u5d86\u69f8\u5a23\u6a3a\u7582\u95be\u70ac\u5e34");
					}
					// Each JSON branch below returns true, so the WebView itself never loads these
					// URLs.
					JSONObject jobj = new JSONObject(splistString);
					if (jobj.has("get_more_gold")) {
						System.out.println("\u74ba\u5ba0\u6d46\u9352\u62cc\u798b\u93c7\u6751\ue63f\u95b2\u621d\u7af5::");
						toTaskActvity();
						return true;
					} else if (jobj.has("buy")) {
						System.out.println("\u74ba\u5ba0\u6d46\u9352\u677f\u7b8d\u935b\ufffd");
						JSONObject buy = jobj.getJSONObject("buy");
						JSONArray product = buy.getJSONArray("products");
						toSureOrderActvity(product);
						return true;
					} else if (jobj.has("ad")) {
						System.out.println("\u74ba\u5ba0\u6d46\u9352\u677f\u7b8d\u935b\ufffd");

						return true;
					} else if (jobj.has("thread")) {
						return true;
					} else {
						System.out.println("\u93bb\u612e\u305a\u93c8\ue046\u7161\u93bf\u5d84\u7d94");
						return true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Fallback for every parse failure: the URL is loaded in this same view, and true
				// tells the WebView it has been handled.
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v("test", "\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6\u951b\u6c3e\u7d30\u951b\u6c3e\u7d30" + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar starts as " " and is replaced by each page's own title once that
				// page finishes loading.
				mTitleName.setText(view.getTitle());
			}
		});
}

	/**
	 * Returns the HTTP status of a HEAD request, or -1 if it throws for any reason, including a
	 * malformed URL; the finally block shuts down the client's connections on every path.
	 */
	private int getRespStatus(String url) {
		int status =-1;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpHead httpHead = new HttpHead(url);
			HttpResponse response = httpClient.execute(httpHead);
			status = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return status;
	}

	private void startWeb(String url) {
		try {
			Log.v("startWeb", url + "");
			// If no app can handle ACTION_VIEW for this URI, the catch shows the no-browser toast.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
			activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
		} catch (Exception e) {
			e.printStackTrace();
			OMEToast.show(context, R.string.toast_msg_has_no_brower);
		}
	}

	private void toSureOrderActvity(JSONArray pdArray) {
	}

	private void toTaskActvity() {
	}

}
