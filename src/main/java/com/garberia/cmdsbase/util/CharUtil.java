package com.garberia.cmdsbase.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CharUtil {

	/**
	 * Percent-encodes spaces and non-ASCII characters (e.g. Chinese file names) of a URL and keeps
	 * its other characters, so the URL structure stays as it is.
	 */
	public static String CodeChange(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 127) {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
