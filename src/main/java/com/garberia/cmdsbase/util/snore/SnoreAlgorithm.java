/*
 * Turns a stream of sound-level samples into snore counts, snoring time, a breathing-rate estimate
 * and counts of movements and turns, and turns per-interval records into sleep-stage bar data and
 * a wake-up decision. Live samples enter through calculateSnore, which smooths them over a
 * five-sample sliding window and passes each result to calculateSnoreReal. calculateSnoreReal
 * tracks crests above an adaptive baseline and sorts each finished crest into a snoring run or a
 * movement. All results live in instance fields read by getters, so one object holds one night's
 * state; cleanAvg resets it, and cacheSnoreData and getCacheSnoreData save and restore the totals
 * through SharedPreferencesUtil. handleData and handleData2 merge records into buckets and grade
 * them as deep, light or awake, and the bar, stage-time and merged-date getters read what the last
 * of these calls left; canWakeUp works only on its list argument.
 */
package com.garberia.cmdsbase.util.snore;

import android.content.Context;
import android.util.Log;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 鼾声算法
 *
 */

public class SnoreAlgorithm {
    /**
     * Device codes taken by initConstantByEquiement; any other code gets the same values as the
     * phone.
     */
    private final int EQUIEMENT_PHONE = 1;// 手机
    private final int EQUIEMENT_HEADPAD = 2;// 头垫
    private final int EQUIEMENT_PILLOW = 3;// 枕头
    private final int EQUIEMENT_MATTERS = 4;// 床垫

    /**
     * Stays -1 until initConstantByEquiement is called.
     */
    private int equiementType = -1;// 设备类型
    /**
     * Set only by handleDataFor2min, which overwrites it rather than adding to it.
     */
    private double dbSumFor2min = 0;// 两分钟的分贝总和
    private int snoreCountAtNight = 0;// 一晚 的呼噜次数
    /**
     * Raised by handleActCount and by movement crests in calculateSnoreReal, and set back to zero
     * only by clearActCount.
     */
    private int actCountFor2min = 0;// 两分钟的动作次数
    /**
     * Shared by handleActCount, which counts an action only after 2000 ms, and calculateSnoreReal,
     * which needs 3000 ms; both calls move it forward.
     */
    private long lastActTime = 0; // 上次活动时间

    /**
     * A finished snoring run is added to the night totals only when its crest peak is above this
     * level; calculateSnoreReal resets it on each quiet point according to compareTmpAvg.
     */
    private int VSnoren = 20;// 计算阀值
    /**
     * 呼噜周期
     **/
    private final int TSnoreRateMin = 2800;
    /**
     * Bounds in ms on the time between two crest peaks; only a period strictly between 2800 and
     * 6000 continues a snoring run.
     */
    private final int TSnoreRateMax = 6000;

    /**
     * A non-snore crest lasting more than this many ms counts as a turn.
     */
    private final int TTureMax = 4000;
    /**
     * 用于过增量
     **/
    private float SnoreCoefficient = 4;
    /**
     * 用于判断是否是呼噜的变量n（呼噜次数达到N个，认为是合理的呼噜次数）
     **/
    private final int SnoreCountCon = 5;
    /**
     * Moving average of the levels seen outside crests; its band picks VSnoren and
     * SnoreCoefficient.
     */
    private float compareTmpAvg = 18;
    /**
     * calculateSnore sets this to 4 on every call, so the buffer is processed once it holds 5
     * samples.
     */
    private int samplePreSec = 5;// 每秒钟的采样率
    /**
     * Set at the first point of a crest, when waveCrestValue is still zero or below.
     */
    private long waveStartTime = 0L; // 波峰开始时间
    private long waveStopTime = 0L; // 波峰结束时间
    private int allTurnAroundCount = 0; // 整晚翻转身次数
    private int snore2AllTurnCountFor2min = 0; // 两分钟鼾声转为翻身的个数
    /**
     * Only given a value in its declaration and in cleanAvg.
     */
    private double actSimpleAvg = 40;// 翻转身的阀值
    private double waveSimpleAvg = 40;// 体动阀值
    /**
     * Falling floor of the windowed level: it takes any lower window value and rises by a small
     * step on every window.
     */
    private double minSnoreSimpleAvg = 40;// 鼾声阀值

    /**
     * Margin of the previous point over waveSimpleAvg; a value above SnoreCoefficient means the
     * previous point lay inside a crest.
     */
    private double lastCompareTmp = 0;
    private long lastSnoreStopTime = 0;// 上次鼾声结束时间
    /**
     * Number of crests in the current run; reset when a crest period leaves the snore range or the
     * gap from the last stored stop time is over 6000 ms.
     */
    private int snoreCountForTemp = 0;// 记录连续鼾声的临时数
    private long snoreAccountTime = 0L;// 一晚上有效鼾声的总时间
    /**
     * 鼾声次数的集合
     **/
    private List<Long> snoreCountForTempTime = new ArrayList<Long>();

    /**
     * Kept in step with snoreCurTimeTmpList: both get one entry per accepted sample and lose their
     * head together.
     */
    private List<Double> snoreDBTmpList = new ArrayList<Double>();// 声音的缓存列表
    private List<Long> snoreCurTimeTmpList = new ArrayList<Long>();// 声音的缓存时间

    /**
     * Whole-night counts, saved and restored with the snore totals and reset by cleanAvg.
     */
    private int snore2AllActCount = 0; // 鼾声转动作个数
    private int snore2AllTurnCount = 0; // 鼾声转翻身个数
    /**
     * Time of the last crest longer than TTureMax, counted or not; a new turn needs more than
     * 30000 ms since this.
     */
    private long snoreLastActTureTime = 0; // 鼾声-上次活动时间
    /**
     * 呼吸频率也就是（一次呼吸的声音包含两个波峰）的算法 呼吸频率可作为一个判断呼噜的一个参考值
     */
    private float breathRate = DEFAULT_BREATHRATE;
    /**
     * Must be declared before DEFAULT_BREATHRATE, because static fields are initialised in text
     * order and the random index reads this array.
     */
    private static final float[] breathRateArray = new float[]{14f, 15f, 16f};
    /**
     * Picked once when the class loads, so every instance shares the same starting breathing rate
     * of 14, 15 or 16.
     */
    public static final float DEFAULT_BREATHRATE = breathRateArray[new Random().nextInt(breathRateArray.length)];// 默认呼吸频率

