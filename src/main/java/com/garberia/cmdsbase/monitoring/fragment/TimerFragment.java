/*
 * Offers three nap-duration options in a PickerView2 wheel, preselects the one matching the stored
 * nap mode, and reports each pick to the handler given to getInstance. Picks of mode1, mode2 and
 * mode3 are sent as message codes 3, 4 and 5. setScrollView builds a listener that keeps the
 * enclosing ScrollView from taking the wheel's touches; it reaches the picker only if called
 * before onCreateView.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.UserUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.omeview.PickerView2;

import java.util.ArrayList;

/**
 * 小睡时长Fragment
 */
public class TimerFragment extends Fragment {
	/** PickerView控件 */
	private PickerView2 pv_timer;

	/** 外部传入的handler */
	private Handler handler;

	/** 模式1 */
	private String mode1;

	/** 模式2 */
	private String mode2;

	/** 模式3 */
	private String mode3;

	/** 选项列表 */
	private ArrayList<String> timerList;

	private ScrollView scroll;

	private PickerView2.onDisallowTouchListener disallowTouchListener;

	/** 产生一个TimerFragment对象 */
	public static TimerFragment getInstance(Handler handler) {
		TimerFragment timerFragment = new TimerFragment();
		timerFragment.handler = handler;
		return timerFragment;
	}

	/** Fragment的生命周期方法 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_timer, container, false);
		/**
		 * 作为私有变量的控件声明与初始化
		 */
		mode1 = getString(R.string.monitor_timerfragment_text1);
		mode2 = getString(R.string.monitor_timerfragment_text2);
		mode3 = getString(R.string.monitor_timerfragment_text3);
		pv_timer = (PickerView2) rootView.findViewById(R.id.fragment_timer_pickerview);
		timerList = new ArrayList<String>();

		timerList.add(mode1);
		timerList.add(mode2);
		timerList.add(mode3);

		// View.setLayerType exists from API 11 on; the picker is drawn in a software layer.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			pv_timer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		pv_timer.setLanguage(0);
		// Language 1 replaces the default 0 when UserUtil.isZh reports false.
		if (!UserUtil.isZh(getActivity())) {
			pv_timer.setLanguage(1);
		}
		pv_timer.setData(timerList);
		pv_timer.setOnSelectListener(new com.garberia.cmdsbase.util.omeview.PickerView2.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// 未匹配任何选项时按模式2处理
				int what = 4;
				if (text.equals(mode1)) {
					what = 3;
				} else if (text.equals(mode2)) {
					what = 4;
				} else if (text.equals(mode3)) {
					what = 5;
				}
				// Picks are dropped when no handler was given.
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		});
		// disallowTouchListener is still null here unless setScrollView ran before this view was
		// created.
		pv_timer.setOnDisallowTouchListener(disallowTouchListener);
		// Stored nap modes 1 to 3 select the matching option; any other value leaves the picker's
		// own default selection.
		switch (SharedPreferencesUtil.getNapMode(getActivity())) {
		case 1:
			pv_timer.setSelected(mode1);
			break;
		case 2:
			pv_timer.setSelected(mode2);
			break;
		case 3:
			pv_timer.setSelected(mode3);
			break;
		}

		return rootView;
	}

	public void setScrollView(ScrollView scroll) {
		this.scroll = scroll;
		disallowTouchListener = new PickerView2.onDisallowTouchListener() {

			@Override
			public void onDisallowTouch() {
				// Asks the ScrollView not to intercept the current gesture, so the picker keeps
				// receiving it.
				TimerFragment.this.scroll.requestDisallowInterceptTouchEvent(true);
			}
		};
	}
}
