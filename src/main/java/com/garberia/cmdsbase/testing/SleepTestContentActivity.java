/*
 * Runs a questionnaire read from an XML asset. init parses it into parallel lists, initView shows
 * one question at a time with its answer rows, and each press of the next button adds the picked
 * answer's score to a running total. After the last question the total is matched against the
 * result bands and shown in place of the question, with the list and button hidden. Subclasses fix
 * the asset by overriding getXmlName.
 */
package com.garberia.cmdsbase.testing;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.adapter.TestAdapter;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Questionnaire screen: reads assets/&lt;xmlName&gt;.xml
 * (&lt;test title&gt;&lt;question text&gt;&lt;choice score&gt;...&lt;result max&gt;...),
 * asks its questions one by one, then shows the summed score and the meaning of the first
 * result whose max is not below it.
 */
public class SleepTestContentActivity extends BaseActivity {
	private String title;
	/**
	 * questions, choices and scores run in parallel: entry i of each belongs to question i, and
	 * choice j of question i scores scores.get(i).get(j).
	 */
	private final ArrayList<String> questions = new ArrayList<String>();
	private final ArrayList<ArrayList<String>> choices = new ArrayList<ArrayList<String>>();
	private final ArrayList<ArrayList<Integer>> scores = new ArrayList<ArrayList<Integer>>();
	/**
	 * resultMax and results run in parallel and hold the bands in file order.
	 */
	private final ArrayList<Integer> resultMax = new ArrayList<Integer>();
	private final ArrayList<String> results = new ArrayList<String>();

	private TextView questionView;
	private ListView list;
	private Button next;
	private TestAdapter adapter;
	/**
	 * Holds the question being shown; chosen is the picked answer row or -1, and total is the
	 * score so far.
	 */
	private int index;
	private int chosen = -1;
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_test);
		// init must run first, because initView shows question 0 and initTitlebar uses the title
		// from the file.
		init();
		initView();
		initTitlebar();
	}

	/** Name of the questionnaire file in assets, without ".xml". */
	protected String getXmlName() {
		return getIntent().getStringExtra("xmlName");
	}

	@Override
	protected void init() {
		try {
			InputStream in = getAssets().open(getXmlName() + ".xml");
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			// Only start tags matter here; nextText reads the text and leaves the parser on the
			// matching end tag.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("test".equals(tag)) {
					title = parser.getAttributeValue(null, "title");
				} else if ("question".equals(tag)) {
					questions.add(parser.getAttributeValue(null, "text"));
					choices.add(new ArrayList<String>());
					scores.add(new ArrayList<Integer>());
				} else if ("choice".equals(tag)) {
					// A choice is added to the most recent question, so a choice before any
					// question makes scores.get(-1) throw.
					scores.get(scores.size() - 1).add(Integer.valueOf(parser.getAttributeValue(null, "score")));
					choices.get(choices.size() - 1).add(parser.nextText());
				} else if ("result".equals(tag)) {
					resultMax.add(Integer.valueOf(parser.getAttributeValue(null, "max")));
					results.add(parser.nextText());
				}
			}
			in.close();
		} catch (Exception e) {
			// A missing asset, bad XML, or a score or max that is not a number ends here and fails
			// onCreate.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void initView() {
		questionView = (TextView) findViewById(R.id.sleep_test_question);
		list = (ListView) findViewById(R.id.sleep_test_list);
		next = (Button) findViewById(R.id.sleep_test_next);
		adapter = new TestAdapter(context);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				highlight(position);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each question needs a pick of its own, since showQuestion resets chosen to -1.
				if (chosen < 0) {
					showToast(R.string.activity_sleep_test_choose);
					return;
				}
				// Example: picks scoring 2, 0 and 3 over three questions give a total of 5.
				total += scores.get(index).get(chosen);
				index++;
				if (index < questions.size()) {
					showQuestion();
				} else {
					showResult();
				}
			}
		});
		showQuestion();
		// TestAdapter has no rows until setAnswer, so it goes on the list after the first question.
		list.setAdapter(adapter);
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, title);
		View back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showQuestion() {
		highlight(-1);
		questionView.setText(questions.get(index));
		adapter.setAnswer(choices.get(index).toArray(new String[0]));
		adapter.notifyDataSetChanged();
	}

	/** Marks the chosen answer row (-1: none). */
	private void highlight(int position) {
		chosen = position;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i is adapter row firstVisible + i, because the list only holds views for
			// visible rows.
			list.getChildAt(i).setBackgroundColor(list.getFirstVisiblePosition() + i == position
					? getResources().getColor(R.color.white30) : Color.TRANSPARENT);
		}
	}

	private void showResult() {
		int band = 0;
		// Picks the first band whose max is not below the total, or else the last band. With maxes
		// 5, 10 and 20, a total of 12 passes 5 and 10 and stops at band 2; a total of 25 also ends
		// at band 2.
		while (band < resultMax.size() - 1 && total > resultMax.get(band)) {
			band++;
		}
		questionView.setText(getString(R.string.activity_sleep_test_result, total, results.get(band)));
		list.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
	}
}
