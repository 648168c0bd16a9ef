/*
 * Tests HttpConnectionManager and OkHttpConnectionManager against a local JDK HttpServer that
 * starts before each test on a free port. The handler records the method, content type,
 * authorization and body of each request in lastRequest, then answers "answer to" followed by the
 * request URI. It gzips that answer when the client accepts gzip, and returns 201 for POST and 200
 * otherwise. Requests to /private that carry no Authorization header get a 401 Basic challenge
 * instead. Results come back through an HttpConnectionContext, whose statusCode, contentLength and
 * bodyByteStream the tests read before releasing them with cleanUp.
 */
package com.cysanex.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionManagerTest {

	private HttpServer server;
	private String baseUrl;
	/** Method, Content-Type, Authorization and body of the last request. */
	private final List<String> lastRequest = new ArrayList<String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and baseUrl is then built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The body is read before the path check, so every request is recorded, whether it
				// is challenged or not.
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				lastRequest.clear();
				lastRequest.addAll(Arrays.asList(exchange.getRequestMethod(),
						exchange.getRequestHeaders().getFirst("Content-Type"),
						exchange.getRequestHeaders().getFirst("Authorization"), body));
				// Index 2 of lastRequest is the Authorization header, so only a request without
				// one is challenged.
				if ("/private".equals(exchange.getRequestURI().getPath()) && lastRequest.get(2) == null) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"jobs\"");
					// A length of -1 means no response body, so the exchange is closed right after
					// the headers are sent.
					exchange.sendResponseHeaders(401, -1);
					exchange.close();
					return;
				}
				byte[] answer = ("answer to " + exchange.getRequestURI()).getBytes("UTF-8");
				String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
				// The answer is compressed only when the client asks, so a GET that asks for gzip
				// yet reads plain text proves the manager unzips.
				if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gzip = new GZIPOutputStream(zipped);
					gzip.write(answer);
					gzip.close();
					answer = zipped.toByteArray();
					exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				}
				// Answering 201 to POST lets a test tell that the request really went out as a
				// POST.
				exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 201 : 200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read returns -1 at the end of the stream; the loop also stops on 0.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void getAndPost() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HttpConnectionManager manager = new HttpConnectionManager(context);

		// GET asks for gzip and gets the body unzipped; credentials go as Basic authorization.
		HttpConnectionContext connection = new HttpConnectionContext();
		connection.setBasicAuthorization("user", "pw");
		// The last argument asks for gzip. The server then compresses its answer, and the plain
		// text read below shows that the manager decompressed it.
		manager.get(baseUrl + "/jobs?q=java", connection, true);
		assertEquals(200, connection.statusCode);
		assertEquals("answer to /jobs?q=java", new String(readAll(connection.bodyByteStream), "UTF-8"));
		// GET sends the default CONTENT_APPLICATION type, an empty body and an Authorization
		// header built from the credentials set above.
		assertEquals(Arrays.asList("GET", IHttpConnectionManager.CONTENT_APPLICATION, "Basic dXNlcjpwdw==", ""), lastRequest);
		connection.cleanUp();
		// cleanUp releases the body stream and sets it to null, so the same context can be used
		// for the next call.
		assertNull(connection.bodyByteStream);

		// POST sends the pairs as a form, under the given content type, and is not zipped.
		connection.requestHeaderContent = IHttpConnectionManager.CONTENT_X_WWW_FORM;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("q", "java dev"));
		pairs.add(new BasicNameValuePair("page", "2"));
		manager.post(pairs, baseUrl + "/report", connection, false);
		assertEquals(201, connection.statusCode);
		// The answer is not zipped, so contentLength is the raw byte count of "answer to /report",
		// which is 17.
		assertEquals("answer to /report".length(), connection.contentLength);
		assertEquals("answer to /report", new String(readAll(connection.bodyByteStream), "UTF-8"));
		// The pairs are form-encoded in order, with the space in "java dev" sent as +.
		assertEquals(Arrays.asList("POST", IHttpConnectionManager.CONTENT_X_WWW_FORM, "Basic dXNlcjpwdw==", "q=java+dev&page=2"),
				lastRequest);
		connection.cleanUp();

		// A server that does not answer gives SERVER; no network gives NO_CONNECTION before sending.
		server.stop(0);
		try {
			manager.get(baseUrl + "/jobs", new HttpConnectionContext(), true);
			fail();
		} catch (S11Exception e) {
			assertEquals(ErrorEnum.SERVER, e.errorEnum);
		}
		// With no active network the manager must throw NO_CONNECTION. The server is already
		// stopped, so a SERVER error here would show that the request was attempted before the
		// network check.
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		try {
			manager.post(pairs, baseUrl + "/report", new HttpConnectionContext(), false);
			fail();
		} catch (S11Exception e) {
			assertEquals(ErrorEnum.NO_CONNECTION, e.errorEnum);
		}
	}

	@Test
	public void postWithoutContentTypeSendsItsForm() throws Exception {
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "java"));
		new HttpConnectionManager(RuntimeEnvironment.getApplication()).post(pairs, baseUrl + "/report",
				new HttpConnectionContext(), false);
		// With no content type set on the context, the POST still goes out as a form, and no
		// Authorization header is sent because no credentials were set.
		assertEquals(Arrays.asList("POST", IHttpConnectionManager.CONTENT_X_WWW_FORM, null, "q=java"), lastRequest);
	}

	@Test
	public void okHttpAnswersChallengesOnlyWithTheCallsOwnCredentials() throws Exception {
		OkHttpConnectionManager manager = new OkHttpConnectionManager(RuntimeEnvironment.getApplication());
		HttpConnectionContext signedIn = new HttpConnectionContext();
		signedIn.setBasicAuthorization("user", "pw");
		// The call with credentials ends at 200 on the protected path.
		manager.get(baseUrl + "/private", signedIn, true);
		assertEquals(200, signedIn.statusCode);
		signedIn.cleanUp();
		HttpConnectionContext anonymous = new HttpConnectionContext();
		// The anonymous call stays at 401 on the same manager, so credentials from the earlier
		// call are not reused for it.
		manager.get(baseUrl + "/private", anonymous, true);
		assertEquals(401, anonymous.statusCode);
		anonymous.cleanUp();
	}
}
