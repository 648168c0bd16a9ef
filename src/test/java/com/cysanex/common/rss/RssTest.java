/*
 * Exercises the RSS reading path under Robolectric. An RSS 2.0 document goes through
 * SaxParser.parseXml with an Rss2Handler, which fills a Feed, and the test then checks the Feed's
 * title, link and sorted entries. The handler's second argument is a cut-off in months counted
 * back from the device clock, so the clock is pinned before parsing. The test also checks that the
 * two image getters used with Html.fromHtml give either a zero-sized drawable or null, and that
 * two undated FeedItems compare as equal.
 */
package com.cysanex.common.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;
import com.cysanex.stubs.device.ShadowXml;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class RssTest {

	@Test
	public void feedKeepsRecentAndUndatedItemsNewestFirst() throws Exception {
		// The cut-off counts back from the device clock: 1 June 2015.
		SystemClock.setCurrentTimeMillis(1433116800000L);
		// Six items cover the date shapes the handler must read: pubDate in RFC 822 form with a
		// four-digit or a two-digit year, a dc:date holding only a date, a plain date-time
		// pubDate, and no date at all. Items A and B also carry an image, one as media:thumbnail
		// and one as an enclosure.
		String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
				+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<channel><title>Jobs</title><link>http://jobs.example/</link>"
				+ "<item><title>Old</title><pubDate>Mon, 01 Jan 2001 10:00:00 GMT</pubDate></item>"
				+ "<item><title>A</title><pubDate>" + "Fri, 29 May 2015 10:00:00 GMT" + "</pubDate>"
				+ "<description>short</description><content:encoded>long</content:encoded>"
				+ "<media:thumbnail url=\"http://img.example/a.jpg\"/></item>"
				+ "<item><title>B</title><pubDate>" + "Sun, 31 May 15 10:00:00 GMT" + "</pubDate>"
				+ "<enclosure url=\"http://img.example/b.jpg\" type=\"image/jpeg\"/></item>"
				+ "<item><title>C</title></item>"
				+ "<item><title>D</title><dc:date>" + "2015-05-28" + "</dc:date></item>"
				+ "<item><title>E</title><pubDate>" + "2015-04-20 10:00:00" + "</pubDate></item>"
				+ "</channel></rss>";
		Feed feed = new Feed();
		// An argument of 0 gives the 48 month window named below. With the clock at 1 June 2015,
		// only the 2001 item falls outside it.
		SaxParser.parseXml(new Rss2Handler(feed, 0), new ByteArrayInputStream(rss.getBytes("UTF-8")));

		assertEquals("Jobs", feed.title);
		assertEquals("http://jobs.example/", feed.link);
		// Older than the 48 month cut-off: dropped. Undated first, then newest first; a two-digit
		// year is read as 20xx.
		FeedItem[] items = feed.getEntries();
		// Five of the six items remain: 2001 lies far more than 48 months back, while 20 April
		// 2015 lies well inside the window.
		assertEquals(5, items.length);
		assertEquals("C", items[0].title);
		assertNull(items[0].publicationDate);
		assertEquals("B", items[1].title);
		assertEquals("A", items[2].title);
		assertEquals("D", items[3].title);
		assertEquals("E", items[4].title);
		assertEquals(2015, items[1].publicationDate.year);
		assertEquals("http://img.example/b.jpg", items[1].thumbnailUrl);
		// Item A has both description and content:encoded, and the content:encoded text is the one
		// that ends up in description.
		assertEquals("long", items[2].description);
		assertEquals("http://img.example/a.jpg", items[2].thumbnailUrl);

		// A cut-off of one month drops the item of 20 April.
		feed = new Feed();
		// This call uses the overload that takes a String. One month back from 1 June drops E (20
		// April) and keeps D (28 May), which leaves 4 items.
		SaxParser.parseXml(new Rss2Handler(feed, 1), rss);
		assertEquals(4, feed.getSize());

		try {
			// The channel is never closed, so the XML is malformed. The failure must come out as
			// an S11Exception tagged XML_PARSING.
			SaxParser.parseXml(new Rss2Handler(new Feed(), 0), "<rss><channel></rss>");
			fail();
		} catch (S11Exception e) {
			assertEquals(ErrorEnum.XML_PARSING, e.errorEnum);
		}
	}

	@Test
	public void imageGettersHideImages() {
		// ImageGetterEmpty still produces one ImageSpan for the img tag, but the span's drawable
		// has empty bounds, so the picture takes no room.
		Spanned text = Html.fromHtml("<p>Offer<img src=\"http://img.example/a.jpg\"></p>",
				new ImageGetterEmpty(RuntimeEnvironment.getApplication().getResources()), null);
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertTrue(spans[0].getDrawable().getBounds().isEmpty());
		// Built without an image cache, ImageGetterFromImageCache returns null for this URL.
		assertNull(new ImageGetterFromImageCache(null).getDrawable("http://img.example/a.jpg"));
	}

	@Test
	public void undatedItemsCompareEqual() {
		// Two items without a publication date compare as 0, so the sort keeps them in place
		// relative to each other.
		assertEquals(0, new FeedItem().compareTo(new FeedItem()));
	}
}
