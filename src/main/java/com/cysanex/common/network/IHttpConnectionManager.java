/*
 * Contract for the Apache and OkHttp managers: get and post fill the given HttpConnectionContext
 * with the response or throw S11Exception.
 */
package com.cysanex.common.network;

import com.cysanex.common.data.S11Exception;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IHttpConnectionManager {
	
	public static final boolean DEBUG = false;
	
	public static final String CONTENT_X_WWW_FORM =  "application/x-www-form-urlencoded";
	public static final String CONTENT_APPLICATION	= "application/xml";
	public static final String USER_AGENT = "CysaNex; gzip";
	
	/**
	 * These are seconds. The Apache manager multiplies this value by 1000 for both its connect and
	 * socket timeouts, while OkHttp uses all three values.
	 */
	public static final int CONNECTION_TIMEOUT_S = 15;
	public static final int CONNECTION_READ_TIMEOUT_S = 15;
	public static final int CONNECTION_WRITE_TIMEOUT_S = 25;
	
	public void get(String queryString, HttpConnectionContext currentConnection, boolean isUTF8Result) throws S11Exception;
	public void post(List<NameValuePair> nameValuePairList, String reportUrl, HttpConnectionContext currentConnection, boolean isUTF8Result) throws S11Exception;
}
