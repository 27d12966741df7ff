/*
 * Shows the app's settings screen: the signed-in member's avatar, name and ID, plus rows that open
 * the about, FAQ, feedback, profile or login screens and the app market page. The current member
 * is the first Family row from FamilyIfcImpl.findAll. It is reloaded in init, in onResume and on
 * handler message 5556, and each reload is followed by initView and loadView, which rebind the
 * views and choose the signed-in or signed-out layout. When no cached avatar bitmap exists,
 * loadAva downloads it on a worker thread and posts 5556 so the screen redraws. The bitMap field
 * is shared by loadView, loadAva and onDestroy, which recycles it.
 */
package com.garberia.cmdsbase.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.login.dao.FamilyIfc;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.more.AboutFAQActivity;
import com.garberia.cmdsbase.more.AboutViewActivity;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.json.JsonAnalyzeUtil;
import com.garberia.cmdsbase.util.json.LoadServiceJsonUtil;
import com.garberia.cmdsbase.util.omeview.OvalHollowImageView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.BitmapUtil;
import com.garberia.cmdsbase.util.photo.DownPhotoUtil;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.vip.MyInfoActivity;
import com.garberia.cmdsbase.vip.TestMainActivity;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private OvalHollowImageView iv_avatar;
	private TextView tv_nickname, tv_unlogin, setting_tv_id;
	private LinearLayout more_ll_assessment, more_ll_FAQ, more_ll_feedback, more_ll_rating, ll_info;
	private RelativeLayout setting_ll_profile;
	/**
	 * Rows returned by findAll; only the first one is used, as family.
	 */
	private List<Family> familys;
	private Family family;
	private FamilyIfc ifc;
	/**
	 * Avatar bitmap currently shown; written by loadView on the calling thread and by the loadAva
	 * worker, and recycled in onDestroy.
	 */
	private Bitmap bitMap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implementOnArticleSelectedListener");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_more, container, false);
		if (Build.VERSION.SDK_INT > 9) {
			// Relaxes the StrictMode thread policy, on SDK versions above 9 only, before init and
			// loadView run their database and bitmap lookups on this thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		// init fills family before loadView reads it.
		init();
		initView();
		loadView();
		initHandler();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads the member each time the fragment resumes, so changes made in the profile or
			// login screens show up; an exception is printed and leaves family as it was.
			ifc = new FamilyIfcImpl(context);
			familys = ifc.findAll();
			if (familys != null && familys.size() > 0) {
				family = familys.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("SettingFragment", "onResume...");
		initView();
		loadView();
		loadData();
	}

	@Override
	protected void init() {
		super.init();
		try {
			// Same lookup as in onResume; with no rows, family stays null.
			ifc = new FamilyIfcImpl(context);
			familys = ifc.findAll();
			if (familys != null && familys.size() > 0) {
				family = familys.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Setting the field to null after recycling keeps later code from handing a recycled
		// bitmap to a view.
		if (bitMap != null && !bitMap.isRecycled()) { // 如果没被系统回收
			bitMap.recycle(); // 回收内存
			bitMap = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
		// Called on every refresh, not only on create: it finds the views again in the same
		// inflated view and registers the listeners again, replacing the earlier ones.
		iv_avatar = (OvalHollowImageView) view.findViewById(R.id.setting_iv_avatar);
		tv_nickname = (TextView) view.findViewById(R.id.setting_tv_nickname);
		setting_tv_id = (TextView) view.findViewById(R.id.setting_tv_id);
		tv_unlogin = (TextView) view.findViewById(R.id.setting_tv_unlogin);
		ll_info = (LinearLayout) view.findViewById(R.id.setting_ll_info);
		more_ll_assessment = (LinearLayout) view.findViewById(R.id.more_ll_assessment);
		// The assessment row is hidden on every call, so its case in onClick cannot be triggered
		// from the screen while this line stays.
		more_ll_assessment.setVisibility(View.GONE);
		more_ll_FAQ = (LinearLayout) view.findViewById(R.id.more_ll_FAQ);
		more_ll_feedback = (LinearLayout) view.findViewById(R.id.more_ll_feedback);
		more_ll_rating = (LinearLayout) view.findViewById(R.id.more_ll_rating);
		setting_ll_profile = (RelativeLayout) view.findViewById(R.id.setting_ll_profile);

		LinearLayout more_ll_aboutUs = (LinearLayout) view.findViewById(R.id.more_ll_aboutUs);
		//关于我们
		more_ll_aboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AboutViewActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
		});
		setting_ll_profile.setOnClickListener(this);
		more_ll_assessment.setOnClickListener(this);
		more_ll_FAQ.setOnClickListener(this);
		more_ll_feedback.setOnClickListener(this);
		more_ll_rating.setOnClickListener(this);
	}

	@Override
	protected void loadView() {
		super.loadView();
		// Signed-in state comes from the shared preferences, not from whether a Family row exists.
		if (SharedPreferencesUtil.isLoginIn(context)) {
			tv_unlogin.setVisibility(View.GONE);
			ll_info.setVisibility(View.VISIBLE);
			if (family != null) {
				Log.e("test", "family.getAvatar=" + family.getAvatar());
				if (family.getAvatar() != null && !family.getAvatar().equals("") && !family.getAvatar().equals("null")) {
					String fileName = family.getAvatar();
					System.out.println("family   fileName.." + fileName);
				}
				// Keeps only the last path segment of the avatar value as the cache file name. For
				// example, "a/b/c.jpg" splits into three parts and becomes "c.jpg", while "c.jpg",
				// or a null avatar turned into "", splits into one part and is kept as is.
				String fileName = family.getAvatar() != null ? family.getAvatar() : "";
				String[] rename = fileName.split("/");
				if (rename.length != 1) {
					fileName = rename[rename.length - 1];
				}
				System.out.println("rename.." + fileName);
				bitMap = BitmapUtil.getAvatarBitmap(context, fileName);
				if (bitMap != null) {
					Log.e("loadViewttt", "success");
					iv_avatar.setImageBitmap(bitMap);
				} else {
					// With no cached bitmap, the avatar is downloaded only if both network checks
					// pass. If the first check fails, nothing is shown; if only the second fails,
					// a toast asks the user to check the network.
					if (CheckNetwork.checkNetwork(activity)) {
						if (CheckNetwork.checkNetwork3(context)) {
							Log.e("loadViewttt", "false");
							loadAva(family);
						} else {
							OMEToast.show(context, R.string.checknet_login);
						}
					}
				}
				tv_nickname.setText(family.getName());
				setting_tv_id.setText("ID : " + config.getMemberId());
			} else {
				// The preferences say signed in but no Family row is stored, so the preferences
				// are cleared through cleanSP.
				SharedPreferencesUtil.cleanSP(context);
			}
		} else {
			// Signed out: shows the prompt text instead of the info block and resets the avatar to
			// the default image.
			tv_unlogin.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.GONE);
			iv_avatar.setImageResource(R.drawable.default_photo);
		}
		Log.v("SettingFragment", "loadView::isQQLogin::" + SharedPreferencesUtil.getQQLogin(context));
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		// The handler is created on the thread running initHandler and its messages run there, so
		// a message posted from the loadAva worker brings the view updates back to that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent by loadAva after a successful download: reload the member, then redraw.
				case 5556:
					try {
						ifc = new FamilyIfcImpl(context);
						familys = ifc.findAll();
						if (familys != null && familys.size() > 0) {
							family = familys.get(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					initView();
					loadView();
					break;
				case 4018:
					Log.d("SettingFragment", "刷新订单信息");
					break;
				// Sets the nickname and ID from preferences and config, then redraws; loadView
				// sets the same fields again from family when one exists.
				case 4015:
					Log.d("SettingFragment", "刷新会员信息");
					tv_nickname.setText(SharedPreferencesUtil.getUserName(context));
					setting_tv_id.setText("ID : " + config.getMemberId());
					initView();
					loadView();
					break;
				case 4016:
					Log.d("SettingFragment", "刷新商城信息");
					break;
				case 4017:
					Log.d("SettingFragment", "刷新任务信息");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Downloads the avatar off the calling thread, using the member ID and the full avatar value
	 * rather than the trimmed file name; a null family or a failed download sends no message.
	 */
	private void loadAva(final Family family) {
		MyThread.startNewThread(new Runnable() {
			public void run() {
				if (family != null) {
					DownPhotoUtil downPhotoUtil = new DownPhotoUtil();
					bitMap = downPhotoUtil.downloadPhotoAva(config.getMemberId(), family.getAvatar());
					if (bitMap != null) {
						Log.v("loadAva", "hhh");
						JsonAnalyzeUtil.sendMsg(handler, 5556, null);
					} else {
						Log.v("loadAva", "xxx");
					}
				}
			}
		});

	}

	/**
	 * 刷新数据
	 */
	private void loadData() {
		// Both requests receive the handler, so their replies can come back as messages handled in
		// initHandler; family may be null here if no row was found.
		HypnotistWSUtil.GetMyActivate(context, handler, 1);
		LoadServiceJsonUtil.getMemberInfo(context, handler, family);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_ll_profile:
			// When signed in, opens the profile with the family's ID; otherwise opens the login
			// screen.
			if (SharedPreferencesUtil.isLoginIn(context)) {// 已经登录
				Intent myinfo = new Intent(getActivity(), MyInfoActivity.class);
				myinfo.putExtra("FamilyID", family.getId());
				startActivity(myinfo);
				getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}

			break;
		case R.id.more_ll_assessment:
			startActivity(new Intent(getActivity(), TestMainActivity.class));
			getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_FAQ:
			startActivity(new Intent(getActivity(), AboutFAQActivity.class));
			getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_feedback:
			// The feedback screen comes from the feedback library's agent, built with the attached
			// activity.
			FeedbackAgent agent = new FeedbackAgent(activity);
			agent.startFeedbackActivity();
			getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.more_ll_rating:
			Uri uri = Uri.parse("market://details?id=com.garberia.hypnotherapist");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// A new task keeps the market app outside this app's back stack.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.setting_score_no_app_market_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

}
