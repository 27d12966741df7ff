/*
 * Detects snoring and body movement from one audio spectrum per call. analysis() folds a magnitude
 * spectrum into 64 log-scaled bands and passes them with the current time to calcEuclidean0828.
 * That method compares a band-energy sum against a moving threshold, tracks the start and end of
 * each loud burst, and classifies a finished burst by its length and by its spacing from the
 * previous one. State such as lastWave, lastStart, lastEnd, actPr, actN and lineValue carries
 * between calls, so frames must arrive in time order. Counts are read through getters, and turn
 * events are posted to the handler.
 */
package com.garberia.cmdsbase.util.snore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

/**
 * 打呼噜类
 */
public class CalcSnore {

    private Handler handler;
    public final static int TURN_MSG = 8886;
    /*呼噜频谱显示波形列数*/
    private static final int maxColums = 128;
    /*呼噜频谱能量，最大为32768*/
    private static final int Y0 = 2048;
    /*LOG能量*/
    private static final double logY0 = Math.log10(Y0);

    /*频谱X区域（根据采样长度和显示列数将其分为不同表示频率X轴的区域）*/
    private int xplot[];
    
    /*波谱Y值*/
    private int[] spectremS ;
    private int band = 64;

    private boolean isStart=false;
    private Context context;
  

	public int lastWave  = 0;
	public long lastStart = 0;
    public long lastEnd = 0;
    public boolean isSnore = false;
    
	public int actCount = 0;//活动(动一下判断为一次连动)
	public int turnCount = 0;//翻身(动一下判断为一次连动)
	public int snoreCount = 0;//打鼾
	public int snoreDuration = 0;//打鼾时间
	public int snoreRate = 0;//打鼾率
	public int snoreCountN = 0;//当前打鼾次数
    
    public int stopSnoreCount = 0;//停止打鼾次数
    private int maxValue ;//返回活动量
    public int sumcurWave32 = 0;
    public int sumcurWave64 = 0;
    private long startTime;
    private long lastSnoreTime;
    private long lastVBTime = 0;//上一次振动的时间

        double op = 0;// 返回呼气能量
        double opHB[] = {0,0,0,0,0,0,0,0,0};//返回呼吸心跳特征量
        long curEnd = 0;//返回打鼾结束时间
        long crest = 0;//返回打鼾持续时间
        long cycle = 0;//返回打鼾周期
        int curWave32 = 0;//返回当前区打鼾能量
        int curWave64 = 0;//返回当前区活动能量
        //返回打鼾百分比
        float pensent = 0;
        int actPr = 0;
        int actN = 0;

        int vbLv = 0;//震动级别
        int Hour = 60 * 60 * 100;

        int lastMaxValue = 0;
        int lastSumWava = 0;

    /*自适应门限*/
    private float lineValue = 10.0f;
    private float lineWave = 8.0f;
    /**
     * 构造
     * @param context
     * @param handler
     */
    public CalcSnore(Context context,Handler handler){
    	this.context = context;
        this.handler = handler;
        this.startTime = System.currentTimeMillis();
        String.valueOf(System.currentTimeMillis());
        // Only entries 0 to 64 are filled, as band edges, and the rest stay 0.
        xplot = new int[maxColums + 1];
        
        spectremS = new int[band];
        
        for (int b = 0; b <= band; b++) {
            xplot[b] = 0;
            // Edges grow geometrically as round(128^(b/64)), for example b=32 gives 11 and b=64
            // gives 128, so analysis reads wave indices 1 to 127 and wave needs at least 128
            // values.
            xplot[b] = (int) (Math.pow((double) maxColums, (double) b / (double) band) + 0.5);
            if (b > 0)
                if (xplot[b] <= xplot[b - 1]) {
                    xplot[b] = xplot[b - 1] + 1;
                }
        }
        
    }


    /**
     * 分析
     * @param wave
     */
    public void analysis(float []wave){

    	 for (int b = 0; b != band; b++) {
             float maxy = 0;
             // The band level is the largest bin between this edge and the next.
             for (int j = xplot[b]; j < xplot[b + 1]; j++)
                 if (wave[j] > maxy) maxy = wave[j];
             /*计算Y轴值*/

             int y = 0;
             // Levels at or below Y0 map to 0; above it y = 20·log10(maxy/2048), so maxy=20480
             // gives 20.
             if (maxy > Y0)
                 y = (int) (20 * (Math.log10((double) 1 * maxy) - logY0));
             spectremS[b] = y;
         }
    	 calcEuclidean0828(spectremS, System.currentTimeMillis());
    	 String teststr = "";
		 for(int i=0;i<spectremS.length;i++){
			 teststr = teststr + spectremS[i] +",";
		 }
    }
   
