/*
 * Builds a sound mix. Three grids offer BBT sounds, other sounds and the member's local recordings
 * read from the audio_new table, and tapping cells puts up to six items into a strip of icons
 * while six MixingPlayer slots loop them. Grid taps, strip gestures, the shuffle button and shakes
 * post codes to one Handler, which adds or deletes icons, rebuilds the grids for a random pick and
 * shows a custom toast. The highlighted strip icon drives the volume SeekBar. In edit mode, saved
 * mix rows are matched to cells as they bind, and Save passes the strip's item maps to
 * CustomMixActivity.
 */
package com.garberia.cmdsbase.mix;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.DensityUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.garberia.cmdsbase.util.omeview.SlideDeleteImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ChangeMixActivity extends BaseActivity {
	/**
	 * Message codes for the Handler built in initHandler. Each code names one action: add a strip
	 * icon, delete one, shuffle, shake shuffle, or show a toast from a string resource id or from
	 * a plain string.
	 */
	private static final int GROUP_ADD = 1000001;
	private static final int GROUP_DELETE = 1000002;
	private static final int GROUP_RANDOM = 1000003;
	private static final int GROUP_SHAKE_RANDOM = 1000004;
	private static final int GROUP_SHOWVOLUME_ID = 1000005;
	private static final int GROUP_SHOWVOLUME_STR = 1000006;
	
	/**
	 * Intent extra keys; init reads the same literal keys "edit", "editname" and "id".
	 */
	public static final String CHANGE_EDIT = "edit";
	public static final String CHANGE_EDITNAME = "editname";
	public static final String CHANGE_EDITID = "id";

	/**
	 * The three grids share the MyGridViewAdapter class, and each adapter reads its list field
	 * anew on every call, so reassigning a list field takes effect on the next refresh.
	 */
	private GridView bbt, other, local;
	private MyGridViewAdapter adapter_bbt, adapter_other, adapter_local;
	private ArrayList<HashMap<String, String>> arrayList_other;
	private ArrayList<HashMap<String, String>> arrayList_bbt;
	private ArrayList<HashMap<String, String>> arrayList_local;
	/**
	 * Rows of the mix being edited, each an "audio_id" and "volume" pair. The list is created only
	 * in edit mode, and getView removes each row once it has matched a grid cell.
	 */
	private ArrayList<HashMap<String, String>> arrayList_change;
	
	private Button save;
	private LinearLayout selected_layout;
	private RelativeLayout volume_layout;
	private RelativeLayout bottom_layout;
	private SeekBar volume_seekbar;
	private View random;
	private RelativeLayout random_bg;
	private TextView random_text;
	private ImageView random_image;
	/**
	 * Strip icon currently highlighted with mix_select; its item's volume is what the SeekBar
	 * shows and changes. It is null when no strip icon is highlighted.
	 */
	private ImageView selectedImage;
	/**
	 * Grid holder of the single selected BBT cell. At most one BBT item is in the mix at a time,
	 * and Save requires this to be non-null.
	 */
	private ViewHolder selected_holder;
	private ScrollView scrollView;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Shake debounce state: lastTime is the time of the last accepted shake, and isRun stays true
	 * from detection until the delayed shuffle runs.
	 */
	private long lastTime = 0;
	private boolean isRun = false;
	private boolean isEdit = false;
	private String editName;
	private int changeID;

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;
			float[] values = event.values;
			// 传感器信息改变时执行该方法
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正
			// Accelerometer values are in m/s², so a reading above 19 on any axis counts as a
			// shake. It is accepted only if more than 2000 ms have passed since the last one and
			// no shake shuffle is pending. Example: x = 20.3 at t = 5000 with lastTime = 2500
			// fires; a second spike at t = 6000 is dropped by both checks.
			if ((Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19)
					&& 2000 < (System.currentTimeMillis() - lastTime)
					&& !isRun) {
				// Set before posting, so events arriving during the handler's 1000 ms delay are
				// ignored; the delayed runnable clears it.
				isRun = true;
				lastTime = System.currentTimeMillis();
				sendMsg(GROUP_SHAKE_RANDOM);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// 传感器精度变化时执行该方法

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mixing);
		ActivityStack.getScreenManager().pushActivity(activity);

		// The order matters. init loads the lists and player slots. The handler must exist before
		// loadView, because binding grid cells can post messages and start playback. initToast
		// must run before any volume toast is shown.
		init();
		initTitlebar();
		initHandler();
		initView();
		initToast();
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only the players that onPause paused; free slots stay free.
		playAllMusic();
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// The local grid's first cell is restyled from the share flag on each bind, so this
		// refresh picks up a change made while another screen was open.
		adapter_local.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			// Unregistering here stops shake shuffles while the screen is not in front; onResume
			// registers the listener again.
			sensorManager.unregisterListener(sensorEventListener);
		}

		pauseAllMusic();
	}

	@Override
	protected void init() {
		super.init();
		
		String title = getString(R.string.share_title_app);//标题
		String content = getString(R.string.share_content_app);//内容
		String targetUrl = getString(R.string.share_url_app);//连接
		SharePopupwindow shareInstance = SharePopupwindow.newInstance(context);
		// Sets the app share text on the share popup instance used by the local placeholder dialog
		// and by onActivityResult.
		shareInstance.setShareData(title, content, 0, targetUrl);
		
		isEdit = getIntent().getBooleanExtra("edit", false);
		
		if (isEdit) {
			editName = getIntent().getStringExtra("editname");
			// In edit mode the "id" extra arrives as a string and must parse as an integer, or
			// parseInt throws during creation.
			changeID = Integer.parseInt(getIntent().getStringExtra("id"));

			arrayList_change = new ArrayList<HashMap<String, String>>();
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Six slots, matching the strip's six-icon limit; a slot whose mediaPlayer is null is
		// free.
		mixPlayer = new MixingPlayer[6];
		for (int i = 0; i < mixPlayer.length; i++) {
			mixPlayer[i] = new MixingPlayer();
		}

		arrayList_bbt = new ArrayList<HashMap<String, String>>();
		arrayList_other = new ArrayList<HashMap<String, String>>();
		arrayList_local = new ArrayList<HashMap<String, String>>();

		// loadData needs the lists above and, in edit mode, arrayList_change and changeID already
		// set.
		loadData();
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(activity, R.string.mixing_title);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// anim is set to 2 before closing, the same value finish assigns.
						anim = 2;
						finish();
					}
				});

		TitlebarUtil.showIbRight(this, R.drawable.btn_info_normal)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								BBTExplainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_righttoleft,
								R.anim.out_righttoleft);
					}
				});
	}

	@Override
	protected void initView() {
		super.initView();
		bbt = (GridView) findViewById(R.id.mixing_bbt);
		save = (Button) findViewById(R.id.mixing_save);

		local = (GridView) findViewById(R.id.mixing_local);
		other = (GridView) findViewById(R.id.mixing_other);
		random = findViewById(R.id.mixing_random_view);
		random_bg = (RelativeLayout) findViewById(R.id.mixing_random_relative);
		scrollView = (ScrollView) findViewById(R.id.mixing_scrollview);
		random_text = (TextView) findViewById(R.id.mixing_random_text);
		random_image = (ImageView) findViewById(R.id.mixing_random_image);

		volume_layout = (RelativeLayout) findViewById(R.id.mixing_volume_layout);
		bottom_layout = (RelativeLayout) findViewById(R.id.mixing_bottom_layout);
		volume_seekbar = (SeekBar) findViewById(R.id.mixing_seekbar);
		selected_layout = (LinearLayout) findViewById(R.id.mixing_selected_layout);
	}

	@Override
	protected void loadView() {
		super.loadView();
		// Clears any highlighted icon and any strip content, so the new adapters start from an
		// empty mix.
		selectedImage = null;
		selected_layout.removeAllViews();

		adapter_bbt = new MyGridViewAdapter(TYPE_BBT);
		adapter_other = new MyGridViewAdapter(TYPE_OTHER);
		adapter_local = new MyGridViewAdapter(TYPE_LOCAL);
		bbt.setAdapter(adapter_bbt);
		other.setAdapter(adapter_other);
		local.setAdapter(adapter_local);

		setRandomStyle();

		// Progress runs from 0 to 100 and maps to player volume as progress / 100; for example, 35
		// becomes 0.35. setVolume maps back by multiplying by 100.
		volume_seekbar.setMax(100);
		volume_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// State of one drag: the highlighted item's map, the slot index playing it,
					// the last volume, and whether the drag started successfully.
					private HashMap<String, String> hashMap;
					private int index;
					private float volume;
					private ViewHolder holder;
					private boolean isPress = false;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						isPress = false;
						hashMap.remove("volume");
						hashMap.put("volume", String.valueOf(volume));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Finds the slot that is playing the highlighted strip item by name. Any
						// exception, such as having no highlighted icon, turns the drag into a
						// no-op and shows an error toast.
						try {
							holder = (ViewHolder) selectedImage.getTag();
							hashMap = holder.getItemMsg();
							for (int i = 0; i < mixPlayer.length; i++) {
								if (mixPlayer[i].mediaPlayer != null
										&& mixPlayer[i].mediaPlayer.isPlaying()) {
									String name = mixPlayer[i].getData().get(
											"name");
									if (name.equals(hashMap.get("name"))) {
										index = i;
										break;
									}
								}
							}
							isPress = true;
						} catch (Exception e) {
							e.printStackTrace();
							isPress = false;
							showToastVolume(R.string.toast_changemix_error);
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress changes made by setVolume arrive while isPress is false and are
						// ignored, so only a user drag changes a player.
						if (!isPress) {
							return;
						}
						volume = progress / 100.0f;
						Log.v("onProgressChanged", "volume::" + volume);
						try {
							mixPlayer[index].mediaPlayer.setVolume(volume);
							showToastVolume(progress + "%");
						} catch (Exception e) {
							e.printStackTrace();
							showToastVolume(R.string.toast_changemix_error);
						}
					}
				});

		bbt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 混音bbt
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// BBT cells are single choice: with none selected a tap adds the cell, tapping the
				// selected cell removes it, and tapping another cell swaps it in.
				ViewHolder holder = (ViewHolder) view.getTag();
				HashMap<String, String> hashMap = holder.getItemMsg();
				if (selected_holder == null) {
					int count = selected_layout.getChildCount();
					// Six is the strip and player-slot capacity. The swap branch below needs no
					// check, because it removes one icon before adding one.
					if (count == 6) {
						showToast(R.string.mixing_bbt_full_tips);
						return;
					}

					selected_holder = holder;
					selected_holder.setVisible(true);
					selected_holder.isSelected = true;

					// The strip icon is added when the Handler processes the message, while
					// playback starts right away.
					sendMsg(GROUP_ADD, holder);

					playMusic(hashMap);
				} else {
					HashMap<String, String> map = selected_holder.getItemMsg();
					// Items are compared by their "name" value here and throughout the strip and
					// player code, so two items with the same name are treated as one.
					if (map.get("name").equals(hashMap.get("name"))) {
						selected_holder.setVisible(false);
						selected_holder.isSelected = false;
						selected_holder = null;

						stopMusic(map);

						removeGroupItem(map);

						if (selected_layout.getChildCount() == 0) {
							bottom_layout.setVisibility(View.GONE);
						}

						return;
					} else {
						selected_holder.setVisible(false);
						selected_holder.isSelected = false;

						stopMusic(map);
						removeGroupItem(map);

						selected_holder = holder;
						selected_holder.setVisible(true);
						selected_holder.isSelected = true;

						sendMsg(GROUP_ADD, selected_holder);

						playMusic(hashMap);
					}
				}
			}
		});

		other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 混音other
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				HashMap<String, String> hashMap = holder.getItemMsg();

				// Other cells toggle independently; isSelected on the holder records whether the
				// cell is in the mix.
				if (holder.isSelected) {
					holder.isSelected = false;
					holder.setVisible(false);

					stopMusic(hashMap);

					removeGroupItem(hashMap);

					if (selected_layout.getChildCount() == 0) {
						bottom_layout.setVisibility(View.GONE);
					}
				} else {
					int count = selected_layout.getChildCount();
					if (count == 6) {
						// On a full strip the cell's look is reset, so it stays shown as
						// unselected.
						holder.isSelected = false;
						holder.setVisible(false);
						showToast(R.string.mixing_full_tips);
						return;
					}
					sendMsg(GROUP_ADD, holder);

					holder.isSelected = true;
					holder.setVisible(true);

					playMusic(hashMap);
				}
			}
		});

		local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 混音local
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder inserted by loadData, not a recording. Without the
				// share flag it opens the share dialog; with the flag the tap just pauses the
				// players.
				if (position == 0) {
					if (!SharedPreferencesUtil
							.getIsShareAudio(ChangeMixActivity.this.context)) {
						showDialog2Local();
					} else {
						pauseAllMusic();
					}
					return;
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				int count = selected_layout.getChildCount();
				final HashMap<String, String> hashMap = holder.getItemMsg();

				try {
					// A recording whose file no longer exists cannot be played, so the user is
					// asked to remove its entry. An exception, such as one from a null path, leads
					// to the same dialog.
					File file = new File(hashMap.get("path"));
					if (!file.exists()) {
						showDeleteDialog(false, hashMap, position);
					} else {
						if (holder.isSelected) {
							holder.isSelected = false;
							holder.setVisible(false);

							stopMusic(hashMap);

							removeGroupItem(hashMap);

							if (selected_layout.getChildCount() == 0) {
								bottom_layout.setVisibility(View.GONE);
							}
						} else {
							if (count == 6) {
								holder.isSelected = false;
								holder.setVisible(false);
								showToast(R.string.mixing_full_tips);
								return;
							}

							sendMsg(GROUP_ADD, holder);

							holder.isSelected = true;
							holder.setVisible(true);
							playMusic(hashMap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					showDeleteDialog(false, hashMap, position);
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving requires a BBT item; the other strip items are optional.
				if (selected_holder != null) {
					// Players are paused rather than stopped, so returning to this screen resumes
					// the mix in onResume.
					pauseAllMusic();

					Intent intent = new Intent(context, CustomMixActivity.class);
					if (isEdit) {
						intent.putExtra("editname", editName);
					}
					ArrayList<HashMap<String, String>> hashList = null;
					// The strip's item maps are gathered in strip order into one inner list
					// wrapped in an outer list. They are passed with the edit flag, the edited mix
					// id and, when editing, the mix name.
					ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<ArrayList<HashMap<String, String>>>();
					hashList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < selected_layout.getChildCount(); i++) {
						HashMap<String, String> map = ((ViewHolder) selected_layout
								.getChildAt(i).getTag()).getItemMsg();
						hashList.add(map);
					}
					list.add(hashList);
					intent.putCharSequenceArrayListExtra("arraylist",
							(ArrayList) list);
					intent.putExtra("edit", isEdit);
					intent.putExtra("changeid", changeID);
					startActivity(intent);
					overridePendingTransition(R.anim.in_righttoleft,
							R.anim.out_righttoleft);
				} else {
					showToast(R.string.mixing_select_bbt);
				}
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every add, delete and shuffle goes through this switch. Pending plain shuffles
				// are cancelled first so a queued shuffle does not wipe a change just made, and
				// deletions and shuffles also cancel pending shake shuffles.
				switch (msg.what) {
				case GROUP_ADD:
					removeMessages(GROUP_RANDOM);
					addGroupItem((ViewHolder) msg.obj);
					break;
				case GROUP_DELETE:
					removeMessages(GROUP_RANDOM);
					removeMessages(GROUP_SHAKE_RANDOM);
					removeItem((ImageView) msg.obj);
					break;
				case GROUP_RANDOM:
					removeMessages(GROUP_RANDOM);
					removeMessages(GROUP_SHAKE_RANDOM);
					// removeGroupAll recreates all three adapters before randomMusicGroup marks
					// new positions, so each adapter's pick counter starts at zero.
					removeGroupAll();
					randomMusicGroup();
					break;
				case GROUP_SHAKE_RANDOM:
					// The shake shuffle waits 1000 ms, then vibrates for 200 ms and clears isRun
					// so the next shake can be accepted. It then runs the same reset and pick as
					// GROUP_RANDOM.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							isRun = false;
							vibrator.vibrate(200);
							removeMessages(GROUP_RANDOM);
							removeMessages(GROUP_SHAKE_RANDOM);
							removeGroupAll();
							randomMusicGroup();
						}
					}, 1000);
					break;
				case GROUP_SHOWVOLUME_ID:
					try {
						toast_text.setText(getString((Integer) msg.obj));
						// The text is replaced in place, and show is called only when the toast
						// view is not on screen, so rapid progress updates do not queue one toast
						// per step.
						if (!toast_text.isShown()) {
							toast_volume.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GROUP_SHOWVOLUME_STR:
					try {
						toast_text.setText((String) msg.obj);
						if (!toast_text.isShown()) {
							toast_volume.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};
	}

	private TextView toast_text;
	private Toast toast_volume;

	private void initToast() {
		try {
			if (toast_volume == null) {
				// The toast is built once with a custom layout, placed 130 dp above the bottom. If
				// this fails, toast_text stays null and later toast messages end in the handler's
				// catch.
				toast_volume = new Toast(context);
				View volume_view = LayoutInflater.from(context).inflate(
						R.layout.toast_mixing, null);
				toast_text = (TextView) volume_view
						.findViewById(R.id.toast_mixing_text);
				toast_volume
						.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(
								context, 130));
				toast_volume.setDuration(Toast.LENGTH_SHORT);
				toast_volume.setView(volume_view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toast requests go through the Handler, so the view is always updated from the handler's
	 * message loop.
	 */
	private void showToastVolume(String str) {
		Message msg = Message.obtain();
		msg.what = GROUP_SHOWVOLUME_STR;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	
	
	private void showToastString(HashMap<String, String> hashMap){
		Message msg = Message.obtain();
		msg.what = GROUP_SHOWVOLUME_STR;
		// When Constant.getLanguage returns 2, the English name is shown if present and non-empty;
		// otherwise the stored name is shown. For example, a null name_en falls back to name.
		if (Constant.getLanguage(context)==2) {
			String temp = hashMap.get("name_en");
			
			if (temp!=null&&!temp.equals("")) {
				
				msg.obj = temp;
			}else {
				msg.obj = hashMap.get("name");
			}
		}else {
			msg.obj = hashMap.get("name");
		}
		handler.sendMessage(msg);
	}
	
	private void showToastVolume(int id) {
		Message msg = Message.obtain();
		msg.what = GROUP_SHOWVOLUME_ID;
		msg.obj = id;
		handler.sendMessage(msg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Each time the window gains focus, the page scrolls back to the top.
			scrollView.scrollTo(0, 0);
		}
	}

	private void loadData() {
		DBHelper dbHelper = new DBHelper(context);
		try {
			// Each audio_new row becomes a string map holding path, audioId, name, a default
			// volume of "0.5" and name_en, and is then sorted by its type column.
			Cursor cursor = dbHelper.find("audio_new", new String[] { "audioId",
					"localId", "type", "name", "path", "status", "memberId","name_en" });
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("path",
						cursor.getString(cursor.getColumnIndexOrThrow("path")));
				map.put("audioId", String.valueOf(cursor.getInt(cursor
						.getColumnIndexOrThrow("audioId"))));
				map.put("name",
						cursor.getString(cursor.getColumnIndexOrThrow("name")));
				map.put("volume", "0.5");
				try{
					// If the name_en column is missing, getColumnIndexOrThrow throws and the map
					// holds null, which the English-name lookups treat as absent.
					map.put("name_en",cursor.getString(cursor.getColumnIndexOrThrow("name_en")));
				}catch (Exception e) {
					e.printStackTrace();
					map.put("name_en", null);
				}
				int type = cursor.getInt(cursor
						.getColumnIndexOrThrow("type"));
				// Type 1 goes to the BBT grid and types 2 to 4 go to the other grid. Only type 0
				// rows of the current member that have status 1, 3 or 11, a path and a name, and
				// an existing file reach the local grid; all other rows are skipped.
				if (type == 1) {
					
					map.put("type", String.valueOf(TYPE_BBT));
					arrayList_bbt.add(map);
				} else if (type > 1 && type < 5) {
					
					map.put("type", String.valueOf(TYPE_OTHER));
					arrayList_other.add(map);
				} else {
					if (type != 0
							|| cursor.getInt(cursor
									.getColumnIndexOrThrow("memberId")) != SharedPreferencesUtil
									.getMemberId(context)) {
						continue;
					}
					int status = cursor.getInt(cursor
							.getColumnIndexOrThrow("status"));
					if (status != 1 && status != 3 && status != 11) {
						continue;
					}
					if (map.get("path") == null || map.get("name") == null) {
						continue;
					}
					if (!(new File(map.get("path"))).exists()) {
						continue;
					}
					map.put("type", String.valueOf(TYPE_LOCAL));
					map.put("localId", cursor.getString(cursor
							.getColumnIndexOrThrow("localId")));
					map.put("status", String.valueOf(status));
					arrayList_local.add(map);
				}
			}
			cursor.close();

			// Two entries are dropped at index 5. The first call removes the sixth entry and the
			// second removes what was the seventh, so seven loaded entries A to G become A to E.
			// With fewer than seven rows the call throws, the catch below ends loading, and the
			// local placeholder is not added.
			arrayList_bbt.remove(5);
			arrayList_bbt.remove(5);

			// Placeholder for the local grid's first cell. It has a name but no path or audio id,
			// which is why the local click handler and getView treat position 0 specially.
			HashMap<String, String> localmax = new HashMap<String, String>();
			localmax.put("path", null);
			localmax.put("audioId", null);
			localmax.put("name", getString(R.string.title_mix_my_audio));
			localmax.put("volume", null);
			localmax.put("type", String.valueOf(TYPE_LOCAL));
			arrayList_local.add(0, localmax);

			// The rows of the mix being edited are loaded here. getView later selects and plays
			// each grid item whose id matches one of them, using the stored volume.
			if (isEdit) {
				Log.v("isEdit", "changeID::" + changeID);
				Cursor cursor2 = dbHelper.find("mix_audio_custom", new String[] {
						"audio_id", "volume" }, "mix_id", changeID);
				while (cursor2.moveToNext()) {
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("audio_id", cursor2.getString(cursor2
							.getColumnIndexOrThrow("audio_id")));
					map2.put("volume", cursor2.getString(cursor2
							.getColumnIndexOrThrow("volume")));
					arrayList_change.add(map2);
				}
				cursor2.close();
			}

		} catch (Exception e) {
			// Any failure stops loading where it is; the lists keep what was read so far, and the
			// helper is still closed below.
			e.printStackTrace();
		}

		dbHelper.close();
	}

	/**
	 * Reloads only the local list, applying the same status, path, name and file checks as
	 * loadData, then puts the placeholder back at index 0.
	 */
	private void refershLocalAudio() {
		arrayList_local.clear();
		// Assigning a new list is enough for the adapter, which reads arrayList_local on every
		// call.
		arrayList_local = new ArrayList<HashMap<String, String>>();

		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = dbHelper
				.findLocalMusicName("audio_new", "", "0",
						SharedPreferencesUtil.getMemberId(context));
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("path", cursor.getString(cursor.getColumnIndexOrThrow("path")));
			map.put("audioId", String.valueOf(cursor.getInt(cursor
					.getColumnIndexOrThrow("audioId"))));
			map.put("localId", cursor.getString(cursor
					.getColumnIndexOrThrow("localId")));
			map.put("status",
					cursor.getString(cursor.getColumnIndexOrThrow("status")));
			map.put("name",
					cursor.getString(cursor.getColumnIndexOrThrow("name")));
			map.put("volume", "0.5");
			map.put("type", String.valueOf(TYPE_LOCAL));

			String tempStatus = map.get("status");
			int status = 0;
			// A null status parses as 0, which the check below skips.
			if (tempStatus != null) {
				status = Integer.parseInt(tempStatus);
			}
			if (status != 1 && status != 3 && status != 11) {
				continue;
			}
			if (map.get("path") == null || map.get("name") == null) {
				continue;
			}
			if (!(new File(map.get("path"))).exists()) {
				continue;
			}

			arrayList_local.add(map);
		}

		cursor.close();
		dbHelper.close();

		HashMap<String, String> localmax = new HashMap<String, String>();
		localmax.put("path", null);
		localmax.put("audioId", null);
		localmax.put("name", getString(R.string.title_mix_my_audio));
		localmax.put("volume", null);
		localmax.put("type", String.valueOf(TYPE_LOCAL));
		arrayList_local.add(0, localmax);

		adapter_local.notifyDataSetChanged();

		// Setting the adapter again rebinds every cell, so getView re-marks local cells that are
		// still in the strip.
		local.setAdapter(adapter_local);
	}

	private void addGroupItem(ViewHolder holder) {
		final HashMap<String, String> hashMap = holder.getItemMsg();
		final SlideDeleteImage image = SlideDeleteImage.Create(context,
				selected_layout.getHeight());
		// Local items share one icon. Other items use the drawable whose name is their path value,
		// so for a path p the icon is drawable p while playMusic loads p + ".ogg".
		final int resourceId = ((String) hashMap.get("type"))
				.equals(String.valueOf(TYPE_LOCAL)) ? R.drawable.nativemusic
				: getResources().getIdentifier(
						context.getPackageName() + ":drawable/"
								+ (String) hashMap.get("path"), null, null);
		image.setImageResource(resourceId);

		// The icon is created at the strip's current height, then sized to 35 dp square with a 15
		// dp left margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, 0);
		layoutParams.height = DensityUtil.dip2px(context, 35);
		layoutParams.width = DensityUtil.dip2px(context, 35);
		layoutParams.setMargins(DensityUtil.dip2px(context, 15), 0, 0, 0);
		image.setLayoutParams(layoutParams);
		// The tag links the strip icon to its grid holder; deletion, the volume drag and Save all
		// reach the item map through it.
		image.setTag(holder);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showToastString(hashMap);
				// If no icon is selected, the tap selects this one. If this is the selected icon,
				// the tap deselects it. Otherwise the highlight moves here from the old icon, that
				// icon gets its normal image back, and this item's volume is loaded.
				if (selectedImage == null) {
					image.setImageResource(R.drawable.mix_select);
					selectedImage = image;
					setVolume((String) hashMap.get("volume"));
				} else {
					ViewHolder viewHolder = (ViewHolder) selectedImage.getTag();
					HashMap<String, String> map = viewHolder.getItemMsg();
					if (((String) map.get("name")).equals(hashMap.get("name"))) {
						selectedImage = null;
						if (((String) map.get("type"))
								.equals(String.valueOf(TYPE_LOCAL))) {
							image.setImageResource(R.drawable.nativemusic);
						} else {
							image.setImageResource(getResources()
									.getIdentifier(
											context.getPackageName()
													+ ":drawable/"
													+ (String) hashMap
															.get("path"), null,
											null));
						}
						volume_layout.setVisibility(View.GONE);
					} else {
						if (((String) map.get("type"))
								.equals(String.valueOf(TYPE_LOCAL))) {
							selectedImage
									.setImageResource(R.drawable.nativemusic);
						} else {
							selectedImage.setImageResource(getResources()
									.getIdentifier(
											context.getPackageName()
													+ ":drawable/"
													+ (String) map.get("path"),
											null, null));
						}
						image.setImageResource(R.drawable.mix_select);
						setVolume((String) hashMap.get("volume"));

						selectedImage = image;
					}
				}

			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press and the slide-away gesture both remove the icon through the same
				// GROUP_DELETE message.
				sendMsg(GROUP_DELETE, image);
				return true;
			}
		});

		image.setOnRemoveListener(new SlideDeleteImage.onRemoveListener() {
			@Override
			public void onRemove() {
				sendMsg(GROUP_DELETE, image);
			}
		});
		bottom_layout.setVisibility(View.VISIBLE);
		selected_layout.addView(image);
		// A newly added icon becomes the highlighted one, so the volume bar immediately shows its
		// volume.
		setLastSelectedVolume(image);

	}

	/**
	 * Restores the normal image of the previously highlighted icon, then highlights the given icon
	 * and shows its name. It also sets the SeekBar from the stored volume, so "0.5" gives progress
	 * 50.
	 */
	private void setLastSelectedVolume(SlideDeleteImage image) {
		ViewHolder viewHolder = (ViewHolder) image.getTag();
		HashMap<String, String> hashMap2 = viewHolder.getItemMsg();
		if (selectedImage != null) {
			ViewHolder viewHolder2 = (ViewHolder) selectedImage.getTag();
			HashMap<String, String> hashMap3 = viewHolder2.getItemMsg();
			if (((String) hashMap3.get("type"))
					.equals(String.valueOf(TYPE_LOCAL))) {
				selectedImage.setImageResource(R.drawable.nativemusic);
			} else {
				selectedImage.setImageResource(getResources().getIdentifier(
						context.getPackageName() + ":drawable/"
								+ (String) hashMap3.get("path"), null, null));

			}
			selectedImage = null;
		}
		showToastString(hashMap2);
		image.setImageResource(R.drawable.mix_select);
		selectedImage = image;

		volume_layout.setVisibility(View.VISIBLE);
		setVolume((String) hashMap2.get("volume"));
	}

	/**
	 * Resets the whole mix: the volume bar, both selection references, the strip and every active
	 * player are cleared. New adapters then bind the cells again from the lists.
	 */
	private void removeGroupAll() {
		if (volume_layout.getVisibility() == View.VISIBLE) {
			volume_layout.setVisibility(View.GONE);
		}

		selectedImage = null;
		selected_holder = null;

		selected_layout.removeAllViews();

		stopAllMusic();
		adapter_bbt = new MyGridViewAdapter(TYPE_BBT);
		adapter_other = new MyGridViewAdapter(TYPE_OTHER);
		adapter_local = new MyGridViewAdapter(TYPE_LOCAL);

		bbt.setAdapter(adapter_bbt);
		other.setAdapter(adapter_other);
		local.setAdapter(adapter_local);

		// Clearing pending picks leaves marking new positions to randomMusicGroup, which the
		// shuffle paths call right after this.
		adapter_bbt.setSelected(null);
		adapter_other.setSelected(null);
		adapter_local.setSelected(null);
	}

	/**
	 * Removes the first strip icon whose item name matches. It hides the volume bar when no icon
	 * is highlighted or when the removed icon was the highlighted one. Playback and the grid cell
	 * are left to the caller.
	 */
	private void removeGroupItem(HashMap<String, String> map1) {

		for (int i = 0; i < selected_layout.getChildCount(); i++) {
			ImageView image = (ImageView) selected_layout.getChildAt(i);
			ViewHolder viewHolder = (ViewHolder) image.getTag();
			HashMap<String, String> map2 = viewHolder.getItemMsg();

			if (map1.get("name").equals(map2.get("name"))) {
				selected_layout.removeView(image);

				if (selectedImage == null) {
					volume_layout.setVisibility(View.GONE);
				} else {
					ViewHolder viewHolder2 = (ViewHolder) selectedImage
							.getTag();
					HashMap<String, String> map3 = viewHolder2.getItemMsg();
					if (((String) map3.get("name")).equals(map2.get("name"))) {
						volume_layout.setVisibility(View.GONE);
						selectedImage = null;
					}
				}
				break;
			}
		}
	}

	/**
	 * Handles a delete from the strip itself: removes the matching icon and clears the BBT
	 * selection when the item type is "1". It also resets the grid cell's look, stops the player,
	 * and hides the bottom bar once the strip is empty.
	 */
	private void removeItem(ImageView image1) {
		ViewHolder viewHolder = (ViewHolder) image1.getTag();
		HashMap<String, String> hashMap = viewHolder.getItemMsg();

		for (int i = 0; i < selected_layout.getChildCount(); i++) {
			ImageView image = (SlideDeleteImage) selected_layout.getChildAt(i);
			ViewHolder viewHolder2 = (ViewHolder) image.getTag();
			HashMap<String, String> map = viewHolder2.getItemMsg();

			if (((String) map.get("name")).equals(hashMap.get("name"))) {
				selected_layout.removeView(image);

				if (hashMap.get("type").equals("1")) {
					selected_holder.isSelected = false;
					selected_holder.setVisible(false);
					selected_holder = null;
				}

				viewHolder.isSelected = false;
				viewHolder.setVisible(false);

				if (selectedImage == null) {
					volume_layout.setVisibility(View.GONE);
				} else {
					ViewHolder viewHolder3 = (ViewHolder) selectedImage
							.getTag();
					HashMap<String, String> map2 = viewHolder3.getItemMsg();
					if (((String) map2.get("name")).equals(hashMap.get("name"))) {
						volume_layout.setVisibility(View.GONE);
						selectedImage = null;
					}
				}
				break;
			}
		}

		// The player is stopped even when no icon matched, since stopMusic finds its slot by name
		// on its own.
		stopMusic(hashMap);

		if (selected_layout.getChildCount() == 0) {
			bottom_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Brings the strip in line with the database. In edit mode it reloads the mix rows and resets
	 * everything so getView reselects them. Otherwise it drops local strip items whose row no
	 * longer exists.
	 */
	private void refreshSelectedLayout() {
		if (isEdit) {
			Log.v("isEdit", "changeID::" + changeID);
			DBHelper dbHelper = new DBHelper(context);
			Cursor cursor2 = dbHelper.find("mix_audio_custom", new String[] {
					"audio_id", "volume" }, "mix_id", changeID);
			while (cursor2.moveToNext()) {
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("audio_id", cursor2.getString(cursor2
						.getColumnIndexOrThrow("audio_id")));
				map2.put("volume", cursor2.getString(cursor2
						.getColumnIndexOrThrow("volume")));
				arrayList_change.add(map2);
			}
			cursor2.close();
			dbHelper.close();
			removeGroupAll();
		} else {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			DBHelper dbHelper = new DBHelper(context);
			for (int i = 0; i < selected_layout.getChildCount(); i++) {
				ViewHolder viewHolder = (ViewHolder) selected_layout.getChildAt(
						i).getTag();

				HashMap<String, String> hashMap = viewHolder.getItemMsg();

				if (hashMap.get("type").equals(String.valueOf(TYPE_LOCAL))) {
					// A local item counts as still present if a row matches its audioId, or
					// failing that its localId. Only when both lookups return no rows is it queued
					// for removal.
					Cursor cursor2 = dbHelper.findByAudioIdOrLocalId("audio_new", null,
							hashMap.get("audioId"));
					if (cursor2.getCount() <= 0) {
						Cursor cursor3 = dbHelper.findByAudioIdOrLocalId("audio_new",
								null, hashMap.get("localId"));
						if (cursor3.getCount() <= 0) {
							list.add(hashMap);
						}
						cursor3.close();
					}
					cursor2.close();
				}
			}
			dbHelper.close();

			// Removal happens after the scan, because removing strip children inside the index
			// loop would shift the children not yet checked.
			for (HashMap<String, String> hashMap : list) {
				removeGroupItem(hashMap);
				stopMusic(hashMap);
			}
			list.clear();

			if (selected_layout.getChildCount() == 0) {
				bottom_layout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Removes a local recording everywhere: stops it, takes it off the strip, and drops it from
	 * the list at the grid position, which equals the list index because the adapter reads the
	 * list directly. It then rebuilds the local adapter and deletes the recording's mix rows and
	 * its audio_new row. The return value is the result of the audio_new delete.
	 */
	private boolean removeLocalAudio(HashMap<String, String> map2, int position) {
		stopMusic(map2);

		removeGroupItem(map2);

		if (selected_layout.getChildCount() == 0) {
			bottom_layout.setVisibility(View.GONE);
		}
		arrayList_local.remove(position);
		adapter_local = new MyGridViewAdapter(TYPE_LOCAL);
		local.setAdapter(adapter_local);

		// As CustomMixActivity saves them, a status 1 song is known by its local id and others by
		// their audio id.
		boolean local = "1".equals(map2.get("status"));
		String id = local ? map2.get("localId") : map2.get("audioId");
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.delete("mix_audio_custom", "audio_id = ?", new String[] { id });
		boolean result = dbHelper.delete("audio_new", local ? "localId = ?" : "audioId = ?",
				new String[] { id });
		dbHelper.close();
		return result;
	}

	/**
	 * Filled with six slots in init; the SeekBar listener's index points into this array.
	 */
	private MixingPlayer[] mixPlayer;

	/**
	 * One playback slot, holding the item map it plays and its player; a null player means the
	 * slot is free.
	 */
	private class MixingPlayer {
		private HashMap<String, String> hashMap;

		private OMEPlayer mediaPlayer = null;

		public void setData(HashMap<String, String> hashMap) {
			this.hashMap = hashMap;
		}

		public HashMap<String, String> getData() {
			return hashMap;
		}
	}

	private void playMusic(HashMap<String, String> hashMap) {
		// Only one free slot is tried. Occupied slots are skipped, and the break ends the loop
		// after the first free slot whether playback started or not, so with all six slots busy
		// nothing plays.
		for (int i = 0; i < mixPlayer.length; i++) {
			try {
				// look for the first free player slot
				if (mixPlayer[i].mediaPlayer != null) {
					continue;
				}
				mixPlayer[i].setData(hashMap);
				OMEPlayer omePlayer;

				// Local recordings load from their file path; other items are created from the
				// path value plus ".ogg".
				if (hashMap.get("type").equals(String.valueOf(TYPE_LOCAL))) {
					mixPlayer[i].mediaPlayer = new OMEPlayer();
					omePlayer = mixPlayer[i].mediaPlayer;
					omePlayer.setDataSource(hashMap.get("path"));
				} else {
					mixPlayer[i].mediaPlayer = OMEPlayer.Create(hashMap
							.get("path")
							+ ".ogg");
				}

				omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.setLooping(true);

				// The volume comes from the item map: "0.5" unless changed by a drag or taken from
				// an edited mix. A failed parse or start releases the player, so the slot becomes
				// free again.
				float volume = Float.parseFloat(hashMap.get("volume"));
				omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.setVolume(volume);
				omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.Play();
			} catch (Exception e) {
				e.printStackTrace();
				if (mixPlayer[i].mediaPlayer != null) {
					mixPlayer[i].mediaPlayer.release();
					mixPlayer[i].mediaPlayer = null;
				}
			}
			break;
		}
	}

	/**
	 * Only players that are playing or paused are stopped, released and cleared from their slots.
	 */
	private void stopAllMusic() {
		for (int i = 0; i < mixPlayer.length; i++) {
			if (mixPlayer[i].mediaPlayer != null
					&& (mixPlayer[i].mediaPlayer.isPlaying()|| mixPlayer[i].mediaPlayer.isPausing())) {
				OMEPlayer omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.Stop();
				omePlayer.release();
				mixPlayer[i].mediaPlayer = null;
			}
		}
	}

	/**
	 * Pauses running players, so that playAllMusic in onResume can resume exactly these.
	 */
	private void pauseAllMusic() {
		for (int i = 0; i < mixPlayer.length; i++) {
			if (mixPlayer[i].mediaPlayer != null&&mixPlayer[i].mediaPlayer.isPlaying()) {
				OMEPlayer omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.Pause();
			}
		}
	}

	private void playAllMusic() {
		for (int i = 0; i < mixPlayer.length; i++) {
			if (mixPlayer[i].mediaPlayer != null && mixPlayer[i].mediaPlayer.isPausing()) {
				OMEPlayer omePlayer = mixPlayer[i].mediaPlayer;
				omePlayer.Play();
			}
		}
	}
	/**
	 * Stops and frees the first playing or paused slot whose item name matches, then returns; a
	 * name with no such slot changes nothing.
	 */
	private void stopMusic(HashMap<String, String> map) {
		for (int i = 0; i < mixPlayer.length; i++) {
			if (mixPlayer[i].mediaPlayer != null
					&& (mixPlayer[i].mediaPlayer.isPlaying()|| mixPlayer[i].mediaPlayer.isPausing())) {
				HashMap<String, String> hashMap2 = mixPlayer[i].getData();
				if (map.get("name").equals(hashMap2.get("name"))) {
					OMEPlayer omePlayer = mixPlayer[i].mediaPlayer;
					omePlayer.Stop();
					omePlayer.release();
					mixPlayer[i].mediaPlayer = null;
					return;
				}
			}
		}
	}

	private void setRandomStyle() {
		// The view's tag holds the pressed state as a Boolean, and it must be set before any touch
		// because setRandomPress unboxes it.
		random.setTag(false);
		random.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the gesture so the up event arrives. Only a finger
				// lifted normally shuffles; other actions such as a cancel restore the look
				// without shuffling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setRandomPress();
					break;
				case MotionEvent.ACTION_MOVE:
					Log.v("ChangeMixActivity", "ACTION_MOVE");
					break;
				case MotionEvent.ACTION_UP:
					setRandomNormal();
					sendMsg(GROUP_RANDOM);
					break;
				default:
					setRandomNormal();
					break;
				}
				return true;
			}
		});
	}

	private void setRandomPress() {
		// The tag makes the pressed look apply once per press, even if several down events arrive.
		boolean isPress = (Boolean) random.getTag();
		if (!isPress) {
			random.setTag(true);
			random_bg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_randomborder_pressed));
			random_text.setTextColor(getResources().getColor(R.color.white));
			random_image
					.setImageResource(R.drawable.btn_random_shuffle_pressed);
		}
	}

	private void setRandomNormal() {
		random.setTag(false);
		random_bg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_random_border_normal));
		random_text.setTextColor(getResources().getColor(R.color.random_text));
		random_image.setImageResource(R.drawable.btn_random_shuffle_normal);
	}

	/**
	 * Holds a grid cell's views and item map. isSelected records whether the cell is in the mix,
	 * and the shade over the cell is the unselected look.
	 */
	private class ViewHolder {
		private RelativeLayout itemButton;
		private View shade;
		private ImageView lock;
		private TextView itemText;

		private HashMap<String, String> hashMap;
		private boolean isSelected = false;

		public void setVisible(boolean visible) {
			if (visible) {
				shade.setVisibility(View.GONE);
				itemText.setTextColor(getResources().getColor(
						R.color.text_mixing_all));
			} else {
				shade.setVisibility(View.VISIBLE);
				itemText.setTextColor(getResources().getColor(
						R.color.text_mixing_other));
			}
		}

		/**
		 * Locking shows the lock icon and forces the unselected look; unlocking only hides the
		 * icon.
		 */
		public void setLock(boolean flag) {
			if (flag) {
				lock.setVisibility(View.VISIBLE);
				setVisible(false);
			} else {
				lock.setVisibility(View.GONE);
			}
		}

		public void setItemMsg(HashMap<String, String> hashMap) {
			this.hashMap = hashMap;
		}

		public HashMap<String, String> getItemMsg() {
			return hashMap;
		}

	}

	/**
	 * One adapter class serves all three grids, choosing its list by type. selected_index holds
	 * positions picked by randomMusicGroup, and sum counts how many picks of a non-BBT grid have
	 * been applied.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private int[] selected_index;
		private int sum = 0;
		private int type;

		private MyGridViewAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			if (type == TYPE_BBT) {
				return arrayList_bbt.size();
			} else if (type == TYPE_OTHER) {
				return arrayList_other.size();
			} else {
				return arrayList_local.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (type == TYPE_BBT) {
				return arrayList_bbt.get(position);
			} else if (type == TYPE_OTHER) {
				return arrayList_other.get(position);
			} else {
				return arrayList_local.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Stores the given array itself, or null to clear pending picks.
		 */
		public void setSelected(int[] index) {
			if (index == null) {
				selected_index = null;
			} else {
				selected_index = null;
				selected_index = new int[index.length];
				selected_index = index;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final HashMap<String, String> hashMap = (HashMap<String, String>) getItem(position);
			ViewHolder holder;
			// Views are inflated and bound to their item only when convertView is null; a reused
			// view returns its existing holder and item map unchanged.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_mixing_item, parent, false);
				holder.itemButton = (RelativeLayout) convertView
						.findViewById(R.id.mixing_item_button);
				holder.shade = convertView.findViewById(R.id.mixing_item_view);
				holder.lock = (ImageView) convertView
						.findViewById(R.id.mixing_item_lock);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.mixing_item_text);

				// Same icon rule as addGroupItem: one icon for local items, otherwise the drawable
				// named by the path value.
				int resourceId = ((String) hashMap.get("type"))
						.equals(String.valueOf(TYPE_LOCAL)) ? R.drawable.nativemusic
						: context
								.getResources()
								.getIdentifier(
										context.getPackageName()
												+ ":drawable/"
												+ (String) hashMap.get("path"),
										null, null);
				holder.itemButton.setBackgroundResource(resourceId);
				holder.itemText.setText((String) hashMap.get("name"));
				if (Constant.getLanguage(context)==2) {
					String temp = (String) hashMap.get("name_en");
					
					if (temp!=null&&!temp.equals("")) {
						
						holder.itemText.setText(temp);
					}else {
						holder.itemText.setText((String) hashMap.get("name"));
					}
				}else {
					holder.itemText.setText((String) hashMap.get("name"));
				}
				
				holder.setItemMsg(hashMap);
				holder.setVisible(false);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The local placeholder looks enabled when the share flag is set and locked when it is
			// not. Its shade is hidden in both cases, so it never looks like an unselected sound.
			if ((type == TYPE_LOCAL) && (position == 0)) {
				if (SharedPreferencesUtil.getIsShareAudio(context)) {
					holder.itemButton
							.setBackgroundResource(R.drawable.btn_localaudio_style);
					holder.setLock(false);
					holder.setVisible(true);
				} else {
					holder.itemButton
							.setBackgroundResource(R.drawable.btn_add_local_pressed);
					holder.setLock(true);
				}

				holder.shade.setVisibility(View.GONE);
			}
			
			System.out.println("hashMap..."+hashMap);
			Log.e("xxxxx", "hashMap..."+hashMap);
			Log.e("xxxxx", "hashMap.get(name)..."+hashMap.get("name"));
			// Items whose name equals either of these two fixed names always get the lock icon and
			// the unselected look.
			if (hashMap.get("name")!=null
					&&(hashMap.get("name").equals("15分钟复合波")||hashMap.get("name").equals("30分钟复合波"))) {
				
				holder.setLock(true);
				
			}
			
			// Pending random picks are applied while cells bind. The BBT grid selects its one
			// picked position and clears the picks. The other grid selects each of its three
			// positions and clears the picks once sum reaches 3.
			if (selected_index != null) {
				if (type == TYPE_BBT) {
					if (position == selected_index[0]) {
						selected_holder = holder;
						holder.setVisible(true);
						holder.isSelected = true;
						sendMsg(GROUP_ADD, holder);

						Log.v("getView", "type::" + type);
						playMusic(hashMap);

						selected_index = null;
					}
				}

				else {
					for (int j = 0; j < 3; j++) {
						if (selected_index[j] == position) {
							holder.setVisible(true);
							holder.isSelected = true;

							sendMsg(GROUP_ADD, holder);

							Log.v("getView", "type::" + type);
							playMusic(hashMap);

							sum++;
						}
					}

					if (sum == 3) {
						selected_index = null;
					}
				}
			}

			// In edit mode each bound cell is matched against the remaining mix rows: by audioId
			// for any item, and for local items also by localId or audioId. A match takes the
			// saved volume, joins the strip, plays, and is removed from arrayList_change, so it is
			// applied only once.
			if (isEdit) {
				Log.v("isEdit", "arrayList_change.size()::"
						+ arrayList_change.size());
				for (int i = 0; i < arrayList_change.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) arrayList_change
							.get(i);
					String audioId = (String) hashMap.get("audioId");
					if (audioId != null) {
						if (audioId.equals(map.get("audio_id"))) {
							holder.setVisible(true);
							holder.isSelected = true;

							hashMap.remove("volume");
							hashMap.put("volume", (String) map.get("volume"));
							holder.setItemMsg(hashMap);
							sendMsg(GROUP_ADD, holder);

							Log.v("getView", "type::" + type);
							playMusic(hashMap);

							if (type == TYPE_BBT) {
								selected_holder = holder;
							}
							arrayList_change.remove(i);
						} else if (((String) hashMap.get("type"))
								.equals(String.valueOf(TYPE_LOCAL))) {
							String temp = (String) map.get("audio_id");
							String localId = (String) hashMap.get("localId");
							String temp2 = (String) hashMap.get("audioId");
							if (localId != null && localId.equals(temp)) {
								holder.setVisible(true);
								holder.isSelected = true;

								hashMap.remove("volume");
								hashMap.put("volume", (String) map.get("volume"));
								holder.setItemMsg(hashMap);
								sendMsg(GROUP_ADD, holder);

								Log.v("getView", "type::" + type);
								playMusic(hashMap);

								arrayList_change.remove(i);
							} else if (temp2 != null && temp2.equals(temp)) {
								holder.setVisible(true);
								holder.isSelected = true;

								hashMap.remove("volume");
								hashMap.put("volume", (String) map.get("volume"));
								holder.setItemMsg(hashMap);
								sendMsg(GROUP_ADD, holder);

								Log.v("getView", "type::" + type);
								playMusic(hashMap);

								arrayList_change.remove(i);
							}
						}
					}
				}
			}

			// After the local grid is rebuilt, a local cell is marked selected again if any local
			// strip item shares its audioId or localId, so the grid keeps matching the strip.
			if ((selected_layout.getChildCount() > 0)
					&& ((String) hashMap.get("type"))
							.equals(String.valueOf(TYPE_LOCAL))) {
				Log.v("ChangeMixActivity", "hashMap::" + hashMap.toString());
				for (int i = 0; i < selected_layout.getChildCount(); i++) {
					ImageView image = (ImageView) selected_layout
							.getChildAt(i);
					ViewHolder viewHolder = (ViewHolder) image.getTag();
					HashMap<String, String> hashMap2 = viewHolder.getItemMsg();
					Log.v("ChangeMixActivity", "hashMap2::"
							+ hashMap2.toString());

					if ((hashMap2.get("type")).equals(String.valueOf(TYPE_LOCAL))) {
						String audioId = (String) hashMap2.get("audioId");
						String localId = (String) hashMap2.get("localId");
						String tempAudioId = (String) hashMap.get("audioId");
						String tempLocalId = (String) hashMap.get("localId");
						try {
							if (tempAudioId != null
									&& tempAudioId.equals(audioId)) {
								holder.setVisible(true);
								holder.isSelected = true;
							} else if (tempLocalId != null
									&& tempLocalId.equals(localId)) {
								holder.setVisible(true);
								holder.isSelected = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Picks one BBT position from 0 to 6, and three distinct other positions from 1 to count - 1.
	 * For example, with 10 other items other_num is 9, and nextInt(9) + 1 gives 1 to 9, so
	 * position 0 is never picked. The other grid needs at least four items for three distinct
	 * picks.
	 */
	private void randomMusicGroup() {
		Random random = new Random();
		int otherRandom = 0;
		boolean flag = false;
		int[] temp = new int[3];
		int bbtRandom = random.nextInt(7);
		adapter_bbt.setSelected(new int[] { bbtRandom });

		int other_num = adapter_other.getCount() - 1;
		for (int i = 0; i < 3; i++) {
			otherRandom = random.nextInt(other_num);
			otherRandom++;

			flag = false;
			for (int j = 0; j < i; j++) {
				if (temp[j] == otherRandom) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				temp[i] = otherRandom;
			} else {
				// A repeated value repeats this round, so temp ends with three different
				// positions.
				i--;
			}
		}

		adapter_other.setSelected(temp);

		// The picks take effect when the refreshed grids bind their cells in getView.
		adapter_bbt.notifyDataSetChanged();
		adapter_other.notifyDataSetChanged();
	}

	/**
	 * Shows the volume bar and moves the SeekBar to the stored volume times 100, truncated; for
	 * example, "0.5" gives 50. This progress change does not reach the player, because no drag is
	 * in progress.
	 */
	public void setVolume(String part) {
		if (volume_layout.getVisibility() != View.VISIBLE) {
			volume_layout.setVisibility(View.VISIBLE);
		}

		int volume = (int) (100 * Float.parseFloat(part));
		Log.v("setVolume", "volume::" + volume);
		volume_seekbar.setProgress(volume);
	}

	/**
	 * Dialog for the local placeholder; its only button opens the share popup in mode 3 and closes
	 * the dialog.
	 */
	private void showDialog2Local() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_localaudio);
		builder.setPositiveButton(R.string.btn_grade,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						SharePopupwindow shareInstance = SharePopupwindow.newInstance(context);
						shareInstance.show(activity.getWindow().getDecorView(), 3, null);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * flag only selects the title, either a delete confirmation or a missing-file notice. In both
	 * cases OK runs removeLocalAudio and shows a toast for its result.
	 */
	public void showDeleteDialog(boolean flag, HashMap<String, String> map,
			int position) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		if (flag) {
			builder.setTitle(R.string.dialog_title_sure_delete_music);
		} else {
			builder.setTitle(R.string.dialog_title_unexist_audio);
		}

		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (removeLocalAudio(map, position)) {
							showToast(R.string.toast_msg_delete_succeed);
						} else {
							showToast(R.string.toast_msg_delete_failed);
						}

						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);

		// An intent carrying "isAdd" true reloads the local list and reconciles the strip against
		// the database; other new intents only replace the stored intent.
		boolean flag = intent.getBooleanExtra("isAdd", false);
		if (flag) {
			Log.v("onNewIntent", "isAdd");
			refershLocalAudio();

			refreshSelectedLayout();

			adapter_local.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		SharePopupwindow shareInstance = SharePopupwindow.newInstance(context);
		// Every result is forwarded to the share popup instance.
		shareInstance.setShareOnActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * These values are stored as strings in each item's "type" entry; removeItem compares against
	 * "1", the string form of TYPE_BBT.
	 */
	static final int TYPE_BBT = 1;
	private static final int TYPE_OTHER = 2;
	static final int TYPE_LOCAL = 3;

	/**
	 * All players are stopped when the screen finishes, whichever way it is closed.
	 */
	@Override
	public void finish() {
		super.finish();
		anim = 2;
		stopAllMusic();
	}
	
}
