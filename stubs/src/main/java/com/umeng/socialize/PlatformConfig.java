// Stands in for Umeng share's PlatformConfig: the WeChat keys are not needed by the stand-in sign-in.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String appId, String appSecret) {
	}
}
