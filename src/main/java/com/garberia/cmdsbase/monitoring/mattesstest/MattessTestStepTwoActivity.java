/*
 * Shows the check screen of the mattress test with a single redo button. When Constant.HAS_HEADSET
 * is true, the button opens the test screen MattessTestStepThreeActivity. Otherwise it only shows
 * a toast with the headpadtest_steptwo_content text and stays on this screen. The test screen also
 * opens this screen when that constant is false.
 */
package com.garberia.cmdsbase.monitoring.mattesstest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;

/**
 * 第二步，确认是否已安装成功
 *
 */
public class MattessTestStepTwoActivity extends BaseActivity
{
	
	private Button redo;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_steptwo);
		init();
		initTitlebar();
		initHandler();
		initView();
		loadView();
	}

	protected void init()
	{
		super.init();
		
	}

	protected void initTitlebar()
	{
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		ImageView ibLeft = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		ibLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				anim = 2;
				finish();
			}
		});
	}

	protected void initView()
	{
		super.initView();
		redo = (Button) findViewById(R.id.headpadtest_steptwo_redo);
	}

	protected void loadView()
	{
		super.loadView();
		
		redo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The constant is checked on each press, so the user can retry here until it
				// becomes true. This screen is not finished when the test opens, so it stays
				// beneath the test on the back stack.
				if(Constant.HAS_HEADSET)
				{
					Intent intent = new Intent();
					intent.setClass(context, MattessTestStepThreeActivity.class);	//跳转至测试界面
					startActivity(intent);
					overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);	
				}
				else
				{
					OMEToast.show(context, R.string.headpadtest_steptwo_content);
				}
			}
		});
	}

	protected void initHandler()
	{
		super.initHandler();
	}

}
