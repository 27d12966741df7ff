/*
 * Shows the first instruction screen of the head pad test and sends the user on to a later step.
 * It fills a title, two text lines and an image from fixed resources. onCreate registers the
 * screen with ActivityStack and then runs the BaseActivity hooks in a fixed order. initView must
 * come before loadView, because loadView writes into the views that initView looks up. The back
 * button closes only this screen.
 */
package com.garberia.cmdsbase.monitoring.headpadtest;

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

public class HeadPadTestStepOneActivity extends BaseActivity {

	private TextView title;
	private TextView content1;
	private TextView content2;
	private ImageView image;
	private Button nextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		TitlebarUtil.showTitleName(this, "");
		TitlebarUtil.showIbLeft(this, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {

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
		nextStep = (Button) findViewById(R.id.headpadtest_stepone_next);
		title = (TextView) findViewById(R.id.headpadtest_stepone_title);
		content1 = (TextView) findViewById(R.id.headpadtest_stepone_content1);
		content2 = (TextView) findViewById(R.id.headpadtest_stepone_content2);
		image = (ImageView) findViewById(R.id.headpadtest_stepone_image);
	}

	@Override
	protected void loadView() {
		super.loadView();
		title.setText(R.string.headpadtest_stepone_title);
		content1.setText(R.string.headpadtest_stepone_content1);
		content2.setText(R.string.headpadtest_stepone_content2);
		image.setImageResource(R.drawable.image_headpadtest_stepone);
		// The target is chosen at click time, not when the screen is built, so the value of
		// Constant.HAS_HEADSET at the tap decides the route. When it is true the user skips
		// straight to the test in step three; when it is false the user goes to step two.
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (Constant.HAS_HEADSET) {
					intent.setClass(context, HeadPadTestStepThreeActivity.class);
				} else {
					intent.setClass(context, HeadPadTestStepTwoActivity.class);
				}
				startActivity(intent);
				// The animations are overridden right after startActivity, so the new screen
				// slides in from right to left.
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
