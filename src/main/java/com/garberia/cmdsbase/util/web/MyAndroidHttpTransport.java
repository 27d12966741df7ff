/*
 * Passes the service URL and a timeout in milliseconds straight to HttpTransportSE.
 */
package com.garberia.cmdsbase.util.web;

import org.ksoap2.transport.HttpTransportSE;

class MyAndroidHttpTransport extends HttpTransportSE{
	
	MyAndroidHttpTransport(String url, int timeout){
		super(url, timeout);
	}
}
