/*
 * Shows the Frequently Asked Questions screen as an expandable list whose groups stay open and
 * cannot be collapsed. onCreate runs initTitlebar, then init (which creates the database helper
 * and fills entitys through searchData), then initView (which wraps entitys in the adapter), so
 * init must run before initView. The groups are the database rows for pid 0 and 1, followed by one
 * extra group built from string resources. Tapping an entry opens KnowledgeContentActivity and
 * passes the chosen Entity as the Serializable extra "entity".
 */
package com.garberia.cmdsbase.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.adapter.MoreFaqAdapter;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper4SuperHypnotist;
import com.garberia.cmdsbase.util.dbhelp.SetData;
import com.garberia.cmdsbase.util.entity.Entity;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 点击Frequently Asked Questions界面
 * @ClassName: AboutFAQActivity
 */
public class AboutFAQActivity extends BaseActivity {
	private MoreFaqAdapter adapter;
	private ExpandableListView view;
	private ArrayList<ArrayList<Entity>> entitys;
	private DBHelper4SuperHypnotist dbHelper;
	/**
	 * Columns requested from the FAQ table; the adapter and the detail screen read title and
	 * content from the resulting Entity objects.
	 */
	private String[]  mkeys = {"_id","pid","title","content"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_faq_activity);
		initTitlebar();
		init();
		initView();
		loadView();
	}
	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.more_FAQ_title);
		View back=TitlebarUtil.showIbLeft(this,R.drawable.title_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutFAQActivity.this.finish();
				AboutFAQActivity.this.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
			}
		});

	}
	
	@Override
	protected void init() {

		dbHelper = new DBHelper4SuperHypnotist(this);
		searchData();
	}

	private void searchData() {
		
		// find returns a list of Entity lists, and the adapter shows each inner list as one group;
		// the operate group is appended to this same list below.
		entitys = this.dbHelper.find(SetData.getDatabaseTable(), mkeys, "pid", new String[]{"0","1"});
		String[] operate_content = getResources().getStringArray(R.array.fqa_operate_content);
		String[] operate_title = getResources().getStringArray(R.array.fqa_operate_title);
		ArrayList<Entity> operate_result = new ArrayList<Entity>();
		// The loop is sized by operate_content, so operate_title must have at least as many items;
		// any extra titles are ignored.
		for (int i = 0; i < operate_content.length; i++) {
			Entity entity = new Entity();
			// Wraps the text as an indented paragraph in a white font so that it renders as HTML
			// in the detail WebView.
			entity.setContent(
				"<P><FONT color=#ffffff>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+
				operate_content[i]+"</FONT></P>");
			entity.setTitle(operate_title[i]);
			operate_result.add(entity);
		}
		// Added last, so this built-in group always appears after the database groups.
		entitys.add(operate_result);
	}

	@Override
	protected void initView() {
		view = (ExpandableListView) this.findViewById(R.id.message_faq_exlv);
		adapter = new MoreFaqAdapter(this, entitys);
		view.setAdapter(adapter);
		// The expand arrow is removed because the groups are forced open and never collapse.
		view.setGroupIndicator(null);
		// No group is expanded yet, so the flat list holds only group rows and this count equals
		// the number of groups.
		int groupCount = view.getCount();
        for (int i=0; i<groupCount; i++) {
            view.expandGroup(i);
        }
        view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the list never collapses or toggles a
				// group.
				return true; 
			}
		});
        view.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(AboutFAQActivity.this,KnowledgeContentActivity.class);
				// The positions index entitys directly, so the adapter must show the groups and
				// children in the same order as entitys.
				intent.putExtra("entity", (Serializable) entitys.get(groupPosition).get(childPosition));
				AboutFAQActivity.this.startActivity(intent);
				AboutFAQActivity.this.overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
				return true;
			}
		});
	}

	/**
	 * Nothing to do here, because the list is already filled and bound in initView.
	 */
	@Override
	protected void loadView() {

	}
}
