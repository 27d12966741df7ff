package com.garberia.cmdsbase.sleep;

import android.content.Context;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import org.json.JSONObject;

import java.util.HashMap;

/** The sleeper: a member registered on the stand-in, logged in as the app keeps it. */
final class Sleeper {

	private Sleeper() {
	}

	/** Registers by e-mail, logs in and stores what the login screen stores; returns the member id. */
	static int logIn(Context app) throws Exception {
		String user = "sleep" + System.nanoTime() + "@example.com";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dataJson", new JSONObject().put("type", 3).put("email", user).put("password", "abc12345")
				.toString());
		WebServiceUtils.callDotNetWS("Register", params);
		params.clear();
		params.put("username", user);
		params.put("password", "abc12345");
		JSONObject data = new JSONObject(WebServiceUtils.callDotNetWS("Login", params)).getJSONObject("data");
		SharedPreferencesUtil.setMemberId(app, data.getInt("id"));
		SharedPreferencesUtil.setCilenKey(app, data.getString("clientKey"));
		return data.getInt("id");
	}
}
