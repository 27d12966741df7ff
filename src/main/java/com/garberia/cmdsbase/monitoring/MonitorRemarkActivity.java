/*
 * Shows a translucent pop-up where monitoring remarks can be picked, added, edited and amended,
 * with the current mode held in recordMode (MODE_SELECT, MODE_ADD, MODE_EDIT or MODE_AMEND). A
 * ViewPager holds two fragments: page 0 is the remark list and page 1 is the editor. Both
 * fragments report back through the activity's handler, which switches modes and refreshes the
 * list. The activity sends numbered commands to the editor through the editor's own handler. A
 * FinishTimer closes the pop-up after 60 seconds while in select mode, and is stopped in every
 * other mode. Finishing in select mode copies the selected remarks into the shared static
 * Constant.REMARK_STRING.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.fragment.RemarkEditFragment;
import com.garberia.cmdsbase.monitoring.fragment.RemarkFragment;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.omeview.UnTouchableViewPager2;
import com.garberia.cmdsbase.util.omeview.VerticalViewPager;
import com.garberia.cmdsbase.util.other.OMEToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 说明：监测记录界面
 */
public class MonitorRemarkActivity extends FragmentActivity implements View.OnClickListener {

	private Context context;

	/**
	 * 关闭
	 */
	private ImageView close;

	/**
	 * 区分，标题，进行中
	 */
	private TextView title;

	/**
	 * 编辑，取消，记录无内容
	 */
	private TextView edit;

	/**
	 * 完成,进行中
	 */
	private ImageView finish;

	/**
	 * 编辑计数框
	 */
	private TextView number;

	/**
	 * 从底部弹出框
	 */
	private UnTouchableViewPager2 viewPager;

	/**
	 * adapter
	 */
	private MyPagerAdapter pagerAdapter;

	/**
	 * array
	 */
	private ArrayList<Fragment> arrayList;

	/**
	 * 记录当前模式
	 */
	private int recordMode = MODE_SELECT;

	/**
	 * 监听handler
	 */
	private Handler handler;

	/**
	 * 跟随fragment 功能的handler
	 */
	private Handler remarkEditHandler;

	/**
	 * 记录edittext的长度
	 */
	private int recordEditTextLength = 0;

	/**
	 * fragment
	 */
	private RemarkFragment remarkFragment;
	private RemarkEditFragment remarkEditFragment;

	/**
	 * FinishTimer结束时间
	 */
	private FinishTimer finishTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state stops the framework from restoring old
		// fragments, so the pager always uses the new instances made in init.
		super.onCreate(null);
		// The theme is set before setContentView so that the translucent style applies to the
		// inflated layout.
		setTheme(R.style.activity_theme_translucent);
		setContentView(R.layout.popup_remark);

		// The order below matters: initHandler must run before init, because the fragments receive
		// handler when they are created. context must be set before initView, because the scroller
		// setup uses it.
		context = this;

