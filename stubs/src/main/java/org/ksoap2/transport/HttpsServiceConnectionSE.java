// Stands in for the SOAP client library's HttpsServiceConnectionSE (a ksoap2-style API): an HTTPS
// connection to host:port/file whose request properties can be set.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsServiceConnectionSE {
	private final HttpsURLConnection connection;

	public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
		connection = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}
}
