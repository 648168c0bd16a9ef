package com.cysanex.common.network;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * OkHttp implementation with its own client per instance. The client handles gzip itself and
 * decompresses transparently.
 */
public class OkHttpConnectionManager extends AbstractHttpConnectionManager{
	
	final OkHttpClient okHttpClient;
	final Context context;
	
	public OkHttpConnectionManager(Context context){
		this.context = context;
		okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(CONNECTION_TIMEOUT_S, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(CONNECTION_READ_TIMEOUT_S, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(CONNECTION_WRITE_TIMEOUT_S, TimeUnit.SECONDS);
	}

	@Override
	public void get(String queryString, HttpConnectionContext httpConnectionContext, boolean isUTF8Result) throws S11Exception {
		// check, if we have an internet connection
		checkInternetConnection(context);
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(queryString);
		
		// set header content information but use default, if none given
		if(httpConnectionContext.requestHeaderContent == null){
			// Defaults to application/xml, even on GET.
			requestBuilder.header("Content-Type", CONTENT_APPLICATION);
		}else{
			requestBuilder.header("Content-Type", httpConnectionContext.requestHeaderContent);
		}
		// perform call
		performCall(httpConnectionContext, requestBuilder);
	}

	@Override
	public void post(List<NameValuePair> nameValuePairList, String reportUrl, HttpConnectionContext currentConnection,
			boolean isUTF8Result) throws S11Exception {
		// check, if we have an internet connection
		checkInternetConnection(context);
		final Request.Builder requestBuilder = new Request.Builder();
		// The form body carries its own urlencoded content type, so requestHeaderContent is not
		// applied to posts.
		requestBuilder.url(reportUrl);
		// Build form
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		for(NameValuePair nameValuePair : nameValuePairList){
			formBuilder.add(nameValuePair.getName(), nameValuePair.getValue());
		}
		requestBuilder.post(formBuilder.build());
		// perform call
		performCall(currentConnection, requestBuilder);
	}
	
	/**
	 ** Method is used internally to make a request.
	 * @param httpConnectionContext
	 * @param requestBuilder
	 * @throws S11Exception
	 */
	private void performCall(final HttpConnectionContext httpConnectionContext, Request.Builder requestBuilder) throws S11Exception{
		// pass authentication, if given
		OkHttpClient client = okHttpClient;
		if(httpConnectionContext.username != null){
			// The authenticator runs only after a 401 challenge, so credentials go out on the
			// retried request. It is set on a copy of the client used for this call alone.
			client = okHttpClient.clone();
			client.setAuthenticator(new Authenticator() {
				
				@Override
				public Request authenticate(Proxy proxy, Response response) throws IOException {
					String credential = Credentials.basic(httpConnectionContext.username, httpConnectionContext.password);
					// Returning a copy of the request with the header makes OkHttp retry it once
					// more.
					return response.request().newBuilder().header("Authorization", credential).build();
				}

				@Override
				public Request authenticateProxy(Proxy proxy, Response response)
						throws IOException {
					// Null declines proxy challenges, so a 407 response is returned as is.
					return null;
				}
			});
		}
		
		Request request = requestBuilder.build();
		
		// perform call
		Call call = client.newCall(request);
		try {
			// retrieve response
			Response response = call.execute();
			if (response != null) {
				// retrieve status code
				httpConnectionContext.statusCode = response.code();
				// -1 when the server sends no length.
				httpConnectionContext.contentLength = response.body().contentLength();
				// The body stream stays open for the caller; cleanUp closes it and frees the
				// connection.
				httpConnectionContext.bodyByteStream = response.body().byteStream();
			}
		} catch (IOException ioe) {
			Log.e(getClass().getName(), "Network error for " + request.urlString() + "! " + ioe.toString());
			// cancel call
			if(call != null){
				// Cancelling frees the connection of a call that failed part way.
				call.cancel();
			}
			// rethrow exception
			throw new S11Exception(ErrorEnum.SERVER, null, ioe);
		}
	}

}
