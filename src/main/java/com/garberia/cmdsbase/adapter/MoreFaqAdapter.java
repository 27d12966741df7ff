/*
 * Feeds an expandable FAQ list in which each group is one inner list of entities and each child
 * row shows an entity's title. Group headers take their text by position from three localized
 * strings loaded in the constructor: the sleep heading first, then the bbt heading, then the
 * operation heading. Both row builders inflate a fresh view on every call and ignore the recycled
 * one.
 */
package com.garberia.cmdsbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.entity.Entity;

import java.util.ArrayList;

public class MoreFaqAdapter extends BaseExpandableListAdapter {
	private ArrayList<ArrayList<Entity>> entitys;
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced in the constructor by a three-entry array. getGroupView indexes it directly by
	 * group position.
	 */
	private String[] name = new String[2];

	public MoreFaqAdapter(Context context,
			ArrayList<ArrayList<Entity>> entitys) {
		mLayoutInflater = LayoutInflater.from(context);
		this.entitys = entitys;
		name = new String[3];
		name[0] = context.getString(R.string.faq_aboutsleep);
		name[1] = context.getString(R.string.faq_aboutbbt);
		name[2] = context.getString(R.string.faq_about_operate);

	}

	@Override
	public int getGroupCount() {
		return entitys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return entitys.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return entitys.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (entitys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids only need to be unique within their group, since the expandable list combines
		// the group id and child id into one id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The passed-in view is dropped and a new header is inflated each time, so no header view
		// is reused across groups.
		convertView = null;
		convertView = mLayoutInflater.inflate(R.layout.more_faq_group, null);
		TextView Groupname = (TextView) convertView
				.findViewById(R.id.more_faqname);
		Groupname.setText(name[groupPosition]);
		convertView.setClickable(true);
		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = null;
		// Like the headers, each call builds a new child row. The row's moreImageView indicator is
		// shown and its title is indented by 10 pixels.
		convertView = mLayoutInflater.inflate(R.layout.listview_item, null);
		TextView childname = (TextView) convertView
				.findViewById(R.id.txt_title);
		TextView tv = (TextView) convertView.findViewById(R.id.moreImageView);
		tv.setVisibility(View.VISIBLE);
		childname.setText(((Entity) (entitys.get(groupPosition))
				.get(childPosition)).getTitle());
		childname.setPadding(10, 0, 0, 0);
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
