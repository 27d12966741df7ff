/*
 * Builds the About screen, which shows the app version and contact rows. onCreate calls init,
 * initTitlebar, initView and loadView in that order; loadView writes to the version TextView, so
 * initView must run before it. The email row opens a mail composer, and the web and social rows
 * open a viewer for a fixed address. The fourth row is made unclickable. A failed launch is
 * caught: for email the user sees a toast, and for the others the stack trace is printed.
 */
package com.garberia.cmdsbase.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class AboutViewActivity extends BaseActivity {
	// 软件版本
	private TextView version;
	private RelativeLayout about_email;
	private RelativeLayout about_web;
	private RelativeLayout about_weibo;
	private RelativeLayout about_weixin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_activity);

		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.more_message_title);
		View back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutViewActivity.this.finish();
				AboutViewActivity.this.overridePendingTransition(
						R.anim.in_lefttoright, R.anim.out_lefttoright);
			}
		});

	}

	@Override
	protected void init() {
		// Only defers to BaseActivity; this screen needs no extra setup.
		super.init();
	}

	@Override
	protected void initView() {
		version = (TextView) findViewById(R.id.version_tv);
		about_email = (RelativeLayout) findViewById(R.id.about_email);
		about_web = (RelativeLayout) findViewById(R.id.about_web);
		about_weibo = (RelativeLayout) findViewById(R.id.about_weibo);
		about_weixin = (RelativeLayout) findViewById(R.id.about_weixin);
		about_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ACTION_SENDTO with a mailto URI lets only mail apps respond; if none is
					// installed, startActivity throws and the catch shows the no-email toast.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:service@vendor.example"));
					AboutViewActivity.this.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(
							AboutViewActivity.this,
							AboutViewActivity.this.getResources().getString(
									R.string.setting_info_no_e_mail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		about_web.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If no app can view the URI, the exception is caught and only logged, so the
					// tap silently does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.vendor.example/"));
					AboutViewActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		about_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://m.weibo.cn/d/exampleapp"));
					AboutViewActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// No listener is set and clicks are disabled, so this row is display only.
		about_weixin.setClickable(false);
	}

	@Override
	protected void loadView() {
		// The text is set after initView has located version_tv.
		version.setText(getVersionName());
	}

	private String getVersionName() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			// Prefixes the installed versionName, for example "2.3" becomes "v2.3".
			return "v" + info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// This fallback is reached only when the package lookup throws.
		return "v1.0";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result straight through to the base class; this screen starts no activity for
		// a result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
