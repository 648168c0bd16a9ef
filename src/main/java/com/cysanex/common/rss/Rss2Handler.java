/*
 * Fills a Feed from an RSS document as a SAX handler. startDocument creates the text buffer, and
 * each startElement clears it, opening a FeedItem on an item tag or taking an image url from an
 * attribute. characters appends to the buffer, and endElement copies it into the feed or item
 * field picked by the closing tag's local name. A closed item is added only when undated or newer
 * than the constructor's cutoff, and date text goes through readDate's chain of formats.
 */
package com.cysanex.common.rss;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Rss2Handler extends DefaultHandler {

	// feed tag name
	private static final String FEED_TITLE = "title";
	private static final String FEED_LINK = "link";
	private static final String FEED_DESCRIPTION = "description";
	private static final String FEED_LANGUAGE = "language";
	private static final String FEED_COPYRIGHT = "copyright";
	private static final String FEED_PUBLICATION_DATE = "pubDate";
	private static final String FEED_LAST_BUILD_DATE = "lastBuildDate";
	private static final String FEED_CATEGORY = "category";

	// item tag name
	private static final String FEED_ITEM = "item";
	private static final String FEED_ITEM_TITLE = "title";
	private static final String FEED_ITEM_LINK = "link";
	private static final String FEED_ITEM_IMG_URL = "url";
	private static final String FEED_ITEM_DESCRIPTION = "description";
	private static final String FEED_ITEM_CONTENT_ENCODED = "encoded";
	private static final String FEED_ITEM_AUTHOR = "author";
	private static final String FEED_ITEM_CATEGORY = "category";
	private static final String FEED_ITEM_PUBLICATION_DATE = "pubDate";
	private static final String FEED_ITEM_SIMPLE_DATE = "date";
	private static final String FEED_ITEM_MEDIA_THUMBNAIL = "thumbnail";
	private static final String FEED_ITEM_MEDIA_CONTENT = "content";
	private static final String FEED_ITEM_MEDIA_ENCLOSURE_JPG = "enclosure";

	private final static boolean DEBUG = false;

	/**
	 * Locale.US keeps English day and month names parseable whatever the device locale. The
	 * formatters are per instance because a SimpleDateFormat keeps state while parsing.
	 */
	private final SimpleDateFormat RFC822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	private final SimpleDateFormat RFC822FormatYearTruncated = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss z",
			Locale.US);
	/**
	 * This pattern has no zone field, so the text is read in the formatter's default time zone.
	 */
	private final SimpleDateFormat RFC822FormatYearTruncatedBST = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss",
			Locale.US);
	private final SimpleDateFormat DATE_MRSS_FR = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
	private final SimpleDateFormat DATE_SIMPLE = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.US);
	private final SimpleDateFormat DATE_WTF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private final SimpleDateFormat DATE_VERY_SIMPLE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat DATE_WINDSURF_JOURNAL = new SimpleDateFormat("yyyyMMdd", Locale.US);

	private FeedItem feedItem;
	private Feed feed;

	private Time cutOffTime;

	private StringBuilder builder;

	/**
	 * Sets the cutoff to now minus the given months in GMT, or 48 months back when the count is
	 * zero or negative. Time.month is zero-based and normalize carries it into the year: in
	 * February (month 1) with 3 months, month becomes -2, which normalizes to November of the year
	 * before.
	 */
	public Rss2Handler(Feed f, int lastNumberOfMonths) {
		feed = f;
		cutOffTime = new Time("GMT");
		cutOffTime.setToNow();
		if (lastNumberOfMonths > 0) {
			cutOffTime.month -= lastNumberOfMonths;
		} else {
			cutOffTime.month -= 48;
		}
		cutOffTime.normalize(false);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {

		// Outside an item, any element with a matching local name at any depth sets the feed
		// field, and the one closed last wins.
		if (feedItem == null) {
			// in main tag
			if (FEED_TITLE.equalsIgnoreCase(localName)) {
				feed.title = builder.toString();
			} else if (FEED_LINK.equalsIgnoreCase(localName)) {
				feed.link = builder.toString();
			} else if (FEED_DESCRIPTION.equalsIgnoreCase(localName)) {
				feed.description = builder.toString();
			} else if (FEED_LANGUAGE.equalsIgnoreCase(localName)) {
				feed.language = builder.toString();
			} else if (FEED_COPYRIGHT.equalsIgnoreCase(localName)) {
				feed.copyright = builder.toString();
			} else if (FEED_PUBLICATION_DATE.equalsIgnoreCase(localName)) {
				feed.publicationDate = readDate(builder.toString());
			} else if (FEED_LAST_BUILD_DATE.equalsIgnoreCase(localName)) {
				feed.lastBuildDate = readDate(builder.toString());
			} else if (FEED_CATEGORY.equalsIgnoreCase(localName)) {
				feed.category = builder.toString();
			}

		} else {

			// in item tag

			if (FEED_ITEM_TITLE.equalsIgnoreCase(localName)) {
				feedItem.title = builder.toString();
			} else if (FEED_ITEM_LINK.equalsIgnoreCase(localName)) {
				feedItem.link = builder.toString();
			} else if (FEED_ITEM_DESCRIPTION.equalsIgnoreCase(localName)) {
				feedItem.description = builder.toString();
			} else if (FEED_ITEM_CONTENT_ENCODED.equalsIgnoreCase(localName)) {
				feedItem.description = builder.toString();
			} else if (FEED_ITEM_AUTHOR.equalsIgnoreCase(localName)) {
				feedItem.author = builder.toString();
			} else if (FEED_ITEM_CATEGORY.equalsIgnoreCase(localName)) {
				feedItem.category = builder.toString();
			} else if (FEED_ITEM_PUBLICATION_DATE.equalsIgnoreCase(localName)) {
				feedItem.publicationDate = readDate(builder.toString());
			} else if (feedItem.publicationDate == null && FEED_ITEM_SIMPLE_DATE.equalsIgnoreCase(localName)) {
				feedItem.publicationDate = readDate(builder.toString());
			} else if (FEED_ITEM_IMG_URL.equalsIgnoreCase(localName)) {
				feedItem.thumbnailUrl = builder.toString();
			} else if (FEED_ITEM.equalsIgnoreCase(localName)) {
				// keep items without date or newer than the time limit
				if (feedItem.publicationDate == null) {
					feed.addEntry(feedItem);
					feedItem = null;
				} else if (feedItem.publicationDate.after(cutOffTime)) {
					feed.addEntry(feedItem);
					feedItem = null;
				} else {
					// an older item is dropped
					feedItem = null;
				}
			}
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The buffer exists only from here on, so characters and startElement depend on the parser
		// calling startDocument first.
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);

		if (FEED_ITEM.equalsIgnoreCase(localName)) {
			feedItem = new FeedItem();
		} else if (feedItem != null) {
			if (FEED_ITEM_MEDIA_THUMBNAIL.equalsIgnoreCase(localName)) {
				// Attributes.getValue gives null when the tag has no url attribute, which clears a
				// thumbnail set earlier in the item.
				feedItem.thumbnailUrl = attributes.getValue("url");
			} else if (FEED_ITEM_MEDIA_ENCLOSURE_JPG.equalsIgnoreCase(localName)) {
				feedItem.thumbnailUrl = attributes.getValue("url");
			} else if (FEED_ITEM_MEDIA_CONTENT.equalsIgnoreCase(localName)) {
				feedItem.thumbnailUrl = attributes.getValue("url");
			}
		}
		// The buffer therefore holds only text after the most recent start tag. For an element
		// with children, text before its last child is lost.
		builder.setLength(0);
	}

	/**
	 * Returns null for empty text, for text no format parses, or for a result before the year
	 * 2000.
	 */
	private Time readDate(String pubDate) {
		Time time = null;
		if (pubDate.length() != 0) {
			// try each known format until one gives a plausible year
			Date date = null;
			try {
				date = RFC822Format.parse(pubDate);
			} catch (ParseException e) {
			}

			// Date.getYear counts from 1900, so a value below 100 means before 2000. "Tue, 10 Jun
			// 03 09:41:00 GMT" read with yyyy gives year 3 (getYear -1897), so the two-digit-year
			// pattern runs next and gives 2003. The first format giving a year from 2000 on ends
			// the chain.
			if (date == null || date.getYear() < 100) {
				try {
					date = RFC822FormatYearTruncated.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					date = RFC822FormatYearTruncatedBST.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					date = DATE_MRSS_FR.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					date = DATE_SIMPLE.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					date = DATE_WTF.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					// parse(String) needs only a leading match, so trailing text such as a time
					// part after the date is ignored.
					date = DATE_VERY_SIMPLE.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			if (date == null || date.getYear() < 100) {
				try {
					date = DATE_WINDSURF_JOURNAL.parse(pubDate);
				} catch (ParseException e) {
				}
			}

			// A pre-2000 result from the last format still yields null, so the item counts as
			// undated and endElement keeps it.
			if (date != null && date.getYear() >= 100) {
				time = new Time("GMT");
				time.set(date.getTime());
			}

		}
		return time;
	}

}
