/*
 * Shows one calendar page per stored sleep date for the current member, lets the user page through
 * them, and returns the date that is picked. init builds a CalendarSelectFragment for each date
 * from findDateTimeASC, or one for today when there are none. Each fragment is given this screen's
 * handler, and selectedIndex is set to the page whose date equals the "month" extra. Page changes
 * and focus gains post the page height and title through the handler, and HANDLER_FINISH returns
 * its date string as the activity result.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.fragment.CalendarSelectFragment;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.omeview.MyViewPager;
import com.garberia.cmdsbase.util.other.OMEToast;

import java.util.ArrayList;

public class MonitorCalendarSelectActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These are the message codes for the handler. HANDLER_FINISH is never sent from this class;
	 * the handler treats it as a picked date.
	 */
	public final static int HANDLER_SET_VIEWPAGER_HEIGHT = 1;
	public final static int HANDLER_SET_CALENDAR_MONTH = 2;
	public final static int HANDLER_FINISH = 3;
	public final static int HANDLER_VISBLE = 4;
	private TextView title;
	private MyViewPager pager;
	private ImageView image_pre, image_next, image_close;
	private Context context;
	private Config config;
	private MendaleSleepAllIfcImpl ifc;
	private ArrayList<Fragment> fragmentList;
	private MyPagerAdapter pagerAdapter;
	/**
	 * This field is static, so it keeps its value across instances. init overwrites it when a
	 * date equals month or when it is past the last page, and finish does not reset it.
	 */
	public static int selectedIndex = 0;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The month pages need their date and this screen's handler, which only init gives them, so
		// no saved page is restored.
		super.onCreate(null);
		setContentView(R.layout.activity_monitor_calendar_select);
		
		// The handler must exist before init builds the fragments, because each fragment stores
		// the handler it is given.
		initHandler();
		init();
		initView();
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.calendarselect_enter,
				R.anim.calendarselect_exit);
		// The fragment's static selection is cleared, so the next time this screen opens it starts
		// with no date picked.
		CalendarSelectFragment.selectDate = null;
	}


	protected void init() {
		context = MonitorCalendarSelectActivity.this;
		config = (Config) getApplicationContext();
		String month = null;
		try {
			if (getIntent() != null) {
				// If there are no extras, getExtras() throws, the catch swallows it, and month
				// stays null, so no page is matched.
				month = getIntent().getExtras().getString("month");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("MonitorCalendarSelect", "month::" + month);
		ifc = new MendaleSleepAllIfcImpl(context);
		fragmentList = new ArrayList<Fragment>();
		if (ifc.findTotal(config.getMemberId()) > 0) {
			ArrayList<Medix_Pub_Sync_Sleep> dateList = ifc
					.findDateTimeASC(config.getMemberId());
			int size = dateList.size();
			for (int i = 0; i < size; i++) {
				String date = dateList.get(i).getCreatedDate();
				Log.v("MonitorCalendarSelect", "date::" + date);
				// The whole createdDate string must equal month exactly. If nothing matches,
				// selectedIndex is left as it was.
				if (month != null && month.equals(date)) {
					selectedIndex = i;
				}
				CalendarSelectFragment fragment = new CalendarSelectFragment(
						dateList.get(i).getCreatedDate(), handler);
				fragmentList.add(fragment);
			}
		} else {
			Log.v("MonitorCalendarSelect", "size::0");
			Time t = new Time();
			t.setToNow();
			// When there are no records, the single page gets today's date in the %Y-%m-%d form.
			String currentDate = t.format("%Y-%m-%d");
			CalendarSelectFragment fragment = new CalendarSelectFragment(
					currentDate, handler);
			fragmentList.add(fragment);
		}
		// The list always has at least one page, so this clamp keeps selectedIndex valid. For
		// example, a stale 5 with 3 pages becomes 2.
		if (selectedIndex >= fragmentList.size()) {
			selectedIndex = fragmentList.size() - 1;
		}
	}

	protected void initView() {
		title = (TextView) findViewById(R.id.activity_monitor_calendar_title);
		pager = (MyViewPager) findViewById(R.id.activity_monitor_calendar_viewpager);
		// Nor does the pager keep saved pages.
		pager.setSaveEnabled(false);
		image_pre = (ImageView) findViewById(R.id.activity_monitor_calendar_pre);
		image_next = (ImageView) findViewById(R.id.activity_monitor_calendar_next);
		image_close = (ImageView) findViewById(R.id.activity_monitor_calendar_close);
	}

	protected void loadView() {
		image_pre.setOnClickListener(this);
		image_next.setOnClickListener(this);
		image_close.setOnClickListener(this);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				Log.v("MonitorCalendarSelect", "onPageSelected");
				selectedIndex = index;
				CalendarSelectFragment fragment = (CalendarSelectFragment) fragmentList
						.get(index);
				Message msg = Message.obtain();
				msg.what = HANDLER_SET_VIEWPAGER_HEIGHT;
				// The height and title go through the handler and are applied in the order they
				// are queued.
				msg.obj = fragment.getGridViewHeight();
				handler.sendMessage(msg);
				Message msg2 = Message.obtain();
				msg2.what = HANDLER_SET_CALENDAR_MONTH;
				msg2.obj = fragment.getTitle();
				handler.sendMessage(msg2);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Each time the window gains focus, the pager jumps to selectedIndex and the height is
			// applied through HANDLER_VISBLE. Both branches resize the pager the same way.
			pager.setCurrentItem(selectedIndex);
			CalendarSelectFragment fragment = (CalendarSelectFragment) fragmentList
					.get(selectedIndex);
			Message msg = Message.obtain();
			msg.what = HANDLER_VISBLE;
			msg.obj = fragment.getGridViewHeight();
			title.setText(fragment.getTitle());
			handler.sendMessage(msg);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SET_VIEWPAGER_HEIGHT:
					// msg.obj must be an Integer, or this cast throws.
					int height = (Integer) msg.obj;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
					params.height = height;
					pager.setLayoutParams(params);
					pager.setVisibility(View.VISIBLE);
					break;
				case HANDLER_FINISH:
					String date = (String) msg.obj;
					Log.v("CalendarResult", "date::" + date);
					Intent intent = new Intent();
					intent.putExtra("CalendarResult", date);
					// -1 is the value of Activity.RESULT_OK.
					setResult(-1, intent);
					finish();
					break;
				case HANDLER_SET_CALENDAR_MONTH:
					String title = (String) msg.obj;
					MonitorCalendarSelectActivity.this.title.setText(title);
					break;
				case HANDLER_VISBLE:
					int height2 = (Integer) msg.obj;
					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) pager.getLayoutParams();
					params2.height = height2;
					pager.setLayoutParams(params2);
					pager.setVisibility(View.VISIBLE);
					break;
				}
			}

		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_monitor_calendar_close:
			finish();
			break;
		case R.id.activity_monitor_calendar_pre:
			// setCurrentItem fires onPageSelected, which sends the height and title for the new
			// page. A toast shows at either end of the list.
			if (selectedIndex > 0) {
				selectedIndex--;
				pager.setCurrentItem(selectedIndex);
			}else {
				OMEToast.show(context, R.string.monitor_calendar_select_nodata);
			}
			break;
		case R.id.activity_monitor_calendar_next:
			if (selectedIndex < fragmentList.size() - 1) {
				selectedIndex++;
				pager.setCurrentItem(selectedIndex);
				break;
			}else {
				OMEToast.show(context, R.string.monitor_calendar_select_nodata);
			}
		}
	}

	/**
	 * Every page is a fragment from the prebuilt list, so getItem hands back the same instances
	 * instead of creating new ones.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	
}
