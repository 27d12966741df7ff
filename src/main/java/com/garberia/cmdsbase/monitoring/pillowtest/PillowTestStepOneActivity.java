/*
 * First pillow-test screen. It registers itself on the activity stack and fills the shared
 * step-one layout with pillow-test text and a picture. The user can then go back or go on. The
 * next button chooses the following screen from Constant.HAS_HEADSET: PillowTestStepThreeActivity
 * when it is true, otherwise PillowTestStepTwoActivity. As in the phone test, initView has to run
 * before loadView, which fills the views that initView finds.
 */
package com.garberia.cmdsbase.monitoring.pillowtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class PillowTestStepOneActivity extends BaseActivity {
	private TextView title, content1, content2;
	private Button nextStep;
	private ImageView image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed on the screen stack so that the popAllActivityExceptOne calls in
		// PillowTestStepThreeActivity can reach this screen.
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_stepone);
		init();
		initTitlebar();
		initHandler();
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
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(
				new View.OnClickListener() {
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

		title.setText(R.string.pillowtest_stepone_title);
		content1.setText(R.string.pillowtest_stepone_content1);
		content2.setText(R.string.pillowtest_stepone_content2);
		image.setImageResource(R.drawable.image_pillow_stepone);
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with HAS_HEADSET true, the step-two screen is skipped and the test goes
				// straight to step three. This screen stays open underneath in both cases.
				Intent intent = new Intent();
				if (Constant.HAS_HEADSET) {
					intent.setClass(context, PillowTestStepThreeActivity.class);
				} else {
					intent.setClass(context, PillowTestStepTwoActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}

}
