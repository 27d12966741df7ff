// Stands in for the SOAP client library's HttpTransportSE (a ksoap2-style API): POSTs a SOAP 1.2
// envelope over HTTP and parses the reply into it.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	/** timeout, in milliseconds, bounds both the connect and each read of the reply. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** A SOAP fault comes back as an HTTP error status, and any such status throws. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xw = new KXmlSerializer();
		xw.setOutput(request, "UTF-8");
		envelope.write(xw);

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			try (OutputStream os = con.getOutputStream()) {
				request.writeTo(os);
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " " + con.getResponseMessage());
			}
			try (InputStream in = con.getInputStream()) {
				XmlPullParser xp = new KXmlParser();
				xp.setInput(in, "UTF-8");
				envelope.parse(xp);
			}
		} finally {
			con.disconnect();
		}
	}
}