    /**
     * Zeroed after each quiet point, so it holds the peak of the current crest only.
     */
    private double waveCrestValue = 0; // 波峰周期中的极大值
    private long waveCrestTime = 0; // 波峰极大值的时间
    /**
     * Peak time of the previous finished crest; calculateSnoreReal measures the crest period from
     * it.
     */
    private long lastWaveCrestTime = 0; // 上次波峰统计时间

    /**
     * For each merged bucket, the date of its last raw record; a partial last bucket takes the
     * last record's date.
     */
    private String[] merged_recordDate;// 合并时间，当合并点为最大或最小时间时，记录此分钟
    /**
     * Per-bucket sums of snore or action counts, with the partial last bucket scaled to a full
     * bucket.
     */
    private int[] SnoreCount;// 呼噜次数集合

    /**
     * Bucket width chosen by handleData or handleData2 from the list size; the stage-time getters
     * also multiply by it.
     */
    private int mergedCount = 5;// 合并点
    /**
     * Number of records in the partial last bucket, or 0 when the size divides evenly.
     */
    private int mergedSurplus = 0;// 剩余点

    private int DeepTime = 0;// 深睡时间
    private int WakeUpTime = 0;// 醒的时间
    private int ShallowTime = 0;// 浅睡时间
    /**
     * One value per bucket: 0 deep, 1 light, 2 awake.
     */
    private int SnoreBarChar[] = null;// 呼噜柱形图值的集合

    /**
     * Gives starting values for the peak threshold and crest margin by device; the first quiet
     * point seen by calculateSnoreReal replaces both with values from the noise bands.
     */
    public void initConstantByEquiement(int equiement) {
        this.equiementType = equiement;
        switch (equiement) {
            case EQUIEMENT_PHONE: // 手机
                VSnoren = 50;
                SnoreCoefficient = 5;
                break;

            case EQUIEMENT_HEADPAD: // 头垫
                VSnoren = 50;
                SnoreCoefficient = (float) 2.0;
                break;

            case EQUIEMENT_PILLOW: // 枕头
                VSnoren = 45;// 40+5
                SnoreCoefficient = 4;
                break;

            case EQUIEMENT_MATTERS: // 床垫
                VSnoren = 45;
                SnoreCoefficient = 4;
                break;
            default:
                VSnoren = 50;
                SnoreCoefficient = 5;
                break;
        }
    }

    public int getEquiement() {
        return this.equiementType;
    }

    /**
     * Manual override; calculateSnoreReal replaces it on the next quiet point.
     */
    public void setVSnore(int newVsnore) {
        VSnoren = newVsnore;
    }

    public void setSnoreCodfficient(float c) {
        SnoreCoefficient = c;
    }

    /**
     * 处理2分钟内采录的数据
     *
     * @param db
     *            分贝
     * @param time
     *            时间
     */
    public void handleDataFor2min(List<Double> db, int time) {
        // Adds only the positive values of db, so negative or zero readings are skipped; an empty
        // list gives 0. Each call starts the sum again from zero.
        Iterator<Double> it = db.iterator();
        dbSumFor2min = 0;
        while (it.hasNext()) {
            Double value = it.next();
            if (value > 0) {
                dbSumFor2min += value;
            }
        }
        Log.d("test", "handleDataFor2min::dbSumFor2min::" + dbSumFor2min);
    }

    /**
     * 获取两分钟的分贝总和
     *
     * @return
     */
    public double getDecibelFor2min() {
        // Returns the sum from the last handleDataFor2min call, or 0 before the first one.
        return this.dbSumFor2min;
    }

    /**
     * Counts at most one action per 2000 ms; a call within that time of the last action is ignored
     * and does not move lastActTime.
     */
    public void handleActCount(long currTime) {
        // 动作判断
        if ((currTime - lastActTime) > 2000) {
            lastActTime = currTime;
            actCountFor2min = actCountFor2min + 1;

            Log.d("test", "actCountFor2min" + "动作次数::" + actCountFor2min);
        }
    }

    /**
     * 清除平均值
     * 1.打鼾在值置为0；2.平均值设置为初值
     */
    public void cleanAvg() {
        // Starts a new night; minSnoreSimpleAvg, compareTmpAvg, breathRate and the two-minute
        // counters keep their values across this call.
        actSimpleAvg = 40;
        waveSimpleAvg = 40;
        snoreCountAtNight = 0;
        lastCompareTmp = 0;
        snoreCountForTemp = 0;
        snoreAccountTime = 0L;
        waveStartTime = 0L;
        waveStopTime = 0L;
        snoreCountForTempTime = new ArrayList<Long>();

        snore2AllActCount = 0;
        snore2AllTurnCount = 0;
        snoreLastActTureTime = 0L;
        // 清理临时列表
        snoreDBTmpList = new ArrayList<Double>();
        snoreCurTimeTmpList = new ArrayList<Long>();
    }

    /**
     * 存储统计鼾声各项数据
     *
     * @param context
     */
    public void cacheSnoreData(Context context) {
        // Saves the five totals that getCacheSnoreData reads back.
        SharedPreferencesUtil.setCacheSnoreData(context, snoreAccountTime, snoreCountAtNight, breathRate, snore2AllActCount, snore2AllTurnCount);
    }

    /**
     * 获取保存的鼾声各项数据
     *
     * @param context
     */
    public void getCacheSnoreData(Context context) {
        // 打鼾总时间
        snoreAccountTime = SharedPreferencesUtil.getCacheSnoreTime(context);
        // 打鼾总次数
        snoreCountAtNight = SharedPreferencesUtil.getCacheSnoreCount(context);
        // 鼾声转动作
        snore2AllActCount = SharedPreferencesUtil.getCacheSnoreActCount(context);
        // 鼾声转翻身
        snore2AllTurnCount = SharedPreferencesUtil.getCacheSnoreTurnCount(context);

        // Restoring replaces the current totals and breathing rate with the saved ones, so calling
        // it after samples have come in discards what they added.
        breathRate = SharedPreferencesUtil.getCacheSnoreFrequency(context);
    }

