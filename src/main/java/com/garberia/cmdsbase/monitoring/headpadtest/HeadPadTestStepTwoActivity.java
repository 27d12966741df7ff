/*
 * Shows the head pad test screen reached when no headset is flagged, from step one or from a
 * microphone message in step three. It offers one button to try again, and the back button closes
 * only this screen.
 */
package com.garberia.cmdsbase.monitoring.headpadtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;

public class HeadPadTestStepTwoActivity extends BaseActivity {

	private Button redo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_steptwo);
		// Here init, initTitlebar and initHandler add nothing to BaseActivity. The only order that
		// matters is initView before loadView, because loadView uses the redo button.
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
		redo = (Button) findViewById(R.id.headpadtest_steptwo_redo);
	}

	@Override
	protected void loadView() {
		super.loadView();
		redo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is checked on every tap. When Constant.HAS_HEADSET is set, step three
				// opens on top while this screen stays below it. Otherwise a toast shows
				// headpadtest_steptwo_content and no screen opens.
				if(Constant.HAS_HEADSET){
					Intent intent = new Intent();
					intent.setClass(context, HeadPadTestStepThreeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_righttoleft,
							R.anim.out_righttoleft);
				}else{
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
