/*
 * Lists the assessment entries from TestSettingAdapter in a pull-enabled XListView and opens a
 * test screen when an entry is tapped. onCreate sets the window and layout, then calls initView to
 * wire the list and initTitlebar to set the title and back button. Tapping positions 1 to 6 builds
 * an Intent for the matching screen, starts it and plays a right-to-left slide. Three of those
 * positions open the same content screen and differ only in an "xmlName" extra.
 */
package com.garberia.cmdsbase.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.adapter.TestSettingAdapter;
import com.garberia.cmdsbase.testing.BabySleepAssessmentActivity;
import com.garberia.cmdsbase.testing.DoSelectActivity;
import com.garberia.cmdsbase.testing.SleepDisordersTestActivity;
import com.garberia.cmdsbase.testing.SleepTestContentActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.XListView;

/**
 * 
 *<p>
 * 测试更多设置界面
 *</p>
 * 
 */
public class TestMainActivity extends BaseActivity {

    private XListView list = null;
    private TestSettingAdapter adapter;
    
    /**
     * These Intents are rebuilt on every tap, and cases 2, 3 and 5 all overwrite
     * mSleepTestContentIntent. The shown code never reads any of them after startActivity.
     */
    private Intent mSleepDisordersTestIntent;
    private Intent mSleepTestContentIntent;
    private Intent mBabySleepAssessmentIntent;
    private Intent mDoSelectIntent;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this line must stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
		
		// Runs after setContentView because initView looks up test_xlist in the inflated layout.
		// Without the layout, findViewById returns null and the list calls below fail.
		initView();
		initTitlebar();
	}

	@Override
	protected void initView() {
		super.initView();
		list = (XListView) findViewById(R.id.test_xlist);
        adapter = new TestSettingAdapter(context);
        list.setAdapter(adapter);
        // Pull-to-load is turned on, but the listener below loads nothing.
        list.setPullLoadEnable(true);
        // Both callbacks end the refresh and load-more indicators at once, so a pull gesture only
        // shows briefly and never fetches or changes data.
        list.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                list.stopRefresh();
                list.stopLoadMore();
            }

            @Override
            public void onLoadMore() {
                list.stopRefresh();
                list.stopLoadMore();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 6 each open one screen. Position 0, and any position above 6,
                // falls to default and does nothing, so adding an adapter row also needs a case
                // here.
                switch (position) {
                case 1:
                    mSleepDisordersTestIntent = new Intent(activity, SleepDisordersTestActivity.class);
                    startActivity(mSleepDisordersTestIntent);
                    // overridePendingTransition only affects the transition it directly follows,
                    // so it is called right after each startActivity.
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 2:
                    mSleepTestContentIntent = new Intent(activity, SleepTestContentActivity.class);
                    // Cases 2, 3 and 5 open the same screen and differ only in this "xmlName"
                    // value, which tells that screen which content to show.
                    mSleepTestContentIntent.putExtra("xmlName", "sleep_quality_assessment");
                    startActivity(mSleepTestContentIntent);
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 3:
                    mSleepTestContentIntent = new Intent(activity, SleepTestContentActivity.class);
                    mSleepTestContentIntent.putExtra("xmlName", "insomnia_scale");
                    startActivity(mSleepTestContentIntent);
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 4:
                    mDoSelectIntent = new Intent(activity, DoSelectActivity.class);
                    startActivity(mDoSelectIntent);
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 5:
                    mSleepTestContentIntent = new Intent(activity, SleepTestContentActivity.class);
                    mSleepTestContentIntent.putExtra("xmlName", "think_sleep_scale");
                    startActivity(mSleepTestContentIntent);
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                case 6:
                    mBabySleepAssessmentIntent = new Intent(activity, BabySleepAssessmentActivity.class);
                    startActivity(mBabySleepAssessmentIntent);
                    overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                    break;
                default:
                    break;
                }
                
            }
        });
	}
	
	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.more_assessment);
		View back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		// The left title button closes only this screen and returns to the one that started it.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
