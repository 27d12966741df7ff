/*
 * Hosts the main screen. On creation it fills shared screen sizes and layout values in Constant
 * and writes a scaled background image to external storage once. It also sets up the worker pool,
 * gives its two handlers to the application Config, and listens for headset plug and call-state
 * changes. MainFragment is reached only through MainFragment.newInstance(), and the activity
 * drives its playback, timer and pager/running-view state. The Back key needs two presses within
 * 2000 ms before closeApp kills the process. onDestroy and closeApp run the same teardown: cancel
 * the fragment timer, stop call listening, release the audio engine and unregister the headset
 * receiver.
 */
package com.garberia.cmdsbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.fragment.MixFragment;
import com.garberia.cmdsbase.util.MusicPlayer;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.PixelConvertUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.receiver.HeadsetPlugReceiver;
import com.garberia.cmdsbase.util.thread.WorkerPool;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both MixFragment listener interfaces; a mix or bone selection that asks for playback
 * starts it in MainFragment.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements MixFragment.onMixSettingSelectListener,
		MixFragment.onBoneSettingSelectListener {
	private static final String TAG = "MainActivity";
	private Context context;
	private Config config;

	/**
	 * mainHandler takes app-level codes (close, login success) and handler takes sign-in and web
	 * results; both are handed to Config in initHandler.
	 */
	private Handler mainHandler, handler;

	/**
	 * Codes read by mainHandler; 3 and 4 are public so other classes can reference them.
	 */
	private final int HANDLER_GUIDEACTIVITY_FINISH = 1;
	private final int HANDLER_LOADINGACTIVITY_FINISH = 2;
	public static final int HANDLER_APP_CLOSE = 3;
	public static final int HANDLER_APP_SUCCESSLOGIN = 4;

	/**
	 * Filled from display metrics in getScreenMessage, or from the saved bundle in
	 * onRestoreInstanceState.
	 */
	public static int screenW;
	/**
	 * disposeH is screenH minus the status bar, and minus the smart bar too when one is present;
	 * it sets the height of the cropped background.
	 */
	private static int screenH, disposeH;
	/**
	 * sbar is the status bar height in pixels, read by reflection in getDisposeHeight; xbar is
	 * taken as twice that and stands for the smart bar.
	 */
	public static int sbar, xbar;
	/**
	 * State for the double-press Back exit in onKeyDown; isBack is set on the first press and
	 * never cleared.
	 */
	private boolean isBack = false;
	private long downTime;

	private HeadsetPlugReceiver headsetPlugReceiver;
	/** 手机状态监听,电话进来时停止音乐 */
	private TelephonyManager manager;
	private MyPhoneStateListener phoneStateListener;

	/**
	 * Relative to the external storage root; setBackgroundPic joins it with BGNAME.
	 */
	public static final String BGPATH = "garberia/SweetSleep/user/bg";
	public static final String BGNAME = "bg.png";

	/**
	 * Holds the image only between setBitmap and setBackgroundPic, which recycles it and sets it
	 * to null after writing.
	 */
	private Bitmap bitMap;
	public static boolean smartBar;

	FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymain);

		// init must run first, because it sets context and config, and initHandler dereferences
		// config.
		init();
		initHandler();
		createIconDir();
		registerHeadsetPlugReceiver();
		MainFragment.newInstance();
		transaction = getSupportFragmentManager().beginTransaction();

		// 手机状态监听,电话进来时停止音乐
		try {
			manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneStateListener = new MyPhoneStateListener();
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it.
		loadView(savedInstanceState);
		Log.v(TAG, "Constant.HAS_HEADSET::" + Constant.HAS_HEADSET);

		Sync();
	}

	private void loadView(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// The language check gates only version logging.
			if (Constant.getLanguage(context) != 2) {
				Log.v("GuideActivity", "vCode::" + getVersionCode(context));
				Log.v("GuideActivity",
						"vCode2::" + SharedPreferencesUtil.getAppVersionCode(context));
			}

			// Clears fullscreen so the status bar shows, matching the status bar height taken out
			// of disposeH.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.enteralpha, R.anim.exitalpha);
			transaction.add(R.id.fragmentmain, MainFragment.newInstance(), "MainFragment");
			transaction.show(MainFragment.newInstance());
			transaction.commitAllowingStateLoss();
			removeLoadingFragment();
			System.gc();
		}
	}

	/**
	 * Returns 0 when the package lookup throws NameNotFoundException.
	 */
	private int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void onResume() {
		super.onResume();

		ActivityStack.getScreenManager().popAllActivityExceptOne(null);

		// Catching ExceptionInInitializerError keeps a failed audio engine start from ending
		// onResume.
		try {
			OMEPlayer.initAudioEngine(context);
			OMEPlayer.overallSetVolume(1.0F);
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		// While logged in, every resume signs in again and fetches member audios; the replies
		// arrive on handler.
		if (SharedPreferencesUtil.isLoginIn(context)) {
			signIn();
			getMemberAudios();
		}
		// 如果有锁屏界面
		if (isServiceRunning(context, "com.garberia.cmdsbase.util.service.SensorService")) {
			if (!LockActivity_new.isLongPressClose) {
				Intent intent = new Intent();
				intent.setClass(context, LockActivity_new.class);
				intent.putExtra("isServiceRunning", true);
				startActivity(intent);
			}
		}
	}

	/**
	 * Pauses playback, resets the fragment's counter, refreshes its start time and time display,
	 * then writes two flags to the "setting" preferences with synchronous commits.
	 */
	public void stopMusic() {
		MainFragment.newInstance().pauseMusic();
		MainFragment.newInstance().num = 0;
		MainFragment.newInstance().handleStartTime();
		MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
		SharedPreferences sp = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("isRoadSave", true).commit();
		sp.edit().putBoolean("save", true).commit();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		ActivityStack.getScreenManager().popAllActivityExceptOne(null);

		try {
			// Same pager reset as the Back key, in its own try so a failure here does not skip the
			// timer teardown below.
			if (MainFragment.newInstance().mViewPager.getVisibility() == View.VISIBLE) {
				MainFragment.newInstance().mViewPager.setVisibility(View.INVISIBLE);
				MainFragment.newInstance().ll_running.setVisibility(View.VISIBLE);
				MainFragment.newInstance().a1 = 0;
				MainFragment.newInstance().a4 = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The timer is cancelled before being set to null, so no scheduled task fires after
			// destruction.
			if (MainFragment.newInstance().timer != null) {
				MainFragment.newInstance().timer.cancel();
				MainFragment.newInstance().timer = null;
			}
			if (MainFragment.newInstance().timerTask != null) {
				MainFragment.newInstance().timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainHandler=null;	
		unregisterHeadsetPlugReceiver();
		if (manager != null && phoneStateListener != null) {
			// 取消电话监听服务
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		OMEPlayer.releaseAudioEngine();
		super.onDestroy();
	}

	/**
	 * Repeats the onDestroy teardown, because killProcess ends the process without going through
	 * the normal lifecycle.
	 */
	private void closeApp() {
		ActivityStack.getScreenManager().popAllActivityExceptOne(null);

		try {
			if (MainFragment.newInstance().timer != null) {
				MainFragment.newInstance().timer.cancel();
				MainFragment.newInstance().timer = null;
			}
			if (MainFragment.newInstance().timerTask != null) {
				MainFragment.newInstance().timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainHandler=null;
		if (manager != null && phoneStateListener != null) {
			// 取消电话监听服务
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Lets the analytics SDK save its session data before the process is killed.
		MobclickAgent.onKillProcess(context);
		
		OMEPlayer.releaseAudioEngine();
		unregisterHeadsetPlugReceiver();
		Log.v("MainActivity", "closeApp");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onMusicSelected(boolean ifPlay) {
		if (ifPlay)
			MainFragment.newInstance().play();
	}

	@Override
	public void onBoneMusicSelected(boolean ifPlay) {
		Log.d("test", "onBoneMusicSelected::" + ifPlay);
		if (ifPlay) {
			MainFragment.newInstance().play();
		}

	}

	private void removeLoadingFragment() {
		try {
			FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
			// 利用渐变动画切换
			ftr.setCustomAnimations(R.anim.enteralpha, R.anim.exitalpha);
			// On SDK 11 and above, commitAllowingStateLoss avoids an IllegalStateException if
			// state was already saved.
			if (Build.VERSION.SDK_INT >= 11) {
				ftr.commitAllowingStateLoss();
			} else {
				ftr.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("MainActivity", "removeLoadingFragment::ERROR");
		}
	}

	private void removeGuideFragment() {
		try {
			FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
			// 利用渐变动画切换
			ftr.setCustomAnimations(R.anim.enteralpha, R.anim.exitalpha);
			if (Build.VERSION.SDK_INT >= 11) {
				ftr.commitAllowingStateLoss();
			} else {
				ftr.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("MainActivity", "removeGuideFragment::ERROR");
		}
	}

	protected void init() {
		context = this;
		// Requires the application class to be Config; otherwise this cast throws.
		config = (Config) getApplicationContext();
		// smartBar and the screen metrics must be set before getDisposeHeight and
		// setBackgroundPic, which both read them.
		smartBar = hasSmartBar();

		getScreenMessage(this);
		disposeH = getDisposeHeight();

		setBackgroundPic();
		SharedPreferencesUtil.setSyncLastTime(context, System.currentTimeMillis());

		Constant.WIDTH_PIXELS = screenW;
		Constant.HEIGHTS_PIXELS = screenH;
		Constant.THE_FONT_SIZE = PixelConvertUtil.dip2px(context, 60);
		// Centers relative to the screen; for example, if dip2px gives 30 for 10 and 165 for 55 on
		// a 1080 px width: (1080 - 30) / 2 - 165 = 360.
		Constant.THE_LEFT_DISTANCE = (Constant.WIDTH_PIXELS - PixelConvertUtil.dip2px(context, 10)) / 2
				- PixelConvertUtil.dip2px(context, 55);
		Constant.THE_RIGHT_DISTANCE = PixelConvertUtil.dip2px(context, 40);

		WorkerPool workerPool = new WorkerPool();
		// An interrupted Establish is only printed, and the pool is still stored in config.
		try {
			WorkerPool.Establish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		config.setWorkerPool(workerPool);

		SharedPreferencesUtil.getMemberId(context);

	}

	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 2027 triggers a new sign-in.
				case 2027:
					signIn();
					break;
				case 0:
					// Code 0 carries the sign-in reply; for example, exp 5 and gold 10 show a
					// toast with "+10" after the gold label and "+5" after the experience label. A
					// missing key throws JSONException and no toast is shown.
					JSONObject jObject = (JSONObject) msg.obj;

					try {
						int experience = jObject.getInt("exp");
						int reward = jObject.getInt("gold");

						String signIn = getResources().getString(R.string.my_mission_signin_success);
						String rewardStr = getResources().getString(R.string.my_mission_gold) + " +" + reward;
						String experienceStr = getResources().getString(R.string.my_mission_experience) + " +" + experience;
						OMEToast.showView(context, signIn, rewardStr, experienceStr);
						MobclickAgent.onEvent(context, "TASK_SIGNIN");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case 111:
					Log.v("AccsessMXTaskWSUtil", "Constant.ERRCODE_MISSION_COMPLETED");
					break;
				default:
					break;
				}
			}
		};
		config.setLogin2SignInHandler(handler);

		// HANDLER_APP_CLOSE finishes the activity; HANDLER_APP_SUCCESSLOGIN starts the fragment's
		// mask.
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_GUIDEACTIVITY_FINISH:
					Log.v(TAG, "HANDLER_GUIDEACTIVITY_FINISH");
					break;
				case HANDLER_LOADINGACTIVITY_FINISH:
					Log.v(TAG, "HANDLER_LOADINGACTIVITY_FINISH");
					break;
				case HANDLER_APP_CLOSE:
					finish();
					break;
				case MainActivity.HANDLER_APP_SUCCESSLOGIN:
					MainFragment.newInstance().startMask();
					break;
				}
			}
		};
		config.setMainActivityHandler(mainHandler);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v(TAG, "onNewIntent");
		// 替换当前的Intent
		setIntent(intent);
		super.onNewIntent(intent);
	}


	// 签到
	private void signIn() {
		// Only checkNetwork3 is called here, and its boolean result is dropped.
		CheckNetwork.checkNetwork3(context);
	}

	private void getMemberAudios() {
		HypnotistWSUtil.getMemberAudios(context, handler);
	}

	/** 创建音乐icon图片存放目录 */
	private void createIconDir() {
		// mkdirs also creates the missing parent folders; its result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/garberia/SweetSleep/user/mixpic");
		if (!dir.exists()) {
			dir.mkdirs();// 递归的创建路径
		}
	}

	/**
	 * Syncs sleep data only when the user is logged in and checkNetwork3 reports a network.
	 */
	private void Sync() {
		if (SharedPreferencesUtil.isLoginIn(context)) {
			if (CheckNetwork.checkNetwork3(context)) {
				SyncUtil.SyncSleepThread(context, handler);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Message msg = new Message();
		switch (keyCode) {
		// Volume keys fall through to the default handling.
		case KeyEvent.KEYCODE_VOLUME_UP: // 24
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 25
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:// 79 耳机线控按键
			try {
				// 9001 is forwarded to the music handler from Config; if none is set, the
				// exception is caught and printed.
				msg.what = 9001;
				config.getMusicHandler().sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			try {
				// While the pager is visible, Back only hides it and returns false without calling
				// super, so the activity stays open.
				if (MainFragment.newInstance().mViewPager.getVisibility() == View.VISIBLE) {
					MainFragment.newInstance().mViewPager.setVisibility(View.INVISIBLE);
					MainFragment.newInstance().ll_running.setVisibility(View.VISIBLE);
					MainFragment.newInstance().a1 = 0;
					MainFragment.newInstance().a4 = 0;
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Double-press exit: for example, a first press at 1000 ms shows the toast, and a
			// second press at 2500 ms (1500 <= 2000) closes the app. A second press at 3500 ms
			// shows the toast again and resets downTime to 3500.
			if (!isBack) {
				Toast.makeText(MainActivity.this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
				downTime = event.getDownTime();
				isBack = true;
				return true;
			}
			if (event.getDownTime() - downTime > 2000) {
				Toast.makeText(MainActivity.this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
				downTime = event.getDownTime();
				return true;
			}
			// 在这里彻底关闭应用程序
			closeApp();
			break;
		// Key code 85 is KEYCODE_MEDIA_PLAY_PAUSE; it is forwarded as 9001 only when
		// Build.MANUFACTURER equals the string shown.
		case 85: // 85
			try {
				if (Build.MANUFACTURER.equals("Xiaomi")) {
					msg.what = 9001;
					config.getMusicHandler().sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 
	 * 注释：分享的回调主法
	 * 
	 * @param requestCode 请求码
	 * 
	 * @param resultCode 结果码
	 * 
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the SharePopupwindow instance so its share callbacks complete.
		super.onActivityResult(requestCode, resultCode, data);
		SharePopupwindow sharePopupwindow = SharePopupwindow.newInstance((Activity) context);
		sharePopupwindow.setShareOnActivityResult(requestCode, resultCode, data);
	}
	
	

	@SuppressWarnings("deprecation")
	private void getScreenMessage(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		// getMetrics reports the display's usable size in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		screenW = metric.widthPixels; // 屏幕宽（像素，如：480px）
		screenH = metric.heightPixels; // 屏幕高（像素，如：800px）
	}

	/** 判断是否有smartbar */
	private boolean hasSmartBar() {
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
			// 反射失败，如下的手机型号就是有smartbar
			if (Build.DEVICE.equals("mx2") || Build.DEVICE.equals("mx3") || Build.DEVICE.equals("mx4")) {
				return true;
			} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
				return false;
			}
		}
		return false;
	}

	/** 得到有效的高度 */
	public int getDisposeHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
			xbar = sbar * 2;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (smartBar) {
			statusBarHeight = screenH - sbar - xbar;
		} else {
			statusBarHeight = screenH - sbar;
		}

		return statusBarHeight;
	}

	/**
	 * 设置背景图片
	 */
	private void setBackgroundPic() {

		File bgdir = new File(Environment.getExternalStorageDirectory() + "/" + BGPATH);
		File file = new File(Environment.getExternalStorageDirectory() + "/" + BGPATH + "/" + BGNAME);

		try {
			if (file.exists()) {
				Log.v("MyActivity", "exist");
				return;
			}

			Log.v("MyActivity", "Not exist");
			if (!bgdir.exists()) {
				bgdir.mkdirs();
			}

			file.createNewFile();
			// 设置位图
			setBitmap();
			FileOutputStream out = new FileOutputStream(file);
			// 压缩图片
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// 回收资源
			bitMap.recycle();
			bitMap = null;

		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}

	}

	/**
	 * 设置bitmap
	 */
	private void setBitmap() {
		// Scales by the larger of the two ratios so the image covers the screen, then crops. For
		// example, a 720x1280 source with sbar 50 and no smart bar keeps 1230 rows. On a 1080x1920
		// screen, sw = 1.5 and sh ≈ 1.561, so it scales to about 1124x1920 and then crops to 1080
		// x disposeH.
		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.p_00002);

		int w = bitMap.getWidth();
		int h = 0;
		if (smartBar) {
			h = bitMap.getHeight() - sbar - xbar;
		} else {
			h = bitMap.getHeight() - sbar;
		}

		int dw = screenW;
		int dh = screenH;
		float sw = (float) dw / w;
		float sh = (float) dh / h;

		Matrix matrix = new Matrix();

		if (sw > sh) {
			matrix.postScale(sw, sw);
		} else {
			matrix.postScale(sh, sh);
		}

		// Takes only the top h rows of the source, dropping a strip the height of the bars, before
		// scaling.
		bitMap = Bitmap.createBitmap(bitMap, 0, 0, w, h, matrix, true);
		bitMap = Bitmap.createBitmap(bitMap, 0, 0, dw, disposeH);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written back into the fields and into Constant by onRestoreInstanceState.
		outState.putInt("screenW", screenW);
		outState.putInt("screenH", screenH);
		outState.putBoolean("smartBar", smartBar);
		outState.putInt("TFS", Constant.THE_FONT_SIZE);
		outState.putInt("TLD", Constant.THE_LEFT_DISTANCE);
		outState.putInt("TRD", Constant.THE_RIGHT_DISTANCE);
		Log.i(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Clears fullscreen here too, since loadView does so only on a fresh start.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		screenW = savedInstanceState.getInt("screenW");
		screenH = savedInstanceState.getInt("screenH");
		smartBar = savedInstanceState.getBoolean("smartBar");

		Constant.THE_FONT_SIZE = savedInstanceState.getInt("TFS");
		Constant.THE_LEFT_DISTANCE = savedInstanceState.getInt("TLD");
		Constant.THE_RIGHT_DISTANCE = savedInstanceState.getInt("TRD");

		Log.i(TAG, "onRestoreInstanceState");

		Constant.WIDTH_PIXELS = screenW;
		Constant.HEIGHTS_PIXELS = screenH;
	}

	/**
	 * Registered in onCreate; unregistered in onDestroy and in closeApp.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	private void unregisterHeadsetPlugReceiver() {
		unregisterReceiver(headsetPlugReceiver);
	}

	/**
	 * 判断应用服务是否在运行
	 * 
	 * @param mContext
	 * @param className
	 *            服务的全类名
	 * @return true=服务在运行，false服务不在运行
	 */
	private boolean isServiceRunning(Context mContext, String className) {
		// Compares full class names across every running service (Integer.MAX_VALUE as the limit);
		// an empty list gives false.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
			Log.v(TAG, "isServiceRunning::" + runningServiceInfo.service.getClassName());
			if (runningServiceInfo.service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/** 监听手机状态 */
	private class MyPhoneStateListener extends PhoneStateListener {

		private boolean Flag = false;
		private boolean IsPhonePause = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (Flag) {
					Flag = false;
					try {
						if (!MusicPlayer.newInstance().isOnePlaying()) {
							if (IsPhonePause) {
								IsPhonePause = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Flag = true;
				try {
					if (MusicPlayer.newInstance().isOnePlaying()) {
						MusicPlayer.newInstance().pause();
						IsPhonePause = true;
						MainFragment.newInstance().stopMusic();
					}
				} catch (Exception e) {
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电时停止播放
				Flag = true;
				try {
					if (MusicPlayer.newInstance().isOnePlaying()) {
						MusicPlayer.newInstance().pause();
						IsPhonePause = true;
						MainFragment.newInstance().stopMusic();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

}