		// 初始化监听
		initHandler();
		// 初始化变量
		init();
		// 初始化控件
		initView();
		// 加载控件
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		// This applies the pop-up exit animation to the activity that finish just closed.
		overridePendingTransition(R.anim.popup_remark_in, R.anim.popup_remark_out);
		try {
			// Cancelling here stops the timer from calling finish a second time after the user has
			// already closed the pop-up.
			if (finishTimer != null) {
				finishTimer.cancel();
				finishTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is also stopped here for the case where the activity is destroyed without
		// finish being called.
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always steps one level out and is consumed: select closes the pop-up, add and edit
		// return to select, and amend returns to the edit list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (recordMode) {
				case MODE_SELECT:
					finish();
					break;
				case MODE_ADD:
					// 监测记录新增
					change2SelectMode();
					break;
				case MODE_AMEND:
					// 监测记录编辑
					change2EditMode();
					break;
				case MODE_EDIT:
					// 监测记录选择后点击取消
					change2SelectMode();
					break;
				default:
					break;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		// 新建array
		arrayList = new ArrayList<Fragment>();
		// 新建fragment
		remarkFragment = RemarkFragment.getInstance(handler);
		// Both fragments share the activity handler, so any mode change or result they send
		// arrives in initHandler's handleMessage.
		remarkEditFragment = RemarkEditFragment.getInstance(handler);
		// 设置监听
		remarkFragment.getHandler();
		// This editor handler is the channel for commands 1 (focus the field and show the
		// keyboard), 2 (save a new remark), 3 (close the keyboard) and 4 (save an amended remark).
		remarkEditHandler = remarkEditFragment.getHandler();
		// 添加进array
		arrayList.add(remarkFragment);
		// The insertion order fixes the pager positions: 0 is the list and 1 is the editor. The
		// change2 methods rely on these positions in setCurrentItem.
		arrayList.add(remarkEditFragment);

		// 开始计时关闭
		finishTimer = new FinishTimer(60000, 1000);
		// Only the 60000 ms total matters here, because onTick does nothing with each 1000 ms
		// tick.
		finishTimer.start();
	}

	/**
	 * 初始化监听
	 */
	private void initHandler() {
		// The Handler is created on the main thread in onCreate, so every message and postDelayed
		// runnable runs on the UI thread. The what codes 1 to 4 are modes, 5 is a text length, and
		// 6 to 8 are edit results.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MODE_SELECT:
						change2SelectMode();
						break;
					case MODE_ADD:
						change2AddMode();
						break;
					case MODE_EDIT:
						change2EditMode();
						break;
					case MODE_AMEND:
						change2AmendMode();
						break;
					case REMARK_EDIT_TEXT_LENGTH:
						// The sender must put an Integer in obj, because it is cast and unboxed
						// here.
						setEditTextLength((Integer) msg.obj);
						break;
					case APPEND_REMARK_SUCCESS:
						// After a new remark is saved, the list is reloaded before returning to
						// select mode so that the entry shows at once.
						remarkFragment.refreshData();
						change2SelectMode();
						break;
					case EDIT_REMARK:
						// The editor is loaded with the remark text from obj and the number from
						// arg1 before the amend page is shown.
						remarkEditFragment.change2EditMode((String) msg.obj, msg.arg1);
						change2AmendMode();
						break;
					case EDIT_REMARK_SUCCESS:
						remarkFragment.refreshData();
						// After an amendment the user returns to the edit list rather than to
						// select mode.
						change2EditMode();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		edit = (TextView) findViewById(R.id.popup_remark_text_edit);
		title = (TextView) findViewById(R.id.popup_remark_text_title);
		number = (TextView) findViewById(R.id.popup_remark_text_number);
		close = (ImageView) findViewById(R.id.popup_remark_image_close);
		finish = (ImageView) findViewById(R.id.popup_remark_image_finish);

		// initViewPagerScroll must run after this lookup, because it writes into this pager
		// instance.
		viewPager = (UnTouchableViewPager2) findViewById(R.id.popup_remark_viewpager);
		initViewPagerScroll();
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		edit.setOnClickListener(this);
		close.setOnClickListener(this);
		finish.setOnClickListener(this);

		// getItem hands the adapter the fragment instances already built in init, and does not
		// create new ones.
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.popup_remark_text_edit:
				clickEdit();
				break;
			case R.id.popup_remark_image_close:
				clickClose();
				break;
			case R.id.popup_remark_image_finish:
				clickFinish();
				break;
			default:
				break;
		}
	}

	/**
	 * 切换到选择模式
	 */
	private void change2SelectMode() {
		if (recordMode == MODE_EDIT) {
			// 退出编辑模式
			edit.setVisibility(View.GONE);
		}
		// 模式参数
		recordMode = MODE_SELECT;
		// 设置控件布局
		edit.setText(R.string.share_edit);
		// In select mode the edit button shows the edit label, and the close button and character
		// counter are hidden.
		edit.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		close.setVisibility(View.GONE);
		number.setVisibility(View.GONE);
		finish.setVisibility(View.VISIBLE);
		// 切换viewpager
		viewPager.setCurrentItem(0);
		remarkFragment.change2SelectMode();

		// 开始计时关闭
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
		// Select is the only mode that restarts the auto-close countdown. The previous timer is
		// cancelled first so that only one timer is ever running.
		finishTimer = new FinishTimer(60000, 1000);
		finishTimer.start();
	}