	public void calcEuclidean0828(int[] audioScrS, long curTime) {
		op = 0;// 呼气能量
		curEnd = 0;//返回打鼾结束时间
        crest = 0;//返回打鼾持续时间
        cycle = 0;//返回打鼾周期
        curWave32 = 0;//返回当前区打鼾能量
        curWave64 = 0;//返回当前区活动能量
        pensent = 0;//返回打鼾百分比
		int prevPr = actPr;
		// Starts from band 0 and then adds bands 0 to 39, so band 0 counts twice in the sum.
		maxValue = audioScrS[0];//最大能量
		for (int i = 0; i < audioScrS.length; i++) {
			if (i < 40){//呼吸能量B
				maxValue += audioScrS[i];
			}
			//打鼾能量
			if(i < 53 && i > 12 && (double)audioScrS[i]> 0)
		       {
		        // actPr counts bands 13 to 52 with a positive level, which is later used as a
		        // breadth-of-activity measure.
		        actPr++;
		       }
		}

        if(curWave32 != 0)
        {
            actN++;
        }
        // Moving average with weight 0.05 that includes the current frame, for example lineValue
        // 10 and maxValue 30 give 11.0 and a trigger level of 16.5, so that frame is active.
        lineValue = (float) ( 0.95*lineValue + maxValue*0.05 );
        if ( maxValue > lineValue * 1.5){
        	curWave32 =  maxValue;
        	actN++;
        }else{
        	curWave32 = 0;
        	// For a quiet frame this frame's band counts are rolled back, so actPr only grows over
        	// active frames.
        	actPr = prevPr;
        }
        // Rising edge: a burst starts, and actN counts its active frames from 1.
        if (lastWave == 0 && curWave32!= 0) {
                lastStart = curTime;
                actN = 1;
        } else if (lastWave != 0 && curWave32 == 0) {
                curEnd = curTime;
                crest = curEnd - lastStart;
                cycle = curEnd - lastEnd;
                // A snore needs a burst of 400 to 3000 ms repeating every 2500 to 8000 ms.
                if (crest > 400 && crest < 3000) {
                	if(cycle > 2500 && cycle < 8000){
                		isSnore = true;
                		snoreCountN++;
                		if(snoreCountN > 1 ){//当前打鼾次数大于1 次才保存（排除说话引起的误判）
                			// For a gap of 10 to 60 s since the last recorded snore, the gap is
                			// filled with gap/cycle events, for example 20000/4000 adds 5 events
                			// and 20 s.
                			if(curTime - lastSnoreTime > 10 * 1000 && curTime - lastSnoreTime < 60 * 1000){
                				int times = (int)((curTime - lastSnoreTime)/cycle);
                				snoreCount += times;
                				snoreDuration += Math.round((curTime - lastSnoreTime)/1000);
                			}
                			// On the second snore in a row, the first one is credited as well.
                			if(snoreCountN == 2){
            				snoreCount++;
            				snoreDuration += Math.round( cycle/1000 );
                			}

                			// cycle/1000 is integer division, so 4500 ms adds 4 s; because cycle
                			// exceeds 2500 here, snoreDuration is at least 2 and the rate division
                			// below cannot divide by zero.
                			snoreDuration += Math.round( cycle/1000 );
          				  	snoreCount++;//每加一次
                			// Snores per minute, with integer division, for example 10 snores over
                			// 40 s gives 15.
                			snoreRate = Math.round(snoreCount * 60 / snoreDuration);
                			  Log.e("xxx打鼾了", "+snoreCount:"+snoreCount+",+snoreDuration:"+snoreDuration+",+snoreRate:"+ snoreRate +",");
                			lastSnoreTime = curTime;
                		}
                	}else {
                		snoreCountN = 0;
                		// Movement needs actPr above 3·actN, for example 4 active frames need more
                		// than 12 band hits; a burst over 1 s also counts as a turn.
                		if( actPr > actN*5*0.6f ){
                			actCount++;
                			if(crest > 1000){	
                				turnCount++;
                				Log.e("xxx翻身了", "+turnCount:"+turnCount);
                				if(SharedPreferencesUtil.getBioSwitch(context)){
                					sendMsg(TURN_MSG,"");                			
                				}
    			
                			}
                		}
                	}
                	// lastEnd moves only when the burst length was in range, so cycle spans any
                	// shorter or longer bursts in between.
                	lastEnd = curTime;
                } else {
                	isSnore = false;
            		if( actPr > actN*5*0.6f ){//活动
            			actCount++;
            			if(crest > 1000){
        					turnCount++;
            				Log.e("xxx翻身了", "+turnCount:"+turnCount);
           				    if(SharedPreferencesUtil.getBioSwitch(context)){
        					  sendMsg(TURN_MSG,"");           				    	
            				}		    
            			}
            		}
                }
                
                // Per-burst counters are reset at each burst end, so the next burst is measured on
                // its own.
                actPr = 0;
                actN = 0;
                sumcurWave64 = 0;
                sumcurWave32 = 0;
        }
        // Saved for edge detection on the next frame.
        lastWave = curWave32;

	}