    // 鼾声的核心计算
    // 普通打鼾算法 （鼾声转化为动作算法）
    // 普通翻身算法 （鼾声转化为翻身算法）
    public void calculateSnore(double currSnoreDB, long curTime) {
        // Entry point for each live sample; curTime is taken as milliseconds by the period and
        // duration checks downstream.
        Log.v("calculateSnore", "db::" + currSnoreDB + " , time::" + curTime);
        // The text of an infinite value contains "n", so infinities stop here; NaN fails the range
        // test below because comparisons with NaN are false.
        if (!String.valueOf(currSnoreDB).contains("n")) {

            if (currSnoreDB > 0 && currSnoreDB < 120) {

                // Rounds to one decimal, e.g. 43.27 gives 43.3.
                double db = (float) Math.round(currSnoreDB * 10) / 10;

                // The lists are recreated only if null; cleanAvg replaces them with new empty
                // lists.
                if (snoreDBTmpList == null) {
                    snoreDBTmpList = new ArrayList<Double>();
                }
                snoreDBTmpList.add(db);

                if (snoreCurTimeTmpList == null) {
                    snoreCurTimeTmpList = new ArrayList<Long>();
                }
                snoreCurTimeTmpList.add(curTime);

                // 缓存的采样点数
                samplePreSec = 4;

                // With samplePreSec at 4 this runs once 5 samples are held, then on every later
                // sample, since the trim below keeps 4.
                if (snoreDBTmpList.size() > samplePreSec) {
                    double sum = 0;
                    double maxdb = 0;
                    for (int i = 0; i < snoreDBTmpList.size(); i++) {
                        sum += snoreDBTmpList.get(i);
                        maxdb = Math.max(maxdb, snoreDBTmpList.get(i));
                    }
                    // Weighted level of the window: 80% mean plus 20% peak, one decimal. Samples
                    // 40, 42, 44, 46, 48 give 0.8 × 44 + 0.2 × 48 = 44.8.
                    double avg = (float) Math.round((0.8f * (sum / (float) snoreDBTmpList.size()) + 0.2f * maxdb) * 10) / 10;

                    /**
                     * 最低峰值为5秒钟取平均来最低峰早值动态算法
                     **/
                    minSnoreSimpleAvg = Math.min(minSnoreSimpleAvg, avg);

                    // The floor drifts upward so one old low value cannot hold it down; with
                    // SnoreCoefficient 5 it rises 5 × 0.05 / 4 = 0.0625 per window.
                    minSnoreSimpleAvg += SnoreCoefficient * 0.05f / (double) samplePreSec;

                    /**
                     * 最低峰值求平均-初值为最小峰值
                     **/
                    waveSimpleAvg = waveSimpleAvg * 0.95f + minSnoreSimpleAvg * 0.05f;

                    // The window's middle timestamp stands for the smoothed value; with 5 entries
                    // that is index 2.
                    int currIndex = snoreCurTimeTmpList.size() / 2;
                    long timeT = snoreCurTimeTmpList.get(currIndex);
                    calculateSnoreReal(timeT, avg, maxdb);
                }

                // Drops the oldest samples until 4 remain, so the next sample forms a new 5-sample
                // window shifted by one.
                while (snoreDBTmpList.size() > samplePreSec) { // 超出后删除前面
                    snoreDBTmpList.remove(0);
                    snoreCurTimeTmpList.remove(0);
                }
            }

        }
    }

