package com.garberia.cmdsbase.util;

/**
 * Web-service settings: app id, SOAP namespace, endpoint and the SOAP header names and credentials.
 */
public class AppConstant {

	public static final String APPID = "112";

	public static final String GARBERIA_NAMESPACE = "http://tempuri.org/";

	/** Read at every call, so it can be pointed at another server while the app runs. */
	public static String GARBERIA_WSDL_URL = System.getProperty("garberia.ws.url",
			"http://localhost:8731/Service.asmx");

	public static final String GARBERIA_SOAPHEADER_ParentElement_Name = "AuthHeader";
	public static final String GARBERIA_SOAPHEADER_ChildElement_Name1 = "UserName";
	public static final String GARBERIA_SOAPHEADER_ChildElement_Name2 = "PassWord";
	public static final String GARBERIA_SOAPHEADER_USERNAME = "sleepclient";
	public static final String GARBERIA_SOAPHEADER_PASSWORD = "sleepclient-ws";
}
