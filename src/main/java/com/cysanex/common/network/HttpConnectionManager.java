package com.cysanex.common.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Apache HttpClient implementation. All instances share one static thread-safe connection pool and
 * one parameter set.
 */
public class HttpConnectionManager extends AbstractHttpConnectionManager{
	
	public static HttpParams HTTP_PARAMS = null;
	public static ThreadSafeClientConnManager HTTP_CONNECTION_MANAGER = null;
	
	private final DefaultHttpClient httpClient;
	private Context context;
	
	static{
		HttpParams params = new BasicHttpParams();
		// Skips the per-request stale-connection check, so a reused pooled connection the server
		// has closed fails only when it is used.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 15 s × 1000 = 15000 ms, used for both the connect timeout and the socket read timeout.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_S * 1000);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT_S * 1000);
		HttpClientParams.setRedirecting(params, true);
		
		// User Agent
		HttpProtocolParams.setUserAgent(params, USER_AGENT);
		
		HTTP_PARAMS =  params;
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HTTP_CONNECTION_MANAGER = new ThreadSafeClientConnManager(params, schemeRegistry);
	}

	public HttpConnectionManager(Context context) {
		// Each instance wraps the shared pool, so creating many managers does not create new
		// pools.
		this.httpClient = new DefaultHttpClient(HTTP_CONNECTION_MANAGER, HTTP_PARAMS);
		this.context = context;
	}
	
	@Override
	public void get(String queryString, HttpConnectionContext currentConnection, boolean isUTF8Result) throws S11Exception{
		// check, if we have an internet connection
		checkInternetConnection(context);
		// setup of new http get request
		final HttpGet get = new HttpGet(queryString);
		// perform call with create request
		callMethod(get, currentConnection, isUTF8Result, true);
	}
	
	@Override
	public void post(List<NameValuePair> nameValuePairList, String reportUrl, HttpConnectionContext currentConnection, boolean isUTF8Result) throws S11Exception{
		// check, if we have an internet connection
		checkInternetConnection(context);
		// setup of new http post request
		final HttpPost post = new HttpPost(reportUrl);
		// try filling post parameter
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairList));
		} catch (UnsupportedEncodingException e) {
			Log.e(getClass().getName(), "Error encoding the name value pairs!" + e.toString());
			throw new S11Exception(ErrorEnum.APPLICATION, "", null);
		}
		// perform call with create request
		callMethod(post, currentConnection, isUTF8Result, false);
	}
	
	/**
	 ** Method is used internally to make a reqeust.
	 * @param request
	 * @param currentConnection
	 * @param isUTF8Result
	 * @param allowGzipCompression
	 * @throws S11Exception
	 */
	private void callMethod(HttpRequestBase request, HttpConnectionContext currentConnection, boolean isUTF8Result, boolean allowGzipCompression) throws S11Exception{
		HttpResponse response = null;
		InputStream inputStream = null;
		// Stays -1 when no response or no entity comes back.
		int statusCode = -1;
		// Stays -1 when there is no body; the entity also reports -1 when the length is unknown.
		long contentLength = -1;
		// handle compression
		if(allowGzipCompression){
			// Only GET asks for gzip; the response is unwrapped below if the server says it used
			// it.
			request.addHeader("Accept-Encoding", "gzip");
		}
		// set header content information but use default, if none given
		if(currentConnection.requestHeaderContent == null){
			// Defaults to application/xml, even on GET; a post's form entity sends its own type.
			if(!(request instanceof HttpPost)){
				request.addHeader("Content-Type", CONTENT_APPLICATION);
			}
		}else{
			request.addHeader("Content-Type", currentConnection.requestHeaderContent);
		}
		// pass authentication, if given
		if(currentConnection.username != null){
			// Basic auth sends "user:password" as Base64. NO_WRAP keeps line breaks out of the
			// header value. getBytes uses the platform default charset.
			String userPw = currentConnection.username + ":" + currentConnection.password;
			String basicAuth = "Basic " + Base64.encodeToString(userPw.getBytes(), Base64.NO_WRAP);
			request.addHeader("Authorization", basicAuth);
		}
		// perform call
		try {
			// retrieve input stream
			response = httpClient.execute(request);
			if (response != null) {
				// retrieve status code
				statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				// retrieve input stream
				if (entity != null) {
					// get body content
					inputStream = entity.getContent();
					if(inputStream != null){
						// handle decompression
						final Header encoding = entity.getContentEncoding();
						// Content-Encoding may list several codings; the stream is wrapped for
						// gzip only, and only once.
						if (encoding != null) {
							// Wrap the original InputStream with a
							// GZIPInputStream
							final HeaderElement[] codecs = encoding.getElements();
							// May be multiple encodings on a single entity per
							// RFC2616
							for (int i = 0; i < codecs.length; i++) {
								if (codecs[i].getName().equalsIgnoreCase("gzip")) {
									inputStream = new GZIPInputStream(inputStream);
									break;
								}
							}
						}
						if(isUTF8Result){
							new InputStreamReader(inputStream, "UTF-8");
						}
						// retrieve content length
						contentLength = entity.getContentLength();
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error reading " + request.getURI() + "! " + e.toString());
			// close http request in any case
			try{
				// Abort releases the connection back to the shared pool. Some request states do
				// not support it, and that case is ignored.
				request.abort();
			}catch (UnsupportedOperationException ignore) {
			}
			// rethrow exception
			throw new S11Exception(ErrorEnum.SERVER, null, e);
		}
		// store retrieved response information
		currentConnection.contentLength = contentLength;
		currentConnection.statusCode = statusCode;
		// The stream stays open and keeps its pooled connection until the caller closes it through
		// cleanUp.
		currentConnection.bodyByteStream = inputStream;
	}
}