    /**
     * Gets one smoothed level per window. A point more than SnoreCoefficient above waveSimpleAvg
     * is inside a crest; the first point back below it ends the crest, which is then sorted by its
     * peak-to-peak period into a snoring run or a movement.
     */
    private void calculateSnoreReal(long curTime, double currSnoreDB, double maxdb) {
        if (currSnoreDB > 0 && currSnoreDB < 120) {
            // 动态的调整当前ＶＳＮＯＲＥＮ
            double compareTmp = currSnoreDB - waveSimpleAvg;
            // Positive values are how far the window sits above the slow baseline.
            Log.d("sherlock", "compareTmp::" + compareTmp);

            if (compareTmp > SnoreCoefficient) {
                Log.d("sherlock", "compareTmp::" + "大");
                // 记录周期最大值
                if (waveCrestValue <= 0) {
                    // Marks the first point of a crest, since waveCrestValue is zeroed after every
                    // quiet point.
                    waveStartTime = curTime;
                }

                // Keeps the highest window peak of the crest and its time; the crest period is
                // measured between these peak times.
                if (waveCrestValue < maxdb) {
                    waveCrestValue = maxdb;
                    waveCrestTime = curTime;
                }

            } else {// 没超过阀值S的情况下计算最小值动态算法
                Log.d("sherlock", "compareTmp::" + "小");
                // Only points outside crests feed this average, so snoring does not raise the
                // noise estimate.
                compareTmpAvg = (float) (compareTmpAvg * 0.95f + currSnoreDB * 0.05f);
                Log.d("sherlock", "compareTmpAvg::" + compareTmpAvg);
                // Quieter rooms get a lower peak threshold and a larger crest margin; e.g. an
                // average of 25 gives VSnoren 35 and a margin of 6.
                if (compareTmpAvg < 20) {
                    VSnoren = 25;
                    SnoreCoefficient = (float) 7.0;
                } else if (compareTmpAvg < 30) {
                    VSnoren = 35;
                    SnoreCoefficient = (float) 6.0;
                } else if (compareTmpAvg < 40) {
                    VSnoren = 45;
                    SnoreCoefficient = (float) 5.0;
                } else if (compareTmpAvg < 50) {
                    VSnoren = 50;
                    SnoreCoefficient = (float) 3.0;
                } else {
                    VSnoren = 55;
                    SnoreCoefficient = (float) 1.0;
                }

                // 上一个点在波峰内，当前点回落，波峰结束
                if (lastCompareTmp > SnoreCoefficient) {
                    // The test above uses the margin that was just reset, not the one in force
                    // when the previous point was stored.
                    Log.d("sherlock", "lastCompareTmp > SnoreCoefficient=true");
                    waveStopTime = curTime; // 波峰结束时间
                    // Crest length in ms, used for the turn check.
                    long currWaveDur = (waveStopTime - waveStartTime);
                    // Time from the previous crest peak to this one; for the first crest
                    // lastWaveCrestTime is 0, so the period is the whole timestamp and falls
                    // outside the snore range.
                    long peroid = (waveCrestTime - lastWaveCrestTime);
                    Log.e("sherlock", "波峰时长::" + currWaveDur + "周期时长::" + peroid);

                    // Peaks 2800–6000 ms apart match a breathing rhythm and continue the snoring
                    // run.
                    if (peroid > TSnoreRateMin && peroid < TSnoreRateMax) {// 周期在呼噜范围内

                        // Starts a new run if more than 6000 ms passed since the last stored crest
                        // end.
                        if (snoreCountForTempTime.size() > 0) {
                            long tempPeriod = (waveStopTime - snoreCountForTempTime
                                    .get((snoreCountForTempTime.size() - 1)));
                            if (tempPeriod > 6000) {
                                snoreCountForTemp = 0;
                                snoreCountForTempTime.clear();
                            }
                        }

                        // The counter keeps growing past the list's six-entry limit, so it holds
                        // the run length, not the list size.
                        snoreCountForTemp++;// 打鼾記數
                        snoreCountForTempTime.add(waveStopTime);
                        // At most 6 stop times are kept, and allPeriod is scaled to span 5 intervals.
                        if (snoreCountForTempTime.size() > 6) {// 只保留最近的6个时间，刪掉前面
                            snoreCountForTempTime.remove(0);
                        }
                        // Example: stop times 0, 4000, …, 20000 give (20000 − 0) × 5 / 5 = 20000
                        // ms for 5 intervals; with 4 entries over 12000 ms it is 12000 × 5 / 3 =
                        // 20000.
                        long allPeriod = (waveStopTime - snoreCountForTempTime.get(0)) * 5
                                / Math.max(1, snoreCountForTempTime.size() - 1);

                        // Nothing is counted until a run has reached 5 crests.
                        if (snoreCountForTemp >= SnoreCountCon) {
                            // Five intervals in 14–30 s means about 2.8–6 s per breath, matching
                            // the period range.
                            if (allPeriod > 14000 && allPeriod < 30000) {
                                startRecord();
                                // Quiet runs still update the breathing rate below but add nothing
                                // to the counts.
                                if (waveCrestValue > VSnoren) {
                                    // On reaching 5 the whole run is added at once: 5 snores and
                                    // the time since the first stored stop; curTime equals
                                    // waveStopTime here.
                                    if (snoreCountForTemp == 5) {
                                        snoreCountAtNight += 5;
                                        snoreAccountTime += curTime
                                                - snoreCountForTempTime.get(0);
                                    } else {
                                        // Each later crest adds one snore and the time since the
                                        // previous crest end.
                                        snoreCountAtNight += 1;
                                        snoreAccountTime += waveStopTime
                                                - snoreCountForTempTime
                                                .get(snoreCountForTempTime.size() - 2);
                                    }
                                } else {
                                    Log.d("sherlock", "声音太小::" + waveCrestValue);
                                }
                                // 呼吸频率限制在12到20之间
                                float breathRateTmp = (float) (300000 / allPeriod);
                                // 300000 / allPeriod is breaths per minute, 5 × 60000 ms divided
                                // by the time for 5 intervals; 20000 ms gives 15.
                                breathRateTmp = Math.max(breathRateTmp, 12);
                                breathRateTmp = Math.min(breathRateTmp, 20);

                                // Slow average: each run point moves the rate 5% toward the new
                                // value, so 15 toward 20 gives 15.25.
                                breathRate = (float) (breathRate * 0.95 + breathRateTmp * 0.05);

                                Log.d("sherlock", "breathRateTmp::" + breathRate);
                                // Overwritten below by waveStopTime, the same time within this
                                // call.
                                lastSnoreStopTime = curTime;
                            } else {// 时间段内的不符合

                                // Period fits but the run's span does not; the run is kept and
                                // tested again on its next crest.
                                Log.d("sherlock", "N个鼾声时长不符合::" + allPeriod);
                            }
                        }

                    } else { // 正常睡眠翻身

                        // 重置鼾声记数
                        snoreCountForTemp = 0;
                        // A crest outside the snore period range breaks the run and counts as
                        // movement.
                        snoreCountForTempTime.clear();

                        /*
                         * 动作数量
                         */
                        if ((curTime - lastActTime) > 3000) {
                            // A movement is counted only when more than 3000 ms have passed since
                            // the last one.
                            actCountFor2min = actCountFor2min + 1;
                            snore2AllActCount = snore2AllActCount + 1;
                        }
                        /*
                         * 翻身数量
                         */
                        if (currWaveDur > TTureMax) { // 超过阀值翻身
                            // A long crest within 30000 ms of the last long crest is not counted,
                            // but still moves snoreLastActTureTime, so steady motion keeps pushing
                            // the next turn out.
                            if ((curTime - snoreLastActTureTime) > 30000) {
                                snore2AllTurnCountFor2min = snore2AllTurnCountFor2min + 1;
                                snore2AllTurnCount = snore2AllTurnCount + 1;
                            }
                            snoreLastActTureTime = curTime;
                        }

                        // Every non-snore crest moves lastActTime, counted or not.
                        lastActTime = curTime;

                    }

                    // Stored for every finished crest, so the 60-second check below measures from
                    // the last crest end.
                    lastSnoreStopTime = waveStopTime;
                    lastWaveCrestTime = waveCrestTime;

                } else {
                    Log.d("sherlock", "lastCompareTmp > SnoreCoefficient=false");
                }

                // More than 60000 ms after the last crest end calls stopRecord.
                if ((curTime - lastSnoreStopTime) > 60000) {
                    stopRecord();
                }
                trunCountBySleepDur(curTime);

                // Reset on every quiet point so the next crest starts with a fresh peak and start
                // time.
                waveCrestTime = 0;
                waveCrestValue = 0;
            }
            // Stored even for crest points, so the next call can see that the crest ended.
            lastCompareTmp = compareTmp;
            Math.round(lastCompareTmp * 10);
        } else {
            Log.d("sherlock", "声音异常");
        }
    }

    private void startRecord() {
    }

    private void stopRecord() {
    }

    private void trunCountBySleepDur(long currTime) {
    }

    private void sendMsg(int what, Object object) {
    }

    private void sendMsg2(int what, Object object) {
    }

    /**
     * 获取一夜的鼾声次数
     *
     * @return
     */
    public int getSnoreCountAtNight() {
        // Includes any total restored by getCacheSnoreData.
        Log.v("SnoreAlgorithm", "snoreCountAtNight::" + this.snoreCountAtNight);
        return this.snoreCountAtNight;
    }

