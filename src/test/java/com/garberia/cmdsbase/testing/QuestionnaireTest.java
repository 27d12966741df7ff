/*
 * Tests the sleep questionnaires under Robolectric. open taps a row of TestMainActivity's list,
 * checks which activity class the tap started, and builds it from that intent. answer picks one
 * answer row and presses Next for each choice given, then returns the question text. After the
 * last question that text carries the score line and its meaning, which the tests compare word for
 * word. Each test starts from a fresh activity.
 */
package com.garberia.cmdsbase.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.vip.TestMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sleep tests and questionnaires: a row of the assessment list, the questions, the score and its meaning. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	/** Taps a row of the assessment list and builds the screen it starts. */
	private static Activity open(int row, Class<? extends SleepTestContentActivity> screen) {
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.test_xlist)).performItemClick(null, row, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Picks the given answer row of each question in turn, then Next; returns the question text. */
	private static String answer(Activity test, int... choices) {
		ListView list = test.findViewById(R.id.sleep_test_list);
		for (int choice : choices) {
			// The position and the id are both the answer row.
			list.performItemClick(null, choice, choice);
			test.findViewById(R.id.sleep_test_next).performClick();
		}
		// With no choices given, this just reads the question that is currently shown.
		return ((TextView) test.findViewById(R.id.sleep_test_question)).getText().toString();
	}

	private static String title(Activity test) {
		return ((TextView) test.findViewById(R.id.titlebar_title)).getText().toString();
	}

	@Test
	public void disordersTestAddsUpTheAnswers() {
		Activity test = open(1, SleepDisordersTestActivity.class);
		// Answer rows 2, 1, 0 and 2 are expected to score 5. When the result shows, the answer
		// list and Next must be hidden.
		assertEquals("Your score: 5\nYou show some signs of a sleep disorder, so keep an eye on them.",
				answer(test, 2, 1, 0, 2));
		assertEquals(View.GONE, test.findViewById(R.id.sleep_test_list).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.sleep_test_next).getVisibility());
	}

	@Test
	public void contentScreenAsksTheQuestionnaireOfEachRow() {
		int[] rows = { 2, 3, 5 };
		int[] names = { R.string.test_title1, R.string.test_title2, R.string.test_title4 };
		Activity test = null;
		// Rows 2, 3 and 5 all open SleepTestContentActivity, each titled with its own
		// questionnaire. The answers then go to the last one opened, row 5.
		for (int i = 0; i < rows.length; i++) {
			test = open(rows[i], SleepTestContentActivity.class);
			assertEquals(test.getString(names[i]), title(test));
		}
		assertEquals("Your score: 4\nSome of your views may put pressure on you at bedtime.", answer(test, 1, 1, 1, 1));
	}

	@Test
	public void doSelectWithNoHabitScoresZero() {
		Activity test = open(4, DoSelectActivity.class);
		// Picking row 1 on all three questions is expected to score 0, not the sum of the rows.
		assertEquals("Your score: 0\nYour evening habits support good sleep.", answer(test, 1, 1, 1));
	}

	@Test
	public void babyAssessmentScoreOnABandLimitTakesThatBand() {
		Activity test = open(6, BabySleepAssessmentActivity.class);
		assertEquals("Your score: 4\nYour baby's sleep is fair; a calm, regular bedtime may help.",
				answer(test, 1, 1, 1, 1));
	}

	@Test
	public void nextWithoutAnAnswerAsksForOne() {
		Activity test = open(1, SleepDisordersTestActivity.class);
		// After one answer, Next with nothing chosen must only show the "choose" toast and stay on
		// the second question.
		String second = answer(test, 0);
		test.findViewById(R.id.sleep_test_next).performClick();
		assertEquals(test.getString(R.string.activity_sleep_test_choose), ShadowToast.getTextOfLatestToast());
		assertEquals(second, answer(test));
	}
}
