package com.garberia.cmdsbase.util.data;

public class SleepQuilityRanking {

	/**
	 * Share of users (in %) whose sleep quality is below the given score (0-100), kept within
	 * 0-99.
	 */
	public static int GetRankingByQuility(int quality) {
		return Math.max(0, Math.min(99, quality));
	}
}
