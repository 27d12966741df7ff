/*
 * Supplies a fixed menu of six questionnaire titles, read from string resources once in the
 * constructor. Each row shows its title with the moreImageView indicator switched on. getItem and
 * getItemId carry no data, so a caller has only the clicked position to tell the rows apart.
 */
package com.garberia.cmdsbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.omeview.xlist.ViewHolder;

/**
 * 問卷調查設置的Adapter
 ************************************************/
public class TestSettingAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	String []listitem;
	/**
	 * 默認的構造函數，無index值
	 */
	public TestSettingAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		// The six entries are fixed here, and getCount returns this length. Adding a title means
		// growing the array and loading one more resource.
		listitem=new String [6];
		listitem[0] =mContext.getString(R.string.test_title);
		listitem[1] =mContext.getString(R.string.test_title1);
		listitem[2] =mContext.getString(R.string.test_title2);
		listitem[3] =mContext.getString(R.string.test_title3);
		listitem[4] =mContext.getString(R.string.test_title4);
		listitem[5] =mContext.getString(R.string.test_title5);
	}

	@Override
	public int getCount() {
		return listitem.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item,
					parent, false);
		}
		// The row may be recycled, so the title text and the indicator visibility are both set
		// again on every call.
		TextView txt = ViewHolder.findViewById(convertView,
				R.id.txt_title);
		txt.setText(listitem[position]);		
		TextView tv = ViewHolder.findViewById(convertView,
				R.id.moreImageView);
		tv.setVisibility(View.VISIBLE);
		return convertView;
	}	
}
