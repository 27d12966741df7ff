/*
 * Shows stored remark labels in a list that the user can tick in select mode, or delete and edit
 * in edit mode, plus a toggle image that saves an on/off flag. Remarks are loaded from
 * SharedPreferencesUtil into arrayList, which in select mode ends with an extra add-remark row.
 * record holds one tick flag per stored remark, and selectedList holds the ticked texts. Mode
 * changes and reloads are posted to the fragment's own handler and need the adapter that
 * onCreateView builds. Taps on the add row, deletions that empty the list, and edit taps are
 * reported to mainHandler with what codes 2, 1 and 7.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 监测报表中标签Fragment
 */
public class RemarkFragment extends Fragment implements View.OnClickListener {

	/**
	 * 作为私有变量的控件声明与初始化
	 */

	/** 根视图 */
	private View rootView;

	/** ListView控件 */
	private ListView listView;

	/** ImageView控件，标签开关 */
	private ImageView switchImage;

	/** 标签开关是否打开 */
	private boolean isRemarkOpen;

	/** 存放标签的数组，末尾为“添加标签”项 */
	private ArrayList<String> arrayList;

	/** 列表部分的Adapter */
	private FragmentRemarkListViewAdapter adapter;

	/** 本Fragment内部的handler */
	private Handler handler;

	/** 外部传入的handler */
	private Handler mainHandler;

	/**
	 * Texts of the ticked remarks, matched by string equality, so two remarks with the same text
	 * share one entry; emptied on refresh.
	 */
	private ArrayList<String> selectedList;

	/**
	 * Tick flag per stored remark, indexed like arrayList but with no entry for the add row, so in
	 * select mode its size is arrayList.size() - 1.
	 */
	private ArrayList<Boolean> record;

	/** 进入编辑模式 */
	private final int MODE_EDIT = 1;
	/** 进入选择模式 */
	private final int MODE_SELECT = 2;
	/**
	 * Message code for reloading the remarks from storage and dropping all ticks.
	 */
	private final int REFRESH = 3;

	public RemarkFragment() {
		// The handler is built here, before any view exists, so change2EditMode and the other
		// senders work as soon as the fragment exists; its messages read adapter, which stays null
		// until onCreateView has run.
		initHandler();
	}

	/** 产生一个RemarkFragment对象 */
	public static RemarkFragment getInstance(Handler mainHandler) {
		RemarkFragment remarkFragment = new RemarkFragment();
		remarkFragment.mainHandler = mainHandler;
		return remarkFragment;
	}

	/** Fragment生命周期方法 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_remark, container, false);
		// Order matters: init fills the lists the adapter reads, and initView finds the controls
		// that loadView wires up.
		init();
		initView();
		loadView();
		return rootView;
	}

	/** 初始化, 初始化变量 */
	private void init() {
		isRemarkOpen = SharedPreferencesUtil.getRemark(getActivity());
		// arrayList must be non-null here because loadRemarkData clears it before replacing it.
		arrayList = new ArrayList<String>();
		selectedList = new ArrayList<String>();
		record = new ArrayList<Boolean>();
		loadRemarkData();
	}

