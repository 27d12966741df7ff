/*
 * Runs a per-session background loop that reads microphone blocks from the shared SnoreRecord,
 * turns each one into a spectrum with its own FFT and passes it to CalcSnore. When CalcSnore
 * reports snoring and no window is open, the loop opens a one-minute window by setting isRecord
 * and scheduling a Timer task to clear it, at most three times per thread. stopSnore ends the loop
 * and cancels the timer from another thread. The loop writes nothing to storage; it only updates
 * counters, timestamps and debug logs.
 */
package com.garberia.cmdsbase.util.snore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Same read-and-FFT loop as SnoreMonitor, but also opens up to three one-minute windows when
 * CalcSnore reports snoring.
 */
public class SnoreRecordThread extends Thread{
	
	public static final float pi = 3.1415925F;
	private Handler handler;
	/** 是否停止打鼾识别记录 **/
	private boolean isLoop = true;
	/** 测试是否在录制声音**/ 
	private boolean isTest= false;

	/** 录音对象 **/
	private SnoreRecord recorder;
	/**
	 * One timer serves every window. Once stopSnore cancels it, schedule throws
	 * IllegalStateException, which startRecord catches.
	 */
	private Timer timer = new Timer();
	private Context context;
	private CalcSnore calcSnore;
	private short[] buffer;
	
	private String sleepID;
	/**
	 * Both timestamps start at 0, so the first pass stamps syncDetialTime at once. syncTime is
	 * stamped only on a pass where the two-minute check fails and thirty minutes have passed.
	 */
	private long syncTime = 0;
	private long syncDetialTime = 0;
	//获取开始时间
	private long startTime = 0;
	/** 可对比的标记时间 **/
	private long recordSnoreTime = 0;
	/** 记录录制文件的次数 **/
	private int recordCount=0;
	private long ssTime = 0;
	private int ssCount = 0;
	/** 记录是否正在录音 **/
	private boolean isRecord = false;
	/**  IQ数据个数的2的n次幂的size,确保在fft算法效率最高 */
	private int length = 256;
	//录制音频保存的文件名称
	private String fileName;

	/***
	 * 构造函数，
	 * @param handler 消息处理
	 * @param context 上下文环境
	 * @param sleepID 当前Sleep的唯一标记ID
	 */
	public SnoreRecordThread(Context context, Handler handler, String sleepID) {
		super();
		this.context = context;
		this.handler = handler;
		this.sleepID = sleepID;
		initControl();
	}

	private void initControl() {
		// Each thread builds its own CalcSnore, so its counts start from zero for each instance.
		calcSnore = new CalcSnore(context, handler);
	}
	/** 开始计时器录音
	 */
	private void startRecord(){
		try {
			// isRecord is set before scheduling, so the loop cannot open a second window while
			// this one is running.
			isRecord = true;
			// Fires once after 60 s and cancels this task, so the 1000 ms period never repeats; the
			// timer itself stays usable for the next window.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isRecord = false;
					cancel();
				}
			}, 
			
			1000*60,
			 1000
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/** 销毁鼾声算法监控 **/
	public void stopSnore() {
		// Only the first call acts. The loop exits at its next isLoop check, and the finally block
		// in run releases the recorder.
		if (isLoop) {
			isLoop = false;
			if(timer!=null){
				timer.cancel();
			}
		}

	}
	/***
	 * 实时读取录音数据并解析
	 */
	
