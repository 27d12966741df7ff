/*
 * Shows the report for one recorded night of sleep. It picks a sleep ID from the launching intent,
 * or else the newest stored record, and loads that night's summary row, movement detail rows and
 * snore rows. From these it works out in-bed, deep, shallow and wake minutes plus a quality score,
 * then fills the ring chart, the histogram and the figure views. onCreate must build the handler
 * and views before init runs, because init can post messages and switch visibility states. A
 * shared position index into a list of sleep ID and start date pairs drives the previous and next
 * arrows, and the calendar, delete dialog and remote sync all reload through the handler. When the
 * screen is opened from a wake-up, the figures it works out are written back to the database and a
 * background sync is scheduled.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.fragment.CalendarSelectFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.UserUtil;
import com.garberia.cmdsbase.util.dao.SnoreIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.DensityUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.SleepQuilityRanking;
import com.garberia.cmdsbase.util.data.TimeAndDateProcess;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.DayReportRingView;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.garberia.cmdsbase.util.omeview.barcharview.BarToastView;
import com.garberia.cmdsbase.util.sensor.SleepAlgorithm;
import com.garberia.cmdsbase.util.snore.SnoreAlgorithm;
import com.garberia.cmdsbase.util.web.CheckNetwork;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implementing OnClickListener lets one onClick serve the date arrows, the calendar, the view
 * switch and the retry area, all registered in loadView.
 */