	/**
	 * 切换到新增模式
	 */
	private void change2AddMode() {
		// 模式参数
		recordMode = MODE_ADD;
		// 设置控件布局
		edit.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		number.setVisibility(View.VISIBLE);
		finish.setVisibility(View.VISIBLE);
		// 切换viewpager
		viewPager.setCurrentItem(1);
		// The editor is reset for a new entry before command 1 puts focus in its field.
		remarkEditFragment.change2AddMode();
		// 设置第0个edittext获取焦点,并显示键盘
		remarkEditHandler.sendEmptyMessage(1);

		// The timer is stopped so that the pop-up cannot close while the user is typing.
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
	}

	/**
	 * 切换到编辑模式
	 */
	private void change2EditMode() {
		// 模式参数
		recordMode = MODE_EDIT;
		// 设置控件布局
		edit.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		close.setVisibility(View.GONE);
		number.setVisibility(View.GONE);
		finish.setVisibility(View.GONE);
		// The edit button is reused with the finish label; clicking it in MODE_EDIT returns to
		// select mode through clickEdit.
		edit.setText(R.string.btn_finish);
		edit.setVisibility(View.VISIBLE);
		// 切换viewpager
		viewPager.setCurrentItem(0);
		remarkFragment.change2EditMode();

		// 取消界面关闭
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
	}

	/**
	 * 切换到修改模式
	 */
	private void change2AmendMode() {
		// 模式参数
		recordMode = MODE_AMEND;
		// 设置控件布局
		edit.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		number.setVisibility(View.VISIBLE);
		// Unlike add mode, the editor is not reset here, because the EDIT_REMARK branch has
		// already loaded the remark into it.
		finish.setVisibility(View.VISIBLE);
		// 切换viewpager
		viewPager.setCurrentItem(1);
		// 设置第0个edittext获取焦点,并显示键盘
		remarkEditHandler.sendEmptyMessage(1);

		// 取消界面关闭
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
	}

	/**
	 * 点击edit按钮
	 */
	private void clickEdit() {
		// 1：监测记录选择 对应编辑按钮
		switch (recordMode) {
			case MODE_SELECT:
				// Edit mode is entered only when at least one remark is stored. Otherwise a toast
				// explains that there is nothing to edit.
				if (SharedPreferencesUtil.getRemarkArrayLength(context) > 0) {
					change2EditMode();
				} else {
					OMEToast.show(context, R.string.monitor_remark_noremark);
				}
				break;
			case MODE_EDIT:
				// 监测记录选择后点击完成
				change2SelectMode();
				break;
			default:
				break;
		}
	}

