// Stands in for the SOAP client library's SoapSerializationEnvelope (a ksoap2-style API). Writes a
// SOAP 1.2 envelope in the .NET form (body and header children in the default namespace) and reads
// the <Method>Result text of the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Map;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

	/** Only the .NET form is written, whatever this says. */
	public boolean dotNet;
	public Object bodyOut;
	public Element[] headerOut;
	private Object bodyIn;

	/** Only version 120 (SOAP 1.2) is supported. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("soap", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		for (Element e : headerOut) {
			xw.setPrefix("", e.getNamespace());
			e.write(xw);
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		xw.setPrefix("", body.namespace);
		xw.startTag(body.namespace, body.name);
		for (Map.Entry<String, Object> p : body.properties.entrySet()) {
			xw.startTag(body.namespace, p.getKey());
			if (p.getValue() != null) {
				xw.text(p.getValue().toString());
			}
			xw.endTag(body.namespace, p.getKey());
		}
		xw.endTag(body.namespace, body.name);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
		xw.flush();
	}

	/** Keeps the text of the first element whose name ends in "Result"; none leaves the response null. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		for (int t = xp.next(); t != XmlPullParser.END_DOCUMENT; t = xp.next()) {
			if (t == XmlPullParser.START_TAG && xp.getName().endsWith("Result")) {
				bodyIn = xp.nextText();
				return;
			}
		}
	}
}