	public void run() {

		// Any exception leaves the loop for good, unlike SnoreMonitor, which keeps looping; the
		// recorder is still cleaned up.
		try {
			
			float calcValue64[] = new float[256];

			// Set again here, so a stopSnore call made before run starts does not end the loop.
			isLoop = true;
		
			short[] buffer = new short[512];

			recorder = SnoreRecord.Create();
			recorder.start();

			while (isLoop) {
				if (recorder != null) {
					

					// Sleeps before reading; an InterruptedException here leaves the loop through
					// the catch below.
					Thread.sleep(50);
					int readSize = recorder.read(buffer, 0, 512);
					Complex[] complex;
					String str = "";
					int v;
					synchronized (calcValue64) {
						for (int j1 = 0, i1 = 0; i1 != 256; i1++, j1 += 2) {
							v = (buffer[j1 + 1] << 8) | (0xff & buffer[j1]);
							calcValue64[i1] = v;
							str += calcValue64[i1] + ",";
						}

						// 根据一次采样的数据个数计算出2的N次幂大小,用于FFT运算的数组大小
						length = up2int(readSize);
						short[] temp = new short[length];
						// 以循环的短音频文件初始化该数组

						System.arraycopy(buffer, 0, temp, 0, temp.length);
						
						// 初始化傅里叶变换数组
						complex = new Complex[length];
						// 循环赋值
						for (int i = 0; i < length; i++) {
							// 每个随机采样数据分配到对应的复数的实部
							complex[i] = new Complex((double) temp[i]);
						}
						// FFT时域向频域转换算法
						fft(complex, length);

						// 分析出频域中一半的必要数据 (舍蒸留余后返回频域中的必要数据)
						// 根据FFT算法，该算法是对称的即只需取一半数据即可
						for (int i = 0; i < length / 2; i++) {
							// Adjacent bins are folded in pairs, so 512 bins give 256 values.
							calcValue64[i] = Math.max(complex[2 * i + 1].getIntValue(),
									complex[2 * i].getIntValue());
						}

						calcSnore.analysis(calcValue64);
					
						// These values feed only the debug log below.
						int[] spectremS = calcSnore.getSpectremS();

						int SnoreCount = calcSnore.getSnoreCount();
						int snoreWave32 = calcSnore.getSumcurWave32();
						int calcValue_Stop = calcSnore.getStopSnoreCount();

						str = "";
						// recordCount is 0, 1 or 2 before each increment, so at most three windows
						// open. isRecord stays true for the whole minute, which blocks overlapping
						// windows.
						if(recordCount<=2&&calcSnore.isSnore()&&!isRecord){
							recordCount++;
							recordSnoreTime = System.currentTimeMillis();
							startRecord();
						}
						for (int i = 0; i < spectremS.length; i++) {

							str += spectremS[i] + ",";
						}
						if (fileName != null && fileName.length() > 0) {
							Log.e("xx", " \u95c0\u57ae\u5bb3: " + calcValue64.length + " \u93b5\u64bb\u5b63\u5a06\u2103\u669f:" + SnoreCount + " \u59dd\u3224\u5b63\u5a06\u2103\u669f:"
									+ calcValue_Stop + " calcValue64:" + spectremS.length + " snoreWave32:"
									+ snoreWave32 + " \u675e\ue101\u5d32\u935a\ufffd  str " + str);
						}

						// At most one timestamp is updated per pass, and the thirty-minute one
						// only when the two-minute one was not due.
						if (System.currentTimeMillis() - syncDetialTime >= 120 * 1000) {
							syncDetialTime = System.currentTimeMillis();

						} else if (System.currentTimeMillis() - syncTime >= 30 * 60 * 1000) {
							syncTime = System.currentTimeMillis();
						}

					}

				} else {
					recorder = SnoreRecord.Create();
					recorder.start();
					buffer = new short[512];
					calcValue64 = new float[256];
				}

			}

		} catch (Exception e) {
			// Logs and ends the thread; the finally block still releases the shared recorder.
			Log.e("xx", "snore record loop ended", e);
		} finally {
			// clean also clears SnoreRecord's singleton, which affects any other user of the same
			// recorder.
			if (recorder != null) {
				recorder.clean();
				recorder = null;
			}
		}

		Log.e("xx", "2 \u7039\u5c7c\u7c28");

	}

	/***
	 * 发送消息
	 * 
	 * @param what
	 * @param bundle
	 */
	private void sendMsg(int what, Object bundle) {
		// Packs what and obj into a Message for the handler given to the constructor.
		Message msg = new Message();
		msg.what = what;
		msg.obj = bundle;
		handler.sendMessage(msg);
	}



	/**
	 * 快速傅里叶变换（基2，原地运算）
	 * **/
	public void fft(Complex[] x, int N) {
		// The same radix-2 transform as in SnoreMonitor: N must be a power of two, and x is
		// reordered by bit reversal and then combined stage by stage in place.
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
		for (n = N >> 1; n != 1; n = n >> 1)
			powerNum++;
		// 采用雷德算法进行倒位
		for (k = 1, j = LeN; k <= N - 2; k++) {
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
			le = (int) Math.pow(2, i);
			le1 = le >> 1;
			for (j = 0; j < le1; j++) {
				// Angle 2πj/le, computed in float; for le 4 and j 1 it is π/2, so W becomes
				// cos(π/2) - i·sin(π/2).
				final float eta = pi * 2 / le * j;
				W.real = Math.cos(eta);
				W.image = (Math.sin(eta)) * (-1);
				for (k = j; k < N; k = k + le) {
					n = k + le1;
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
		// Largest power of two not above size: 300 gives 256, and values below 1 give 0.
		int val = 1;
		while (val <= size) {
			val = val << 1;
		}
		return val >> 1;
	}

}