    /**
     * 获取一晚上的鼾声时长(分钟得到)
     *
     * @return
     */
    public int getSnoreTimeAtNight() {
        // The long division truncates before rounding, so 119999 ms gives 1 minute.
        long snoreTime = Math.round(snoreAccountTime / 60000);
        Log.v("SnoreAlgorithm", "snoreAccountTime::" + (int) snoreTime);
        return (int) snoreTime;
    }

    /**
     * 获取呼吸频率
     *
     * @return
     */
    public int getSnoreFrequency() {
        // The cast truncates, so 15.9 reports as 15.
        int SnoreFrequency = (int) breathRate;
        Log.v("SnoreAlgorithm", "SnoreFrequency::" + SnoreFrequency);
        return SnoreFrequency;
    }

    /**
     * 获取鼾声转为动作的个数
     *
     * @return
     */
    public int getSnore2ActCountAtNight() {
        Log.v("SnoreAlgorithm", "getSnore2ActCountAtNight::" + snore2AllActCount);
        return snore2AllActCount;
    }

    /**
     * 获取鼾声转为翻身的个数
     *
     * @return
     */
    public int getSnore2TurnCountAtNight() {
        Log.v("SnoreAlgorithm", "getSnore2TurnCountAtNight::" + snore2AllTurnCount);
        return snore2AllTurnCount;
    }

