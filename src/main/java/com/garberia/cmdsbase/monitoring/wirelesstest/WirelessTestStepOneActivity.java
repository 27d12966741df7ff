/*
 * First step of the wireless test: it fills the head-pad step-one layout with the phone-test texts
 * and the pillow image, and its next button opens the wireless step-three screen. The back button
 * finishes the screen, and like the pillow steps it registers itself with the activity stack on
 * creation.
 */
package com.garberia.cmdsbase.monitoring.wirelesstest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class WirelessTestStepOneActivity extends BaseActivity {
	
	private TextView title;
	private TextView content1;
	private TextView content2;
	private ImageView image;
	private Button nextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		// The layout is shared with the head-pad test; the ids looked up in initView come from it,
		// and loadView replaces its texts and image.
		setContentView(R.layout.activity_headpadtest_stepone);
		init();
		initTitlebar();
		initHandler();
		// Views must be looked up before loadView sets their text, image and listener.
		initView();
		loadView();
	}

	@Override
	protected void init() {
		super.init();
		
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		ImageButton imbt_left = TitlebarUtil.showIbLeft(this,
				R.drawable.title_back);
		imbt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		title = (TextView) findViewById(R.id.headpadtest_stepone_title);
		content1 = (TextView) findViewById(R.id.headpadtest_stepone_content1);
		content2 = (TextView) findViewById(R.id.headpadtest_stepone_content2);
		image = (ImageView) findViewById(R.id.headpadtest_stepone_image);
		nextStep = (Button) findViewById(R.id.headpadtest_stepone_next);
	}

	@Override
	protected void loadView() {
		super.loadView();
		title.setText(R.string.phonetest_stepone_title);
		content1.setText(R.string.phonetest_stepone_content1);
		content2.setText(R.string.phonetest_stepone_content2);
		image.setImageResource(R.drawable.image_pillow_stepone);
		nextStep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The explicit class intent goes straight to the wireless step-three screen, which
				// starts its detection as soon as it is created.
				Intent intent=new Intent();
				intent.setClass(context, WirelessTestStepThreeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}

}
