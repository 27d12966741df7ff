/*
 * Second step of the pillow test: it registers with the activity stack, shows a transparent title
 * bar whose back button finishes the screen, and wires a redo button that opens step three only
 * while a headset flag is set.
 */
package com.garberia.cmdsbase.monitoring.pillowtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;

public class PillowTestStepTwoActivity extends BaseActivity {
	private Button redo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_steptwo);
		init();
		initTitlebar();
		initHandler();
		// initView must run before loadView, because loadView attaches the listener to the redo
		// button found in initView; reversed, redo would still be null.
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
		redo = (Button) findViewById(R.id.headpadtest_steptwo_redo);
	}

	@Override
	protected void loadView() {
		super.loadView();
		redo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read on each tap rather than once, so a change made elsewhere after
				// this screen opened still counts; when it is false, the step-two content string
				// appears as a toast and no screen is started.
				if (Constant.HAS_HEADSET) {
					Intent intent = new Intent();
					intent.setClass(context, PillowTestStepThreeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_righttoleft,
							R.anim.out_righttoleft);
				} else {
					OMEToast.show(context, R.string.headpadtest_steptwo_content);
				}
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}
}
