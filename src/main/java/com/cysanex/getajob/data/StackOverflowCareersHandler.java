/*
 * Parses a job feed with SAX callbacks, turning each item element into a ResultData that is
 * appended to the supplied ResultSetData, and storing the feed's totalResults count there too.
 * startDocument creates the text buffer, startElement clears it and opens a new ResultData at each
 * item, characters appends text that may arrive in several chunks, and endElement copies the
 * buffered text into the field named by the closing tag. Fields are filled only while inside an
 * item, and the entry is added when the item closes. Location parts are cut out of the title,
 * split in a way chosen by the country.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StackOverflowCareersHandler extends DefaultHandler {

    private static final String ITEM = "item";

    private static final String TITLE = "title";

    private static final String DESCRIPTION = "description";

    private static final String LINK = "link";

    private static final String DATE = "pubDate";

    private static final String TOTAL_RESULTS = "totalResults";

    private final CountryEnum countryEnum;

    private final ResultSetData resultSetData;

    private final SimpleDateFormat dateFormat;

    /**
     * Text of the element being read; it is cleared at every start tag, so it only holds the text
     * of leaf elements.
     */
    private StringBuilder builderSb;

    /**
     * True between an item's start and end tags; outside items only totalResults is read.
     */
    private boolean isInItem;

    /**
     * Entry being filled; replaced at each item start and handed to resultSetData at the item end.
     */
    private ResultData resultData;

    private final Context context;

    public StackOverflowCareersHandler(Context context, CountryEnum countryEnum,
                                       ResultSetData resultSetData) {
        this.context = context;
        this.countryEnum = countryEnum;
        this.resultSetData = resultSetData;

        isInItem = false;
        // Matches e.g. "Mon, 05 Jan 2015 14:30:00 Z"; the trailing Z is literal text, read as UTC.
        // Locale.US keeps day and month names English whatever the device language.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        builderSb.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase(ITEM)) {
            if (isInItem) {
                // Added only when a start tag set the flag, so an unmatched closing tag adds
                // nothing.
                resultSetData.resultDataList.add(resultData);
            }
            isInItem = false;
        } else if (localName.equalsIgnoreCase(TOTAL_RESULTS)) {
            // Integer.parseInt throws NumberFormatException if the text is not a plain integer,
            // and that ends the parse.
            resultSetData.totalFoundCount = Integer.parseInt(builderSb.toString());
        } else if (isInItem) {
            if (localName.equalsIgnoreCase(TITLE)) {
                resultData.title = builderSb.toString();

                int allowsRemoteIndex = resultData.title.indexOf("(allows remote)");
                if (allowsRemoteIndex >= 0) {
                    resultData.jobType = "Allows remote";
                    // Also cuts the character before the marker, the space in "Dev (allows
                    // remote)", which gives "Dev".
                    resultData.title = resultData.title.substring(0, allowsRemoteIndex - 1);
                }

                // The location is the last parenthesized part of the title
                int lastParenthesisIndex = resultData.title.lastIndexOf('(');
                // The comma is searched only after the last parenthesis; when there is no
                // parenthesis the result is not used.
                int comaIndex = resultData.title.indexOf(',', lastParenthesisIndex + 1);
                if (lastParenthesisIndex < 0) {
                    // A title without '(' names no location
                } else if (comaIndex < 0) {
                    // Without a region the whole part is the city, e.g. "Dev (Berlin)" gives "Berlin".
                    resultData.locationCity =
                            resultData.title.substring(lastParenthesisIndex + 1, resultData.title.length() - 1);
                    resultData.location = resultData.locationCity;
                } else if (countryEnum == CountryEnum.USA) {
                    // For "Dev (Austin, TX)" the state is the two characters after ", " ("TX"),
                    // the city is "Austin", and the location drops only the closing parenthesis,
                    // giving "Austin, TX".
                    resultData.locationState = resultData.title.substring(comaIndex + 2,
                            comaIndex + 4).trim();
                    resultData.locationCity =
                            resultData.title.substring(lastParenthesisIndex + 1, comaIndex);
                    resultData.location =
                            resultData.title.substring(lastParenthesisIndex + 1,
                                    resultData.title.length() - 1);
                } else if (countryEnum == CountryEnum.CANADA) {
                    // The location ends at comaIndex + 4, the city plus a two-letter province, so
                    // "Dev (Toronto, ON)" gives "Toronto, ON".
                    resultData.locationState = resultData.title.substring(comaIndex + 2,
                            comaIndex + 4).trim();
                    resultData.locationCity =
                            resultData.title.substring(lastParenthesisIndex + 1, comaIndex);
                    resultData.location =
                            resultData.title.substring(lastParenthesisIndex + 1, comaIndex + 4);
                } else {
                    // Other countries keep only the text before the comma, so "Dev (London, UK)"
                    // gives "London".
                    resultData.locationCity =
                            resultData.title.substring(lastParenthesisIndex + 1, comaIndex);
                    resultData.location = resultData.locationCity;
                }

                if (lastParenthesisIndex >= 0) {
                    // Removes the location part but keeps the space before '(', so "Dev (Austin,
                    // TX)" becomes "Dev ".
                    resultData.title = resultData.title.substring(0, lastParenthesisIndex);
                }
            } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
                resultData.description = builderSb.toString();
            } else if (localName.equalsIgnoreCase(DATE)) {
                // The Time is created before parsing, so on a ParseException the entry keeps an
                // unset Time rather than null.
                resultData.datePublished = new Time("GMT");
                try {
                    Date date = dateFormat.parse(builderSb.toString());
                    resultData.datePublished.set(date.getTime());
                } catch (ParseException e) {
                }
            } else if (localName.equalsIgnoreCase(LINK)) {
                resultData.sourceUrl = builderSb.toString();
            }
        }
    }

    @Override
    public void startDocument() throws SAXException {
        builderSb = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(ITEM)) {
            isInItem = true;
            resultData = new ResultData(context, JobProviderEnum.STACK_OVERFLOW);
        }
        // Clearing on every opening tag means endElement sees only the text gathered since the
        // latest start tag.
        builderSb.setLength(0);
    }
}