public class MonitorResultReportActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "MonitorResultReport";
	/**
	 * Message codes handled in initHandler; they share one switch with the Constant sync codes, so
	 * their values must differ from those.
	 */
	private final int HANDLER_REFRESH = 1;
	private final int HANDLER_CHANGE = 2;
	private final int HANDLER_REFRESH_BYDAY = 3;
	private final int HANDLER_DELETE = 4;
	private final int HANDLER_SYNC_NO_RETURN = 5;
	/**
	 * Data access objects for detail rows and summary rows, created in initFirst before init first
	 * uses them.
	 */
	private MendaleSleepIfcImpl mifc;
	private MendaleSleepAllIfcImpl allIfc;
	/**
	 * Movement algorithm fed the detail rows through loadDate; its chart arrays feed the ring and
	 * histogram whenever isUseSnoreData is false.
	 */
	private SleepAlgorithm Algorithm;
	/**
	 * Snore algorithm: handleData takes snore rows and handleData2 takes detail rows, and its
	 * stage getters are read after whichever call ran last.
	 */
	private SnoreAlgorithm snoreAlgorithm;
	private SnoreIfc snoreIfc;
	private DayReportRingView dayReportRingView;
	private RelativeLayout relative_ring;
	private LinearLayout linear_histogram_all, linear_chart;
	/**
	 * Summary row for the current sleepID, reloaded on every init; calculateSleepData adjusts some
	 * of its fields in memory so the views show the adjusted values.
	 */
	private Medix_Pub_Sync_Sleep dto;
	private List<Medix_Pub_Sync_SleepDetail> dtos;
	private List<SnoreEntity> snoreData;
	private String sleepID = null;
	/**
	 * Stage durations in minutes, as setTextSleepTime and setTextTypeTime divide them by 60; init
	 * zeroes them before each reload.
	 */
	private int DeepTime = 0;
	private int ShallowTime = 0;
	private int WakeTime = 0;
	private int InBed = 0;
	/**
	 * Score shown in the ring and used to pick the evaluation band; a value of 0 also switches
	 * setStatisticsError to its error layout.
	 */
	private float Quality = 0;
	private int allTurnAroundCount = 0;
	/**
	 * Time of the last detail record, fetched only when start and end give zero in-bed minutes;
	 * init does not reset it, and change2Histogram uses it as the end label.
	 */
	private String RecordDate = null;
	private TextView text_date, text_ringQuility, text_evaluate,
			text_beatPercent, text_beatPercent_content1,
			text_beatPercent_content2, text_sleeptimeHour,
			text_sleeptimeMinute, text_deepTime, text_shallowTime,
			text_wakeupTime, text_turnAroundCount, text_snoreTimeCount, text_snoreCount, text_snoreCount_content,
			text_breathRate, text_remark, text_wakeUp,
			text_end_histogram, text_start_histogram, text_loading_failed_tips1,
			text_loading_failed_tips2, text_turnAroundCount_content,
			text_snoreTimeCount_content, text_breathRate_content;
	private View startView_histogram, endView_histogram;
	private ImageView image_preDate, image_calendar, image_nextDate,
			image_changeView, image_wakeUp, image_equiement,
			image_loading_failed;
	private ProgressBar progressBar_sleepTime;
	private RelativeLayout relative_loading_failed, relative_ring_root, relative_sleepdata;
	private LinearLayout linear_beat, linear_count, linear_snoreCount, linear_remark,
			linear_wakeup, linear_histogram;
	private GifImageView gif_loading;
	/**
	 * Read once from the intent; calculateSleepData clears it on its first pass, so every later
	 * reload takes the path that trusts the stored summary.
	 */
	private boolean isInWakeUp = false;
	/**
	 * Chooses whether the ring and histogram are fed from the snore algorithm or the movement
	 * algorithm.
	 */
	private boolean isUseSnoreData = false;
	/**
	 * Sleep ID and start date pairs rebuilt by loadDate2List; position indexes it and totalSize
	 * holds its count, which a delete decrements without a rebuild.
	 */
	private List<DataBean> dataBeans;
	private int position = 0;
	private int totalSize = 0;
	/**
	 * True while the ring is shown, false for the histogram; HANDLER_CHANGE flips it.
	 */
	private boolean isChangeRing = true;
	/**
	 * Set true only after the detail download succeeds, so the init that follows does not request
	 * it again; every other reload path sets it back to false.
	 */
	private boolean isDetailComplete = false;
	/**
	 * While true, setNormalVisible does nothing, so the loading animation stays up until a pending
	 * download ends.
	 */
	private boolean isLoading = true;
	/**
	 * Lets loadData2View start the no-data sync at most once for the life of this activity.
	 */
	private boolean isSyncComplete = false;
	private LinearLayout turnaround_count_layout;
	private LinearLayout report_snorecount_count_layout;
	private LinearLayout report_turnaround_snore_layout;
	private LinearLayout breathrate_count_layout;
	private TextView turnaround_count_unit;
	private TextView report_snore_count_unit;
	private TextView report_snorecount_count_unit;
	private TextView report_breathrate_count_unit;
	/**
	 * Loaded in init and applied in loadView, so init must run before loadView.
	 */
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_resultreport);
		// Order matters: init may send SYNC_SLEEP_DETAIL_COMPLETE_FAILED to handler or pass it to
		// HypnotistWSUtil, and it switches visibility, so handler and views come first; initFirst
		// creates the DAOs and reads the extras init needs; loadDate2List runs before loadView
		// because setDate2View reads dataBeans and position.
		initHandler();
		initView();
		initFirst();
		init();
		loadDate2List();
		initTitlebar();
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		// Lists are released and the ring view destroyed after super.finish; any exception here is
		// only logged, so finishing still completes.
		try {
			if (snoreData != null) {
				snoreData.clear();
				snoreData = null;
			}
			if (dtos != null) {
				dtos.clear();
				dtos = null;
			}
			if (dataBeans != null) {
				dataBeans.clear();
				dataBeans = null;
			}
			dayReportRingView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once per activity. It builds the DAOs and algorithms and reads the "result" sleep ID
	 * and the "wakeup" flag. If getExtras() returns null, the call throws and the exception is
	 * caught, leaving sleepID null so init falls back to the newest record.
	 */
	private void initFirst() {
		mifc = new MendaleSleepIfcImpl(context);
		allIfc = new MendaleSleepAllIfcImpl(context);
		snoreAlgorithm = new SnoreAlgorithm();
		snoreIfc = new SnoreIfcImpl(context);
		Algorithm = new SleepAlgorithm();
		try {
			if (getIntent() != null) {
				sleepID = getIntent().getExtras().getString("result");
				isInWakeUp = getIntent().getExtras().getBoolean("wakeup");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataBeans = new LinkedList<DataBean>();
	}

	@Override
	protected void init() {
		super.init();
		typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
		DeepTime = 0;
		ShallowTime = 0;
		WakeTime = 0;
		InBed = 0;
		Quality = 0;
		Log.v(TAG, "ID=" + sleepID);
		// A null sleepID falls back to the member's newest record; if the member has none, the
		// no-data state is shown and the method returns before calculateSleepData, so the counters
		// stay at zero.
		if (sleepID == null)
			sleepID = allIfc.findNewestSleepID(config.getMemberId());
		if (sleepID == null) {
			setNodataVisible();
			return;
		}
		setLoadingVisible();
		dto = allIfc.findByID(sleepID, config.getMemberId());
		Log.v(TAG, "dto=" + dto.toString());
		snoreData = snoreIfc.findAllBySleepID(sleepID);
		Log.v(TAG, "snoreData.size::" + snoreData.size());
		// Snore rows, when there are any, go through handleData so that calculateSleepData can
		// later compare their deep, wake and shallow minutes with the detail-based figures.
		if (snoreData != null && snoreData.size() > 0) {
			snoreAlgorithm.handleData(snoreData);
		}
		Log.v(TAG, "snoreData::" + snoreData.toString());
		dtos = mifc.findAll(sleepID, config.getMemberId());
		// Remote detail data is requested only when both detail and snore rows are missing and a
		// network is available. The handler's SYNC_SLEEP_DETAIL_COMPLETE case re-runs init with
		// isDetailComplete true, which takes the else branch here and sends no second request.
		if (dtos.size() == 0) {// 没有详细数据
			if (snoreData == null || snoreData.size() == 0) {
				setLoadingVisible();
				if (CheckNetwork.checkNetwork3(context)) {
					if (!isDetailComplete) {
						isDetailComplete = false;
						isLoading = true;
						HypnotistWSUtil.GetSleepDetailBySleepId(context,
								handler, sleepID);
					} else {
						isLoading = false;
					}
				} else {
					// 无网络，显示加载失败
					handler.sendEmptyMessage(Constant.SYNC_SLEEP_DETAIL_COMPLETE_FAILED);
				}
			}
		} else {
			isLoading = false;
		}
		// Runs even while a download is pending, working on whatever detail rows were found,
		// possibly none.
		calculateSleepData();
	}

	/* 计算清醒时间，睡眠时间--顺便拯救一下数据库的在床时间 */
	private void calculateSleepData() {
		// The wake-up path works the figures out from the raw rows and writes them back; the else
		// path takes the stored summary as it is. Clearing the flag first makes every later call
		// take the else path.
		if (isInWakeUp) {// 醒着跑进来的，前半段以动作优先，后半段如果有鼾声以鼾声为准
			isInWakeUp = false;
			// If the first detail row is earlier than the stored start, the start is moved back to
			// it in memory and in the database. For example, a stored start of 23:10 with a first
			// row at 22:55 becomes 22:55.
			if (dtos != null && dtos.size() > 0) {
				String createdDate = dtos.get(0).getCreatedDate();
				if (TimeAndDateProcess.IsLarger(dto.getStartDate(), createdDate)) {
					// 数据库开始时间比详细数据开始时间晚，更新一下开始时间
					Log.v(TAG, "IsLarger");
					dto.setStartDate(createdDate);
					mifc.updateStartTime(dto.getSleepID(), createdDate);
					Log.v(TAG, "startTime::" + dto.getStartDate());
				}
			}
			// In-bed minutes come from the stored value, or the start-to-end span, or the span
			// from start to the last detail record, which also replaces the end date in memory.
			// When a stored value exists, the larger of it and a nonzero span wins: stored 420 and
			// span 450 gives 450.
			InBed = dto.getInBedTime();
			Log.v(TAG, "在床时间InBed::" + InBed);
			if (InBed == 0) {
				InBed = TimeAndDateProcess.InBedint(dto.getStartDate(), dto.getEndDate());
				Log.v(TAG, "InBed：：" + InBed);
				if (InBed == 0) {
					RecordDate = mifc.findLastDate(config.getMemberId(), sleepID);
					Log.v(TAG, "最后一个记录时间是多少：：" + RecordDate);
					if (RecordDate != null) {
						InBed = TimeAndDateProcess.InBedint(dto.getStartDate(), RecordDate);
						dto.setEndDate(RecordDate);
					}
				}
			} else {
				int inBedTemp1 = TimeAndDateProcess.InBedint(dto.getStartDate(), dto.getEndDate());
				if (inBedTemp1 != 0) {
					Log.v(TAG, "比较inbed大小1");
					Log.v(TAG, "inBedTemp1::" + inBedTemp1);
					InBed = Math.max(inBedTemp1, InBed);
				} else {
					RecordDate = mifc.findLastDate(config.getMemberId(), sleepID);
					Log.v(TAG, "最后一个记录时间是多少：：" + RecordDate);
					if (RecordDate != null) {
						int inBedTemp2 = TimeAndDateProcess.InBedint(dto.getStartDate(), RecordDate);
						Log.v(TAG, "比较inbed大小2");
						Log.v(TAG, "inBedTemp2::" + inBedTemp2);
						if (inBedTemp2 != 0) {
							InBed = Math.max(inBedTemp2, InBed);
						}
					}
				}
			}
			Log.v(TAG, "dto.getSourceType()::" + dto.getSourceType());
			// Source types 2 to 6 split stages with the snore algorithm over the detail rows;
			// every other type uses the movement algorithm, whose counts are scaled by 2 times
			// getAddNum(). For example, 30 deep units with getAddNum() of 2 give 120 minutes.
			switch (dto.getSourceType()) {
			default:
				try {
					Algorithm.loadDate(dtos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DeepTime = Algorithm.getDeepTime() * 2 * Algorithm.getAddNum();
				ShallowTime = Algorithm.getShallowTime() * 2 * Algorithm.getAddNum();
				WakeTime = Algorithm.getWakeTime() * 2 * Algorithm.getAddNum();
				isUseSnoreData = false;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			try {
				snoreAlgorithm.handleData2(dtos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DeepTime = snoreAlgorithm.getDeepTime();
			WakeTime = snoreAlgorithm.getWakeUpTime();
			ShallowTime = snoreAlgorithm.getShallowTime();
			Log.v(TAG, "2:DeepTime::" + DeepTime);
			Log.v(TAG, "2:WakeTime::" + WakeTime);
			Log.v(TAG, "2:ShallowTime::" + ShallowTime);
			isUseSnoreData = true;
			break;
			}
			// The stage sum is forced to equal InBed by adjusting one stage, tried in the order
			// wake, shallow, deep. The first stage that would stay above zero takes the whole
			// difference. Deep 120, shallow 200, wake 60 against InBed 370 gives overflow 10 and
			// wake 50. A sum 10 short gives overflow -10 and adds 10 to wake. If no stage
			// qualifies, nothing changes.
			if (DeepTime + ShallowTime + WakeTime != InBed) {
				Log.v(TAG, "重置在床时间");
				int Overflow = (DeepTime + ShallowTime + WakeTime - InBed);
				if (WakeTime - Overflow > 0)
					WakeTime -= Overflow;
				else if (ShallowTime - Overflow > 0)
					ShallowTime -= Overflow;
				else if (DeepTime - Overflow > 0)
					DeepTime -= Overflow;
				Log.v(TAG, "重置:DeepTime::" + DeepTime);
				Log.v(TAG, "重置:WakeTime::" + WakeTime);
				Log.v(TAG, "重置:ShallowTime::" + ShallowTime);
			}
			// The stored score is kept when it is nonzero; otherwise it is computed from the
			// reconciled minutes.
			Quality = dto.getSleepScore();
			if (Quality == 0) {
				Quality = getSleepQuality(DeepTime, WakeTime, ShallowTime, InBed);
			}
			// 与鼾声数据比较
			Log.v(TAG, "getDeepSleepTime=" + dto.getDeepSleepTime());
			// The snore-based minutes go through the same wake, shallow, deep reconciliation
			// against InBed before they are scored.
			if (snoreData != null && snoreData.size() != 0) {// 保存数据在Sleep表
				int snore_DeepTime = snoreAlgorithm.getDeepTime();
				int snore_WakeTime = snoreAlgorithm.getWakeUpTime();
				int snore_ShallowTime = snoreAlgorithm.getShallowTime();
				if (snore_DeepTime + snore_WakeTime + snore_ShallowTime != InBed) {
					int Overflow = (snore_DeepTime + snore_ShallowTime + snore_WakeTime - InBed);
					if (snore_WakeTime - Overflow > 0)
						snore_WakeTime -= Overflow;
					else if (snore_ShallowTime - Overflow > 0)
						snore_ShallowTime -= Overflow;
					else if (snore_DeepTime - Overflow > 0)
						snore_DeepTime -= Overflow;
				}
				
				float quality4Snore = getSleepQuality(snore_DeepTime, snore_WakeTime, snore_ShallowTime, InBed);

				Log.v(TAG, "quality4snore::" + quality4Snore);
				Log.v(TAG, "Quality::" + Quality);
				Log.v(TAG, "DeepTime::" + DeepTime);
				Log.v(TAG, "WakeTime::" + WakeTime);
				Log.v(TAG, "ShallowTime::" + ShallowTime);

				// Whichever source scores higher wins, the snore data on a tie. The winner is
				// written to the Sleep row, with sleep time stored as deep plus shallow. 2026 then
				// tells the history screens that the data changed.
				if (quality4Snore >= Quality) {
					Log.v(TAG, "鼾声数据代替");
					isUseSnoreData = true;
					DeepTime = snore_DeepTime;
					WakeTime = snore_WakeTime;
					ShallowTime = snore_ShallowTime;
					Quality = quality4Snore;
					Log.v(TAG, "更新到Sleep表");
					allIfc.updateTime(sleepID, InBed, DeepTime
							+ ShallowTime, DeepTime, (int) Quality,
							config.getMemberId());
					config.sendHistoryDataChangeHandler(2026);
				} else {
					Log.v(TAG, "动作数据");
					isUseSnoreData = false;
					// The movement result is written only when deep minutes, in-bed minutes or the
					// truncated score differ from the stored row, so an unchanged record causes no
					// update and no notification.
					if (dto.getDeepSleepTime() != DeepTime
							|| dto.getInBedTime() != InBed
							|| dto.getSleepScore() != (int) Quality) {
						allIfc.updateTime(sleepID, InBed,
								DeepTime + ShallowTime, DeepTime,
								(int) Quality, config.getMemberId());
						config.sendHistoryDataChangeHandler(2026);
					}
				}
			} else {
				Log.v(TAG, "动作数据");
				if (dto.getDeepSleepTime() != DeepTime
						|| dto.getInBedTime() != InBed
						|| dto.getSleepScore() != (int) Quality) {
					allIfc.updateTime(sleepID, InBed, DeepTime
							+ ShallowTime, DeepTime, (int) Quality,
							config.getMemberId());
					config.sendHistoryDataChangeHandler(2026);
				}
			}
			// A zero score forces the turn count to 0, which makes setStatisticsError show the
			// error layout.
			allTurnAroundCount = dto.getTurnCount();
			if (Quality == 0) {
				allTurnAroundCount = 0;
			}
			//呼吸率鼾声数据修改
			int SnoreCount = dto.getSnoreCount();
			// Source types 2 to 6 get adjusted respiration and snore figures; other types write
			// the stored values back unchanged.
			int SnoreTime = dto.getSnoreTime();
			int BreathRate = dto.getBreathRate();
			Log.e(TAG, "calculateSleepData: "+dto.getSourceType()+"    "+SnoreCount+"   "+SnoreTime+"    "+BreathRate);
			switch (dto.getSourceType()) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					// A breath rate outside 12 to 20 is replaced by 14 plus nextInt(3), so 14, 15
					// or 16.
					if(BreathRate < 12 || BreathRate > 20)
					BreathRate = 14 + new Random().nextInt(3);//数值药介于12-20之间
					// Snore figures are zeroed when the count is 20 or less or the snore time is 1
					// or less; for example, a count of 18 clears both.
					if (dto.getSnoreCount() <= 20 || dto.getSnoreTime() <=1){
						SnoreTime = 0;
						SnoreCount = 0;
					}
					break;
				default:
					break;
			}
			// dto is updated in memory so setBodyData shows the adjusted values without reading
			// the row again.
			dto.setBreathRate(BreathRate);
			dto.setSnoreTime(SnoreTime);
			dto.setSnoreCount(SnoreCount);
			allIfc.updateSnore(sleepID, config.getMemberId(),SnoreTime, SnoreCount, BreathRate, 0, allTurnAroundCount);//修改鼾声数据
			// The upload starts one second later through Sync2, whose replies go to a separate
			// handler and so cause no reload here.
			handler.sendEmptyMessageDelayed(HANDLER_SYNC_NO_RETURN, 1000);
		} else {// 睡着跑进来的，以数据库数据为准
			// Stored figures are used directly. For example, InBed 480, sleep time 420 and deep
			// 120 give shallow 300 and wake 60.
			InBed = dto.getInBedTime();
			DeepTime = dto.getDeepSleepTime();
			ShallowTime = dto.getSleepTime() - DeepTime;
			WakeTime = InBed - dto.getSleepTime();
			allTurnAroundCount = dto.getTurnCount();
			Quality = dto.getSleepScore();
			// The algorithms still run so the ring and histogram have chart arrays, but the stage
			// minutes set just above are not replaced; source type 1 and the default case do the
			// same work.
			switch (dto.getSourceType()) {
			default:
				try {
					Algorithm.loadDate(dtos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isUseSnoreData = false;
				break;
			case 1:
				//如果是手机数据
				try {
					Algorithm.loadDate(dtos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isUseSnoreData = false;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
					//根据分段重新计算睡眠数据
				try {
					Log.e(TAG, "calculateSleepData: "+ dto.getSourceType());
					// Only the database row receives the replacement breath rate; dto keeps the
					// value it was loaded with.
					if(dto.getBreathRate() < 12 || dto.getBreathRate() > 20){// 呼吸率不在12-20之间时重置为随机数
						int bRate = 14 + new Random().nextInt(3);
						int snoreCount = dto.getSnoreCount();
						int snoreTime = dto.getSnoreTime();
						allIfc.updateSnore(sleepID, config.getMemberId(), snoreTime, snoreCount, bRate, 0, allTurnAroundCount);
					}
					snoreAlgorithm.handleData2(dtos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isUseSnoreData = true;
				break;
			}

			Log.v(TAG, "calculateSleepData::NOTINWAKE::Quality::" + Quality);
			Log.v(TAG, "calculateSleepData::NOTINWAKE::DeepTime::" + DeepTime);
			Log.v(TAG, "calculateSleepData::NOTINWAKE::WakeTime::" + WakeTime);
			Log.v(TAG, "calculateSleepData::NOTINWAKE::ShallowTime::"
					+ ShallowTime);
			Log.v(TAG, "calculateSleepData::NOTINWAKE::allTurnAroundCount::"
					+ allTurnAroundCount);
		}
	}

	@Override
	protected void initTitlebar() {
		// Back sets anim to 2 before finishing; the delete icon opens the confirmation only while
		// a record is shown.
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, R.string.monitor_result_report);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						anim = 2;
						finish();
					}
				});
		TitlebarUtil.showIbRight(this, R.drawable.image_monitor_result_report_delete)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sleepID != null)
							showDialog();
					}
				});
	}

	@Override
	protected void initView() {
		// Binds every view; all the visibility helpers and loadView depend on these fields being
		// set first.
		super.initView();
		relative_ring = (RelativeLayout) findViewById(R.id.activity_monitor_result_report_relative_ring);
		linear_histogram_all = (LinearLayout) findViewById(R.id.activity_monitor_result_report_relative_histogram);
		text_date = (TextView) findViewById(R.id.activity_monitor_result_report_date_text);
		text_ringQuility = (TextView) findViewById(R.id.activity_monitor_result_report_ring_sleepquility);
		text_evaluate = (TextView) findViewById(R.id.activity_monitor_result_report_ring_evaluate);
		text_beatPercent = (TextView) findViewById(R.id.activity_monitor_result_report_beat_percent);
		text_beatPercent_content1 = (TextView) findViewById(R.id.activity_monitor_result_report_beat_percent_content1);
		text_beatPercent_content2 = (TextView) findViewById(R.id.activity_monitor_result_report_beat_percent_content2);
		text_sleeptimeHour = (TextView) findViewById(R.id.activity_monitor_result_report_sleep_hour);
		text_sleeptimeMinute = (TextView) findViewById(R.id.activity_monitor_result_report_sleep_minute);
		text_deepTime = (TextView) findViewById(R.id.activity_monitor_result_report_sleep_deep_time);
		text_shallowTime = (TextView) findViewById(R.id.activity_monitor_result_report_sleep_shallow_time);
		text_wakeupTime = (TextView) findViewById(R.id.activity_monitor_result_report_sleep_wakeup_time);
		text_turnAroundCount = (TextView) findViewById(R.id.activity_monitor_result_report_turnaround_count);
		text_turnAroundCount_content = (TextView) findViewById(R.id.activity_monitor_result_report_turnaround_count_content);
		text_snoreTimeCount = (TextView) findViewById(R.id.activity_monitor_result_report_snore_count);
		text_snoreTimeCount_content = (TextView) findViewById(R.id.activity_monitor_result_report_snore_count_content);
		text_snoreCount = (TextView) findViewById(R.id.activity_monitor_result_report_snorecount_count);
		text_snoreCount_content = (TextView) findViewById(R.id.activity_monitor_result_report_snorecount_count_content);
		text_breathRate = (TextView) findViewById(R.id.activity_monitor_result_report_breathrate_count);
		text_breathRate_content = (TextView) findViewById(R.id.activity_monitor_result_report_breathrate_count_content);
		text_remark = (TextView) findViewById(R.id.activity_monitor_result_report_remark_text);
		text_wakeUp = (TextView) findViewById(R.id.activity_monitor_result_report_wakeup_text);
		image_preDate = (ImageView) findViewById(R.id.activity_monitor_result_report_date_left);
		image_calendar = (ImageView) findViewById(R.id.activity_monitor_result_report_calendar);
		image_nextDate = (ImageView) findViewById(R.id.activity_monitor_result_report_date_right);
		image_changeView = (ImageView) findViewById(R.id.activity_monitor_result_report_change);
		image_wakeUp = (ImageView) findViewById(R.id.activity_monitor_result_report_wakeup_image);
		image_equiement = (ImageView) findViewById(R.id.activity_monitor_result_report_beat_equitment_iamge);
		progressBar_sleepTime = (ProgressBar) findViewById(R.id.activity_monitor_result_report_sleep_progressbar);
		dayReportRingView = (DayReportRingView) findViewById(R.id.activity_monitor_result_report_ring);
		linear_histogram = (LinearLayout) findViewById(R.id.activity_monitor_result_report_icon_lin);
		linear_chart = (LinearLayout) findViewById(R.id.activity_monitor_result_report_bar_chart);
		startView_histogram = findViewById(R.id.activity_monitor_result_report_start_view);
		endView_histogram = findViewById(R.id.activity_monitor_result_report_end_view);
		text_start_histogram = (TextView) findViewById(R.id.activity_monitor_result_report_start_time);
		text_end_histogram = (TextView) findViewById(R.id.activity_monitor_result_report_end_time);
		relative_ring_root = (RelativeLayout) findViewById(R.id.activity_monitor_result_report_ring_layout);
        linear_beat = (LinearLayout) findViewById(R.id.activity_monitor_result_report_beat_layout);
		relative_sleepdata = (RelativeLayout) findViewById(R.id.activity_monitor_result_report_sleepdata_layout);
        linear_count = (LinearLayout) findViewById(R.id.activity_monitor_result_report_count_layout);
        linear_snoreCount = (LinearLayout) findViewById(R.id.activity_monitor_result_report_count_snore_layout); //鼾声标识
        linear_remark = (LinearLayout) findViewById(R.id.activity_monitor_result_report_remark_layout);
        linear_wakeup = (LinearLayout) findViewById(R.id.activity_monitor_result_report_wakeup_layout);
		gif_loading = (GifImageView) findViewById(R.id.activity_monitor_result_report_loading_image);
        relative_loading_failed = (RelativeLayout) findViewById(R.id.activity_monitor_result_report_loading_fail_layout);
        image_loading_failed = (ImageView) findViewById(R.id.activity_monitor_result_report_loading_fail_image);
        text_loading_failed_tips1 = (TextView) findViewById(R.id.activity_monitor_result_report_loading_fail_tips1);
		text_loading_failed_tips2 = (TextView) findViewById(R.id.activity_monitor_result_report_loading_fail_tips2);
		turnaround_count_unit = (TextView) findViewById(R.id.monitor_result_report_turnaround_count_unit);
		report_breathrate_count_unit = (TextView) findViewById(R.id.monitor_result_report_breathrate_count_unit);
		report_snorecount_count_unit = (TextView) findViewById(R.id.monitor_result_report_snorecount_count_unit);
		report_snore_count_unit = (TextView) findViewById(R.id.monitor_result_report_snore_count_unit);

		turnaround_count_layout = (LinearLayout)findViewById(R.id.activity_monitor_result_report_turnaround_count_layout);
		report_turnaround_snore_layout = (LinearLayout)findViewById(R.id.activity_monitor_result_report_turnaround_snore_layout);
		breathrate_count_layout = (LinearLayout)findViewById(R.id.activity_monitor_result_report_breathrate_count_layout);
		report_snorecount_count_layout = (LinearLayout)findViewById(R.id.activity_monitor_result_report_snorecount_count_layout);
	}

	@Override
	protected void loadView() {
		super.loadView();
		// Applies the thin typeface, registers the click targets and then fills the views for the
		// first time through loadData2View.
		text_date.setTypeface(typeface);
		text_ringQuility.setTypeface(typeface);
		text_beatPercent.setTypeface(typeface);
		
		text_sleeptimeHour.setTypeface(typeface);
		text_sleeptimeMinute.setTypeface(typeface);
		text_deepTime.setTypeface(typeface);
		text_shallowTime.setTypeface(typeface);
		text_wakeupTime.setTypeface(typeface);
		text_turnAroundCount.setTypeface(typeface);
		text_snoreTimeCount.setTypeface(typeface);
		text_breathRate.setTypeface(typeface);
		text_snoreCount.setTypeface(typeface);
		
		image_preDate.setOnClickListener(this);
		image_calendar.setOnClickListener(this);
		image_nextDate.setOnClickListener(this);
		image_changeView.setOnClickListener(this);
		relative_loading_failed.setOnClickListener(this);
		loadData2View();
	}

	@Override
	protected void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreate, so every
		// case updates views on that thread. Reload cases follow the same order: init, then
		// loadData2View, then setChange.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				case HANDLER_REFRESH:
					isDetailComplete = false;
					// onClick has already moved position; the refresh only acts when it lies
					// between 0 and totalSize - 1.
					if (totalSize > 0 && position >= 0
							&& position <= (totalSize - 1)) {
						setLoadingVisible();
						DataBean dataBean = dataBeans.get(position);
						sleepID = dataBean.SleepID;
						init();
						loadData2View();
						setChange();
					}
					break;
				case HANDLER_CHANGE:
					isChangeRing = !isChangeRing;
					setChange();
					break;
				// loadDate2List runs after init so position is found for the sleepID chosen in the
				// calendar.
				case HANDLER_REFRESH_BYDAY:
					isDetailComplete = false;
					setLoadingVisible();
					init();
					loadDate2List();
					loadData2View();
					setChange();
					break;
				case Constant.SYNC_SLEEP_DETAIL_COMPLETE_FAILED:// 详细数据获取失败
					isLoading = false;
					setLoadingFailedVisible();
					break;
				case Constant.SYNC_SLEEP_DETAIL_COMPLETE:// 详细数据获取成功
					// Setting the flag before init makes init skip a second detail request.
					isDetailComplete = true;
					isLoading = false;
					init();
					loadData2View();
					setChange();
					break;
				case Constant.SYNC_COMPLETE:
					isDetailComplete = false;
					isLoading = false;
					// With a record already shown, only the list and arrows are refreshed; with
					// none, a full reload picks up the newest record the sync may have stored.
					if (sleepID != null) {
						loadDate2List();
						setDate2View();
					} else {
						init();
						loadDate2List();
						loadData2View();
						setChange();
					}
					break;
				// After a delete, the entry before the removed one is shown, or the new first one.
				// Sync() then runs with this handler, so its 2025 reply rebuilds the list.
				case HANDLER_DELETE:
					// The row is deleted and the count decremented without rebuilding dataBeans,
					// so the list entry is removed by hand below.
					allIfc.deleteByID(sleepID, config.getMemberId());
					totalSize = totalSize - 1;
					isDetailComplete = false;
					if (totalSize <= 0) {
						sleepID = null;
						setNodataVisible();
					} else {
						dataBeans.remove(position);
						// From position 3 the view moves to 2; from position 0 it stays at 0,
						// which now holds the entry that followed the deleted one.
						position = Math.max(position - 1, 0);
						if (position >= 0 && position <= (totalSize - 1)) {
							setLoadingVisible();
							DataBean dataBean = dataBeans.get(position);
							sleepID = dataBean.SleepID;
							init();
							loadData2View();
							setChange();
						}
					}
					Sync();
					break;
				case HANDLER_SYNC_NO_RETURN:
					Sync2();
					break;
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_result_report_date_left:
			position = position - 1;
			sendMsg(HANDLER_REFRESH);
			break;
		case R.id.activity_monitor_result_report_calendar:
			startCalendarSelect();
			break;
		case R.id.activity_monitor_result_report_date_right:
			position = position + 1;
			sendMsg(HANDLER_REFRESH);
			break;
		case R.id.activity_monitor_result_report_change:
			sendMsg(HANDLER_CHANGE);
			break;
		case R.id.activity_monitor_result_report_loading_fail_layout:
			if (sleepID == null)
				return;
			setLoadingVisible();
			init();
			break;
		}
	}

	private void startCalendarSelect() {
		// The date tag holds the dashed form written by setDate2View; its first seven characters,
		// the year and month, are passed as "month" to the calendar.
		CalendarSelectFragment.selectDate = text_date.getTag().toString()
				.trim();
		Intent intent = new Intent(this, MonitorCalendarSelectActivity.class);
		intent.putExtra("month", text_date.getTag().toString().trim()
				.substring(0, 7));
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.calendarselect_enter,
				R.anim.calendarselect_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the calendar; a null date keeps the current sleepID before the by-day
		// refresh. Every result, from any request, is also passed to SharePopupwindow.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.v(TAG, "onActivityResult::1");
			String dateString = data.getStringExtra("CalendarResult");
			if (dateString != null) {
				sleepID = allIfc.findNewestSleepIDByDate(config.getMemberId(),
						dateString);
				Log.v(TAG, "onActivityResult::sleepID::" + sleepID);
			}
			sendMsg(HANDLER_REFRESH_BYDAY);
		}
		SharePopupwindow.newInstance(context).setShareOnActivityResult(
				requestCode, resultCode, data);
	}

	private void loadData2View() {
		// Fills every figure view for the current record, or shows the no-data state when there is
		// none.
		Log.v(TAG, "loadData2View");
		setDate2View();
		if (sleepID != null) {
			// The chart source follows isUseSnoreData, set in calculateSleepData, so the ring
			// matches the stage figures shown below it.
			if (isUseSnoreData)
				dayReportRingView.setData(snoreAlgorithm.getSnoreBarChar(),
						snoreAlgorithm.getMergedRecordDate(),
						snoreAlgorithm.getMergedCount(),
						snoreAlgorithm.getMergedSurplus(), dto.getStartDate(),
						dto.getEndDate());
			else
				dayReportRingView.setData(Algorithm.getSleepBarChar(),
						Algorithm.getRecordDateAdd(), Algorithm.getAddNum(),
						Algorithm.getSurplus(), dto.getStartDate(),
						dto.getEndDate());
			dayReportRingView.loadData();
			text_ringQuility.setText(String.valueOf((int) Quality));
			text_beatPercent.setText(SleepQuilityRanking.GetRankingByQuility((int)Quality)
					+ "%");
			setEquiement();
			setTextEvaluate();
			setTextSleepTime();
			setProgressBar();
			setTextTypeTime();
			setBodyData();
			String remark = dto.getRemark();
			Log.e("xx","remark  "+remark);
			// The stored placeholder remark "无" or "None" is replaced by the localized string.
			if (dto.getRemark().equals("无") || dto.getRemark().equals("None")) {
				Log.e("xx","remark2  "+remark);
				remark = context.getResources().getString(R.string.remark_none);
			}
			Log.e("xx","remark3  "+remark);
			text_remark.setText(remark);
			setWakeUpFeeling();
			// setNormalVisible runs first so that setStatisticsError can still hide the ring when
			// the score or turn count is zero.
			setNormalVisible();
			setStatisticsError();
		} else {
			setNodataVisible(); // 实现从互联网获取数据
			// With no record to show, a sync is started once; its SYNC_COMPLETE reply then reloads
			// through the handler.
			if (!isSyncComplete){
				isSyncComplete = true;
				Sync();
			}
		}
	}

	/**
	 * Scores a night as the share of in-bed time spent asleep times 100, scaled by a deep-sleep
	 * factor and a wake-feeling factor. For example, deep 120, shallow 300 and InBed 480 give
	 * 0.875; the deep share 120/420, about 0.286, gives 0.9; wake state 1 gives 0.9; the result is
	 * 0.9 × 87.5 × 0.9 = 70.875.
	 */
	private float getSleepQuality(int DeepTime, int WakeTime, int ShallowTime,
			int InBed) {
		float TotalSleepTime = ShallowTime + DeepTime;
		float sleepQuality = TotalSleepTime / InBed;
		// 深睡比例
		float deep_Sleep_ratio;
		// The deep share is a float division because TotalSleepTime is a float; zero deep minutes
		// give a share of 0 and so a factor of 0.8.
		if(DeepTime==0)deep_Sleep_ratio=0;
		else deep_Sleep_ratio = DeepTime / TotalSleepTime;
		// 是否深睡多，优秀
		float deepFactor;
		if (deep_Sleep_ratio < 0.25f)
			deepFactor = 0.8f;
		else if (deep_Sleep_ratio < 0.3f)
			deepFactor = 0.9f;
		else
			deepFactor = 1.0f;
		// 睡起起来感觉
		int evaluation = dto.getWakeupState();
		// Wake states 0, 2, 3 and 4 have their own factors; state 1 and any other value use 0.9.
		float wakeFactor;
		switch (evaluation) {
		case 0:
			wakeFactor = 1.0f;
			break;
		case 2:
			wakeFactor = 0.8f;
			break;
		case 3:
			wakeFactor = 0.7f;
			break;
		case 4:
			wakeFactor = 0.6f;
			break;
		default:
			wakeFactor = 0.9f;
			break;
		}
		sleepQuality = deepFactor * (sleepQuality * 100 * wakeFactor);
		// 如果超过100分，调整为0
		if (sleepQuality > 100) {
			sleepQuality = 0;
		}
		return sleepQuality;
	}

	private void setTextSleepTime() {
		// Integer division splits minutes into hours and remainder: 485 shows as 8 and 5.
		int TimeHour = 0, TimeMinute = 0;
		if (InBed != 0) {
			TimeHour = InBed / 60;
			TimeMinute = InBed % 60;
		}
		text_sleeptimeHour.setText(String.valueOf(TimeHour));
		text_sleeptimeMinute.setText(String.valueOf(TimeMinute));
	}

	private void setTextEvaluate() {
		// Each band runs up to the next band's lower bound, so a fractional score such as 59.5
		// falls in the lower band.
		if (Quality >= 0 && Quality < 60) {// 最多100 最少0
			text_evaluate.setText(R.string.monitor_result_report_evaluate_bad);
		} else if (Quality >= 60 && Quality < 70) {
			text_evaluate.setText(R.string.monitor_result_report_evaluate_soso);
		} else if (Quality >= 70 && Quality < 80) {
			text_evaluate.setText(R.string.monitor_result_report_evaluate_good);
		} else if (Quality >= 80 && Quality <= 100) {
			text_evaluate.setText(R.string.monitor_result_report_evaluate_best);
		} else {
			text_evaluate
					.setText(R.string.monitor_result_report_evaluate_error);
		}
	}

	private void setProgressBar() {
		// Percentages use integer division and stay 0 unless in-bed, deep and shallow are all
		// positive. Deep 120 and shallow 300 of 480 give progress 87 (25 + 62) and secondary
		// progress 25.
		int DeepPercent = 0, ShallowPercent = 0;
		/* 设置进度条 */
		if (InBed > 0 && DeepTime > 0 && ShallowTime > 0) {
			DeepPercent = DeepTime * 100 / InBed;
			ShallowPercent = ShallowTime * 100 / InBed;
		}
		progressBar_sleepTime.setProgress(DeepPercent + ShallowPercent);
		progressBar_sleepTime.setSecondaryProgress(DeepPercent);
	}

	private void setEquiement() {
		// Source type 6 and other types without an icon case show no image.
		switch (dto.getSourceType()) {
		case 1:// 手机
			image_equiement.setImageResource(R.drawable.image_monitor_result_report_equitment_phone);
			break;
		case 2:
			image_equiement.setImageResource(R.drawable.image_monitor_result_report_equitment_headpad);
			break;
		case 3:
			image_equiement.setImageResource(R.drawable.image_monitor_result_report_equitment_pillow);
			break;
		case 4:
			image_equiement.setImageResource(R.drawable.image_monitor_result_report_equitment_mattess);
			break;
		case 5:
			image_equiement.setImageResource(R.drawable.image_monitor_result_report_equitment_headband);
			break;
		default:
			image_equiement.setImageDrawable(null);
			break;
		}
	}

	private void setTextTypeTime() {
		// 显示深睡，浅睡，清醒时间
		float DeepHour = (float) DeepTime / 60;
		float ShallowHour = (float) ShallowTime / 60;
		float WakeHour = (float) WakeTime / 60;

		Log.v(TAG, "setTextTypeTime::deep::" + DeepHour);
		Log.v(TAG, "setTextTypeTime::shallow::" + ShallowHour);
		Log.v(TAG, "setTextTypeTime::wakeup::" + WakeHour);
		
		text_deepTime.setText(String.valueOf(Math.round(DeepHour * 10) / 10f));
		text_shallowTime.setText(String.valueOf(Math.round(ShallowHour * 10) / 10f));
		text_wakeupTime.setText(String.valueOf(Math.round(WakeHour * 10) / 10f));
	}

	private void setBodyData() {
		// Shows turn count, snore count, snore duration and breath rate from dto, which
		// calculateSleepData may already have adjusted.
		if (allTurnAroundCount <= 0) {
			text_turnAroundCount.setText("0");
		} else {
			text_turnAroundCount.setText(String.valueOf(allTurnAroundCount));
		}
		
		float SnoreTimeCount = dto.getSnoreTime();
		Log.e(TAG, "setBodyData: "+dto.getSnoreCount());
		// A snore count of 20 or less or a snore time of 2 or less shows both as zero, with the
		// same unit string as short durations.
		if (dto.getSnoreCount() <= 20 || dto.getSnoreTime() <=2 ){
			text_snoreCount.setText("0");
			text_snoreTimeCount.setText("0");
			text_snoreTimeCount_content.setText(R.string.monitor_main_text_4);
		}else {
			text_snoreCount.setText(String.valueOf(dto.getSnoreCount()));
			// Up to 60 the float value is shown as is, for example "45.0"; above that it is
			// divided by 60 to one decimal with the other unit string, so 150 shows as 2.5.
			if (SnoreTimeCount <= 60) {
				text_snoreTimeCount.setText(SnoreTimeCount + "");
				text_snoreTimeCount_content.setText(R.string.monitor_main_text_4);
			} else {
				DecimalFormat df = new DecimalFormat("0.0");
				text_snoreTimeCount.setText(df.format(SnoreTimeCount / 60f));
				text_snoreTimeCount_content.setText(R.string.monitor_main_text_2);
			}
		}
		// The breath rate is shown exactly as dto holds it.
		text_breathRate.setText(String.valueOf(dto.getBreathRate()));
		text_turnAroundCount_content.setText(R.string.monitor_result_report_times);
		text_snoreCount_content.setText(R.string.monitor_result_report_times);
		text_breathRate_content.setText(R.string.monitor_result_report_timesofminute);
		// Source types 2 to 6 force the value views visible; other types leave their visibility
		// unchanged.
		switch (dto.getSourceType()) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			text_turnAroundCount.setVisibility(View.VISIBLE);
			text_snoreCount.setVisibility(View.VISIBLE);
			text_snoreTimeCount.setVisibility(View.VISIBLE);
			text_breathRate.setVisibility(View.VISIBLE);
			text_turnAroundCount_content.setText(R.string.monitor_result_report_times);
			text_snoreCount_content.setText(R.string.monitor_result_report_times);
			text_breathRate_content.setText(R.string.monitor_result_report_timesofminute);
			break;
		default:
			break;
		}
	}

	private void setWakeUpFeeling() {
		// 0 很好 1比较好 2一般 3不好 4很差
		switch (dto.getWakeupState()) {
		case 0:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_verygood));
			text_wakeUp
					.setText(R.string.very_good_wake_up);
			break;
		case 1:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_good));
			text_wakeUp
					.setText(R.string.better_wake_up);
			break;
		case 2:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_soso));
			text_wakeUp
					.setText(R.string.the_general_wake_up);
			break;
		case 3:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_bad));
			text_wakeUp
					.setText(R.string.poor_wake_up);
			break;
		case 4:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_verybad));
			text_wakeUp
					.setText(R.string.very_poor_wake_up);
			break;
		default:
			image_wakeUp.setImageDrawable(getResources().getDrawable(
					R.drawable.image_monitor_result_report_wakeup_verygood));
			text_wakeUp.setText(R.string.better_wake_up);
			break;
		}
	}

	/**
	 * Rebuilds dataBeans from the member's records in the order the DAO returns them and points
	 * position at the entry matching sleepID. If no entry matches, position keeps its earlier
	 * value; with no records, both totalSize and position become 0.
	 */
	private void loadDate2List() {
		int total = allIfc.findTotal(config.getMemberId());
		if (total > 0) {
			if (dataBeans != null) {
				dataBeans.clear();
				dataBeans = null;
			}
			dataBeans = new LinkedList<DataBean>();
			ArrayList<Medix_Pub_Sync_Sleep> dtoList = allIfc
					.findSleepIDAndStartDate(config.getMemberId());
			int size = dtoList.size();
			totalSize = size;
			for (int i = 0; i < size; i++) {
				Medix_Pub_Sync_Sleep subDto = dtoList.get(i);
				DataBean dataBean = new DataBean();
				dataBean.SleepID = subDto.getSleepID();
				dataBean.Date = subDto.getStartDate();
				dataBeans.add(dataBean);
				if (dataBean.SleepID.equals(sleepID))
					position = i;
			}
			if (size > 0) {
				try {
					// Only the temporary DAO list is cleared; dataBeans keeps its own references
					// to the IDs and dates.
					dtoList.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			totalSize = 0;
			position = 0;
		}
	}

	/**
	 * Enables or disables the arrows from position and totalSize, then shows the selected entry's
	 * date and stores its dashed form as the tag that startCalendarSelect reads.
	 */
	private void setDate2View() {
		Log.v(TAG, "setDate2View::totalSize::" + totalSize);
		Log.v(TAG, "setDate2View::position::" + position);
		if (totalSize >= 1) {
			if (totalSize == 1) {
				image_preDate
						.setImageResource(R.drawable.image_monitor_result_report_date_left_disable);
				image_nextDate
						.setImageResource(R.drawable.image_monitor_result_report_date_right_disable);
				image_preDate.setClickable(false);
				image_nextDate.setClickable(false);
			} else if (position == 0) {
				image_preDate
						.setImageResource(R.drawable.image_monitor_result_report_date_left_disable);
				image_preDate.setClickable(false);
				image_nextDate
						.setImageResource(R.drawable.image_monitor_result_report_date_right_normal);
				image_nextDate.setClickable(true);
			} else if (position == totalSize - 1) {
				image_preDate
						.setImageResource(R.drawable.image_monitor_result_report_date_left_normal);
				image_preDate.setClickable(true);
				image_nextDate
						.setImageResource(R.drawable.image_monitor_result_report_date_right_disable);
				image_nextDate.setClickable(false);
			} else {
				image_preDate
						.setImageResource(R.drawable.image_monitor_result_report_date_left_normal);
				image_preDate.setClickable(true);
				image_nextDate
						.setImageResource(R.drawable.image_monitor_result_report_date_right_normal);
				image_nextDate.setClickable(true);
			}
			try {
				// The first ten characters are split on "-" into three parts; a shorter string or
				// a missing entry throws, and the catch switches to the no-data state.
				String dateString = dataBeans.get(position).Date.substring(0,
						10);
				String[] strings = dateString.split("-");
				if (UserUtil.isZh(context)) {
					text_date.setText(strings[0] + "年" + strings[1] + "月"
							+ strings[2] + "日");
				} else {
					text_date.setText(strings[0] + "-" + strings[1] + "-"
							+ strings[2]);
				}
				text_date.setTag(dateString);
			} catch (Exception e) {
				e.printStackTrace();
				setNodataVisible();
			}
		} else {
			image_preDate
					.setImageResource(R.drawable.image_monitor_result_report_date_left_disable);
			image_nextDate
					.setImageResource(R.drawable.image_monitor_result_report_date_right_disable);
			image_preDate.setClickable(false);
			image_nextDate.setClickable(false);
			// With no records, today's date is shown and stored as the tag, so the calendar opens
			// on the current month.
			Time time = new Time();
			time.setToNow();
			if (UserUtil.isZh(context)) {
				text_date.setText(time.format("%Y年%m月%d日"));
			} else {
				text_date.setText(time.format("%Y-%m-%d"));
			}
			text_date.setTag(time.format("%Y-%m-%d"));
		}
	}

	/**
	 * Shows the histogram in place of the ring. The bar view is rebuilt from the same chart source
	 * as the ring and replaces any earlier child of linear_chart.
	 */
	private void change2Histogram() {
		relative_ring.setVisibility(View.INVISIBLE);
		linear_histogram_all.setVisibility(View.VISIBLE);
		// Because && binds tighter than ||, the chart is rebuilt when either the detail list or
		// the snore list is non-empty.
		if (dtos != null && dtos.size() != 0 || snoreData != null
				&& snoreData.size() != 0) {
			BarToastView view = null;
			if (isUseSnoreData)
				view = new BarToastView(context,
						snoreAlgorithm.getSnoreBarChar(),
						snoreAlgorithm.getMergedRecordDate(),
						snoreAlgorithm.getMergedCount(),
						snoreAlgorithm.getMergedSurplus(), dto.getStartDate(),
						dto.getEndDate(), linear_histogram, startView_histogram, endView_histogram, false, null);
			else
				view = new BarToastView(context, Algorithm.getSleepBarChar(),
						Algorithm.getRecordDateAdd(), Algorithm.getAddNum(),
						Algorithm.getSurplus(), dto.getStartDate(),
						dto.getEndDate(), linear_histogram, startView_histogram, endView_histogram, false, null);
			linear_chart.removeAllViews();
			linear_chart.addView(view);
		}
		// When start and end give zero in-bed minutes, the end label uses RecordDate if one was
		// found; both labels take characters 11 to 15 of the timestamp string.
		if (TimeAndDateProcess.InBedint(dto.getStartDate(), dto.getEndDate()) == 0) {
			if (RecordDate != null)
				text_end_histogram.setText(RecordDate.substring(11, 16));
		} else {
			text_end_histogram.setText(dto.getEndDate().substring(11, 16));
		}
		text_start_histogram.setText(dto.getStartDate().substring(11, 16));
	}

	private void change2Ring() {
		linear_histogram_all.setVisibility(View.INVISIBLE);
		relative_ring.setVisibility(View.VISIBLE);
	}

	private void setChange() {
		// The switch icon always shows the view the next tap will switch to.
		if (isChangeRing) {
			image_changeView
					.setImageResource(R.drawable.image_monitor_result_report_change_histogram);
			change2Ring();
		} else {
			image_changeView
					.setImageResource(R.drawable.image_monitor_result_report_change_ring);
			change2Histogram();
		}
	}

	/**
	 * The report has three visibility states: normal, loading and failed or no data. This one does
	 * nothing while isLoading is true, so the loading animation stays visible.
	 */
	private void setNormalVisible() {
		if (!isLoading) {
			gif_loading.setVisibility(View.GONE);
			relative_loading_failed.setVisibility(View.GONE);
			
			relative_ring_root.setVisibility(View.VISIBLE);
			linear_beat.setVisibility(View.VISIBLE);
			relative_sleepdata.setVisibility(View.VISIBLE);
			linear_count.setVisibility(View.VISIBLE);
			linear_snoreCount.setVisibility(View.VISIBLE);
			linear_remark.setVisibility(View.VISIBLE);
			linear_wakeup.setVisibility(View.VISIBLE);
		}
	}

	private void setLoadingVisible() {
		relative_ring_root.setVisibility(View.GONE);
		linear_beat.setVisibility(View.GONE);
		relative_sleepdata.setVisibility(View.GONE);
		linear_count.setVisibility(View.GONE);
		linear_snoreCount.setVisibility(View.GONE);
		linear_remark.setVisibility(View.GONE);
		linear_wakeup.setVisibility(View.GONE);
		
		relative_loading_failed.setVisibility(View.GONE);
		// Hides the failed or no-data panel and all report sections and shows only the loading
		// animation.
		gif_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the failed panel with the reload tip, whose tap goes back through onClick to init.
	 */
	private void setLoadingFailedVisible() {
		relative_ring_root.setVisibility(View.GONE);
		linear_beat.setVisibility(View.GONE);
		relative_sleepdata.setVisibility(View.GONE);
		linear_count.setVisibility(View.GONE);
		linear_snoreCount.setVisibility(View.GONE);
		linear_remark.setVisibility(View.GONE);
		linear_wakeup.setVisibility(View.GONE);
		
		gif_loading.setVisibility(View.GONE);
		image_loading_failed
				.setImageResource(R.drawable.image_monitor_result_report_fail_tips);
		text_loading_failed_tips1
				.setText(R.string.monitor_result_report_loading_failed);
		text_loading_failed_tips2
				.setText(R.string.monitor_result_report_reload);
		text_loading_failed_tips2.setVisibility(View.VISIBLE);
		relative_loading_failed.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses the failed panel's views with the no-data image and text and hides the second tip
	 * line.
	 */
	private void setNodataVisible() {
		relative_ring_root.setVisibility(View.GONE);
		linear_beat.setVisibility(View.GONE);
		relative_sleepdata.setVisibility(View.GONE);
		linear_count.setVisibility(View.GONE);
		linear_snoreCount.setVisibility(View.GONE);
		linear_remark.setVisibility(View.GONE);
		linear_wakeup.setVisibility(View.GONE);
		
		gif_loading.setVisibility(View.GONE);
		image_loading_failed
				.setImageResource(R.drawable.image_monitor_result_report_nodata_tips);
		text_loading_failed_tips1
				.setText(R.string.monitor_result_report_nodata);
		text_loading_failed_tips2.setText(R.string.monitor_result_report_start);
		text_loading_failed_tips2.setVisibility(View.GONE);
		relative_loading_failed.setVisibility(View.VISIBLE);
	}

	/**
	 * One list entry per stored record: the sleep ID, and the start date whose first ten
	 * characters setDate2View shows.
	 */
	private class DataBean {
		public String SleepID;
		public String Date;
	}

	/**
	 * A zero score or a zero turn count hides the ring, the ranking percentage and the device
	 * icon, and shows the error text with a 10dp top margin; otherwise the ranking texts come back
	 * with a -10dp margin.
	 */
	private boolean setStatisticsError() {
		RelativeLayout.LayoutParams beatParam = (RelativeLayout.LayoutParams) linear_beat
				.getLayoutParams();
		if (Quality == 0 || allTurnAroundCount == 0) {
			relative_ring_root.setVisibility(View.GONE);
			
			text_beatPercent.setVisibility(View.GONE);
			image_equiement.setVisibility(View.GONE);
			text_beatPercent_content2.setVisibility(View.GONE);
			text_beatPercent_content1
					.setText(R.string.monitor_result_report_error);
			beatParam.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
			linear_beat.setLayoutParams(beatParam);
			return true;
		} else {
			text_beatPercent.setVisibility(View.VISIBLE);
			image_equiement.setVisibility(View.VISIBLE);
			text_beatPercent_content2.setVisibility(View.VISIBLE);
			text_beatPercent_content1
					.setText(R.string.monitor_result_report_beat1);
			text_beatPercent_content2
					.setText(R.string.monitor_result_report_beat2);
			beatParam.setMargins(0, DensityUtil.dip2px(context, -10), 0, 0);
			linear_beat.setLayoutParams(beatParam);
			return false;
		}
	}

	/**
	 * Sync passes the activity handler so the sync replies, such as SYNC_COMPLETE, reload this
	 * screen; Sync2 passes a fresh Handler, so its replies never reach it. Both run only when
	 * logged in and a network is available.
	 */
	private void Sync() {
		if (SharedPreferencesUtil.isLoginIn(context)) {
			if (CheckNetwork.checkNetwork3(context)) {
				SyncUtil.SyncSleepThread(context, handler);
			}
		}
	}

	private void Sync2() {
		if (SharedPreferencesUtil.isLoginIn(context)) {
			if (CheckNetwork.checkNetwork3(context)) {
				SyncUtil.SyncSleepThread(context, new Handler());
			}
		}
	}

	/**
	 * Confirming posts HANDLER_DELETE instead of deleting here, so the row removal and reload run
	 * in the handler's delete case.
	 */
	private void showDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.sure_to_delete);
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.sendEmptyMessage(HANDLER_DELETE);
					}
				});
		builder.create().show();
	}
}