	/**
	 * 点击完成按钮
	 */
	private void clickFinish() {
		// 1：监测记录选择 对应完成按钮
		switch (recordMode) {
			case MODE_SELECT:
				// 监测记录选择
				String logString = "";
				// 判断选了什么东西
				if (remarkFragment.getSelectedSize() > 0) {
					// logString exists only for the log line. For example, the selections "a" and
					// "b" are logged as "selected::/a/b".
					ArrayList<String> array = remarkFragment.getSelectedArray();
					for (String s : array) {
						logString += "/" + s;
					}
					Log.v("MonitorRemark", "selected::" + logString);

					// 置换静态变量
					if (Constant.REMARK_STRING != null) {
						// The old list is cleared before it is replaced, so any other holder of
						// that list object sees it empty.
						Constant.REMARK_STRING.clear();
						Constant.REMARK_STRING = null;
					}
					Constant.REMARK_STRING = new ArrayList<String>(array);
				} else {
					// With nothing selected, the shared list is left null rather than empty.
					if (Constant.REMARK_STRING != null) {
						Constant.REMARK_STRING.clear();
						Constant.REMARK_STRING = null;
					}
				}
				finish();
				break;
			case MODE_ADD:
				// 监测记录新增
				if (recordEditTextLength > 0) {
					closeInputMethod();
					// 延迟保存记录，等待软键盘关闭
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							remarkEditHandler.sendEmptyMessage(2);
						}
					}, 200);
				} else {
					OMEToast.show(context, R.string.monitor_remark_edit_tips);
				}
				break;
			case MODE_AMEND:
				if (recordEditTextLength > 0) {
					closeInputMethod();
					// 延迟保存修改，等待软键盘关闭
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Command 4 saves an amendment, while command 2 above saves a new
							// remark.
							remarkEditHandler.sendEmptyMessage(4);
						}
					}, 200);
				} else {
					OMEToast.show(context, R.string.monitor_remark_edit_tips);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 点击关闭按钮
	 */
	private void clickClose() {
		// 2：监测记录新增 对应关闭按钮
		// 4：监测记录修改 对应关闭按钮
		switch (recordMode) {
			// Close only acts in the add and amend modes. Each one closes the keyboard and leaves
			// after 200 ms: add goes to select and amend goes to edit.
			case MODE_ADD:
				// 监测记录新增
				closeInputMethod();
				// 延迟切换到选择模式，等待软键盘关闭
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						change2SelectMode();
					}
				}, 200);
				break;
			case MODE_AMEND:
				// 监测记录修改
				closeInputMethod();
				// 延迟切换到编辑模式
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						change2EditMode();
					}
				}, 200);
				break;
			default:
				break;
		}
	}

	private void setEditTextLength(int length) {
		recordEditTextLength = length;
		// The counter shows the length against a fixed 10, for example 7 becomes "7/10". This
		// method does not enforce that limit.
		String string = length + "/10";
		number.setText(string);
	}

	/**
	 * 关闭输入法
	 */
	private void closeInputMethod() {
		// Command 3 asks the editor fragment to hide the soft keyboard.
		remarkEditHandler.sendEmptyMessage(3);
	}

	/**
	 * 设置viewpager切换速度
	 */
	private void initViewPagerScroll() {
		try {
			// This reflection replaces the private mScroller declared in VerticalViewPager with a
			// scroller of fixed duration. If the field is not found or cannot be set, the
			// exception is printed and the default speed stays.
			Field mField = VerticalViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			ViewPagerScroller mScroller = new ViewPagerScroller(context, new AccelerateDecelerateInterpolator());
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************** 常量对象 **********************/
	/**
	 * 编辑框文字长度
	 */
	public static final int REMARK_EDIT_TEXT_LENGTH = 5;

	/**
	 * 监测记录选择
	 */
	public static final int MODE_SELECT = 1;

	/**
	 * 监测记录新增
	 */
	public static final int MODE_ADD = 2;

	/**
	 * 监测记录编辑
	 */
	public static final int MODE_EDIT = 3;

	/**
	 * 监测记录修改
	 */
	public static final int MODE_AMEND = 4;

	/**
	 * The codes 6 to 8 are chosen so that they do not overlap the mode codes 1 to 4 or
	 * REMARK_EDIT_TEXT_LENGTH (5) in the shared handler.
	 */
	public static final int APPEND_REMARK_SUCCESS = 6;

	public static final int EDIT_REMARK = 7;

	public static final int EDIT_REMARK_SUCCESS = 8;

	/**
	 * viewpager适配器
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}
	}

	/**
	 * 内部scroller
	 */
	private class ViewPagerScroller extends Scroller {

		/**
		 * This value replaces any duration passed in, so both startScroll overloads always animate
		 * in 500 ms.
		 */
		private int mScrollDuration = 500;

		private ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
	}

	/**
	 * 计时器，用于计时关闭界面
	 */
	private class FinishTimer extends CountDownTimer {

		public FinishTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// finish also cancels the timer and sets it to null, which leaves no live timer after
			// it fires.
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
