/*
 * Shows a fixed list of seven explanation cards, each combining a background drawable, an icon, a
 * title and a text. onCreate loads the title and text string arrays in init before loadView
 * attaches the adapter that reads them. The adapter counts rows by the bgID array and indexes the
 * other three arrays by the same position. All four must therefore line up, and the string arrays
 * need at least seven entries.
 */
package com.garberia.cmdsbase.mix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class BBTExplainActivity extends BaseActivity{
	private ListView listview;
	private int[] bgID = {R.drawable.explain_1, R.drawable.explain_2, R.drawable.explain_3, R.drawable.explain_4, R.drawable.explain_6, R.drawable.explain_7, R.drawable.explain_8};
	private int[] imageID = {R.drawable.bbt10hz, R.drawable.bbt5hz, R.drawable.bbt3hz, R.drawable.bbt1hz, R.drawable.whitenoise, R.drawable.pinknoise, R.drawable.brownnoise};
	private String[] titleText;
	private String[] explainText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtexplain);
		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void init() {
		titleText = getResources().getStringArray(R.array.bbt_explain_title);
		explainText = getResources().getStringArray(R.array.bbt_explain_text);
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.explain_bbt_title);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.bbtexplain_listview);
	}

	@Override
	protected void loadView() {
		BBTExplainAdapter adapter = new BBTExplainAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}
	
	/**
	 * Caches a row's four views on its tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private LinearLayout linear;
		private ImageView image;
		private TextView text, title;
	}
	
	private class BBTExplainAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bgID.length;
		}

		@Override
		public Object getItem(int position) {
			return bgID[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; getItem returns the row's background resource id instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated against parent without attaching, so the ListView adds the row itself
				// and the layout parameters still apply.
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_bbtexplain, parent, false);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.listitem_bbtexplain_bg);
				holder.image = (ImageView) convertView.findViewById(R.id.listitem_bbtexplain_image);
				holder.title = (TextView) convertView.findViewById(R.id.listitem_bbtexplain_title);
				holder.text = (TextView) convertView.findViewById(R.id.listitem_bbtexplain_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Out-of-memory errors from loading the drawable are caught and printed, so the row
			// still shows its title and text without that image.
			try {
				holder.linear.setBackgroundResource(bgID[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			try {
				holder.image.setImageResource(imageID[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			holder.title.setText(titleText[position]);
			holder.text.setText(explainText[position]);
			return convertView;
		}
		
	}
}
