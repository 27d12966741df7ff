/*
 * Finds the device's public address by fetching two text endpoints relative to the base service
 * URL and parsing the address out of each reply. GetNetIp tries the JSON reply first, and tries
 * the bracketed text reply only when DataCheckUtil.isNull judges the first result empty. Both
 * helpers fetch through getIpFromOutWeb and return an empty string on any failure.
 */
package com.garberia.cmdsbase.util.web;

import android.content.Context;
import android.util.Log;

import com.garberia.cmdsbase.util.data.DataCheckUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

import com.garberia.cmdsbase.util.AppConstant;

public class HttpUtil {
	
   /**
    * 获取当前IP
    * @param context 
    * @return
    */
	public static String GetNetIp(Context context) {
		String netIP = getRamdomIp();// 随机IP作为初始值
		try {
			// The random starting value is replaced here by whatever the first lookup returns,
			// which is an empty string when that lookup fails.
			netIP = getIpFromSohu(); // 从搜狐获取
			if (DataCheckUtil.isNull(netIP)) {
				netIP = getIpFromIP138();// 从IP138获取
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netIP;
	}
	
	/**
	 * 读取外部网址返回的内容
	 * @param url
	 * @return
	 */
	private static String getIpFromOutWeb(URL url){
		String html = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Any status other than 200 leaves the result null, so substring throws in both
			// callers and they return an empty string.
			if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
				is = conn.getInputStream();
				BufferedReader bufr = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while( (line = bufr.readLine()) != null ){
					// Each line gets its newline back, since readLine strips it.
					sb.append(line + "\n");
				}
				is.close();
				html = sb.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return html;
	}
	
	/** 生成随机IP */
	private static String getRamdomIp() {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		int[] a = new int[3];
		for (int i = 0; i < 3; i++) {
			a[i] = random.nextInt(256);
		}
		sb.append("104.").append(a[0]).append(".").append(a[1]).append(".").append(a[2]);
		return sb.toString();
	}

	/** 从搜狐获取IP */
	private static String getIpFromSohu() {
		String netIp = "";
		try {
			// An absolute path replaces the path of the base URL and keeps its scheme, host and
			// port.
			final URL url = new URL(new URL(AppConstant.GARBERIA_WSDL_URL), "/cityjson?ie=utf-8");
			String json = HttpUtil.getIpFromOutWeb(url);
			// Everything before the first "{" is dropped, so only the JSON object is parsed.
			json = json.substring(json.indexOf("{")); // 截取JSON部分
			final JSONObject object = new JSONObject(json);
			Log.v("getIpFromSohu", "object::"+object.toString());
			netIp = object.getString("cip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netIp;
	}

	/** 从ip138获取IP */
	private static String getIpFromIP138() {
		String netIp = "";
		try {
			final URL url = new URL(new URL(AppConstant.GARBERIA_WSDL_URL), "/ip2city.asp");
			String content = HttpUtil.getIpFromOutWeb(url);
			netIp = content.substring(content.indexOf("[") + 1, content.indexOf("]"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netIp;
	}
	
}
