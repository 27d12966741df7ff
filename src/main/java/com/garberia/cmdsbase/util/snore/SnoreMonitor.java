/*
 * Runs a single shared background loop that reads blocks of microphone samples from SnoreRecord,
 * turns each block into a spectrum with an in-place radix-2 FFT and hands it to CalcSnore. On a
 * two-minute clock the loop stores a detail row and a snore row built from the change in
 * CalcSnore's running totals, writing the session row once before the first window, and then
 * checks whether the smart alarm should fire. Rows carry the session ID only if setSleepID was
 * called before the first two-minute store. monitorStop ends the loop from another thread and
 * writes the night's totals; monitorDestory also clears the singleton so getInstance builds a new
 * monitor.
 */
package com.garberia.cmdsbase.util.snore;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.alarm.SleepAlarm;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.SnoreIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.data.TimeAndDateProcess;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Singleton thread that reads the microphone every 50 ms, turns each block into a spectrum for
 * CalcSnore, and every two minutes writes a detail row and checks the smart alarm.
 */
public class SnoreMonitor extends Thread {
	
	/**
	 * Float approximation of pi used for the FFT twiddle angles.
	 */
	public static final float pi = 3.1415925F;
	private static SnoreMonitor instance;
	private SnoreRecord recorder;
	private int bufferSize;
	private short[] buffer;
	private CalcSnore calcSnore;
	private String TAG = "SnoreMonitor";
	private Config config;
	private SnoreIfc snoreIfc;
	private MendaleSleepIfcImpl mendaleSleepIfcImpl;
	private List<Double> data;
	private SnoreAlgorithm algorithm;
	/**
	 * Once initAlarm has run with a nonzero window, alarmHour and alarmMinute hold the start of
	 * the smart-wake window rather than the set alarm time; iswakeUp is that window's length in
	 * minutes.
	 */
	private int alarmHour, alarmMinute, iswakeUp;

	/**
	 * Milliseconds slept after each read, so the loop runs about once per 50 ms plus read and
	 * processing time.
	 */
	private int WAIT = 50;
	/**
	 * Two minutes in milliseconds (120000), the interval between stored rows and alarm checks.
	 */
	private long WAIT_INSERT = (long) 2 * 60 * 1000;
	/**
	 * Set at construction, so the first store comes two minutes after the monitor was built, not
	 * after run started.
	 */
	private long waitTime = System.currentTimeMillis();
	private boolean isLoop = false;
	/**
	 * True until the first two-minute store, which also writes the session row.
	 */
	private boolean isFirst = true;
	/**
	 * Set once the alarm broadcast is sent, so loadAlarm never sends it twice for one monitor.
	 */
	private boolean isAlarmLoud = false;
	private int recordCount = 0;
	private boolean isSmartAlarm = false;
	private String startTime;
	private Context context;
	private long syncTime = 0;
	/** IQ数据个数的2的n次幂的size,确保在fft算法效率最高 */
	private int length = 256;
	/** 用于去除同一次打鼾的动作次数缓存数，上一次存储时候的的总记录次数 **/
	private int lastActCount = 0;
	/** 用于去除同一次打鼾的体动次数缓存数，上一次存储时候的的总记录次数 **/
	private int lastTurnCount = 0;
	/** Total snore count at the previous store, so each snore row holds its window's snores. */
	private int lastSnoreCount = 0;
	private FileOutputStream fos;
	private String sleepID;
	/**
	 * Stays null when the wake window length is zero, and loadAlarm treats null as smart alarm
	 * off.
	 */
	private Calendar calendar;

	private SnoreMonitor() {
		super();
	}
	
	/**
	 * Double-checked locking: only the first caller's context and handler are used, and later
	 * arguments are ignored until monitorDestory clears instance.
	 */
	public static SnoreMonitor getInstance(Context context, Handler handler) {
		if (instance == null) {
			synchronized (SnoreMonitor.class) {
				if (instance == null) {
					instance = new SnoreMonitor(context, handler);
				}
			}
		}
		return instance;
	}

