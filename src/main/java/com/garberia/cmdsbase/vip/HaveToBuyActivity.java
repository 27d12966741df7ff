/*
 * Shows the user's purchased mixes in two tabs, one with every purchase and one with only the
 * deleted ones, and lets a deleted mix be recovered into the local database. GetMyBuyMixAudios
 * asks the web service for one page on a worker thread, handleJSONArray turns the reply into a
 * pair of lists, and the pair is posted to the handler, which replaces or extends both lists on
 * the UI thread and refreshes both adapters. Both tabs share one pageIndex, totalNumber and
 * request, so refreshing or loading more on either tab moves both lists together. The adapters
 * must exist before the first request, because the handler updates them.
 */
package com.garberia.cmdsbase.vip;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.UserUtil;
import com.garberia.cmdsbase.util.dao.MixAudioSyncIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.MixAudioSyncIfcImpl;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudioDeploy;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.Chat_ListView;
import com.garberia.cmdsbase.util.omeview.Chat_ListView.IXListViewListener;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.DownPhotoUtil;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every tab click and the error-panel click arrive at onClick, which tells them apart by view id.
 */
public class HaveToBuyActivity extends BaseActivity implements OnClickListener {

	/**
	 * A selected tab decides which of the two list views is visible; both stay filled from the
	 * same replies.
	 */
	private TextView tab_all, tab_unexist;// 已购、已删除
	private RelativeLayout listView_layout;
	private LinearLayout empty_json_error;
	private TextView error_describe;
	/**
	 * listView_unexist starts hidden and is only shown when its tab is chosen and its list has
	 * rows.
	 */
	private Chat_ListView listView_all, listView_unexist;
	/**
	 * The deleted list holds the same item objects as the full list, so changing one item's delete
	 * flag shows on both tabs.
	 */
	private ArrayList<Medix_Pub_Sync_MixAudio> arrayList_all;
	private ArrayList<Medix_Pub_Sync_MixAudio> arrayList_unexist;
	private MixAudioSyncIfc audioSyncIfc;
	private HaveToBuyAdapter adapter_all, adapter_unexist;
	/**
	 * Stays -1 until a reply reports a non-zero total, so after a first failed load the paging
	 * check sees 10 >= -1 and turns load-more off.
	 */
	private int totalNumber = -1;
	/**
	 * The last page asked for, starting at 1; a failed load puts it back so the page is asked for
	 * again.
	 */
	private int pageIndex = 1, pageSize = 10;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havetobuy);
		// The order matters: the lists and database helper must exist before the views, and the
		// handler before loadView starts the first request.
		init();
		initTitlebar();
		initView();
		initHandler();
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		// The helper may be null only if init never ran.
		if (dbHelper != null) {
			dbHelper.close();
		}
		// mIsFooterReady is static on Chat_ListView, so it is reset here for the next list screen
		// that opens.
		Chat_ListView.mIsFooterReady = false;
		Chat_ListView.mIsFooterReady = false;
		SyncUtil.SyncSleepThread(context, new Handler());// 开启潜眠程序
	}

	/**
	 * Creates empty lists so the adapters have something to wrap before the first reply arrives.
	 */
	@Override
	protected void init() {
		arrayList_all = new ArrayList<Medix_Pub_Sync_MixAudio>();
		arrayList_unexist = new ArrayList<Medix_Pub_Sync_MixAudio>();
		audioSyncIfc = new MixAudioSyncIfcImpl(context);
		dbHelper = new DBHelper(context);
	}

	@Override
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.setting_myhavetobuy);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		tab_all = (TextView) findViewById(R.id.havetobuy_all);
		tab_unexist = (TextView) findViewById(R.id.havetobuy_unexist);
		listView_layout = (RelativeLayout) findViewById(R.id.havetobuy_listview_layout);
		listView_all = (Chat_ListView) findViewById(R.id.havetobuy_listview_all);
		listView_unexist = (Chat_ListView) findViewById(R.id.havetobuy_listview_unexist);
		empty_json_error = (LinearLayout) findViewById(R.id.empty_json_error);
		error_describe = (TextView) findViewById(R.id.error_describe);
	}

	@Override
	protected void loadView() {
		tab_all.setSelected(true);
		tab_all.setOnClickListener(this);
		tab_unexist.setOnClickListener(this);

		// The adapters are built before the request because the handler calls update and
		// notifyDataSetChanged on them.
		loadListView_all();
		loadListView_unexist();

		// Called with 1 before each request and with 2 at the start of every reply in the handler.
		setGifOrNodata(1, null);
		GetMyBuyMixAudios(pageIndex, pageSize);
	}

	@Override
	protected void initHandler() {
		// Runs on the UI thread for every reply: what 0 is a successful page, 2000 a failed or
		// unreadable reply, 3001 no network, and any other value is a server error code with its
		// message in obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both list views stop their refresh and load-more states whatever the reply, so
				// neither stays spinning after an error.
				setGifOrNodata(2, null);
				listView_all.stopRefresh();
				listView_all.stopLoadMore();
				listView_unexist.stopRefresh();
				listView_unexist.stopLoadMore();
				switch (msg.what) {
				case 0:
					// 接口调用成功：
					int tNumber = msg.arg1;
					Log.v("initHandler", "ERRCODE_SUCEED::tNumber::"+tNumber);
					// A total of 0 is handled as an error, so an account with no purchases also
					// gets the empty-data message, and totalNumber keeps its old value.
					if (tNumber == 0) {
						// 如果返回结果没有总记录数，提示数据读取异常，请稍后重试
						handleServerErr(R.string.webview_error_empty);
						break;
					}
					totalNumber = tNumber;
					@SuppressWarnings("unchecked")
					ArrayList<ArrayList<Medix_Pub_Sync_MixAudio>> list = (ArrayList<ArrayList<Medix_Pub_Sync_MixAudio>>) msg.obj;
					Log.v("initHandler", "list::"+list.toString());
					// handleJSONArray returns an empty outer list when parsing fails, so fewer
					// than two inner lists means the page could not be read.
					if (list.size() < 2) {
						revertPageIndex();
						handleServerErr(R.string.json_error_10041);
						break;
					}
					try {
						// Page 1 replaces both lists, as on first load, pull-to-refresh or a
						// retry; later pages are appended.
						if (pageIndex == 1) {
							if (arrayList_all != null) {
								arrayList_all.clear();
							}
							arrayList_all = list.get(0);
							if (arrayList_unexist != null) {
								arrayList_unexist.clear();
							}
							arrayList_unexist = list.get(1);
						} else {
							arrayList_all.addAll(list.get(0));
							arrayList_unexist.addAll(list.get(1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// update is needed because on page 1 the fields now point at new lists while
					// the adapters still hold the old, cleared ones.
					adapter_all.update(arrayList_all);
					adapter_unexist.update(arrayList_unexist);
					adapter_all.notifyDataSetChanged();
					adapter_unexist.notifyDataSetChanged();

					// The refresh label uses a Chinese date pattern when UserUtil.isZh reports a
					// Chinese locale, otherwise an ISO-like one.
					if (UserUtil.isZh(context)) {
						listView_all.setRefreshTime(new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss    ").format(new Date(System.currentTimeMillis())));
						listView_unexist.setRefreshTime(new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss    ").format(new Date(System.currentTimeMillis())));
					} else {
						listView_all.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss    ").format(new Date(System.currentTimeMillis())));
						listView_unexist.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss    ").format(new Date(System.currentTimeMillis())));
					}
					break;
				case 2000://解析错误
					revertPageIndex();
					handleServerErr(R.string.json_error_10041);
					break;
				case 3001://网络异常
					revertPageIndex();
					handleServerErr(R.string.webview_error);
					break;
				
				default:
					//其他错误点击刷新
					revertPageIndex();
					OMEToast.show(context, ReErrorCode.reString(context, msg.what, String.valueOf(msg.obj)));
					break;
				}
				
				// Load-more stays on only while pages remain: with totalNumber 23 and pageSize 10,
				// page 2 gives 20 < 23 so it stays on, and page 3 gives 30 >= 23 so both lists
				// turn it off.
				if (pageIndex * pageSize >= totalNumber) {
					Log.v("test", "不可以额");
					listView_all.setPullLoadEnable(false);
					listView_all.hidepLoadMore();
					listView_unexist.setPullLoadEnable(false);
					listView_unexist.hidepLoadMore();
				} else {
					Log.v("test", "可以上拉加载更多：：");
					listView_all.setPullLoadEnable(true);
					listView_unexist.setPullLoadEnable(true);
				}
			}
		};
	}

	/**
	 * Any view other than the error panel is taken as a tab; the panel only has this listener
	 * after handleServerErr sets it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.empty_json_error) {
			setTabSelected(v);
		} else {
			// A retry starts again from page 1 and puts the screen back on the all tab with its
			// list visible.
			pageIndex = 1;
			setGifOrNodata(1, null);
			GetMyBuyMixAudios(pageIndex, pageSize);
			listView_layout.setVisibility(View.VISIBLE);
			listView_unexist.setVisibility(View.GONE);
			listView_all.setVisibility(View.VISIBLE);
			tab_all.setSelected(true);
			tab_unexist.setSelected(false);
		}
	}

	/**
	 * Wraps the initial empty arrayList_all; later replies hand the adapter new lists through
	 * update.
	 */
	private void loadListView_all() {
		adapter_all = new HaveToBuyAdapter(arrayList_all);
		listView_all.setAdapter(adapter_all);
		listView_all.setPullLoadEnable(true);
		listView_all.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh and load-more on this tab wait for SyncUtil to report SYNC_COMPLETE
				// before asking the server; other messages from it start no request.
				SyncUtil.SyncSleepThread(context, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == Constant.SYNC_COMPLETE) {
							pageIndex = 1;
							GetMyBuyMixAudios(pageIndex, pageSize);
						}
					}
				});
			}

			@Override
			public void onLoadMore() {
				SyncUtil.SyncSleepThread(context, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == Constant.SYNC_COMPLETE) {
							pageIndex++;
							GetMyBuyMixAudios(pageIndex, pageSize);
						}
					}
				});
			}
		});

	}

	private void loadListView_unexist() {
		adapter_unexist = new HaveToBuyAdapter(arrayList_unexist);
		listView_unexist.setAdapter(adapter_unexist);
		listView_unexist.setPullLoadEnable(true);
		listView_unexist.setXListViewListener(new IXListViewListener() {

			// Unlike the all tab, refresh here asks for page 1 at once without waiting for a sync.
			@Override
			public void onRefresh() {
				pageIndex = 1;
				GetMyBuyMixAudios(pageIndex, pageSize);
			}

			@Override
			public void onLoadMore() {
				SyncUtil.SyncSleepThread(context, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == Constant.SYNC_COMPLETE) {
							pageIndex++;
							GetMyBuyMixAudios(pageIndex, pageSize);
						}
					}
				});
			}
		});
		listView_unexist.setVisibility(View.GONE);
	}

	// 处理错误
	/** A page that failed to load is not counted, so the next load asks for it again. */
	private void revertPageIndex() {
		// Page 1 never goes lower: a failed page 3 sets the index back to 2, a failed page 1
		// leaves it at 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
	}

	/**
	 * When the full list already has rows, only a toast with the fixed json_error_10041 text is
	 * shown and the lists stay; otherwise the lists are hidden and the error panel shows
	 * resIdError and becomes clickable to retry.
	 */
	private void handleServerErr(int resIdError) {
		Log.v("handleServerErr", "");
		if (arrayList_all.size() > 0) {// 仅仅错误提示吐丝
			OMEToast.show(context, R.string.json_error_10041);
			Log.v("handleServerErr", "1");
		} else if (arrayList_unexist.size() > 0) {
			Log.v("handleServerErr", "2");
			error_describe.setText(resIdError);
			error_describe.setVisibility(View.VISIBLE);
			empty_json_error.setVisibility(View.VISIBLE);
			listView_layout.setVisibility(View.GONE);
			empty_json_error.setOnClickListener(this);// 设置点击监听
		} else {
			Log.v("handleServerErr", "3");
			error_describe.setText(resIdError);
			error_describe.setVisibility(View.VISIBLE);
			empty_json_error.setVisibility(View.VISIBLE);
			listView_layout.setVisibility(View.GONE);
			empty_json_error.setOnClickListener(this);// 设置点击监听
		}
	}

	/**
	 * Does nothing when the clicked tab is already selected, so tapping it again neither reloads
	 * nor changes visibility.
	 */
	private void setTabSelected(View v) {
		switch (v.getId()) {
		case R.id.havetobuy_all:
			if (!tab_all.isSelected()) {
				tab_all.setSelected(true);
				tab_unexist.setSelected(false);
				listView_unexist.setVisibility(View.GONE);
				if (arrayList_all.size() > 0) {
					listView_layout.setVisibility(View.VISIBLE);
					listView_all.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.havetobuy_unexist:
			if (!tab_unexist.isSelected()) {
				tab_unexist.setSelected(true);
				tab_all.setSelected(false);
				listView_all.setVisibility(View.GONE);
				if (arrayList_unexist.size() > 0) {
					listView_layout.setVisibility(View.VISIBLE);
					listView_unexist.setVisibility(View.VISIBLE);
				} else if (arrayList_all.size() > 0) {
					listView_layout.setVisibility(View.GONE);
					error_describe.setText("");
					error_describe.setVisibility(View.VISIBLE);
					empty_json_error.setVisibility(View.VISIBLE);
					listView_unexist.setVisibility(View.GONE);
					empty_json_error.setOnClickListener(null);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter for both tabs; it keeps a reference to the list it is given, so changes to that list
	 * show after notifyDataSetChanged.
	 */
	private class HaveToBuyAdapter extends BaseAdapter {

		private ArrayList<Medix_Pub_Sync_MixAudio> arrayList;

		private HaveToBuyAdapter(ArrayList<Medix_Pub_Sync_MixAudio> arrayList) {
			this.arrayList = arrayList;
		}

		/**
		 * Does not notify; the caller must call notifyDataSetChanged afterwards.
		 */
		private void update(ArrayList<Medix_Pub_Sync_MixAudio> arrayList) {
			this.arrayList = arrayList;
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
			return 0;
		}

		/**
		 * Recycles rows through the ViewHolder stored as the view tag, so each call only resets
		 * the title, icon and recover button for the new item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Medix_Pub_Sync_MixAudio mixAudio = arrayList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mymix_listview_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mixAudio.getTitle());
			setItemIcon(holder.icon, mixAudio.getIcon(), mixAudio.getIconUrl());
			// Only deleted items get a visible recover button; the listener is set again on each
			// bind so a recycled row recovers its current item.
			if (mixAudio.getIsDeleted() == 1) {
				holder.recovery.setVisibility(View.VISIBLE);
				holder.recovery.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recoveryMix(mixAudio);
					}
				});
			} else {
				holder.recovery.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
			Button recovery;

			public ViewHolder(View v) {
				icon = (ImageView) v.findViewById(R.id.icon);
				name = (TextView) v.findViewById(R.id.name);
				// The shared row layout is adapted here: the share icon and one divider are
				// hidden, the other divider shown, and the title set to black.
				ImageView share = (ImageView) v.findViewById(R.id.share);
				TextView linels = (TextView) v.findViewById(R.id.linels);
				View linels2 = v.findViewById(R.id.linels2);
				recovery = (Button) v.findViewById(R.id.recovery);

				linels.setVisibility(View.GONE);
				share.setVisibility(View.GONE);
				linels2.setVisibility(View.VISIBLE);

				name.setTextColor(getResources().getColor(R.color.black));
			}
		}

		/**
		 * Runs on the UI thread when a recover button is clicked, and writes to the local database
		 * through dbHelper, which finish closes.
		 */
		private void recoveryMix(Medix_Pub_Sync_MixAudio mixAudio) {
			// The item also stays in arrayList_all, where its flag set to 0 hides the recover
			// button on the full tab.
			arrayList_unexist.remove(mixAudio);
			mixAudio.setIsDeleted(0);
			// The recovery time becomes the item's last record time.
			mixAudio.setRecordDate(MyDateUtil.getDateFormatToString(null));//设置最后一次操作恢复时间作为最后一次记录时间
			try {
				audioSyncIfc.insertOrUpdate2(dbHelper, mixAudio);
				audioSyncIfc.insertOrUpdateMixAudioURL(dbHelper, mixAudio);
			} catch (Exception e) {
				e.printStackTrace();
				// On a failed save the flag is set back to 1 and the item is added again at the
				// end of the deleted list, not at its old position.
				mixAudio.setIsDeleted(1);
				arrayList_unexist.add(mixAudio);
				OMEToast.show(context, R.string.mix_recovery_failed);
			}
			adapter_all.notifyDataSetChanged();
			adapter_unexist.notifyDataSetChanged();
		}

		/**
		 * iconPath decides the source: a name with "." is a file under the mixpic folder on
		 * external storage, read from disk if present or downloaded otherwise; any other value is
		 * taken as a drawable name in this package.
		 */
		private void setItemIcon(ImageView iv, String iconPath, String picUrl) {
			Log.v("setItemIcon", "iconPath::" + iconPath);
			Log.v("setItemIcon", "iconUrl::" + picUrl);
			if (iconPath != null && iconPath.contains(".")) {
				File checkFile = new File(Environment.getExternalStorageDirectory().getPath() + "/garberia/SweetSleep/user/mixpic/" + iconPath);
				if (checkFile.exists()) {
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						opts.inPurgeable = true;
						// The stream is closed in finally so a failed decode does not leave the
						// file open.
						opts.inInputShareable = true;
						InputStream is;
						is = new FileInputStream(checkFile);
						try {
							Bitmap btp = BitmapFactory.decodeStream(is, null, opts);
							iv.setImageBitmap(btp);
						} finally {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} else {
					// The activity's handler is passed to DownPhotoUtil along with the target
					// file.
					DownPhotoUtil.downloadMixAudioIcon(context, picUrl, checkFile, handler);
				}
			} else {
				// getIdentifier looks the name up as "package:drawable/name" and returns 0 when no
				// such drawable exists.
				iv.setImageResource(context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + iconPath, null, null));
			}
		}
	}

	// 已购
	private void GetMyBuyMixAudios(int pageIndex, int pageSize) {
		// Without a network, no thread starts and only message 3001 is sent; the handler then sets
		// the page back and shows the network error.
		if (CheckNetwork.checkNetwork3(context)) {
			MyThread.startNewThread(new Runnable() {
				String resultStr;

				@Override
				public void run() {
					Log.v("testThread", "GetMyBuyMixAudios::start");
					try {
						// The request is a JSON object of app, member, key and paging values, sent
						// as one string in the dataJson parameter.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("app_id", AppConstant.APPID);
						map.put("member_id", config.getMemberId());
						map.put("client_key", config.getClientKey());
						map.put("page_index", pageIndex);
						map.put("page_size", pageSize);
						JSONObject jsonObject = new JSONObject(map);
						String dataJson = jsonObject.toString();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("dataJson", dataJson);
						Log.v("GetMyBuyMixAudios", "dataJson::" + params);
						// Blocks the worker thread until the call returns; a null result is
						// reported as 2000.
						resultStr = WebServiceUtils.callDotNetWS("GetMyBuyMixAudios", params);
						if (resultStr != null) {
							Log.v("GetMyBuyMixAudios", "resultStr::" + resultStr);
							JSONObject jsonObject2 = new JSONObject(resultStr);
							// ret, err_code and msg are read before ret is checked, so a reply
							// missing any of them ends in the catch and is reported as 2000.
							int ret = jsonObject2.getInt("ret");
							int err_code = jsonObject2.getInt("err_code");
							String msg = jsonObject2.getString("msg");
							// "data" is read only once ret reports success.
							if (ret == 0) {// 获取成功
								JSONObject data_ob = jsonObject2.getJSONObject("data");
								int total_number = data_ob.getInt("total_number");// 获取总记录数
								Log.v("GetMyBuyMixAudios", "total_number::" + total_number);
								JSONArray mix_audios = data_ob.getJSONArray("mix_audios");// 获取混音列表
								handleJSONArray(mix_audios);

								Message message = Message.obtain();
								message.what = 0;
								message.obj = handleJSONArray(mix_audios);
								message.arg1 = total_number;
								handler.sendMessage(message);
							} else {
								// A server error passes err_code as what and msg as obj, which the
								// handler's default case turns into a toast through ReErrorCode.
								sendMsg(err_code, msg);
							}
						} else {
							sendMsg(2000, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMsg(2000, null);// 其他异常json_error ->
											// error_10041
					}
					Log.v("testThread", "GetMyBuyMixAudios::End");
				}
			});
		} else {
			sendMsg(3001);
		}
	}

	/**
	 * Returns a pair: index 0 holds every item of the page, index 1 only the deleted ones, with
	 * the same objects in both.
	 */
	private ArrayList<ArrayList<Medix_Pub_Sync_MixAudio>> handleJSONArray(JSONArray mix_audios) {
		ArrayList<ArrayList<Medix_Pub_Sync_MixAudio>> all_mix_audios = new ArrayList<ArrayList<Medix_Pub_Sync_MixAudio>>();
		try {
			Log.v("handleJSONArray", "size::" + mix_audios.length());
			ArrayList<Medix_Pub_Sync_MixAudio> mixAudios = new ArrayList<Medix_Pub_Sync_MixAudio>();
			ArrayList<Medix_Pub_Sync_MixAudio> mixAudios_unexist = new ArrayList<Medix_Pub_Sync_MixAudio>();
			for (int i = 0; i < mix_audios.length(); i++) {
				JSONObject mixaudio_ob = mix_audios.getJSONObject(i);
				Medix_Pub_Sync_MixAudio mixAudio = new Medix_Pub_Sync_MixAudio();
				mixAudio.setMixAudioId(mixaudio_ob.getString("mix_audio_id"));
				mixAudio.setTitle(mixaudio_ob.getString("title"));
				// The server's boolean is stored as 1 for deleted and 0 for kept.
				mixAudio.setIsDeleted(mixaudio_ob.getBoolean("is_delete") ? 1 : 0);// 混音是否被删除：0--不删除，1--删除
				mixAudio.setAudios(getAudios(mixaudio_ob.getJSONArray("audios")));
				// The icon URL is stored first because the local icon name is derived from it and
				// from the audios.
				mixAudio.setIconUrl(getMixCustomIconURL(mixaudio_ob.getString("icon")));
				mixAudio.setIcon(getMixCustomIconPath(mixAudio.getAudios(), mixAudio.getIconUrl()));
				//0.AudioNew 1.mixAudio
				mixAudio.setType(1);
				mixAudios.add(mixAudio);
				if (mixAudio.getIsDeleted() == 1) {
					mixAudios_unexist.add(mixAudio);
				}
			}
			// The two lists are added only after the whole array parsed, so one bad item leaves
			// the result empty and the page is dropped.
			all_mix_audios.add(mixAudios);
			all_mix_audios.add(mixAudios_unexist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all_mix_audios;
	}

	/**
	 * Converts each entry's audio_id, type, volume and url; any missing or mistyped field makes
	 * the whole result null.
	 */
	private ArrayList<Medix_Pub_Sync_MixAudioDeploy> getAudios(JSONArray audios_array) {
		try {
			ArrayList<Medix_Pub_Sync_MixAudioDeploy> audios = new ArrayList<Medix_Pub_Sync_MixAudioDeploy>();
			for (int i = 0; i < audios_array.length(); i++) {
				JSONObject audio_ob = audios_array.getJSONObject(i);
				Medix_Pub_Sync_MixAudioDeploy audio = new Medix_Pub_Sync_MixAudioDeploy();
				audio.setAudioId(audio_ob.getString("audio_id"));
				audio.setType(audio_ob.getInt("type"));
				audio.setVolume(audio_ob.getInt("volume"));
				audio.setUrl(audio_ob.getString("url"));
				audios.add(audio);
			}
			return audios;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断返回的内容是否存在
	 * 
	 * 返回空值表示该字段为空
	 * 
	 * @return 存在返回String,不存在返回<b>空字符串</b>
	 */
	private String getMixCustomIconURL(String val) {
		// org.json's getString gives the text "null" for a JSON null, so that text counts as empty
		// here just like a null or empty string.
		if (isIconPathEmpty(val)) {
			return "";
		} else {
			return val;
		}
	}

	/**
	 * 没有自定义图标时，返回混音中第一个音频的本地图标；否则URL含"."时返回其文件名，不含时原样返回
	 * 
	 * @param audios 混音序列
	 * @param url 混音的自定义图标URL
	 * @return 图标名
	 */
	private String getMixCustomIconPath(List<Medix_Pub_Sync_MixAudioDeploy> audios, String url) {
		// The branch is chosen by whether the mix has its own icon URL; without one, the icon
		// comes from the local audio table.
		if (isIconPathEmpty(url)) {
			String result = null;
			// 如果 模板混音 ，那么设置此次混音的默认图标为 模板对应的音频图标
			DBHelper dbHelper = new DBHelper(context);
			for (Medix_Pub_Sync_MixAudioDeploy audio : audios) {
				// 如果不是音频的话，跳过
				if (audio.getType() != 1) {
					continue;
				}
				// 按查询顺序，第一个音频为模板音频
				Cursor audioCursor = dbHelper.find("audio_new", new String[] { "icon" }, "audioId",
						audio.getAudioId());
				String a = null;
				if (audioCursor.moveToFirst()) {
					a = audioCursor.getString(audioCursor.getColumnIndexOrThrow("icon"));
				}
				audioCursor.close();
				result = a;
				// The loop stops after the first entry of type 1 even if no row matched, so the
				// result is that audio's icon or null.
				break;
			}
			dbHelper.close();
			return result;
		} else {
			// Only the last path segment is kept, so "a/b/c.png" gives "c.png", the file name
			// setItemIcon looks for in the mixpic folder.
			if (url.contains(".")) {// 自定义混音，返回图标名
				String[] strs = url.split("/");
				return strs[strs.length - 1];
			} else {
				return url;
			}
		}
	}

	/**
	 * Treats null, the empty string and the text "null" alike as a missing value.
	 */
	public boolean isIconPathEmpty(String path) {
		if (path == null || path.equals("") || path.equals("null")) {
			return true;
		}
		return false;
	}

}