	/** 初始化， 初始化控件 */
	private void initView() {
		listView = (ListView) rootView.findViewById(R.id.fragment_remark_listview);

		switchImage = (ImageView) rootView.findViewById(R.id.fragment_remark_switch);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MODE_EDIT:
					// The trailing add row is dropped only on the first switch into edit mode;
					// otherwise a repeated MODE_EDIT would remove a real remark.
					if (adapter.mode != MODE_EDIT) {
						arrayList.remove(arrayList.size() - 1);
						Log.v("RemarkFragment", "arrayList::" + arrayList.size());
						adapter.setMode(MODE_EDIT);
					}
					adapter.notifyDataSetChanged();
					break;
				case MODE_SELECT:
					// The add row is appended only when it is missing, for example after edit mode
					// removed it or after a delete emptied the list, so repeated MODE_SELECT
					// messages never add it twice.
					if (arrayList.size() > 0 && !arrayList.get(arrayList.size() - 1).equals(getString(R.string.monitor_remark_fragment_addremark))) {
						arrayList.add(getString(R.string.monitor_remark_fragment_addremark));
					} else if (arrayList.size() == 0) {
						arrayList.add(getString(R.string.monitor_remark_fragment_addremark));
					}
					adapter.setMode(MODE_SELECT);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH:
					// record is rebuilt all false, so selectedList is emptied to match.
					loadRemarkData();
					selectedList.clear();
					adapter.notifyDataSetChanged();
					adapter.setMode(MODE_SELECT);
					break;
				}
			}
		};
	}

	/** 加载界面， 为控件设置属性方法、监听器 */
	private void loadView() {
		switchImage.setOnClickListener(this);
		setRemarkSwitch();

		adapter = new FragmentRemarkListViewAdapter();
		adapter.setMode(MODE_SELECT);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.mode == MODE_SELECT) {
					// In select mode the last position is always the add row.
					if (position != arrayList.size() - 1) {
						String remark = arrayList.get(position);
						boolean flag = true;
						// Toggles membership: the text is removed if already selected, otherwise
						// added; the break stops iteration right after the removal.
						for (String str : selectedList) {
							if (str.equals(remark)) {
								flag = false;
								selectedList.remove(remark);
								break;
							}
						}
						if (flag) {
							selectedList.add(remark);
						}

						// The flag at the same position is flipped so the row's tick icon matches
						// selectedList on redraw.
						if (record.get(position)) {
							record.set(position, false);
						} else {
							record.set(position, true);
						}
						adapter.notifyDataSetChanged();
					} else {
						// 点击了末尾的“添加标签”项
						mainHandler.sendEmptyMessage(2);
					}
				}
			}

		});
	}

	/** 实现监听器接口方法， 点击开关时触发 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fragment_remark_switch) {
			isRemarkOpen = !isRemarkOpen;
			SharedPreferencesUtil.setRemark(getActivity(), isRemarkOpen);
			setRemarkSwitch();
		}
	}

	private void loadRemarkData() {
		arrayList.clear();
		// The stored list replaces arrayList, then record gets one false per stored remark before
		// the add row is appended; for example, 3 stored remarks give 4 rows and 3 flags.
		arrayList = SharedPreferencesUtil.getRemarkArray(getActivity());

		record = new ArrayList<Boolean>(arrayList.size());
		for (int i = 0; i < arrayList.size(); i++) {
			record.add(false);
		}

		arrayList.add(getString(R.string.monitor_remark_fragment_addremark));
	}

	/** ViewHolder类，标签ListView控件 * */
	private class ViewHolder {
		TextView text;
		ImageView delete;
		ImageView select;
		ImageView edit;
		ImageView add;
	}

	/** ListView 的Adapter */
	private class FragmentRemarkListViewAdapter extends BaseAdapter {

		private int mode;

		public FragmentRemarkListViewAdapter() {
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_fragment_remark, parent, false);
				viewHolder.text = (TextView) convertView.findViewById(R.id.listview_fragment_remark_text);
				viewHolder.delete = (ImageView) convertView.findViewById(R.id.listview_fragment_remark_image_delete);
				viewHolder.select = (ImageView) convertView.findViewById(R.id.listview_fragment_remark_image_select);
				viewHolder.edit = (ImageView) convertView.findViewById(R.id.listview_fragment_remark_image_edit);
				viewHolder.add = (ImageView) convertView.findViewById(R.id.listview_fragment_remark_image_add);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String text = arrayList.get(position);
			viewHolder.text.setText(text);
			if (mode == MODE_SELECT) {
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.edit.setVisibility(View.GONE);
				if (position == getCount() - 1) {
					viewHolder.text.setTextColor(getResources().getColor(R.color.white60));
					viewHolder.add.setVisibility(View.VISIBLE);
					viewHolder.select.setVisibility(View.GONE);
				} else {
					// record is empty when no remarks are stored, and then the lookup is skipped.
					if (record.size() > 0) {
						if (record.get(position)) {
							viewHolder.select.setImageResource(R.drawable.image_choose_monitor_selected);
						} else {
							viewHolder.select.setImageResource(R.drawable.image_choose_monitor_unselected);
						}
					}

					viewHolder.text.setTextColor(getResources().getColor(R.color.white));
					viewHolder.add.setVisibility(View.GONE);
					viewHolder.select.setVisibility(View.VISIBLE);
				}
			} else {

				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.edit.setVisibility(View.VISIBLE);

				viewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// selectedList is updated by text, then record and arrayList at the same
						// index, so all three stay aligned; the saved list has no add row because
						// edit mode removed it.
						String str = arrayList.get(position);
						selectedList.remove(str);
						record.remove(position);
						arrayList.remove(position);
						SharedPreferencesUtil.saveRemarkArray(getActivity(), arrayList);
						// Deleting the last remark returns to select mode, which re-adds the add
						// row, and tells mainHandler with what 1.
						if (arrayList.size() == 0) {
							change2SelectMode();
							mainHandler.sendEmptyMessage(1);
						} else {
							adapter.notifyDataSetChanged();
						}

					}
				});
				viewHolder.edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends what 7 with the row index in arg1 and the remark text in obj.
						Message message = Message.obtain();
						message.what = 7;
						message.arg1 = position;
						message.obj = arrayList.get(position);
						mainHandler.sendMessage(message);
					}
				});
				viewHolder.select.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/** 切换至编辑模式 */
	public void change2EditMode() {
		handler.sendEmptyMessage(MODE_EDIT);
	}

	/** 切换至选择模式 */
	public void change2SelectMode() {
		handler.sendEmptyMessage(MODE_SELECT);
	}

	/**
	 * The reload runs later on the handler's thread, not inside this call.
	 */
	public void refreshData() {
		handler.sendEmptyMessage(REFRESH);
	}

	public int getSelectedSize() {
		return selectedList.size();
	}

	public Handler getHandler() {
		return handler;
	}

	public ArrayList<String> getSelectedArray() {
		// Returns the live list, not a copy, so later ticks and refreshes change what the caller
		// holds.
		return selectedList;
	}

	/** 根据存储的数据来设置开关图片 */
	private void setRemarkSwitch() {
		if (isRemarkOpen) {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_off);
		} else {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_on);
		}
		Log.v("RemarkFragment", "isRemarkOpen::" + SharedPreferencesUtil.getRemark(getActivity()));
	}

}