	private void sendMsg(int what, Object obj) {
		  Message msg = new Message();
		  msg.what = what;
		  msg.obj = obj;
		  // Requires the handler given to the constructor to be non-null.
		  handler.sendMessage(msg);
	  
   }


	public int getSnoreCount() {
		return snoreCount;
	}


	public void setSnoreCount(int snoreCount) {
		this.snoreCount = snoreCount;
	}




	public boolean isSnore() {
		return isSnore;
	}


	public void setSnore(boolean isSnore) {
		this.isSnore = isSnore;
	}


	public int getSumcurWave32() {
		return sumcurWave32;
	}


	public void setSumcurWave32(int sumcurWave32) {
		this.sumcurWave32 = sumcurWave32;
	}


	public int getSumcurWave64() {
		return sumcurWave64;
	}


	public void setSumcurWave64(int sumcurWave64) {
		this.sumcurWave64 = sumcurWave64;
	}


	public int getLastWave() {
		return lastWave;
	}


	public void setLastWave(int lastWave) {
		this.lastWave = lastWave;
	}


	public long getLastStart() {
		return lastStart;
	}


	public void setLastStart(long lastStart) {
		this.lastStart = lastStart;
	}


	public long getLastEnd() {
		return lastEnd;
	}


	public void setLastEnd(long lastEnd) {
		this.lastEnd = lastEnd;
	}


	public double[] getOpHB() {
		return opHB;
	}


	public void setOpHB(double[] opHB) {
		this.opHB = opHB;
	}


	public long getCurEnd() {
		return curEnd;
	}


	public void setCurEnd(long curEnd) {
		this.curEnd = curEnd;
	}


	public long getCrest() {
		return crest;
	}


	public void setCrest(long crest) {
		this.crest = crest;
	}


	public long getCycle() {
		return cycle;
	}


	public void setCycle(long cycle) {
		this.cycle = cycle;
	}


	public int getCurWave32() {
		return curWave32;
	}


	public void setCurWave32(int curWave32) {
		this.curWave32 = curWave32;
	}


	public int getCurWave64() {
		return curWave64;
	}


	public void setCurWave64(int curWave64) {
		this.curWave64 = curWave64;
	}


	public float getPensent() {
		return pensent;
	}


	public void setPensent(float pensent) {
		this.pensent = pensent;
	}


	public int getSnoreCountN() {
		return snoreCountN;
	}


	public void setSnoreCountN(int snoreCountN) {
		this.snoreCountN = snoreCountN;
	}


	public double getOp() {
		return op;
	}


	public void setOp(double op) {
		this.op = op;
	}


	/**
	 * Returns the same array that analysis overwrites on each call, so the caller sees later
	 * frames too.
	 */
	public int[] getSpectremS() {
		return spectremS;
	}


	public int getStopSnoreCount() {
		return stopSnoreCount;
	}


	/**
	 * analysis writes 64 bands into the array set here, so it needs at least that many entries.
	 */
	public void setSpectremS(int[] spectremS) {
		this.spectremS = spectremS;
	}


	public int getSnoreRate() {
		return snoreRate;
	}


	public void setSnoreRate(int snoreRate) {
		this.snoreRate = snoreRate;
	}


	public int getActCount() {
		return actCount;
	}

	public void setActCount(int actCount) {
		this.actCount = actCount;
	}

	public int getSnoreDuration() {
		return snoreDuration;
	}


	public void setSnoreDuration(int snoreDuration) {
		this.snoreDuration = snoreDuration;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}

    
}
