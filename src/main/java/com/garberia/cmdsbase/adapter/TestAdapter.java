/*
 * Lists answer strings, one row per entry of the array given to setAnswer, with each row showing
 * its string in the title view. Rows handed back by the list are reused rather than inflated
 * again.
 */
package com.garberia.cmdsbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;

/***
 * TestAdapter 显示答案列表的Adapter
 *************************************************/
public class TestAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setAnswer is called. getCount reads its length, so setAnswer must run before the
	 * list asks for a count.
	 */
	public String answer[] = null;

	/**
	 * 默认的构造函数，此处没有引索值
	 * 
	 * @param context
	 */
	public TestAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置要显示的答案数组
	 * @param arrows
	 */
	public void setAnswer(String arrows[]) {
		// The array is stored as given, so later changes to its entries show up when the list
		// redraws.
		answer = arrows;
	}
	
	@Override
    public int getCount() {
        return answer.length;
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
        LinearLayout layout;
        // A recycled row is used as is, and only its title text is replaced below.
        if (convertView == null) {
            layout = (LinearLayout) mInflater.inflate(
                    R.layout.user_list_item, parent, false);
        }else{
            layout = (LinearLayout) convertView;
        }
       
        TextView title_View = (TextView) layout.findViewById(R.id.txt_title);
		title_View.setText(answer[position]);
        return layout;
    }
}
