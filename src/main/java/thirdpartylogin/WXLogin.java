/*
 * Runs WeChat OAuth through the UMShare API and reports the outcome to a caller's Handler as a
 * message code. The constructor gets the API for the given context and registers the WeChat app id
 * and secret. login first checks that WeChat is installed, then starts authorization. Success
 * sends code -21 with a WXLoginUserEntity, failure or cancel sends -22, and a missing app sends
 * -23.
 */
package thirdpartylogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.cmdsbase.util.entity.WXLoginUserEntity;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 
 *<p>
 * 微信登陆帮助类
 *</p>
 * 
 */
public class WXLogin {
	public static final String WX_APPID = "YOUR_WX_APPID"; // 微信AppID
	public static final String WX_APPSECRET = "YOUR_WX_APPSECRET"; // 微信AppSecret

	private UMShareAPI umShareAPI; // 友盟分享API
	private Context context; // 上下文对象

	public WXLogin(Context context) {
		this.context = context;
		// 初始化友盟API工具
		if (umShareAPI == null) {
			// The field is always null in a new object, so this line runs on each construction.
			umShareAPI = UMShareAPI.get(context);
		}
		// 设置微信AppID和Secret
		PlatformConfig.setWeixin(WX_APPID, WX_APPSECRET);
	}

	/**
	 * 第三方微信登陆
	 * 
	 * @param handler
	 */
	public void login(final Handler handler) {

		// context is cast to Activity, so the constructor must be given an Activity, or the cast
		// throws a ClassCastException here.
		if (!umShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
			handler.sendEmptyMessage(-23);
			return;
		}
		umShareAPI.doOauthVerify((Activity) context, SHARE_MEDIA.WEIXIN,
				new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						// Errors and cancels both send -22, so the handler cannot tell them apart.
						handler.sendEmptyMessage(-22);
						 
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						Log.v("TestData::Bundle", "value::" + data.keySet());
						
						WXLoginUserEntity wxLoginUserEntity = new WXLoginUserEntity();
						// Map.get returns null for any missing key, so an entity field can be null
						// even though the message still reports success.
						wxLoginUserEntity.setOpenId(data.get("openid"));
						wxLoginUserEntity.setAccessToken(data.get("access_token"));
						wxLoginUserEntity.setExpiresIn(data.get("expires_in"));
						
						Message msg= Message.obtain();
						// A handler tells success apart from failure by what: -21 means msg.obj
						// holds the filled WXLoginUserEntity.
						msg.what=-21;
						msg.obj=wxLoginUserEntity;
						handler.sendMessage(msg);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						handler.sendEmptyMessage(-22);
					}
				});
	}

	public void getUserInfo(Map<String, String> data, final Handler handler) {
	}

	public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
