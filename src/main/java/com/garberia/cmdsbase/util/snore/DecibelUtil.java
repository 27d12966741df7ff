/*
 * Converts 16-bit PCM samples to loudness figures from the mean of squared sample values, each
 * method with its own scale and offset.
 */
package com.garberia.cmdsbase.util.snore;

public class DecibelUtil {
	private final String TAG = "DecibelUtil";

	/**
	 * 获取分贝值
	 * 
	 * @param buffer
	 * @param readSize
	 * @return
	 */
	public static double getDecibel(short[] buffer, int readSize) {
		long v = 0;

		for (int i = 0; i < readSize; i++) {
			v += buffer[i] * buffer[i];
		}
		double l = (double) v / (double) readSize;
		double db = 10 * Math.log10(l);
		return db;
	}
	/**
	 * Averages over the whole buffer and ignores readSize.
	 */
	public static double getDecibel2(short[] buffer,int readSize){
		long v = 0;
		for (short b : buffer) {
			v += b * b;
		}
		double l = (double) Math.sqrt(v / (double) buffer.length)/32768d;
		return 20 * Math.log10(l) + 100;
	}
	public static double getDecibe3(short[] buffer, int readSize) {
		long v = 0;

		for (int i = 0; i < readSize; i++) {
			v += buffer[i] * buffer[i];
		}
		// RMS relative to full scale 32768 plus 90, so a constant 32767 gives about 90.
		double l =Math.sqrt(v / (double) readSize)/(double) 32768;
		double d =  20 * Math.log10(l);
		return 90 + d;
	}
}
