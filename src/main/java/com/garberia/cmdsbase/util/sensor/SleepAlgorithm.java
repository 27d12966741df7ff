/*
 * Sorts a night of sleep-quality samples into deep, light and awake segments and estimates a
 * wake-up offset. loadDate does most of the work. It copies the absolute quality values and sums
 * them in groups of 2, 3 or 5. It then takes two thresholds from the inner group sums and hands
 * off to optimizeData, which labels each group and counts the labels. The results stay in fields
 * that the getters return. wakeUpTime runs loadDate itself before reading those fields.
 * calcDateVga and canWakeUp work apart from that pipeline, each computing its own robust mean of
 * the same samples.
 */
package com.garberia.cmdsbase.util.sensor;

import android.util.Log;

import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;

import java.util.List;

public class SleepAlgorithm {
    //质量原始数据
    private double[] SleepQuality;
    //频次数据
    private float[] SampleCount;
    //采样时间
    private String[] RecordDate;
    //睡眠质量 每N个点 相加
    private double[] SleepQualityAdd;
    /**
     * Starts at 5, but loadDate resets it to 2, 3 or 5 from the sample count, so a value set
     * beforehand does not survive the next loadDate.
     */
    private int AddNum = 5;
    //相加后 剩余
    private int Surplus = 0;
    //相加后的 采样时间
    private String[] RecordDateAdd;

    //进入浅睡眠的阀值
    private double WakeUp = 0;
    
    //进入深睡眠的阀值
    private double DeepSleep = 0;



    //深睡眠 时间
    private int DeepTime = 0;
    //浅睡眠 时间
    private int ShallowTime = 0;
    //清醒 时间
    private int WakeTime = 0;

    /**
     * One label per group after optimizeData: 0 is deep sleep, 1 is light sleep and 2 is awake,
     * matching DeepTime, ShallowTime and WakeTime.
     */
    private int[] SleepBarChar;

    /**
     * Both calcDateVga and canWakeUp overwrite this, so getDataAvg returns the result of whichever
     * ran last.
     */
    double dataAvg = 0;

    /**
     * Only stored and returned by its accessors; nothing shown here reads it.
     */
    private int SourceType = 0;

    /**
     * Finds a robust mean of the absolute qualities. It splits them at the plain mean and takes
     * each side's mean. It then averages the values that lie between those two means and averages
     * that with the low mean. Example: 1, 2, 3, 10 give a mean of 4, a low mean of 2 and a high
     * mean of 10. The band [2, 10] holds 2, 3 and 10, averaging 5, and (5 + 2) / 2 = 3.5.
     */
    public double calcDateVga(List<Medix_Pub_Sync_SleepDetail> list) {
        dataAvg = 0;
        //睡眠质量平均值
        double vga1 = 0;
        //睡眠最大值
        double dataMax = 0;
        //睡眠最小值
        double dataMin = 100000;
        //大于平均值的睡眠总值
        double vgaAbove = 0;
        //不大于平均值的睡眠总值
        double vgaLess = 0;
        //大于平均值的睡眠 个数
        int vgaAboveNum = 0;
        //不大于平均值的睡眠 个数
        int vgaLessNum = 0;
        //累计睡眠质量
        double count = 0;
        int length = list.size();

        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            count += sleepQuality;
            if (dataMax > sleepQuality) {

            } else
                dataMax = sleepQuality;
            if (dataMin < sleepQuality) {

            } else
                dataMin = sleepQuality;
        }
        // An empty list gives 0.0 / 0, so the mean and the returned value are NaN.
        vga1 = count / length;

