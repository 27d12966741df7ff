/*
 * Shows the first instruction screen of the mattress test, using the head-pad test layout with
 * mattress texts and image. The next button picks the following screen from Constant.HAS_HEADSET.
 * When it is true, the button opens the test screen MattessTestStepThreeActivity. Otherwise it
 * opens the check screen MattessTestStepTwoActivity. This screen does not finish itself on that
 * move, so going back from either screen returns here.
 */
package com.garberia.cmdsbase.monitoring.mattesstest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class MattessTestStepOneActivity extends BaseActivity
{
	
	private TextView title;
	private TextView content1;
	private TextView content2;
	private ImageView image;
	private Button nextStep;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_stepone);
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
		title = (TextView) findViewById(R.id.headpadtest_stepone_title);
		content1 = (TextView) findViewById(R.id.headpadtest_stepone_content1);
		content2 = (TextView) findViewById(R.id.headpadtest_stepone_content2);
		image = (ImageView) findViewById(R.id.headpadtest_stepone_image);
		nextStep = (Button) findViewById(R.id.headpadtest_stepone_next);
	}

	protected void loadView()
	{
		super.loadView();
		title.setText(R.string.mattesstest_stepone_title);
		// INVISIBLE keeps content1's space in the layout, unlike GONE, so the other views stay
		// where the layout puts them.
		content1.setVisibility(View.INVISIBLE);
		content2.setText(R.string.mattesstest_stepone_content2);
		
		// The cast only works while content2's parent is a LinearLayout. Setting the params back
		// afterwards makes the view lay out again with the new gravity.
		LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) content2.getLayoutParams();
		parmas.gravity = Gravity.CENTER_HORIZONTAL;
		content2.setLayoutParams(parmas);
		
		image.setImageResource(R.drawable.image_mattesstest_stepone);
		nextStep.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				// The constant is read on each click rather than once at start, so a change made
				// while this screen is open still picks the right next screen.
				if(Constant.HAS_HEADSET)
				{
					intent.setClass(context, MattessTestStepThreeActivity.class);	//跳转至测试界面
				}
				else
				{
					intent.setClass(context, MattessTestStepTwoActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
		});
	}

	protected void initHandler()
	{
		super.initHandler();
	}

}
