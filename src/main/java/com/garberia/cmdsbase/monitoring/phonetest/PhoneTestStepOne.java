/*
 * First screen of the phone test. It registers itself with the shared activity stack and fills a
 * reused step-one layout with phone-test texts and a picture. It then offers two ways out: the
 * back button finishes the screen, and the next button opens PhoneTestStepTwo with a right-to-left
 * slide. onCreate runs the base-class hooks in a fixed order, and initView must come before
 * loadView because loadView writes into the views that initView looks up.
 */
package com.garberia.cmdsbase.monitoring.phonetest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class PhoneTestStepOne extends BaseActivity {
	private ImageView image;
	private TextView title, content1, content2 ;
	private Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed onto the screen stack so that the stack can reach this screen when
		// PhoneTestStepTwo's finish button calls popAllActivityExceptOne.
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
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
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
		button = (Button) findViewById(R.id.headpadtest_stepone_next);
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		title.setText(R.string.phonetest_stepone_title);
		content1.setText(R.string.phonetest_stepone_content1);
		content2.setText(R.string.phonetest_stepone_content2);
		image.setImageResource(R.drawable.image_phonetest_stepone);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// context comes from the base class. Step two is started on top of this screen,
				// which stays open, so going back from step two returns here.
				Intent intent = new Intent(context, PhoneTestStepTwo.class);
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
