/*
 * Checks that S11BitmapFactory keeps one bitmap per resource id and per URL, and that recycling
 * drops them from its cache. The first test drives a single factory through several steps in
 * order: decoding resources, recycling one bitmap, fetching an image by URL, and finally
 * recycleAll. The URL is served by a local JDK HttpServer, whose handler counts the requests it
 * gets and answers with the bytes of a packaged drawable. The second test checks that a resource
 * is decoded afresh after recycleAll. Both tests run under Robolectric, so Android Resources and
 * Bitmap work on the JVM.
 */
package com.cysanex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S11BitmapFactoryTest {

	@Test
	public void bitmapsAreCachedUntilRecycled() throws Exception {
		final Resources resources = RuntimeEnvironment.getApplication().getResources();
		S11BitmapFactory factory = new S11BitmapFactory();
		Bitmap on = factory.getBitmapFromResource(resources, R.drawable.led_yellow_on);
		assertSame(on, factory.getBitmapFromResource(resources, R.drawable.led_yellow_on));
		// A different resource id must not hit the entry cached for the first id.
		assertNotSame(on, factory.getBitmapFromResource(resources, R.drawable.led_yellow_off));
		factory.recycle(on);
		assertTrue(on.isRecycled());
		// After recycle, the factory must not hand back the recycled bitmap, so a new decode is
		// expected.
		Bitmap again = factory.getBitmapFromResource(resources, R.drawable.led_yellow_on);
		assertNotSame(on, again);
		assertFalse(again.isRecycled());

		// An image fetched by URL is fetched once.
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below through getAddress, so
		// the test never clashes with a fixed port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// The handler serves the raw bytes of a real drawable, so the factory gets image
				// data it can decode.
				InputStream in = resources.openRawResource(R.drawable.led_yellow_off);
				for (int b; (b = in.read()) >= 0;) {
					png.write(b);
				}
				// The length is known before sending, so the response goes out with a fixed
				// Content-Length rather than chunked.
				exchange.sendResponseHeaders(200, png.size());
				OutputStream out = exchange.getResponseBody();
				out.write(png.toByteArray());
				out.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
			Bitmap fetched = factory.getBitmapFromUrl(url);
			assertNotNull(fetched);
			assertSame(fetched, factory.getBitmapFromUrl(url));
			// Exactly one request reached the server, so the second getBitmapFromUrl was answered
			// from the factory's cache.
			assertTrue(requests.get() == 1);
		} finally {
			// stop(0) closes the server at once, and it sits in finally so that a failed assertion
			// does not leave the port bound.
			server.stop(0);
		}

		// recycleAll frees the cached and the made bitmaps.
		Bitmap made = factory.getBitmap(4, 4, Bitmap.Config.ARGB_8888);
		factory.recycleAll();
		assertTrue(made.isRecycled());
		// again came from the cache after the first recycle, so recycleAll must reach cached
		// bitmaps as well as ones made by getBitmap.
		assertTrue(again.isRecycled());
	}

	@Test
	public void resourceBitmapsAreDecodedAgainAfterRecycleAll() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		S11BitmapFactory factory = new S11BitmapFactory();
		factory.getBitmapFromResource(resources, R.drawable.led_yellow_on);
		factory.recycleAll();
		assertFalse(factory.getBitmapFromResource(resources, R.drawable.led_yellow_on).isRecycled());
	}
}
