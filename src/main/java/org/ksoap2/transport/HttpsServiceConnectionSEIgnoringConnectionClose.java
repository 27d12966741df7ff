package org.ksoap2.transport;

import java.io.IOException;

public class HttpsServiceConnectionSEIgnoringConnectionClose extends HttpsServiceConnectionSE{
	public HttpsServiceConnectionSEIgnoringConnectionClose( String host, int port, String file, int timeout )throws IOException {
		super(host, port, file, timeout);
	}
	
	@Override
	public void setRequestProperty(String key, String value) {
		// Forwards every property except a "Connection" key paired with a "close" value,
		// ignoring case in both.
		if(!("Connection".equalsIgnoreCase(key) && "close".equalsIgnoreCase(value))){
			super.setRequestProperty(key, value);
		}
	}
	
}