	/**
	 * Captures startTime here; insertToSleepinFirst later writes it as both the start and the end
	 * date.
	 */
	private SnoreMonitor(Context context, Handler handler) {
		super();
		this.context = context;
		this.calcSnore = new CalcSnore(context, handler);
		config = (Config) context.getApplicationContext();
		snoreIfc = new SnoreIfcImpl(context);
		mendaleSleepIfcImpl = new MendaleSleepIfcImpl(context);
		bufferSize = SnoreRecord.GetBufferSize();
		buffer = new short[bufferSize];
		data = new ArrayList<Double>();
		algorithm = new SnoreAlgorithm();
		startTime = StringUtill.getRecordTime();
		initAlarm();
	}

	/**
	 * Example: an alarm at 07:00 with a 30-minute window gives alarmHour 6 and alarmMinute 30; an
	 * alarm at 00:10 with a 30-minute window wraps through the calendar to 23:40.
	 */
	private void initAlarm() {
		// 获取显示智能闹钟的时间
		isSmartAlarm = SharedPreferencesUtil.getAlarmClock(context);
		// The smart alarm counts only when both the smart-alarm preference and the alarm-open
		// preference are on.
		if (!SharedPreferencesUtil.isAlarmOpen(context))
			isSmartAlarm = false;
		alarmHour = SharedPreferencesUtil.getHour(context);
		alarmMinute = SharedPreferencesUtil.getMinute(context);
		SleepAlarm sa = new SleepAlarm();
		iswakeUp = sa.iswakeUp(context);
		if (iswakeUp != 0) {
			calendar = Calendar.getInstance();
			// Year, month and day are placeholders; only hour and minute are read back after add
			// rolls across midnight.
			calendar.set(0, 0, 0, alarmHour, alarmMinute);
			calendar.add(Calendar.MINUTE, -iswakeUp);
			alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
			alarmMinute = calendar.get(Calendar.MINUTE);
		}
	}

