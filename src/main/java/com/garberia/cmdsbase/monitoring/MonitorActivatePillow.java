/*
 * Lets the user activate one monitoring device by entering a card number and password, then sends
 * them to the activation service and acts on its reply. An int "type" extra from 0 to 4 picks the
 * device, and it drives everything else: the title, the description text, the ActivateConstant
 * sent, the analytics event and the follow-up test screen. HypnotistWSUtil.Activate gets this
 * screen's handler, and each reply comes back through handleMessage with its result in what. A
 * reply of 0 counts as success: after 500 ms the code pops every activity except
 * MonitorMainActivity_new, moves the device to the front of the stored equipment sequence,
 * finishes and opens that device's first test step. Any other reply shows a toast and closes the
 * progress dialog.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.phonetest.PhoneTestStepOne;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepOneActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 设置添加设备页面
 */
public class MonitorActivatePillow extends BaseActivity implements
		View.OnClickListener {
	
	private EditText cardNumber,cardPsw;
	private Button activate;
	private TextView aboutPillow;
	
	/** EditText的文本是否为空 */
	private boolean isCardNumberHasText = false;
	/**
	 * Each text watcher updates one of these two flags, and the activate button becomes clickable
	 * only when both are true.
	 */
	private boolean isCardPswHasText = false;
	
	/** 激活的设备:0-枕头，1-枕托，2-床垫，3-头带，4-手机 */
	private int type = 0;

	/**
	 * init must run first, because initTitlebar, loadView and the handler all switch on the type
	 * that init reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_activate_pillow);

		init();
		initTitlebar();
		initHandler();
		initView();
		loadView();
	}

	// ////////////////////////////基础方法////////////////////////////

	@Override
	protected void init() {
		super.init();
		
		try {
			if (getIntent() != null) {
				// With no extra, type stays 0, which is the pillow. A value outside 0 to 4 matches
				// no case anywhere below.
				type = getIntent().getIntExtra("type", 0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();

		TitlebarUtil.setBackgroundTransparent(MonitorActivatePillow.this);
		// Type 4 has a title here, but loadView has no case 4, so for the phone the description
		// keeps the layout's own text.
		switch (type) {
		case 0:
			TitlebarUtil.showTitleName(MonitorActivatePillow.this,
					R.string.monitor_activate_pillow_title);
			break;
		case 1:
			TitlebarUtil.showTitleName(MonitorActivatePillow.this,
					R.string.monitor_activate_headpad_title);
			break;
		case 2:
			TitlebarUtil.showTitleName(MonitorActivatePillow.this,
					R.string.monitor_activate_mattess_title);
			break;
		case 3:
			TitlebarUtil.showTitleName(MonitorActivatePillow.this,
					R.string.monitor_activate_headband_title);
			break;
			
		case 4:
			TitlebarUtil.showTitleName(MonitorActivatePillow.this,
					R.string.monitor_activate_phone_title);
			break;

		default:
			break;
		}
		
		TitlebarUtil.showIbLeft(MonitorActivatePillow.this, R.drawable.title_back)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		
		cardNumber = (EditText) findViewById(R.id.monitor_activate_pillow_edittext_card);
		cardPsw = (EditText) findViewById(R.id.monitor_activate_pillow_edittext_psw);
		activate = (Button) findViewById(R.id.monitor_activate_pillow_button);
		aboutPillow = (TextView) findViewById(R.id.monitor_activate_pillow_text);
		
		// The typeface is set before the password transformation, so the masked field uses the
		// default font.
		cardPsw.setTypeface(Typeface.DEFAULT);
	    cardPsw.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	protected void loadView() {
		super.loadView();
		
		//根据类型显示文字
		switch (type) {
		case 0:
			aboutPillow.setText(R.string.monitor_activate_pillow_text1);
			break;
		case 1:
			aboutPillow.setText(R.string.monitor_activate_headpad_text1);
			break;
		case 2:
			aboutPillow.setText(R.string.monitor_activate_mattess_text1);
			break;
		case 3:
			aboutPillow.setText(R.string.monitor_activate_headband_text1);
			break;

		default:
			break;
		}
		
		//点击事件
		activate.setOnClickListener(this);
		aboutPillow.setOnClickListener(this);
		
		// This must come after setOnClickListener, because that call makes the button clickable
		// again.
		setActivateButtonUnClickable();
		
		//EditText文本变化监听
		cardNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length is read on every change, so deleting the last character resets the
				// flag at once.
				if (s.length() > 0) {
					isCardNumberHasText = true;
				} else {
					isCardNumberHasText = false;
				}
				//设置激活按钮可否点击
				setActivateButtonClickable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//EditText文本变化监听
		cardPsw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					isCardPswHasText = true;
				} else {
					isCardPswHasText = false;
				}
				
				//设置激活按钮可否点击
				setActivateButtonClickable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every reply is logged before the branch, errors included, with its what value as
				// the result.
				UmengStatisticSend(type,msg.what);
				switch (msg.what) {
				case 0:
					//弹出进度窗并关闭
					MyProgressBarDialogUtil.dismiss2Msg(R.string.bone_activate_success_title);
					// The screens switch 500 ms after dismiss2Msg is called. The order inside
					// matters: older screens are popped, the sequence is saved, this screen
					// finishes, and only then does the test screen start.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//销毁已有的Activity
							ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
							//添加至序列
							addEquitSequence(type);
							//返回主页并启动相应的测试流程
							finish();
							switch (type) {
							case 0:
								startPillowTest();
								break;
								
							case 1:
								startHeadPadTest();
								break;
								
							case 2:
								startMattessTest();
								break;
								
							case 3:
								startHeadBandTest();
								break;
								
							case 4:
								startPhoneTest();
								break;

							default:
								break;
							}
							
						}
					}, 500);
					break;
				// Code 2000 is turned into text by ReErrorCode. Any other failure code shows
				// msg.obj instead. Both paths close the progress dialog.
				case 2000:
					OMEToast.show(context, ReErrorCode.reString(context, 2000));
					MyProgressBarDialogUtil.dismiss();
					break;
				default:
					// When obj is null, the dialog closes with no message shown.
					if (msg.obj != null) {
						OMEToast.show(context, msg.obj
								.toString());
					}
					MyProgressBarDialogUtil.dismiss();
					break;
				}
			}
		};
	}

	// ////////////////////////////自定义方法////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monitor_activate_pillow_button:
			
			// Both values are trimmed before they are sent.
			String number = cardNumber.getText().toString().trim();
			String psw = cardPsw.getText().toString().trim();
			//激活
			activate(number,psw);
			
			break;

		case R.id.monitor_activate_pillow_text:
			
			startWeb();
			
			break;
			
		default:
			break;
		}
	}
	
	/** 设置激活按钮不可点击 */
	private void setActivateButtonUnClickable() {
		activate.setClickable(false);
		// The button is greyed only through its text colour, white30.
		activate.setTextColor(getResources().getColor(R.color.white30));
	}
	
	/** 设置激活按钮可点击 */
	private void setActivateButtonClickable() {
		if (isCardNumberHasText && isCardPswHasText) {
			activate.setClickable(true);
			activate.setTextColor(getResources().getColor(R.color.white));
		}else {
			setActivateButtonUnClickable();
		}
	}
	
	/** 友盟统计-激活时调用(type：激活的设备类型,result:激活结果(含错误码)) */
	private void UmengStatisticSend(int type,int result) {
		// Each type sends its own event id with one entry whose key is that id. For example, type
		// 2 with reply 2000 sends ACTIVATE_MATTESS with {"ACTIVATE_MATTESS": "2000"}. An unknown
		// type sends nothing.
		HashMap<String, String> map = new HashMap<String, String>();
		switch (type) {
		case 0:
			map.put("ACTIVATE_PILLOW", String.valueOf(result));
			MobclickAgent.onEvent(context, "ACTIVATE_PILLOW", map);
			break;
			
		case 1:
			map.put("ACTIVATE_HEADPAD", String.valueOf(result));
			MobclickAgent.onEvent(context, "ACTIVATE_HEADPAD", map);
			break;
			
		case 2:
			map.put("ACTIVATE_MATTESS", String.valueOf(result));
			MobclickAgent.onEvent(context, "ACTIVATE_MATTESS", map);
			break;
			
		case 3:
			map.put("ACTIVATE_HEADBAND", String.valueOf(result));
			MobclickAgent.onEvent(context, "ACTIVATE_HEADBAND", map);
			break;
			
		case 4:
			map.put("ACTIVATE_PHONE", String.valueOf(result));
			MobclickAgent.onEvent(context, "ACTIVATE_PHONE", map);
			break;

		default:
			break;
		}
	}
	
	//======================================逻辑方法=========================================
	
	/** 激活设备-枕头/枕托/床垫/头带/手机 */
	private void activate(String number,String psw) {
		
		//检查网络连接状态
		if (CheckNetwork.checkNetwork(context)) {
			//检查网络状态
			if (CheckNetwork.checkNetwork3(context)) {

				//进度窗
				MyProgressBarDialogUtil.show(context,R.string.processing);

				//激活设备(枕头/枕托/床垫/头带/手机)
				switch (type) {
				// The progress dialog shown above stays open until handleMessage dismisses it.
				// Each case passes the ActivateConstant that matches type.
				case 0:
					//枕头
					HypnotistWSUtil.Activate(context, handler,
							number, psw, ActivateConstant.PILLOW);
					break;
					
				case 1:
					//枕托
					HypnotistWSUtil.Activate(context, handler,
							number, psw, ActivateConstant.HEADREST);
					break;
					
				case 2:
					//床垫
					HypnotistWSUtil.Activate(context, handler,
							number, psw, ActivateConstant.MATTRESS);
					break;
					
				case 3:
					//头带
					HypnotistWSUtil.Activate(context, handler,
							number, psw, ActivateConstant.HEADBAND);
					break;
					
				case 4:
					//手机
					HypnotistWSUtil.Activate(context, handler,
							number, psw, ActivateConstant.PHONE);
					break;

				default:
					break;
				}

				
			} else {
				// Only a failure of checkNetwork3 shows a toast here. When checkNetwork fails,
				// this method itself shows nothing.
				OMEToast.show(context, R.string.checknet_login);
			}
		}
	}
	
	//======================================Activity跳转=========================================
	
	/** 点击说明文字时调用，目前不执行任何操作 */
	private void startWeb() {
	}
	
	/** 启动枕头的测试 */
	private void startPillowTest() {
		// Each starter opens a device's first test step with the same right-to-left animation
		// pair, set right after startActivity.
		startActivity(new Intent(context, PillowTestStepOneActivity.class));
		overridePendingTransition(R.anim.in_righttoleft,
				R.anim.out_righttoleft);
	}
	
	/** 启动枕托的测试 */
	private void startHeadPadTest() {
		startActivity(new Intent(context, HeadPadTestStepOneActivity.class));
		overridePendingTransition(R.anim.in_righttoleft,
				R.anim.out_righttoleft);
	}
	
	/** 启动床垫的测试 */
	private void startMattessTest() {
		startActivity(new Intent(context, MattessTestStepOneActivity.class));
		overridePendingTransition(R.anim.in_righttoleft,
				R.anim.out_righttoleft);
	}
	
	/** 启动头带的测试 */
	private void startHeadBandTest() {
		startActivity(new Intent(context, HeadBandTestStepOneActivity.class));
		overridePendingTransition(R.anim.in_righttoleft,
				R.anim.out_righttoleft);
	}
	
	/** 启动手机的测试 */
	private void startPhoneTest() {
		startActivity(new Intent(context, PhoneTestStepOne.class));
		overridePendingTransition(R.anim.in_righttoleft,
				R.anim.out_righttoleft);
	}
	
	/** 新添加的设备，排到队头 */
	private void addEquitSequence(int type) {
		
		//取原有队列
		ActivateConstant[] array = SharedPreferencesUtil.getMonitorEquitSequence(context);
		
		//转换成列表
		List<ActivateConstant> list = new ArrayList<ActivateConstant>(Arrays.asList(array));
		
		//删除并添加
		switch (type) {
		// remove drops the first match, if there is one, and add(0) puts the device in front. For
		// example, [MATTRESS, PILLOW, PHONE] with type 0 becomes [PILLOW, MATTRESS, PHONE]. A
		// device not yet in the list is simply inserted.
		case 0://枕头
			list.remove(ActivateConstant.PILLOW);
			list.add(0, ActivateConstant.PILLOW);
			break;

		case 1://枕托
			list.remove(ActivateConstant.HEADREST);
			list.add(0, ActivateConstant.HEADREST);
			break;

		case 2://床垫
			list.remove(ActivateConstant.MATTRESS);
			list.add(0, ActivateConstant.MATTRESS);
			break;

		case 3://头带
			list.remove(ActivateConstant.HEADBAND);
			list.add(0, ActivateConstant.HEADBAND);
			break;
			
		case 4://手机
			list.remove(ActivateConstant.PHONE);
			list.add(0, ActivateConstant.PHONE);
			break;

		// An unknown type leaves the order unchanged, but the list is still saved through toArray
		// into a six-slot array. A shorter list leaves the trailing slots null, and a longer one
		// gets a new array of exact size.
		default:
			break;
		}
		
		//重新取出
		ActivateConstant[] newArray = list.toArray(new ActivateConstant[6]);
		
		//存入默认值
		SharedPreferencesUtil.addMonitorEquitSequence(context, newArray);
	}

}
