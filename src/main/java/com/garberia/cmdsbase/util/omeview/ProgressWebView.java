package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that shows its loading progress on a MyProgressView. The progress comes from its own
 * WebChromeClient, so callers may replace the WebViewClient.
 */
public class ProgressWebView extends WebView {

	private Handler handler;
	private MyProgressView progressBar;

	private Runnable hideProgress = new Runnable() {
		@Override
		public void run() {
			progressBar.setVisibility(View.GONE);
		}
	};

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setCurrentCount(newProgress);
				if (newProgress == 100) {
					// The full bar stays visible for a moment before it goes.
					handler.postDelayed(hideProgress, 300);
				} else {
					handler.removeCallbacks(hideProgress);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** The screen's handler, on whose thread the bar is hidden. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setProgressBar(MyProgressView progressBar) {
		this.progressBar = progressBar;
	}
}
