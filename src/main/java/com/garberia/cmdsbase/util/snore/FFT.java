/*
 * Holds constants for a 256-point transform, with its size kept as a power-of-two exponent.
 */
package com.garberia.cmdsbase.util.snore;

/**
 * 快速傅里叶变换
 */
public class FFT{
	public static final int FFT_N_LOG = 8;
	public static final int FFT_N = (1 << FFT_N_LOG);
	private static final float MINY = (float) (1024 * Math.sqrt(2.0));	//位于最低区域的波谱值
	
}
