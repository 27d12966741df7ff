package com.garberia.cmdsbase.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 *<p>
 * 接收微信回调
 *</p>
 * 
 */
public class WXEntryActivity extends WXCallbackActivity {
}
