/*
 * Shows a static technology information screen whose content comes entirely from its layout; the
 * only behavior is the back button in the title bar. The window feature is requested before
 * setContentView, as Android requires. Unlike the other screens, onCreate never calls init, and
 * initView and loadView are empty.
 */
package com.garberia.cmdsbase.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class MoreTechnologyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_technology_activity);
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this,R.string.more_technology_title);
		View back=TitlebarUtil.showIbLeft(this,R.drawable.title_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreTechnologyActivity.this.finish();
				// Closes the screen with the same left-to-right slide that the other screens use
				// when going back.
				MoreTechnologyActivity.this.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
			}
		});

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void loadView() {

	}

}
