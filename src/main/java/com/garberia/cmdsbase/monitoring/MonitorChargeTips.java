/*
 * Shows a translucent popup with a switch for the charging reminder. init reads the stored
 * visibility, each tap flips it, and setSelected redraws the switch and saves the new value.
 */
package com.garberia.cmdsbase.monitoring;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

//弹窗提醒页面：充电提醒
public class MonitorChargeTips extends BaseActivity implements View.OnClickListener{
	
	private ImageView closeImage,switchImage;
	private boolean isVisible = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, so the layout is inflated with the translucent
		// style.
		setTheme(R.style.activity_theme_translucent);
		setContentView(R.layout.activity_monitor_chargetips);
		
		init();
		initHandler();
		initTitlebar();
		initView();
		loadView();
	}

	// ////////////////////////////////////////////////////////////////////
	//初始化方法
	// ////////////////////////////////////////////////////////////////////
	
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.popup_remark_in, R.anim.popup_remark_out);
	}
	
	@Override
	protected void init() {
		super.init();
		
		//是否可见
		isVisible = SharedPreferencesUtil.isChargeTipsVisible(context);
	}
	
	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		
	}

	@Override
	protected void initView() {
		super.initView();
		
		closeImage = (ImageView) findViewById(R.id.activity_monitor_charge_tips_close);
		switchImage = (ImageView) findViewById(R.id.activity_monitor_charge_tips_switch);
	}

	@Override
	protected void loadView() {
		super.loadView();
		
		setSelected();
		//点击事件
		closeImage.setOnClickListener(this);
		switchImage.setOnClickListener(this);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_charge_tips_close:
			finish();
			break;
			
		case R.id.activity_monitor_charge_tips_switch:
			
			isVisible = !isVisible;
			setSelected();
			
			break;

		default:
			break;
		}
	}
	
	/** 设置开关按钮是否选中 */
	private void setSelected() {
		// When tips are visible, the switch shows the off image. setSelected also runs from
		// loadView, so opening the popup writes back the value just read.
		if (isVisible) {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_off);
		}else {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_on);
		}
		//存入SharePreference
		SharedPreferencesUtil.setChargeTipsVisible(context, isVisible);
	}

}
