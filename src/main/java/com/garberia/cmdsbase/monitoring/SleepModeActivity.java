/*
 * Shows one of two settings lists, picked by an intent extra: alarm durations or alarm sounds.
 * init reads saved preferences into groupList and selectedIndex, and loadView then hands both to
 * an expandable list adapter that marks the chosen row. Tapping a row saves the choice; in sound
 * mode it also plays that sound through OMEPlayer. Sound mode pauses the main fragment's music on
 * entry and resumes it in finish, but only if this screen paused it. In onCreate, init must run
 * before loadView, because the adapter, the expanded groups and the initial checkmark all come
 * from data that init builds.
 */
package com.garberia.cmdsbase.monitoring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SleepModeActivity extends BaseActivity {
	/**
	 * Intent extra key for the mode; init reads it with a default of 1, so a missing extra gives
	 * the alarm-duration list.
	 */
	public static final String SLEEPMODE = "mode";
	/**
	 * Each mode switch in this class branches on these two values: which data is built, which
	 * title is shown and what a tap does.
	 */
	static final int SLEEPMODE_ALARM = 1;// 闹铃模式
	static final int SLEEPMODE_ALARM_MUSIC = 2;// 闹铃音乐模式

	private RelativeLayout switchLayout;
	private View switchUpLine;
	private View switchDownLine;
	private TextView switchTitle;
	private ImageView switchImage;

	private TextView content;

	private View listview_line;
	private ExpandableListView listview;
	private SleepModeAdapter adapter;

	private List<SleepModeGroup> groupList;

	/**
	 * Stays 0 until init reads the intent extra.
	 */
	private int mode = 0;
	/**
	 * In alarm mode this comes from saved preferences; sound mode forces it true in loadView; the
	 * switch image flips it.
	 */
	private boolean isOpen = false;
	/**
	 * Minutes for each duration row, in the same order as the six labels added in initAlarmData;
	 * tapping row i saves minutes[i].
	 */
	private int[] minutes = new int[] { 10, 15, 20, 30, 45, 60 };
	/**
	 * Group and child index of the checked row, passed to the adapter once in loadView.
	 */
	private int[] selectedIndex = new int[2];
	/**
	 * Base file names matched by index to the name resource array; initAlarmSoundData reads
	 * file[i] for every entry of name, so that array must not have more than six entries.
	 */
	private String[] file = new String[] { "ajianyue", "amuqin", "aniaoming",
			"aqingkuai", "ashuqin", "atianmeilingsheng" };

	private String[] name;

	private OMEPlayer player;
	/**
	 * Set only when init paused the main playback, so finish resumes only what this screen paused.
	 */
	private boolean pausedMainMusic = false;

	private final static int HANDLE_TOGGLE_CLICK = 1001;

	/**
	 * One sound row; Id is the row's 1-based position as a string, and Type "5" makes PlayMusic
	 * open the file as a bundled ".mp3".
	 */
	private class SleepAlarmSoundChild {
		private String Id;
		private String Name;
		private String File;
		private String Type;

		public String getId() {
			return Id;
		}

		public void setId(String value) {
			this.Id = value;
		}

		public String getName() {
			return Name;
		}

		public void setName(String value) {
			this.Name = value;
		}

		public String getFile() {
			return File;
		}

		public void setFile(String value) {
			this.File = value;
		}

		public String getType() {
			return Type;
		}

		public void setType(String value) {
			this.Type = value;
		}
	}

	/**
	 * A header plus its rows; rows are plain Strings in alarm mode and SleepAlarmSoundChild
	 * objects in sound mode.
	 */
	private class SleepModeGroup {
		private List<Object> Data;
		private String Name;

		public List<Object> getData() {
			return Data;
		}

		public void setData(List<Object> value) {
			this.Data = value;
		}

		public String getName() {
			return Name;
		}

		public void setName(String value) {
			this.Name = value;
		}
	}

	/**
	 * Kept as the tag of each child row, so the click listener can read which sound the row shows.
	 */
	private class ViewHolder {
		private TextView text;
		private ImageView image;
		SleepAlarmSoundChild child;
	}

	private class SleepModeAdapter extends BaseExpandableListAdapter {
		private List<SleepModeGroup> groupList;
		/**
		 * -1 for either index means no row shows the checkmark.
		 */
		private int selectedGroup = -1;
		private int selectedChild = -1;

		public SleepModeAdapter() {
			super();
		}

		public void setData(List<SleepModeGroup> data) {
			this.groupList = data;
		}

		public void setSelected(int group, int child) {
			this.selectedGroup = group;
			this.selectedChild = child;
		}

		@Override
		public int getGroupCount() {
			return this.groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.groupList.get(groupPosition).getData().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.groupList.get(groupPosition).getData()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView groupText = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_item_style3, null);
				groupText = (TextView) convertView
						.findViewById(R.id.sleepmode_item_style3_text);
				convertView.setTag(groupText);
				groupText.setText(this.groupList.get(groupPosition).getName());
				groupText.getPaint().setFakeBoldText(true);
				// A clickable row consumes the tap itself, so the list does not treat it as a
				// group click.
				convertView.setClickable(true);
			} else {
				groupText = (TextView) convertView.getTag();
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_item_style2, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.sleepmode_item_text);
				holder.image = (ImageView) convertView
						.findViewById(R.id.sleepmode_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cast must match the data init built for the same mode.
			switch (mode) {
			case SLEEPMODE_ALARM:
				String childText = (String) getChild(groupPosition,
						childPosition);
				holder.text.setText(childText);
				break;

			case SLEEPMODE_ALARM_MUSIC:
				SleepAlarmSoundChild child = (SleepAlarmSoundChild) getChild(
						groupPosition, childPosition);
				holder.text.setText(child.getName());
				holder.child = child;
				break;
			}

			// Only the row matching both indices shows the image; for example, selected (0, 3)
			// marks the fourth row of the first group.
			if (selectedChild > -1 && selectedGroup > -1
					&& selectedGroup == groupPosition
					&& selectedChild == childPosition) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleepmode);

		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
		loadListView();
	}
	
	@Override
	protected void onDestroy() {
		// Runs the cleanup in finish; StopMusic nulls the player, so a repeated call does not stop
		// anything twice.
		finish();
		super.onDestroy();
	}

	/**
	 * 将上次的音频文件关闭
	 */
	@Override
	public void finish() {
		super.finish();
		// Stops any preview in both modes before the mode-specific work.
		StopMusic();
		switch (mode) {
		case SLEEPMODE_ALARM:
			
			
			break;

		case SLEEPMODE_ALARM_MUSIC:

			StopMusic();
			// Resumes only if this screen did the pausing and the main fragment is still paused
			// rather than stopped.
			if (pausedMainMusic && MainFragment.newInstance().isPause &&  MainFragment.newInstance().isStop == false) {
				MainFragment.newInstance().play();
			}
			break;
		}
	}

	/**
	 * 按下返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish runs the cleanup; super still receives the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void init() {
		super.init();

		// Loaded before the switch because initAlarmSoundData builds its rows from it.
		name = getResources().getStringArray(R.array.alarm_music);

		try {
			mode = getIntent().getIntExtra(SLEEPMODE, 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		switch (mode) {
		case SLEEPMODE_ALARM:
			initAlarmData();
			break;

		case SLEEPMODE_ALARM_MUSIC:

			// Pauses only music that is actually playing, and records that so finish can resume
			// it.
			if (!MainFragment.newInstance().isPause && !MainFragment.newInstance().isStop) {
				MainFragment.newInstance().pauseMusic();
				pausedMainMusic = true;
			}
			initAlarmSoundData();
			break;
		}
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();

		TitlebarUtil.setBackgroundTransparent(this);

		switch (mode) {
		case SLEEPMODE_ALARM:
			TitlebarUtil.showTitleName(activity, R.string.monitor_alarm);
			break;

		case SLEEPMODE_ALARM_MUSIC:
			TitlebarUtil
					.showTitleName(activity, R.string.monitor_alarm_sound);
			break;
		}

		// The title bar back button leaves through the same finish cleanup.
		TitlebarUtil.showIbLeft(activity,
				R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();

		switchLayout = (RelativeLayout) findViewById(R.id.sleepmode_title_layout);
		switchUpLine = findViewById(R.id.sleepmode_title_upline);
		switchDownLine = findViewById(R.id.sleepmode_title_downline);
		switchTitle = (TextView) findViewById(R.id.sleepmode_title);
		switchImage = (ImageView) findViewById(R.id.sleepmode_toggle);
		content = (TextView) findViewById(R.id.sleepmode_content);

		listview_line = findViewById(R.id.sleepmode_listview_line);
		listview = (ExpandableListView) findViewById(R.id.sleepmode_listview);
	}

	@Override
	protected void loadView() {
		super.loadView();

		adapter = new SleepModeAdapter();
		adapter.setData(groupList);
		// Uses the selection that init worked out from preferences.
		adapter.setSelected(selectedIndex[0], selectedIndex[1]);
		listview.setAdapter(adapter);
		listview.setGroupIndicator(null);
		// Every group is expanded up front, and the group indicator is removed.
		for (int i = 0; i < groupList.size(); i++) {
			listview.expandGroup(i);
		}

		// In alarm mode the content text follows the switch; sound mode hides the whole switch row
		// and forces isOpen so the list is always visible.
		switch (mode) {
		case SLEEPMODE_ALARM:
			if (isOpen) {
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}

			switchTitle.setText(R.string.monitor_alarm);
			break;

		case SLEEPMODE_ALARM_MUSIC:
			content.setVisibility(View.GONE);
			switchTitle.setText(R.string.monitor_alarm_sound);
			switchLayout.setVisibility(View.GONE);
			switchUpLine.setVisibility(View.GONE);
			switchDownLine.setVisibility(View.GONE);
			isOpen = true;
			break;
		}

		listview_line.setVisibility(View.GONE);
		// The list and the switch image both follow isOpen from the start.
		setListView(isOpen);
		setSwitchImage(isOpen);
		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flipped value is read again when the handler processes the message.
				isOpen = !isOpen;
				handler.sendEmptyMessage(HANDLE_TOGGLE_CLICK);
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		// The message code is handled here, so this handler must exist before a switch tap can
		// post to it; onCreate creates it before any tap can arrive.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLE_TOGGLE_CLICK:
					handleToggle(isOpen);
					break;
				}
			}
		};
	}

	private void setListView(boolean visible) {
		if (visible) {
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
		}
	}

	private void setSwitchImage(boolean b) {
		if (b) {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_on);
		} else {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_off);
		}
	}

	/**
	 * Updates the views for the new state; only alarm mode saves the switch and shows or hides the
	 * content text.
	 */
	private void handleToggle(boolean b) {
		setSwitchImage(b);
		setListView(b);

		switch (mode) {
		case SLEEPMODE_ALARM:
			SharedPreferencesUtil.setAlarmClock(context, b);
			if (b) {
				content.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
			}
			break;
		case SLEEPMODE_ALARM_MUSIC:

			break;
		}

	}

	/**
	 * 点击listview时的操作
	 */
	private void loadListView() {
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				switch (mode) {
				case SLEEPMODE_ALARM:
					setAlarmScoreByIndex(childPosition);
					break;
				case SLEEPMODE_ALARM_MUSIC:
					// The holder is the tag that getChildView set on the tapped row, so
					// holder.child is that row's sound.
					ViewHolder holder = (ViewHolder) v.getTag();
					setAlarmSoundByIndex(groupPosition, holder.child);

					// The old preview is stopped and released before a new player is created.
					StopMusic();
					PlayMusic(holder.child);
					break;
				}

				// Moves the checkmark; notifyDataSetChanged redraws the rows so the previous mark
				// disappears.
				adapter.setSelected(groupPosition, childPosition);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * 初始化闹铃时长列表数据
	 */
	private void initAlarmData() {
		// Six labels, in the same order as the minutes array.
		List<Object> listChild = new ArrayList<Object>();
		listChild.add(getString(R.string.alarm_wakeup_a));
		listChild.add(getString(R.string.alarm_wakeup_b));
		listChild.add(getString(R.string.alarm_wakeup_c));
		listChild.add(getString(R.string.alarm_wakeup_d));
		listChild.add(getString(R.string.alarm_wakeup_f));
		listChild.add(getString(R.string.alarm_wakeup_g));

		groupList = new ArrayList<SleepModeGroup>();
		SleepModeGroup alarmGroup = new SleepModeGroup();
		alarmGroup.setName(getString(R.string.alarm_wakeup_the_rang));
		alarmGroup.setData(listChild);
		groupList.add(alarmGroup);

		// A stored value of 20 gives index 2; a value not in the array, such as 25, falls back to
		// index 3 (30 minutes).
		isOpen = SharedPreferencesUtil.getAlarmClock(context);
		selectedIndex[0] = 0;
		selectedIndex[1] = getAlarmScoreIndex(SharedPreferencesUtil
				.getAlarmScore(context));
	}

	private int soundType;
	private int soundID;

	private void initAlarmSoundData() {
		soundType = SharedPreferencesUtil.getAlarmSoundType(context);
		soundID = SharedPreferencesUtil.getAlarmSoundID(context);

		// -1 is treated as no saved value, giving type 5 and sound 1.
		if (soundType == -1) {
			soundType = 5;
		}

		if (soundID == -1) {
			soundID = 1;
		}

		groupList = new ArrayList<SleepModeGroup>();

		SleepModeGroup alarmGroup = new SleepModeGroup();
		alarmGroup.setName("");

		List<Object> listChild = new ArrayList<Object>();
		SleepAlarmSoundChild child;
		for (int i = 0; i < name.length; i++) {
			child = new SleepAlarmSoundChild();
			// Ids are 1-based: index 0 gets "1".
			child.setId(String.valueOf(i + 1));
			child.setName(name[i]);
			child.setFile(file[i]);
			child.setType(String.valueOf(5));
			listChild.add(child);

			// A saved id of 3 selects index 2; with no match, the child index keeps its earlier
			// value (0 unless already set).
			if (soundID == (i + 1)) {
				selectedIndex[1] = i;
			}
		}
		alarmGroup.setData(listChild);
		groupList.add(alarmGroup);

		// Type 5 selects group 0; any other type selects group 1, although only one group is built
		// here.
		if (soundType == 5) {
			selectedIndex[0] = 0;
		} else {
			selectedIndex[0] = 1;
		}
	}

	// 未找到对应时长时默认选中第4项
	private int getAlarmScoreIndex(int score) {
		// Linear search over the six durations; the first equal value wins.
		for (int i = 0; i < minutes.length; i++) {
			if (minutes[i] == score) {
				return i;
			}
		}
		return 3;
	}

	/**
	 * The child position indexes straight into minutes, so row count and array length must agree.
	 */
	private void setAlarmScoreByIndex(int index) {
		SharedPreferencesUtil.setAlarmScore(context, minutes[index]);
	}

	/**
	 * 设置警报声音
	 * 
	 * @param parentIndex
	 * @param child
	 */
	private void setAlarmSoundByIndex(int parentIndex,
			SleepAlarmSoundChild child) {
		// Group 0 stores type 5 and any other group stores 4; the id is parsed from the row's
		// string Id.
		if (parentIndex == 0) {
			SharedPreferencesUtil.setAlarmSoundType(context, 5);
			SharedPreferencesUtil.setAlarmSoundID(context,
					Integer.parseInt(child.getId()));
		} else {
			SharedPreferencesUtil.setAlarmSoundType(context, 4);
			SharedPreferencesUtil.setAlarmSoundID(context,
					Integer.parseInt(child.getId()));
		}

	}

	/**
	 * The player is stopped if it is playing, then released and cleared.
	 */
	private void StopMusic() {
		// Nulling the field lets PlayMusic and repeated StopMusic calls start from a fresh state.
		if (player != null) {
			if (player.isPlaying()) {
				player.Stop();
			}
			player.release();
			player = null;
		}
	}

	private void PlayMusic(SleepAlarmSoundChild child) {
		try {

			// Type "5" opens the file name plus ".mp3" through OMEPlayer.Create; other types pass
			// the raw file name to setDataSource. Any exception is only printed.
			if (child.getType().equals(String.valueOf(5))) {
				player = OMEPlayer.Create(child.getFile() + ".mp3");
			} else {
				player = new OMEPlayer();
				player.setDataSource(child.getFile());
			}

			player.setVolume(1.0f);
			player.Play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
