/*
 * Tests of the algorithms behind a night, run under Robolectric. SleepAlgorithm turns phone
 * quality rows into stages, and SnoreAlgorithm turns microphone act rows into stages. Both also
 * decide smart wake-up. CalcSnore counts snores and turns from timed spectrum frames,
 * SnoreRecordThread runs until stopped, and SleepQuilityRanking clamps its percentage. The
 * qualities and acts helpers build detail rows with only the one field the algorithm under test
 * reads.
 */
package com.garberia.cmdsbase.sleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.garberia.cmdsbase.util.data.SleepQuilityRanking;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.sensor.SleepAlgorithm;
import com.garberia.cmdsbase.util.snore.CalcSnore;
import com.garberia.cmdsbase.util.snore.SnoreAlgorithm;
import com.garberia.cmdsbase.util.snore.SnoreRecordThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the night rests on: stages, smart wake-up, snore counting, ranking. */
@RunWith(RobolectricTestRunner.class)
public class SleepRulesTest {

	/** Movement per stage group: awake at both ends and once at night, light around deep spells. */
	private static final int[] NIGHT = {30, 10, 0, 0, 10, 0, 0, 30, 0, 10, 0, 0, 10, 30};
	/**
	 * Expected stages: 2 awake, 1 light, 0 deep. There are six 0s, five 1s and three 2s. Index 8
	 * moves 0 yet is light, because it comes right after the awakening.
	 */
	private static final int[] STAGES = {2, 1, 0, 0, 1, 0, 0, 2, 1, 1, 0, 0, 1, 2};

	@Test
	public void phoneMovementGivesStagesByGroupsOfTwoMinuteRows() {
		List<Medix_Pub_Sync_SleepDetail> rows = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		for (int group : NIGHT) {
			// Each group becomes two rows sharing its movement; a 30 group is two rows of 15.
			rows.addAll(qualities(group / 2f, group / 2f));
		}
		SleepAlgorithm phone = new SleepAlgorithm();
		phone.loadDate(rows);
		assertEquals(2, phone.getAddNum());
		assertArrayEquals(STAGES, phone.getSleepBarChar());
		// The phone totals count groups: 6 deep, 5 light, 3 awake.
		assertEquals(6, phone.getDeepTime());
		assertEquals(5, phone.getShallowTime());
		assertEquals(3, phone.getWakeTime());

		// Four rows of 5 make two groups, both scored awake.
		phone.loadDate(qualities(5, 5, 5, 5));
		assertArrayEquals(new int[] {2, 2}, phone.getSleepBarChar());
	}

	@Test
	public void microphoneActsGiveStagesInMinutes() {
		int[] acts = new int[NIGHT.length];
		for (int i = 0; i < NIGHT.length; i++) {
			// Acts are NIGHT scaled to 9, 3 or 0 per group: 30 becomes 9, 10 becomes 3.
			acts[i] = NIGHT[i] / 10 * 3;
		}
		SnoreAlgorithm microphone = new SnoreAlgorithm();
		microphone.handleData2(acts(acts));
		assertArrayEquals(STAGES, microphone.getSnoreBarChar());
		// The microphone totals are in minutes, twice the group counts: 12, 10 and 6.
		assertEquals(12, microphone.getDeepTime());
		assertEquals(10, microphone.getShallowTime());
		assertEquals(6, microphone.getWakeUpTime());
	}

	@Test
	public void smartAlarmWakesOnSmallMovesAfterStillness() {
		// Single rows, one per step. After stillness a small move allows waking, while no move or
		// a large move does not.
		assertTrue(new SleepAlgorithm().canWakeUp(qualities(6, 0, 0, 0, 0, 2)));
		assertFalse(new SleepAlgorithm().canWakeUp(qualities(6, 0, 0, 0, 0, 0)));
		assertFalse(new SleepAlgorithm().canWakeUp(qualities(6, 0, 0, 0, 0, 6)));
		assertTrue(new SnoreAlgorithm().canWakeUp(acts(6, 0, 0, 0, 0, 2)));
		assertFalse(new SnoreAlgorithm().canWakeUp(acts(6, 0, 0, 0, 0, 6)));
	}

	@Test
	public void snoresAreRegularShortSoundsAndLongSoundsAreTurns() {
		CalcSnore calc = new CalcSnore(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		// One 800 ms sound and one 2000 ms sound, then six one-second sounds 4 s apart from 160 s
		// to 180 s.
		sound(calc, 101000, 800);
		sound(calc, 130000, 2000);
		for (long at = 160000; at < 184000; at += 4000) {
			sound(calc, at, 1000);
		}
		assertEquals(3, calc.getActCount());
		assertEquals(1, calc.getTurnCount());
		assertEquals(5, calc.getSnoreCount());
		assertEquals(20, calc.getSnoreDuration());
		assertEquals(15, calc.getSnoreRate());
	}

	@Test
	public void snoreRecordingGoesOnUntilStopped() throws Exception {
		SnoreRecordThread recording = new SnoreRecordThread(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), "night");
		recording.start();
		Thread.sleep(500);
		// Still running half a second after start, so the thread does not end on its own.
		assertTrue(recording.isAlive());
		recording.stopSnore();
		// join waits up to two seconds, so the check below fails if stopSnore does not end the
		// loop in time.
		recording.join(2000);
		assertFalse(recording.isAlive());
	}

	@Test
	public void rankingStaysWithinZeroTo99Percent() {
		// Negative scores give 0 and 100 gives 99; 84 maps to itself.
		assertEquals(0, SleepQuilityRanking.GetRankingByQuility(-3));
		assertEquals(84, SleepQuilityRanking.GetRankingByQuility(84));
		assertEquals(99, SleepQuilityRanking.GetRankingByQuility(100));
	}

	private static List<Medix_Pub_Sync_SleepDetail> qualities(float... qualities) {
		List<Medix_Pub_Sync_SleepDetail> rows = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		for (float quality : qualities) {
			Medix_Pub_Sync_SleepDetail row = new Medix_Pub_Sync_SleepDetail();
			row.setSleepQuality(quality);
			rows.add(row);
		}
		return rows;
	}

	private static List<Medix_Pub_Sync_SleepDetail> acts(int... acts) {
		List<Medix_Pub_Sync_SleepDetail> rows = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		for (int act : acts) {
			Medix_Pub_Sync_SleepDetail row = new Medix_Pub_Sync_SleepDetail();
			row.setActCount(act);
			rows.add(row);
		}
		return rows;
	}

	/** A loud spectrum frame at `at` ms, and silence `lasting` ms later. */
	private static void sound(CalcSnore calc, long at, long lasting) {
		// All 64 bins at 30 make a loud frame, and an all-zero frame at at + lasting marks the end
		// of the sound.
		int[] loud = new int[64];
		Arrays.fill(loud, 30);
		calc.calcEuclidean0828(loud, at);
		calc.calcEuclidean0828(new int[64], at + lasting);
	}
}
