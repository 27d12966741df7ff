// Stands in for Umeng share's WXCallbackActivity, the screen WeChat calls back; the stand-in
// sign-in never goes through WeChat, so it is a plain activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
