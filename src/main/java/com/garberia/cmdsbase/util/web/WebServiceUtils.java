/*
 * Calls an operation of a .NET SOAP service at the base URL from AppConstant and returns the
 * response as a string. It builds the request from the method name and a map of parameters, and
 * adds a header holding the configured user name and password elements. It sends the request with
 * a ten-second timeout and returns null when the call fails.
 */
package com.garberia.cmdsbase.util.web;

import android.util.Log;

import com.garberia.cmdsbase.util.AppConstant;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class WebServiceUtils {

	public static String callDotNetWS(String methodName, Map params) {

		String mNameSpace = AppConstant.GARBERIA_NAMESPACE;
		// The SOAP action is the namespace followed directly by the method name.
		String mSoapAction = mNameSpace + methodName;
		SoapObject request = new SoapObject(mNameSpace, methodName);
		if (params != null && !params.isEmpty()) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Entry entry = (Entry) it.next();
				// Keys are converted with toString and added in the map's iteration order.
				request.addProperty(entry.getKey().toString(), entry.getValue());
			}
		}
		// 120 is the ksoap2 code for SOAP 1.2.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
		// Switches ksoap2 to its .NET serialization mode.
		envelope.dotNet = true;
		envelope.bodyOut = request;
		Element[] headerOut = new Element[1];
		headerOut[0] = new Element().createElement(AppConstant.GARBERIA_NAMESPACE,
				AppConstant.GARBERIA_SOAPHEADER_ParentElement_Name);
		Element child = new Element().createElement(AppConstant.GARBERIA_NAMESPACE,
				AppConstant.GARBERIA_SOAPHEADER_ChildElement_Name1);
		Element child2 = new Element().createElement(AppConstant.GARBERIA_NAMESPACE,
				AppConstant.GARBERIA_SOAPHEADER_ChildElement_Name2);
		child.addChild(org.kxml2.kdom.Node.TEXT, AppConstant.GARBERIA_SOAPHEADER_USERNAME);
		headerOut[0].addChild(org.kxml2.kdom.Node.ELEMENT, child);
		child2.addChild(org.kxml2.kdom.Node.TEXT, AppConstant.GARBERIA_SOAPHEADER_PASSWORD);
		headerOut[0].addChild(org.kxml2.kdom.Node.ELEMENT, child2);
		//header
		envelope.headerOut = headerOut;
		envelope.setOutputSoapObject(request);
		Log.e("tkz", "request::" + request.toString());
		HttpTransportSE httpTransportSE = new MyAndroidHttpTransport(AppConstant.GARBERIA_WSDL_URL, 10000);
		Object rt = null;
		try {
			Log.e("test","正在请求webService，请稍等........."+envelope.toString());
			httpTransportSE.call(mSoapAction, envelope);
			Log.e("test","请求成功，等待返回结果：");
			rt = envelope.getResponse();
			// A null response makes this line throw; the exception is caught, so the method
			// returns null.
			Log.e("test","请求成功，返回结果："+rt.toString());
		} catch (Exception e) {
			Log.e("tkz", "callDotNetWS_Exception:" + e.getMessage());
		}

		return rt != null ? rt.toString() : null;
	}

}
