// Stands in for Umeng share's UMShareAPI (WeChat sign-in): no network and no WeChat app; the
// platform counts as installed (weixinInstalled) and every sign-in succeeds at once as one fixed
// test account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static final String TEST_ACCOUNT = "wechat-test-account";
	/** Whether the WeChat app counts as installed on this device; a test may clear it. */
	public static boolean weixinInstalled = true;

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return weixinInstalled;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", UUID.nameUUIDFromBytes((platform + TEST_ACCOUNT).getBytes()).toString());
		data.put("access_token", UUID.nameUUIDFromBytes(TEST_ACCOUNT.getBytes()).toString());
		data.put("expires_in", "7200");
		listener.onComplete(platform, 0, data);
	}
}