	/**
	 * Called from run every two minutes; it sends at most one alarm, and only when canWakeUp
	 * accepts the detail rows stored so far.
	 */
	private void loadAlarm() {
		if (!isSmartAlarm || isAlarmLoud || calendar == null)
			return;
		calendar = Calendar.getInstance();
		// Minutes since the window start, wrapped into 0..1439 by adding 1440 before the modulo.
		// For a 30-minute window starting at 06:30: 06:45 gives 15, which passes; 07:00 gives 30,
		// which still passes; 06:20 gives 1430, which fails.
		if ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) - (alarmHour * 60 + alarmMinute) + 1440)
				% 1440 <= iswakeUp
				&& Constant.IS_TODAY_ALARM_CLOCK) {

			// Reads every detail row stored for this session, so the rows written by insertToSnore
			// drive the wake decision.
			List<Medix_Pub_Sync_SleepDetail> list = mendaleSleepIfcImpl.findAll(sleepID, config.getMemberId());
			if (algorithm.canWakeUp(list)) {
				sendAlarm();
				isAlarmLoud = true;
			}
		}

	}

	/**
	 * Sends a broadcast with no extras, delivered to any receiver registered for this action
	 * string.
	 */
	private void sendAlarm() {
		Log.d(TAG, "sendAlarm");
		Intent intent = new Intent();
		intent.setAction("com.garberia.cmdsbase.callAlarmReceiver");
		context.sendBroadcast(intent);
	}

	public void setSleepID(String sleepID) {
		this.sleepID = sleepID;
	}

	/**
	 * Reads, sleeps, runs the two-minute store when due, then passes the block's spectrum to
	 * CalcSnore. Exceptions are printed and the loop goes on, so only isLoop turning false ends
	 * it.
	 */
	public void run() {

		float calcValue64[] = new float[256];
		isLoop = true;
		// Reads always go into this local 512-sample array, not the field sized by GetBufferSize.
		short[] buffer = new short[512];

		recorder = SnoreRecord.Create();
		recorder.start();

		while (isLoop) {
			try {
				if (recorder != null) {

					// readSize sets the FFT size below; zero or a negative error code makes that
					// size zero.
					int readSize = recorder.read(buffer, 0, 512);

					SnoreMonitor.sleep(WAIT);
					// 缓存时间
					if (System.currentTimeMillis() - waitTime >= WAIT_INSERT) {
						// 插入第一起床信息
						if (isFirst) {
							insertToSleepinFirst();
						}

						isFirst = false;
						insertToSnore();

						// Reset after the insert, so the next window is timed from when this store
						// finished.
						waitTime = System.currentTimeMillis();
						loadAlarm();
						algorithm.cacheSnoreData(context);
					}
					int i;
					synchronized (calcValue64) {
						// Packs each pair of samples into one value, with the low byte from the
						// even index and the next sample shifted left by 8. The spectrum loop
						// below overwrites only the first length/2 entries: a full 512-sample read
						// replaces all 256, a shorter read leaves packed values in the tail, and a
						// zero-length read passes only packed values.
						for (int j = 0, i1 = 0; i1 != 256; i1++, j += 2) {
							int v = (buffer[j + 1] << 8) | (0xff & buffer[j]);
							calcValue64[i1] = v;
						}

						// 根据一次采样的数据个数计算出2的N次幂大小,用于FFT运算的数组大小
						length = up2int(readSize);
						short[] temp = new short[length];
						// 以循环的短音频文件初始化该数组
						System.arraycopy(buffer, 0, temp, 0, temp.length);
						// 初始化傅里叶变换数组
						Complex[] complex = new Complex[length];
						// 循环赋值
						for (i = 0; i < length; i++) {
							// 每个随机采样数据分配到对应的复数的实部
							complex[i] = new Complex((double) temp[i]);
						}
						// FFT时域向频域转换算法
						fft(complex, length);
						// 分析出频域中一半的必要数据 (舍蒸留余后返回频域中的必要数据)
						// 根据FFT算法，该算法是对称的即只需取一半数据即可
						for (i = 0; i < length / 2; i++) {
							// Each output keeps the larger of two adjacent bins, so length bins
							// fold into length/2 values.
							calcValue64[i] = Math.max(complex[2 * i + 1].getIntValue(),
									complex[2 * i].getIntValue());
						}

						// CalcSnore keeps the running act, turn and snore totals that
						// insertToSnore and updateSnoreToSleep read.
						calcSnore.analysis(calcValue64);

					}

				} else {
					// Rebuilds the recorder and both arrays whenever recorder is null while the
					// loop is still running.
					recorder = SnoreRecord.Create();
					recorder.start();
					buffer = new short[512];
					calcValue64 = new float[256];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Cleaning also clears SnoreRecord's singleton, so the next Create opens a new
		// AudioRecord.
		if (recorder != null) {
			recorder.clean();
			recorder = null;
		}

		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		Log.e(TAG, "Thread End");

	}

	public boolean isRunning() {
		return isLoop;
	}

	/**
	 * Only the first call does any work. It runs on the caller's thread: it clears isLoop so run
	 * exits after its current pass, then writes the night's totals and resets the cached snore
	 * data.
	 */
	public void monitorStop() {
		if (isLoop) {
			isLoop = false;
			if (data != null && data.size() != 0) {
				insertToSnore();
			}
			updateSnoreToSleep();
			this.cleanCacheSnore();
		}
	}

	/**
	 * Clearing instance lets getInstance build a new monitor; a Java Thread object can be started
	 * only once.
	 */
	public void monitorDestory() {
		monitorStop();
		if (recorder != null) {
			recorder.clean();
			recorder = null;
		}
		
		buffer = null;
		
		if (data != null) {
			data.clear();
			data = null;
		}
		instance = null;
	}

	// 每两分钟插入snore表
	private void insertToSnore() {
	 	MyDateUtil.getDateFormatToString(null);
	 	// Counts are stored as the change since the previous store: an act total of 14 now against
	 	// 9 last time stores 5.
	 	Medix_Pub_Sync_SleepDetail msd = new Medix_Pub_Sync_SleepDetail();
	 	msd.setMemberID(config.getMemberId());
	 	msd.setSleepID(sleepID);
	 	msd.setActCount(calcSnore.getActCount()- lastActCount);
	 	msd.setTurnCount(calcSnore.getTurnCount()- lastTurnCount);
	 	msd.setSleepDetailID(StringUtill.getTimeNameSql());
	 	msd.setSampleCount(0);
	 	msd.setSleepQuality(0f);
	 	
	 	mendaleSleepIfcImpl.insert(msd);
	 	SnoreEntity snore = new SnoreEntity();
	 	snore.setSleepID(sleepID);
	 	// The detail ID is reused as the snore ID, which pairs each snore row with its detail row.
	 	snore.setSnoreID(msd.getSleepDetailID());
	 	snore.setMemberID(config.getMemberId());
	 	snore.setSnoreCount(calcSnore.getSnoreCount() - lastSnoreCount);
	 	snore.setDecibels(String.valueOf(algorithm.getDecibelFor2min()));
	 	snoreIfc.insert(Collections.singletonList(snore));
	 	
	 	Log.d("test", "每2分钟时插入snore表的动作次数" + calcSnore.getActCount());
	 	
	 	// Baselines advance only after both inserts, so the next window's differences start from
	 	// here.
	 	lastActCount = calcSnore.getActCount();
	 	lastTurnCount = calcSnore.getTurnCount();
	 	lastSnoreCount = calcSnore.getSnoreCount();

	}

	/** 插入数据初始睡眠数据 **/
	private void insertToSleepinFirst() {

		MendaleSleepAllIfcImpl mendaleSleepAllIfcImpl = new MendaleSleepAllIfcImpl(context);
		String remarks = context.getResources().getString(R.string.remark_none);

		// Remarks default to the remark_none string. When remarks are enabled and the list exists,
		// the entries are joined by single spaces, so [a, b] gives "a b".
		if (SharedPreferencesUtil.getRemark(context) && Constant.REMARK_STRING != null) {
			// 如果有备注，将备注拼接成字符串
			for (int i = 0; i < Constant.REMARK_STRING.size(); i++) {
				if (i == 0) {
					remarks = Constant.REMARK_STRING.get(i);
				} else {
					remarks += " " + Constant.REMARK_STRING.get(i);
				}

			}

		}
		Log.v(TAG, "notifyInsertBy2minData::remark::" + remarks);

		/* 插入开始数据 */
		Log.v("insertToSleepinFirst", "Medix_Pub_Sync_Sleep::start");
		Medix_Pub_Sync_Sleep mPub_Sync_Sleep = new Medix_Pub_Sync_Sleep();
		mPub_Sync_Sleep.setMemberID(config.getMemberId());
		mPub_Sync_Sleep.setSleepID(sleepID);
		mPub_Sync_Sleep.setSleepScore(0);
		mPub_Sync_Sleep.setInBedTime(0);
		mPub_Sync_Sleep.setRemark(remarks);
		// Score and in-bed time are zero and the end date equals the start; updateSnoreToSleep
		// later writes only snore and movement totals for this ID.
		mPub_Sync_Sleep.setWakeupState(-1);
		mPub_Sync_Sleep.setStartDate(startTime);
		mPub_Sync_Sleep.setEndDate(startTime);
		mPub_Sync_Sleep.setQqHealth(0);
		mPub_Sync_Sleep.setDeviceName(Build.MODEL);
		mPub_Sync_Sleep.setSourceType(SharedPreferencesUtil.getSleepMonitorType(context));

		mendaleSleepAllIfcImpl.insertorupdate(mPub_Sync_Sleep);

		// Publishes the session ID in a static constant once the session row exists.
		Constant.SLEEP_ID = sleepID;
		Log.v("insertToSleepinFirst", "Medix_Pub_Sync_Sleep::end");
	}

	/** 将cache 的snore更新到sleep表 **/
	private void updateSnoreToSleep() {
		MendaleSleepAllIfcImpl mendaleSleepAllIfcImpl = new MendaleSleepAllIfcImpl(context);
		MendaleSleepIfcImpl mendaleSleepIfcImpl = new MendaleSleepIfcImpl(context);

		// Integer division truncates, so 150 becomes 2.
		int snoreDuration = calcSnore.getSnoreDuration() / 60;
		int snoreCount = calcSnore.getSnoreCount();
		int snoreDegree = calcSnore.getSnoreRate();

		Log.e(TAG, "结果报告修改鼾声 ----");
		List<Medix_Pub_Sync_SleepDetail> list = mendaleSleepIfcImpl.findAll(sleepID, config.getMemberId());
		int count = list.size();
		int inbedTime = 0;
		int turnCount = 0;
		if (count != 0) {
			// In-bed span runs from the first to the last stored detail row. It is zero when there
			// are no rows, which leaves a multiplier of 1 for both limits below.
			inbedTime = TimeAndDateProcess.InBedint(list.get(0).getCreatedDate(),

					list.get(count - 1).getCreatedDate());
			Log.e(TAG, "开始时间  ----" + list.get(0).getCreatedDate());
			Log.e(TAG, "结束时间  ----" + list.get(count - 1).getCreatedDate());

			for (int i = 0; i < count; i++) {

				turnCount += list.get(i).getTurnCount();
			}

		}

		Log.e(TAG, "在床时间  ----" + inbedTime);

		// With inbedTime 420 the multiplier is 1 + 7 = 8, which gives a cap of 96 and a floor of
		// 16.
		int turnCountMax = (1 + inbedTime / 60) * 12;
		int snoreCount2TurnCount = algorithm.getSnore2TurnCountAtNight();
		// The algorithm's night count replaces the summed detail turn counts only when it reaches
		// the floor; otherwise the sum is kept.
		if (snoreCount2TurnCount < (1 + inbedTime / 60) * 2) {
			Log.e(TAG, "turnCount < turnCountMin " + turnCount);
		} else {
			turnCount = snoreCount2TurnCount;
		}

		// The compound assignment truncates to int on each pass: 150 becomes 120, then 96, and the
		// loop stops at the cap of 96.
		while (turnCount > turnCountMax) {
			turnCount *= 0.8;
		}

		Log.e(TAG, "snoreCount" + snoreCount);

		// The act count passed here is CalcSnore's raw total, not a per-window difference.
		mendaleSleepAllIfcImpl.updateSnore(sleepID, config.getMemberId(), snoreDuration, snoreCount, snoreDegree,
				calcSnore.actCount, turnCount);
	}

	private void cleanCacheSnore() {
		// Zeros the cached snore data and keeps the default breath rate.
		SharedPreferencesUtil.setCacheSnoreData(context, 0L, 0, SnoreAlgorithm.DEFAULT_BREATHRATE, 0, 0);
	}

	/**
	 * 快速傅里叶变换（基2，原地运算）
	 * **/
	public void fft(Complex[] x, int N) {
		// N must be a power of two, as up2int provides. The result is left in x.
		final Complex W = new Complex();
		Complex temp = new Complex();

		// 少于两个点时无需变换
		if (N < 2)
			return;

		int k, n, i, j, bit;
		int le, le1;
		// 求解LeN
		int LeN = N >> 1;

		int powerNum = 1; // 2的多少次幂
		// powerNum ends as log2(N): for N 512, n halves from 256 down to 2 in eight more steps,
		// giving 9 stages.
		for (n = N >> 1; n != 1; n = n >> 1)
			powerNum++;
		// 采用雷德算法进行倒位
		for (k = 1, j = LeN; k <= N - 2; k++) {
			// j holds the bit-reversed index of k, and swapping only when k < j moves each pair
			// once. For N 8, k 1 pairs with j 4 and k 3 pairs with j 6.
			if (k < j) {
				temp = x[j];
				x[j] = x[k];
				x[k] = temp;
			}
			bit = N >> 1;
			while (j >= bit) {
				j -= bit;
				bit = bit >> 1;
			}
			j += bit;
		}

		for (i = 1; i <= powerNum; i++) {
			// Stage i works on butterflies of span le; W takes the angle -2πj/le for position j
			// within each group.
			le = (int) Math.pow(2, i);
			le1 = le >> 1;
			for (j = 0; j < le1; j++) {
				final float eta = pi * 2 / le * j;
				W.real = Math.cos(eta);
				W.image = (Math.sin(eta)) * (-1);
				for (k = j; k < N; k = k + le) {
					n = k + le1;
					// x[n] is written before x[k] because both writes must use the old x[k]
					// together with temp.
					temp = x[n].cc(W);
					x[n] = x[k].cut(temp);
					x[k] = x[k].sum(temp);
				}
			}
		}
	}

	/***
	 * 根据实际个数计算用于fft算法的个数，既2的n次幂个数,以提高算法效率
	 * 
	 * @return
	 */
	private int up2int(int size) {
		// Largest power of two not above size: 512 gives 512, 300 gives 256, and 0 or a negative
		// read code gives 0.
		int val = 1;
		while (val <= size) {
			val = val << 1;
		}
		return val >> 1;
	}

}
