/*
 * Builds the "more" menu screen: each row's click goes to onClick, which switches on the view id.
 * A row may open an activity, the share popup, feedback, an app-market page, or the partners page
 * inside ComWebActivity. init loads the shared SharePopupwindow with the app's share text before
 * any tap, and onActivityResult passes results back to it. loadView hides the invite row for one
 * language code, and the message-alarm row does nothing.
 */
package com.garberia.cmdsbase.vip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.more.AboutFAQActivity;
import com.garberia.cmdsbase.more.AboutViewActivity;
import com.garberia.cmdsbase.more.AppRecommendActivity;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.net.URI;

public class MoreMainActivitiy extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_messageAlarm,ll_assessment,ll_faq,ll_inviteFriends,ll_recommendedApp,ll_feedback,ll_rating,ll_aboutus,ll_partners;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_more);
		// initView must run before loadView, because loadView changes ll_inviteFriends.
		init();
		initView();
		loadView();
		initTitlebar();
		MobclickAgent.onEvent(context, "MORE_ENTER");
	}
	@Override
	protected void init() {		
		String title = getString(R.string.share_title_app);
		String content = getString(R.string.share_content_app);
		String url = getString(R.string.share_url_app);
		// The same SharePopupwindow that newInstance returns here is the one shown by the invite
		// row and fed in onActivityResult.
		SharePopupwindow.newInstance(context).setShareData(title, content, 0, url);
	}
	@Override
	protected void initView() {
		super.initView();
		ll_messageAlarm = (LinearLayout) findViewById(R.id.more_ll_messageAlarm);
		ll_assessment = (LinearLayout) findViewById(R.id.more_ll_assessment);
		ll_faq = (LinearLayout) findViewById(R.id.more_ll_FAQ);
		ll_inviteFriends = (LinearLayout) findViewById(R.id.more_ll_inviteFriends);
		ll_recommendedApp = (LinearLayout) findViewById(R.id.more_ll_recommendedApp);
		ll_feedback = (LinearLayout) findViewById(R.id.more_ll_feedback);
		ll_rating = (LinearLayout) findViewById(R.id.more_ll_rating);
		ll_aboutus = (LinearLayout) findViewById(R.id.more_ll_aboutUs);
		ll_partners = (LinearLayout) findViewById(R.id.more_ll_partners);
		
		ll_messageAlarm.setOnClickListener(this);
		ll_assessment.setOnClickListener(this);
		ll_faq.setOnClickListener(this);
		ll_inviteFriends.setOnClickListener(this);
		ll_recommendedApp.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_rating.setOnClickListener(this);
		ll_aboutus.setOnClickListener(this);
		ll_partners.setOnClickListener(this);
	}
	
	@Override
	protected void loadView() {
		
		// When Constant.getLanguage returns 2, the invite-friends row is removed from the layout
		// and so cannot be tapped.
		if(Constant.getLanguage(context)==2){
			ll_inviteFriends.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initTitlebar() {		
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.more_title);
		TitlebarUtil.showIbLeft(MoreMainActivitiy.this,R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_ll_aboutUs:
			startActivity(new Intent(activity, AboutViewActivity.class));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_FAQ:
			startActivity(new Intent(activity, AboutFAQActivity.class));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
			
		case R.id.more_ll_messageAlarm:
			
			break;
		case R.id.more_ll_assessment:
			startActivity(new Intent(activity, TestMainActivity.class));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_inviteFriends:
			SharePopupwindow.newInstance(context).show(ll_inviteFriends, 3, null);
			break;
		case R.id.more_ll_recommendedApp:
			startActivity(new Intent(activity, AppRecommendActivity.class));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_partners:
		    // Opened inside ComWebActivity rather than an external browser.
		    // The partners page is served by the web service's host.
		    String url = URI.create(AppConstant.GARBERIA_WSDL_URL).resolve("/partners.html").toString();
			startWeb(url);
			break;
		case R.id.more_ll_feedback:
			new FeedbackAgent(activity).startFeedbackActivity();
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_rating:			
			// The market: scheme needs an app-store app; without one, startActivity throws
			// ActivityNotFoundException and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=com.example.hypnotherapist");
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				startActivity(it);
			}catch (ActivityNotFoundException e) {
				Toast.makeText(activity,R.string.setting_score_no_app_market_tip, Toast.LENGTH_SHORT).show();
			}			
			break;
		}
	}
	private void startWeb(String url){
		Intent intent  = new Intent(context,ComWebActivity.class);
		// The "URL" key must match the extra that ComWebActivity.init reads.
		intent.putExtra("URL",url);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// context is cast to Activity here, so share results only arrive when context is this
		// activity.
		SharePopupwindow.newInstance((Activity) context).setShareOnActivityResult(requestCode, resultCode, data);
	}
}