        //vga2.按平均值分为高低两组

        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            if (sleepQuality <= vga1) {
                vgaLess += sleepQuality;
                vgaLessNum++;
            } else {
                vgaAbove += sleepQuality;
                vgaAboveNum++;
            }
        }
        //vga3.根据vga2的结果进行分类并计算质量平均值
        double vgaMax = vgaAbove / vgaAboveNum;
        double vgaMin = vgaLess / vgaLessNum;
        double s = 0;
        int vgaMinNum = 0;
        // Values equal to either group mean are inclusive here, so the low mean itself always
        // counts.
        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            if (sleepQuality <= vgaMax && sleepQuality >= vgaMin) {
                s += sleepQuality;
                vgaMinNum++;
            }

        }
        // If every value is equal, the high group is empty, vgaMax is NaN and no value passes the
        // band test, so the result is NaN.
        dataAvg = s / vgaMinNum;
        //vga4.与低值组均值再取平均
        dataAvg = (dataAvg + vgaMin) / 2;
        Log.d("tese", "vga1::" + vga1);
        Log.d("tese", "dataMax::" + dataMax);
        Log.d("tese", "dataMin::" + dataMin);
        Log.d("tese", "vgaMax::" + vgaMax);
        Log.d("tese", "vgaMin::" + vgaMin);
        Log.d("tese", "dataVga::" + dataAvg);

        return dataAvg;
    }

    /**
     * Repeats calcDateVga's threshold on the same list, then smooths the absolute values. It
     * returns true only when the newest sample is above the threshold and no higher than the mean
     * of the last five smoothed points.
     */
    public boolean canWakeUp(List<Medix_Pub_Sync_SleepDetail> list) {
        dataAvg = 0;
        //睡眠质量平均值
        double vga1 = 0;
        //睡眠最大值
        double dataMax = 0;
        //睡眠最小值
        double dataMin = 100000;
        //大于平均值的睡眠总值
        double vgaAbove = 0;
        //不大于平均值的睡眠总值
        double vgaLess = 0;
        //大于平均值的睡眠 个数
        int vgaAboveNum = 0;
        //不大于平均值的睡眠 个数
        int vgaLessNum = 0;
        //累计睡眠质量
        double count = 0;
        int length = list.size();
        double[] dataAll = new double[length];
        // Taken as the signed raw value, unlike every other value here, which goes through
        // Math.abs; an empty list fails at this get.
        double nowPoint = list.get(length - 1).getSleepQuality();

        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            count += sleepQuality;
            if (dataMax > sleepQuality) {

            } else
                dataMax = sleepQuality;
            if (dataMin < sleepQuality) {

            } else
                dataMin = sleepQuality;
        }
        vga1 = count / length;

        //vga2.按平均值分为高低两组

        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            if (sleepQuality <= vga1) {
                vgaLess += sleepQuality;
                vgaLessNum++;
            } else {
                vgaAbove += sleepQuality;
                vgaAboveNum++;
            }
        }
        //vga3.根据vga2的结果进行分类并计算质量平均值
        double vgaMax = vgaAbove / vgaAboveNum;
        double vgaMin = vgaLess / vgaLessNum;
        double s = 0;
        int vgaMinNum = 0;
        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            double sleepQuality = Math.abs(obj.getSleepQuality());
            if (sleepQuality <= vgaMax && sleepQuality >= vgaMin) {
                s += sleepQuality;
                vgaMinNum++;
            }
            // Filled during the third pass so the smoothing below sees the absolute values in list
            // order.
            dataAll[i] = sleepQuality;

        }
        dataAvg = s / vgaMinNum;
        //vga4.与低值组均值再取平均
        dataAvg = (dataAvg + vgaMin) / 2;
        Log.d("tese", "vga1::" + vga1);
        Log.d("tese", "dataMax::" + dataMax);
        Log.d("tese", "dataMin::" + dataMin);
        Log.d("tese", "vgaMax::" + vgaMax);
        Log.d("tese", "vgaMin::" + vgaMin);
        Log.d("tese", "dataVga::" + dataAvg);
        // calcSleepQuality rewrites dataAll in place and returns that same array.
        double points[] = calcSleepQuality(dataAvg, dataAll);

        double pointsAvg = calcLastDatas(points);

        if (nowPoint > dataAvg && nowPoint <= pointsAvg) {
            return true;
        }


        return false;
    }

    /**
     * Averages the last five points, or every point when there are fewer. Example: 1 to 6 give (2
     * + 3 + 4 + 5 + 6) / 5 = 4.
     */
    private double calcLastDatas(double[] points) {
        double count = 0;
        if (points.length >= 5) {
            for (int i = points.length - 5; i < points.length; i++) {
                count += points[i];
            }
            count = count / Double.valueOf(5);
        } else {
            for (int i = 0; i < points.length; i++) {
                count += points[i];
            }
            // With an empty array this divides 0.0 by 0.0 and returns NaN.
            count = count / Double.valueOf(points.length);
        }

        Log.d("test", "pointsAvg::" + count);
        return count;
    }

    /**
     * Each output point is the mean of lowPass over a trailing window. Results overwrite data as
     * they go, so later windows read already-smoothed earlier points. Example: [10, 10] gives
     * data[0] = lowPass(10, 0) = 7. Then data[1] = (lowPass(7, 10) + lowPass(10, 7)) / 2 = (7.9 +
     * 9.1) / 2 = 8.5.
     */
    private double[] calcSleepQuality(double vga, double[] data) {
        double valueLast = 0;
        for (int i = 0; i < data.length; i++) {
            double val = 0;
            int num = 0;
            // Windows grow from the start until index 9; after that each covers the 11 points from
            // i - 10 to i.
            if (i < 10) {
                for (int j = 0; j <= i; j++) {
                    num++;
                    double value = data[j];
                    val += lowPass(value, valueLast);
                    // valueLast carries into the next window, so each window's first term is
                    // blended with the previous window's last read value.
                    valueLast = value;
                }
            } else {
                for (int j = i - 10; j < i + 1; j++) {
                    num++;
                    double value = data[j];
                    val += lowPass(value, valueLast);
                    valueLast = value;
                }
            }

            // The write happens after the window is read, so point i's own raw value is used once
            // before being replaced.
            data[i] = val / Double.valueOf(num);
            Log.e("test", " SleepQualityAdd[" + i + "]::" + data[i]);
        }
        return data;
    }


    /**
     * sleepTime is read after loadDate runs, so it uses the deep and light counts from this call,
     * as do AddNum and SleepBarChar. The result never
     * exceeds wakeUpRange.
     */
    public int wakeUpTime(List<Medix_Pub_Sync_SleepDetail> list, int wakeUpRange){

        // Rebuilds SleepBarChar, AddNum and the time counts from this list before any of them is
        // read.
        loadDate(list);
        int sleepTime = ShallowTime + DeepTime;
        // Counts runs of 0 that follow a non-zero label, that is the deep-sleep episodes entered
        // from lighter states.
        int caseNums = 0;
        boolean startFlag = false;
        // Stays 0 when no deep label exists.
        int lastZeroIndex = 0;
        for (int i = 0; i < SleepBarChar.length; i++) {
            if (SleepBarChar[i] == 0) {
                if (startFlag) {
                    caseNums++;
                    startFlag = false;
                }
                lastZeroIndex = i;
            } else {
                startFlag = true;
            }
        }

        int circle = 0;
        if (caseNums > 1) {
            // Treats each group as 2 * AddNum units. Sleeping groups times that size are split
            // over the gaps between deep episodes; with one episode or none the cycle is fixed at
            // 45.
            circle = sleepTime * 2 * AddNum / (caseNums - 1);
        } else {
            circle = 45;
        }
        // Example: labels [2,1,0,1,0,1,2] with AddNum 2 give two episodes, lastZeroIndex 4 and
        // sleepTime 5. That makes circle = 5 * 4 / 1 = 20. With wakeUpRange 30, curTime = (2 * 4 +
        // 30) % 20 = 18.
        int curTime = ((SleepBarChar.length - lastZeroIndex - 1) * 2 * AddNum + wakeUpRange) % circle;
        int halfCircle = circle / 2;
        // A position past half the cycle is shifted back by half a cycle; in the example 18
        // becomes 8, which is below 30 and is returned.
        if(curTime > halfCircle){
            curTime = curTime - halfCircle;
        }
        Log.d("test", "wakeUpTime::" + curTime);
        Log.d("test", "wakeUpRange::" + wakeUpRange);
        Log.d("aaaa", "wakeUpTime::" + curTime);
        Log.d("aaaa", "wakeUpRange::" + wakeUpRange);
        if(curTime >= wakeUpRange){
            return wakeUpRange;
        }else {
            return curTime;
        }
    }

    /**
     * Rebuilds every array field from the list, so earlier arrays obtained from the getters are no
     * longer the current ones after this runs.
     */
    public void loadDate(List<Medix_Pub_Sync_SleepDetail> list) {
        int length = list.size();

        SleepQuality = new double[length];

        SampleCount = new float[length];

        RecordDate = new String[length];
        double qty = 0;
        for (int i = 0; i < length; i++) {
            Medix_Pub_Sync_SleepDetail obj = list.get(i);
            qty = obj.getSleepQuality();
            Log.v("Sleep", "qty::" + qty);
            SleepQuality[i] = Math.abs(qty);
            SampleCount[i] = obj.getSampleCount();
            RecordDate[i] = obj.getCreatedDate();
            Log.v("tese", "采样时间::" + RecordDate[i] + "::频率::"
                    + SampleCount[i] + "::质量::" + qty);

        }

        // 每N个点进行相加到一起 "睡眠质量"
        if (length > 120) {
            // More than 120 samples use groups of 5, 61 to 120 use 3, and 60 or fewer use 2.
            AddNum = 5;
        } else if (length > 60) {
            AddNum = 3;
        } else {
            AddNum = 2;
        }


        // group is the ceiling of length / AddNum, and Surplus is the size of the partial last
        // group.
        int group = 0;
        if (length % AddNum == 0) {
            group = length / AddNum;
            Surplus = 0;
        } else {
            group = length / AddNum + 1;
            Surplus = length % AddNum;
        }
        SleepQualityAdd = new double[group];
        RecordDateAdd = new String[group];

        for (int i = 0; i < length; i++) {
            // Integer division maps samples 0 to AddNum - 1 into group 0, and so on; dates are set
            // only when a group fills.
            SleepQualityAdd[i / AddNum] += SleepQuality[i];
            // 每组最后一个点的时间作为该组的时间
            if (i % AddNum == AddNum - 1) {

                // 计算出来的时间 对应
                RecordDateAdd[i / AddNum] = RecordDate[i];

                Log.v("tese", "采样时间::" + RecordDateAdd[i / AddNum]
                        + "睡眠质量" + AddNum + "个点::"
                        + SleepQualityAdd[i / AddNum]);
            }
        }

        // 补充剩余不能被N整除的数
        if (Surplus > 0) {
            // Scales the partial group's sum up to a full group. Example: 7 samples with AddNum 2
            // leave one sample x in group 3, which becomes x / 1 * 2 = 2x, and it takes the last
            // sample's date.
            RecordDateAdd[group - 1] = RecordDate[length - 1];
            // 将剩余个数之和 折算为 N个点之和
            SleepQualityAdd[group - 1] = (SleepQualityAdd[group - 1] / Surplus)
                    * AddNum;

            Log.v("tese", "最后时间::" + RecordDateAdd[group - 1] + "睡眠质量"
                    + AddNum + "个点::" + SleepQualityAdd[group - 1]);
        }

        // 算出起始阈值时 总累加
        double leiji1 = 0;
        double leiji2 = 0;
        // 个数
        int size1 = 0;
        int size2 = 0;
        // 均值
        double v1 = 0;
        double v2 = 0;

        if (group > 3) {
            // Thresholds are computed only from four or more groups; the first and last group are
            // left out of the averaging.
            Log.d("test", "有效数据");
            double vAddAvg = 0;
            for (int i = 1; i < SleepQualityAdd.length - 1; i++) {
                double sleepQty = SleepQualityAdd[i];
                vAddAvg += SleepQualityAdd[i];
            }
            vAddAvg = vAddAvg / (SleepQualityAdd.length - 2);

            Log.d("tese", "vAddAvg::" + vAddAvg);

            for (int i = 1; i < SleepQualityAdd.length - 1; i++) {
                if (SleepQualityAdd[i] > vAddAvg) {
                    size1++;
                    leiji1 += SleepQualityAdd[i];
                    Log.i("test", " SleepQualityAdd[" + i + "]::" + SleepQualityAdd[i]);
                } else {
                    size2++;
                    leiji2 += SleepQualityAdd[i];
                    Log.i("test", " SleepQualityAdd[" + i + "]::" + SleepQualityAdd[i]);

                }

            }
            // Example: inner sums 4, 6, 8, 10 have mean 7. The upper half gives v1 = 9 and the
            // lower half gives v2 = 5. If either half is empty its mean is NaN.
            v1 = leiji1 / size1;
            v2 = leiji2 / size2;

            Log.e("tese", "leiji1::" + leiji1 + "::size1::" + size1 + "::v1::"
                    + v1);
            Log.e("tese", "leiji2::" + leiji2 + "::size2::" + size2 + "::v2::"
                    + v2);

            WakeUp = v1;

            DeepSleep = v2;

            Log.v("llll", "WakeUp::" + WakeUp + "::DeepSleep::" + DeepSleep + "::vAddAvg::" + vAddAvg);
        } else {
            // With too few groups both thresholds are 0. Every sum is at least 0, so each group is
            // labelled either 0 or 2.
            WakeUp = 0;

            DeepSleep = 0;

            Log.v("tese", "WakeUp::" + WakeUp + "::DeepSleep::" + DeepSleep);

        }


        optimizeData(group, WakeUp, DeepSleep);
    }

    /**
     * Labels each group against the thresholds. It forces the edges of the night to awake and
     * softens deep sleep that directly follows waking, then counts groups per label.
     */
    private void optimizeData(int group, double wakeUp, double deepSleep) {
        SleepBarChar = new int[group];

        for (int i = 0; i < group; i++) {
            // The deep test runs first, so a sum that meets both thresholds is labelled deep.
            if (SleepQualityAdd[i] <= deepSleep) {
                SleepBarChar[i] = 0;
                Log.d("test", i + "DeepSleep");
            } else if (SleepQualityAdd[i] >= wakeUp) {
                SleepBarChar[i] = 2;
                Log.d("test", i + "WakeUp");
            } else {
                SleepBarChar[i] = 1;
                Log.d("test", i + "Sleep");
            }
        }
        //有效数据
        if(group > 2){
            // Both ends are awake whenever there are more than two groups.
            SleepBarChar[0] = 2;
            SleepBarChar[group - 1] = 2;
            int sleepStartIndex = 1;
            // Scanning inward from each end, every label before the first light group becomes
            // awake; if no light group exists, every label ends up 2.
            for (int i = 1; i < group; i++) {
                if (SleepBarChar[i] != 1) {
                    Log.d("test", "sleepStartIndex::" + i);
                    SleepBarChar[i] = 2;
                } else {
                    sleepStartIndex = i;
                    break;
                }
            }
            // The final pass stops below group - 2 wherever the backward scan broke off.
            int sleepEndIndex = group - 2;
            for (int i = sleepEndIndex; i > 0; i--) {
                if (SleepBarChar[i] != 1) {
                    Log.d("test", "sleepStpoIndex::" + i);
                    SleepBarChar[i] = 2;
                } else {
                    break;
                }
            }
            // The scan reads labels it has just changed. Example: 2,0,0 becomes 2,1,0, because the
            // second 0 now follows a 1.
            for (int j = sleepStartIndex+1; j < sleepEndIndex; j++) {
                if (SleepBarChar[j] == 0&&SleepBarChar[j-1] == 2) {
                    SleepBarChar[j] = 1;
                }
            }
        }else {
            for(int i = 0;i<SleepBarChar.length;i++){
                SleepBarChar[i] = 2;
            }
        }

        // 计算 深睡 浅睡 清醒 时间
        DeepTime = 0;
        // These counts are numbers of groups, not samples; wakeUpTime multiplies by AddNum to
        // scale them.
        WakeTime = 0;
        ShallowTime = 0;
        for (int i = 0; i < group; i++) {

            if (SleepBarChar[i] == 0) {
                DeepTime++;
            } else if (SleepBarChar[i] == 2) {
                WakeTime++;
            } else{
                ShallowTime++;
            }
        }
    }

    /**
     * Returns the field array itself, so changes by the caller show up in this instance.
     */
    public double[] getSleepQuality() {
        return SleepQuality;
    }

    public void setSleepQuality(double[] sleepQuality) {
        SleepQuality = sleepQuality;
    }

    public float[] getSampleCount() {
        return SampleCount;
    }

    public void setSampleCount(float[] sampleCount) {
        SampleCount = sampleCount;
    }

    public String[] getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String[] recordDate) {
        RecordDate = recordDate;
    }

    public double[] getSleepQualityAdd() {
        return SleepQualityAdd;
    }

    public void setSleepQualityAdd(double[] sleepQualityAdd) {
        SleepQualityAdd = sleepQualityAdd;
    }

    public int getAddNum() {
        return AddNum;
    }

    /**
     * Setters only store values; nothing is recomputed, and loadDate replaces what they set.
     */
    public void setAddNum(int addNum) {
        AddNum = addNum;
    }

    public int getSurplus() {
        return Surplus;
    }

    public void setSurplus(int surplus) {
        Surplus = surplus;
    }

    public String[] getRecordDateAdd() {
        return RecordDateAdd;
    }

    public void setRecordDateAdd(String[] recordDateAdd) {
        RecordDateAdd = recordDateAdd;
    }

    public double getWakeUp() {
        return WakeUp;
    }

    public void setWakeUp(double wakeUp) {
        WakeUp = wakeUp;
    }

    public double getDeepSleep() {
        return DeepSleep;
    }

    public void setDeepSleep(double deepSleep) {
        DeepSleep = deepSleep;
    }

    public int getDeepTime() {
        return DeepTime;
    }

    public void setDeepTime(int deepTime) {
        DeepTime = deepTime;
    }

    public int getShallowTime() {
        return ShallowTime;
    }

    public void setShallowTime(int shallowTime) {
        ShallowTime = shallowTime;
    }

    public int getWakeTime() {
        return WakeTime;
    }

    public void setWakeTime(int wakeTime) {
        WakeTime = wakeTime;
    }

    public int[] getSleepBarChar() {
        return SleepBarChar;
    }

    public void setSleepBarChar(int[] sleepBarChar) {
        SleepBarChar = sleepBarChar;
    }

    public double getDataAvg() {
        return dataAvg;
    }

    public void setDataAvg(double dataAvg) {
        this.dataAvg = dataAvg;
    }

    public int getSourceType() {
        return SourceType;
    }

    public void setSourceType(int sourceType) {
        SourceType = sourceType;
    }

    /**
     * Weights the current value at 0.7 and the previous one at 0.3; for example, lowPass(10, 0) =
     * 7.
     */
    private double lowPass(double current, double previous) {
        return current * 0.7 + previous * 0.3;
    }

}
