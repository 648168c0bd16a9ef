/*
 * Carries credentials and a content type into a request, and the status, length and body stream
 * out of it. Both connection managers write the response fields.
 */
package com.cysanex.common.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for Http connection information
 */
public class HttpConnectionContext {

	public int statusCode;
	public long contentLength;
	public InputStream bodyByteStream;
	public String username;
	public String password;
	public String requestHeaderContent;
	
	/**
	 ** Sets basic authorization for download request
	 */
	public void setBasicAuthorization(String username, String password){
		// Stores the credentials only when both are non-empty; otherwise any earlier values stay.
		if(username != null && username.length() > 0 && password != null && password.length() > 0){
			this.username = username;
			this.password = password;
		}
	}
	
	/**
	 * Leaves the credentials in place, so the context can be reused for another authenticated
	 * request.
	 */
	public void cleanUp(){
		// close content
		if(bodyByteStream != null){
			try {
				bodyByteStream.close();
			} catch (IOException e) {
				// ignore
			}
		}
		bodyByteStream = null;
		statusCode = 0;
		contentLength = 0;
		requestHeaderContent = null;
	}
}