    /**
     * 将一分钟数据转换为柱形图所需要的数据
     *
     * @param sleepdataDetailList
     */
    public void handleData(List<SnoreEntity> sleepdataDetailList) {
        // Any exception is printed and swallowed, leaving fields as far as this call got.
        try {
            int i = 0;
            int j = 0;
            // 获取集合数量
            int size = sleepdataDetailList.size();

            // 去掉后的集合
            String[] recordDate = new String[size];
            // Raw per-record copies taken from the entities.
            int[] snoreCount = new int[size];

            // 取出鼾声各段值，并算出总次数
            for (i = 0; i < size; i++) {
                SnoreEntity mDetail = sleepdataDetailList.get(i);
                recordDate[i] = mDetail.getRecordDate();
                snoreCount[i] = mDetail.getSnoreCount();
                Log.v("SnoreAlgorithm", "handleData::recordDate[" + i + "]::" + recordDate[i]);
                Log.v("SnoreAlgorithm", "handleData::snoreCount[" + i + "]::" + snoreCount[i]);
                Log.v("SnoreAlgorithm", "handleData::decibels[" + i + "]::" + mDetail.getDecibels());
            }

            // More than 120 records merge 5 per bucket, more than 60 merge 3, otherwise each
            // record is its own bucket.
            if (size > 120) { // 大于120个合并点
                mergedCount = 5; // （两小时左右用）
            } else if (size > 60) { // 大于60个合并点
                mergedCount = 3; // （一小时左右用）
            } else {
                mergedCount = 1;
            }

            int mergedNum = 1;
            Log.v("SnoreAlgorithm", "handleData::mergedCount::" + mergedCount);
            // Example: 123 records with width 5 give 25 buckets and a surplus of 3; an empty list
            // gives 0 buckets.
            if ((size % mergedCount) == 0) {
                mergedNum = size / mergedCount;
                mergedSurplus = 0;
            } else {
                mergedNum = (size / mergedCount) + 1;
                mergedSurplus = size % mergedCount;
            }

            Log.v("SnoreAlgorithm", "handleData::mergedSize::" + mergedNum);
            Log.v("SnoreAlgorithm", "handleData::mergedSurplus::" + mergedSurplus);

            // 合并后的集合
            merged_recordDate = new String[mergedNum];
            SnoreCount = new int[mergedNum];

            // 合并各点的值
            for (i = 0; i < size; i++) {
                // Record i goes to bucket i / mergedCount, so with width 3 records 0–2 fill bucket
                // 0.
                SnoreCount[i / mergedCount] = SnoreCount[i / mergedCount]
                        + snoreCount[i];
                // The last record of each full bucket gives that bucket's date.
                if ((i % mergedCount) == (mergedCount - 1)) {
                    // 记录合并的呼噜次数对应时间
                    merged_recordDate[i / mergedCount] = recordDate[i];
                }
            }

            // 最后一个点的值
            if (mergedSurplus > 0) {
                merged_recordDate[mergedNum - 1] = recordDate[size - 1];
                // Scales a partial bucket to full width with integer division: a sum of 7 over 3
                // records at width 5 gives 7 / 3 × 5 = 10.
                SnoreCount[mergedNum - 1] = (SnoreCount[mergedNum - 1] / mergedSurplus)
                        * mergedCount;
            }

            double sum_value = 0;

            // Both lines stay 0 when there are 2 buckets or fewer.
            double snoreLine = 0; // 打鼾界线
            double quietLine = 0; // 安静界线

            // 开始计算获得打鼾界线数值
            if (mergedNum > 2) {

                // 计算平均值
                for (i = 1; i < (mergedNum - 1); i++) {
                    // The first and last buckets are left out of the average.
                    if (SnoreCount[i] < 0) {// 过滤异常值
                        Log.v("SnoreAlgorithm", "handleData::合并点::异常值");
                        continue;
                    }
                    sum_value += SnoreCount[i];
                    j++; // 平均值总数量
                }
                // The level splits buckets into louder and quieter groups; snoreLine is the mean
                // of the louder, quietLine the mean of the rest.
                double average_value = sum_value / j;

                j = 0;
                int j2 = 0;
                double sum_large = 0.0;
                double sum_small = 0.0;
                for (i = 1; i < (mergedNum - 1); i++) {
                    if (SnoreCount[i] > average_value) { // 大于平均值（打鼾值）
                        j++; // 打鼾点数量
                        sum_large += SnoreCount[i];
                        Log.v("SnoreAlgorithm", "handleData::average_size_large::" + j);
                    } else {
                        j2++; // 安静点数量
                        sum_small += SnoreCount[i];
                        Log.v("SnoreAlgorithm", "handleData::average_size_small::" + j2);
                    }
                }

                // Example: inner sums 0, 2, 4, 10 average 4, so snoreLine is 10 and quietLine is
                // (0 + 2 + 4) / 3 = 2.
                if (j > 0) {
                    snoreLine = sum_large / j;
                }

                if (j2 > 0) {
                    quietLine = sum_small / j2;
                }
            }

            Log.v("SnoreAlgorithm", "handleData::snoreLine::" + snoreLine);
            Log.v("SnoreAlgorithm", "handleData::quietLine::" + quietLine);

            // 合并后的柱形图数据集合
            SnoreBarChar = new int[mergedNum];// 中间数据
            // Stage counts start from zero on each call.
            DeepTime = 0;
            WakeUpTime = 0;
            ShallowTime = 0;

            if (mergedNum > 2) {// 总点数大于2的情况下

                // The first and last buckets are always awake and already counted, so the loop
                // below counts only the inner ones.
                WakeUpTime = 2;
                SnoreBarChar[0] = 2;
                SnoreBarChar[SnoreBarChar.length - 1] = 2;
                for (i = 1; i < mergedNum - 1; i++) {

                    if (SnoreCount[i] <= quietLine) {// 安静界线（深睡数值）
                        SnoreBarChar[i] = 0;
                    } else if (SnoreCount[i] >= snoreLine) // 打鼾界线（醒来数值）
                    {
                        SnoreBarChar[i] = 2;
                    } else { // 处于深睡和醒来之间（为浅睡数值）
                        SnoreBarChar[i] = 1;
                    }
                }

                // 睡着开始点
                for (i = 1; i < mergedNum; i++) {
                    // From the start, every deep or awake bucket before the first light one
                    // becomes awake; with no light bucket the whole chart becomes awake.
                    if (SnoreBarChar[i] == 1) {// 不是等于1的都为醒来
                        break;
                    } else {
                        Log.e("handleData", "sleepStartIndex::" + i);
                        SnoreBarChar[i] = 2;
                    }
                }
                // 睡着结束点
                int i2 = (mergedNum - 2);
                // The same from the end back toward the start, stopping at the last light bucket.
                for (i = i2; i > 0; i--) {
                    if (SnoreBarChar[i] == 1) {// 不是等于1的都为醒来
                        break;
                    } else {
                        Log.e("handleData", "sleepStpoIndex::" + i);
                        SnoreBarChar[i] = 2;
                    }
                }

                // 第三次遍历柱形图数据
                for (i = 2; i < i2; i++) {
                    // Runs left to right, so only the first deep bucket after an awake one turns
                    // light; a following deep bucket now sits after a light one and stays deep.
                    if (SnoreBarChar[i] == 0 && SnoreBarChar[i - 1] == 2) { // 两个点间隔
                        SnoreBarChar[i] = 1;
                    }
                }

                // 统计深睡、醒着、浅睡时长
                for (i = 1; i < (mergedNum - 1); i++) {
                    // Counts inner buckets only; the two end buckets are already in WakeUpTime.
                    if (SnoreBarChar[i] == 0) {
                        DeepTime++;
                    } else if (SnoreBarChar[i] == 2) {
                        WakeUpTime++;
                    } else {
                        ShallowTime++;
                    }
                }
            } else {// 小于两个点的情况下，全部醒着

                // With 0–2 buckets every bucket is awake; 0 buckets leave an empty chart and zero
                // times.
                WakeUpTime = 0;
                for (i = 0; i < mergedNum; i++) {
                    WakeUpTime++;
                    SnoreBarChar[i] = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merging and grading as handleData, but over action counts, and it also totals every
     * action into allTurnAroundCount. Here a bucket equal to snoreLine is graded light, where
     * handleData grades it awake.
     */
    public void handleData2(List<Medix_Pub_Sync_SleepDetail> sleepdataDetailList) {

        try {
            int i = 0;
            int j = 0;
            // 获取集合数量
            int  size= sleepdataDetailList.size();

            // 去掉后的集合
            String[] recordDate = new String[size];
            int[] snoreCount = new int[size];

            // 取出各段动作值，并算出总翻身次数
            allTurnAroundCount=0;
            // The total is rebuilt from zero on each call.
            for (i = 0; i < size; i++) {
                Medix_Pub_Sync_SleepDetail mDetail = sleepdataDetailList.get(i);
                recordDate[i] = mDetail.getRecordDate();
                // Action counts take the place of snore counts in the buckets.
                snoreCount[i] = mDetail.getActCount();
                //计算总翻身次数
                allTurnAroundCount = allTurnAroundCount +mDetail.getActCount();
                Log.v("SnoreAlgorithm", "handleData2::recordDate[" + i + "]::" + recordDate[i]);
                Log.v("SnoreAlgorithm", "handleData2::snoreCount[" + i + "]::" + snoreCount[i]);
            }

            Log.v("SnoreAlgorithm", "handleData2::allTurnAroundCount::" + allTurnAroundCount);
            // Same size bands as handleData: over 120 gives width 5, over 60 gives width 3, else
            // 1.
            if (size > 120) { // 大于120个合并点
                mergedCount = 5; // （两小时左右用）
            } else if (size > 60) { // 大于60个合并点
                mergedCount = 3; // （一小时左右用）
            } else {
                mergedCount = 1;
            }

            int mergedNum = 1;
            if ((size % mergedCount) == 0) {
                mergedNum = size / mergedCount;
                mergedSurplus = 0;
            } else {
                mergedNum = (size / mergedCount) + 1;
                mergedSurplus = size % mergedCount;
            }

            // 合并后的集合
            merged_recordDate = new String[mergedNum];
            SnoreCount = new int[mergedNum];

            // 合并各点的值
            for (i = 0; i < size; i++) {
                SnoreCount[i / mergedCount] = SnoreCount[i / mergedCount] + snoreCount[i];
                if ((i % mergedCount) == (mergedCount - 1)) {
                    // 记录合并的次数对应时间
                    merged_recordDate[i / mergedCount] = recordDate[i];
                }
            }

            // 最后一个点的值
            if (mergedSurplus > 0) {
                merged_recordDate[mergedNum - 1] = recordDate[size - 1];
                // Partial bucket scaled the same way: sum / surplus × width in integer math.
                SnoreCount[mergedNum - 1] = (SnoreCount[mergedNum - 1] / mergedSurplus) * mergedCount;
            }

            double sum_value = 0;
            double snoreLine = 0; // 打鼾界线
            double quietLine = 0; // 安静界线

            if (mergedNum > 2) {

                // 计算平均值
                for (i = 1; i < (mergedNum - 1); i++) {
                    if (SnoreCount[i] < 0) {// 过滤异常值
                        continue;
                    }
                    sum_value += SnoreCount[i];
                    j++; // 平均值总数量
                }

                double average_value = sum_value / j;

                j = 0;
                int j2 = 0;
                double sum_large = 0.0;
                double sum_small = 0.0;
                for (i = 1; i < (mergedNum - 1); i++) {
                    if (SnoreCount[i] > average_value) {
                        j++;
                        sum_large += SnoreCount[i];
                    } else {
                        j2++;
                        sum_small += SnoreCount[i];
                    }
                }

                if (j > 0) {
                    snoreLine = sum_large / j;
                }

                if (j2 > 0) {
                    quietLine = sum_small / j2;
                }
            }

            // 合并后的柱形图数据集合
            SnoreBarChar = new int[mergedNum];// 中间数据
            DeepTime = 0;
            WakeUpTime = 0;
            ShallowTime = 0;
            // End buckets are awake; inner buckets are graded against the two lines, then the
            // start, end and deep-after-awake passes run as in handleData.
            if (mergedNum > 2) {// 总点数大于2的情况下

                WakeUpTime = 2;
                SnoreBarChar[0] = 2;
                SnoreBarChar[SnoreBarChar.length - 1] = 2;
                for (i = 1; i < mergedNum - 1; i++) {

                    // Strict comparison with snoreLine, so a bucket equal to it falls to light.
                    if (SnoreCount[i] <= quietLine) {// 安静界线
                        SnoreBarChar[i] = 0;
                    } else if (SnoreCount[i] > snoreLine) // 打鼾界线
                    {
                        SnoreBarChar[i] = 2;
                    } else {
                        SnoreBarChar[i] = 1;
                    }
                }
                // 睡着开始点
                for (i = 1; i < mergedNum; i++) {
                    if (SnoreBarChar[i] == 1) {// 不是等于1的都为醒来
                        break;
                    } else {
                        SnoreBarChar[i] = 2;
                    }
                }
                // 睡着结束点
                int i2 = (mergedNum - 2);
                for (i = i2; i > 0; i--) {
                    if (SnoreBarChar[i] == 1) {// 不是等于1的都为醒来
                        break;
                    } else {
                        SnoreBarChar[i] = 2;
                    }
                }

                // 第三次遍历
                for (i = 2; i < i2; i++) {
                    // Only the first deep bucket after an awake one turns light.
                    if (SnoreBarChar[i] == 0 && SnoreBarChar[i - 1] == 2) { // 两个点间隔
                        SnoreBarChar[i] = 1;
                    }

                }

                // 统计深睡、醒着、浅睡时长
                for (i = 1; i < (mergedNum - 1); i++) {
                    if (SnoreBarChar[i] == 0) {
                        DeepTime++;
                    } else if (SnoreBarChar[i] == 2) {
                        WakeUpTime++;
                    } else {
                        ShallowTime++;
                    }
                }
            } else {// 小于两个点的情况下，全部醒着

                WakeUpTime = 0;
                for (i = 0; i < mergedNum; i++) {
                    WakeUpTime++;
                    SnoreBarChar[i] = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 智能唤醒判断
    public boolean canWakeUp(List<Medix_Pub_Sync_SleepDetail> list) {
        // Decides from the action counts whether the latest interval looks like a light, rising
        // point.
        boolean canWakeUp = false;

        // The list must not be empty; list.get(size - 1) needs at least one entry.
        int size = list.size();
        double mDataAvg = 0;
        double[] dataList = new double[size];
        // The last raw value, compared against the threshold and the smoothed recent average.
        double dataLast = list.get(size - 1).getActCount();
        double max = 0;
        double min = 100000;

        double average_value = 0;
        double sum_value = 0;
        for (int i = 0; i < size; i++) {
            double actCount = list.get(i).getActCount();
            sum_value += actCount;
            max = max > actCount ? max : actCount;
            min = min < actCount ? min : actCount;
        }
        // First pass gives the mean; max and min are gathered but not read afterwards.
        average_value = sum_value / size;

        int highCount = 0;
        int lowCount = 0;
        double sumHighCount = 0;
        double sumLowCount = 0;

        for (int i = 0; i < size; i++) {
            double actCount = list.get(i).getActCount();
            if (actCount > average_value) {
                highCount++;
                sumHighCount += actCount;
            } else {
                lowCount++;
                sumLowCount += actCount;
            }
        }
        // If all values are equal none exceed the mean, so highCount is 0, averageHigh is NaN,
        // every comparison with it fails and the method returns false.
        double averageHigh = sumHighCount / highCount; // 翻身点的平均值
        double averageLow = sumLowCount / lowCount; // 非翻身点的平均值

        int noLowCount = 0;
        double sumNoLowcount = 0;
        for (int i = 0; i < size; i++) {
            double actCount = list.get(i).getActCount();

            // Keeps values between the low-group mean and the high-group mean, both ends included.
            if (actCount <= averageHigh && actCount >= averageLow) {
                noLowCount++;
                sumNoLowcount += actCount;
            }
            dataList[i] = actCount;
        }

        // Example: counts 0, 0, 4, 8 give mean 3, averageLow 2, averageHigh 6; only 4 lies in [2,
        // 6], so averageFilterLow is 4 and the threshold is 3.
        double averageFilterLow = sumNoLowcount / noLowCount;
        mDataAvg = (averageLow + averageFilterLow) / 2;
        // Smooths the copied counts in place; dataLast was read before this and stays raw.
        dataList = calcSleepQuality(mDataAvg, dataList);
        Log.v("SnoreAlgorithm::canWakeUp", "dataAvg::" + mDataAvg);
        Log.v("SnoreAlgorithm::canWakeUp", "sleepQuality.length::" + dataList.length);
        // Mean of the last five smoothed values.
        double dataLastAvg = calcLastDatas(dataList);
        Log.v("SnoreAlgorithm::canWakeUp", "dataLastAvg::" + dataLastAvg);
        Log.v("SnoreAlgorithm::canWakeUp", "dataLast::" + dataLast);

        // Wake is allowed when the newest count is above the threshold but not above the recent
        // smoothed level.
        if (dataLast > mDataAvg && dataLast <= dataLastAvg) {
            canWakeUp = true;
        } else {
            canWakeUp = false;
        }

        Log.v("SnoreAlgorithm::canWakeUp", "canWakeUp::" + canWakeUp);
        return canWakeUp;
    }

    /**
     * Weights the current value 0.7 and the previous 0.3; 10 after 0 gives 7.
     */
    private double lowPass(double mCurData, double mPreData) {
        double lfactor = 0.7; // 低通滤波系数
        return (mCurData * lfactor + mPreData * 0.3);
    }

    /**
     * 计算睡眠质量分数 最后的动作是否引起醒的，等于判断的关键
     *
     * @param mDataAvg
     * @param list
     */
    private double[] calcSleepQuality(double mDataAvg, double[] list) {
        // Overwrites list in place, so earlier indices hold already smoothed values when later
        // windows read them. lastFactor carries over between windows, so each window's first point
        // is filtered against the last point read in the previous window.
        double lastFactor = 0.0;
        for (int i = 0; i < list.length; i++) {
            // The first 10 points average over every point from 0 to i, since a full window is not
            // yet there.
            if (i < 10) {// 前10个点
                double sum = 0;
                int total = 0;
                for (int j = 0; j <= i; j++) {
                    total += 1;
                    double mValue = list[j];
                    sum += lowPass(mValue, lastFactor);
                    lastFactor = mValue;
                }
                // Index i becomes the mean of the filtered values in its window.
                list[i] = sum / Double.valueOf(total);
            } else {// 从第11个点开始
                double sum = 0;
                int total = 0;

                // 取最近11个点
                for (int j = (i - 10); j < (i + 1); j++) {
                    total += 1;
                    double mValue = list[j];
                    // 低通滤波器
                    sum += lowPass(mValue, lastFactor);
                    lastFactor = mValue;
                }
                // From index 10 on, the window is the 11 points from i − 10 to i.
                list[i] = sum / Double.valueOf(total);
            }
        }
        return list;
    }

    /**
     * 计算最后平均分值
     *
     * @param mDataLast
     */
    private double calcLastDatas(double[] mDataLast) {
        // The length of the smoothed array equals the list size in canWakeUp.
        double ret = 0;
        // With 5 or more values only the last 5 count.
        if (mDataLast.length >= 5) {
            double sum = 0;
            for (int i = mDataLast.length - 5; i < mDataLast.length; i++) {
                sum += mDataLast[i];
            }
            ret = sum / Double.valueOf(5);
        } else {
            double total = 0;
            for (int i = 0; i < mDataLast.length; i++) {
                total += mDataLast[i];
            }
            // Fewer than 5 values are averaged over all of them; an empty array gives 0 / 0, which
            // is NaN.
            ret = total / Double.valueOf(mDataLast.length);
        }

        Log.d("test", "pointsAvg::" + ret);
        return ret;
    }

    /**
     * 获取两分钟内鼾声转为翻身的个数
     * @return
     */
    public int getSnore2AllTurnCountFor2min(){
        // Counted turns since the last clearActCount.
        return this.snore2AllTurnCountFor2min;
    }

    /**
     * 清空鼾声转动作和翻身数量
     */
    public void clearActCount(){
        // Clears only the two-minute counters; the whole-night counts are kept, so read
        // getActCount and getSnore2AllTurnCountFor2min first.
        actCountFor2min=0;
        snore2AllTurnCountFor2min=0 ;
    }

    /**
     * 获取两分钟内的动作次数
     * @return
     */
    public int getActCount(){
        // Includes actions from handleActCount and from movement crests in calculateSnoreReal.
        return actCountFor2min;
    }

    /**
     * 获取合并时间点
     * @return String[]merged_recordDate
     */
    public String[] getMergedRecordDate(){
        // Logging calls toString on the array, so this throws until handleData or handleData2 has
        // set it.
        Log.v("SnoreAlgorithm", "merged_recordDate::"+merged_recordDate.toString());
        return merged_recordDate;
    }

    /**
     * 获取合并点数
     * @return mergedCount
     */
    public int getMergedCount(){
        // Width chosen by the last handleData or handleData2 call; 5 until then.
        Log.v("SnoreAlgorithm", "mergedCount::"+mergedCount);
        return mergedCount;
    }

    /**
     * 获取剩余点数
     * @return mergedSurplus
     */
    public int getMergedSurplus(){
        Log.v("SnoreAlgorithm", "mergedSurplus::"+mergedSurplus);
        return mergedSurplus;
    }
    /**
     * 获取标记柱形图显示坐标(0:深睡  1:浅睡  2:醒着)
     * @return 标记柱形图显示坐标（int []）
     */
    public int[] getSnoreBarChar(){
        // Null until handleData or handleData2 has run.
        Log.v("SnoreAlgorithm", "SnoreBarChar::"+SnoreBarChar);
        return SnoreBarChar;
    }

    /**
     * 获取呼噜数量柱形图显示坐标
     * @return 呼噜数量柱形图显示坐标（int []）
     */
    public int[] getSnoreCount(){
        Log.v("SnoreAlgorithm", "SnoreCount::"+SnoreCount);
        return SnoreCount;
    }

    /**
     * 获取睡眠中的深睡时间
     * @return （分钟得到）
     */
    public int getDeepTime(){
        Log.v("SnoreAlgorithm", "DeepTime::"+DeepTime);
        // Each bucket counts 2 × mergedCount; 10 deep buckets at width 5 give 100.
        return DeepTime*2*mergedCount;
    }

    /**
     * 获取睡眠中醒着的总时间
     * @return（分钟得到）
     */
    public int getWakeUpTime(){
        Log.v("SnoreAlgorithm", "WakeUpTime::"+WakeUpTime);
        // Includes the two end buckets set awake by the merge methods.
        return WakeUpTime*2*mergedCount;
    }

    /**
     * 获取睡眠中浅睡时间
     * @return（分钟得到）
     */
    public int getShallowTime(){
        Log.v("SnoreAlgorithm", "ShallowTime::"+ShallowTime);
        return ShallowTime*2*mergedCount;
    }
    /**
     * 获取整晚的翻身次数
     * @return
     */
    public int getAllTurnAroundCount(){
        // Set only by handleData2 from the action counts of its list.
        Log.v("SnoreAlgorithm", "allTurnAroundCount::"+allTurnAroundCount);
        return allTurnAroundCount;
    }
}
