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

/**
 * Streams an NrdJobs XML feed into the given ResultSetData; tag names match case-insensitively.
 */
public class NrdJobsHandler extends DefaultHandler {
    // names of the XML tags
    private static final String ITEM = "jobSearchPosting";
    private static final String TOTAL_RESULTS = "total";
    private static final String LINK = "url";
    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";
    private static final String DATE = "datePosted";
    private static final String CITY = "addressLocality";
    private static final String STATE = "addressRegion";
    private static final String POSTAL = "postalCode";
    private static final String JOB_TYPE = "qualifications";
    private static final String BASE_SALARY = "baseSalary";

    // variables to store values
    private final ResultSetData resultSetData;
    private ResultData resultData;

    // in which sort of tag are we in?
    private boolean isInItem;
    // this will actually hold the data as we receive characters
    private StringBuilder builderSb;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat secondDateFormat;
    private int count;

    private final Context context;

    public NrdJobsHandler(Context context, ResultSetData resultSetData) {
        this.context = context;
        this.resultSetData = resultSetData;
        isInItem = false;
        // Dates are tried first as yyyy-MM-dd, then with a full English month name; both are read
        // in UTC, so a plain date becomes midnight UTC.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        secondDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        secondDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // this is called every time a character is read by the parser while inside a tag
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text may arrive in several chunks and is appended until the end tag reads it.
        builderSb.append(ch, start, length);
    }

    // this is called at the end of each tag
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // An item that closes without its start having been seen is not added; either way the item
        // state ends here.
        if (localName.equalsIgnoreCase(ITEM)) {
            if (isInItem) {
                // Builds the display location as city alone, state alone, or "city, state", e.g.
                // "A" and "B" give "A, B".
                if(resultData.locationCity != null) {
                    resultData.location = resultData.locationCity;
                }
                if (resultData.locationState != null) {
                    if (resultData.locationCity != null) {
                        resultData.location += ", " + resultData.locationState;
                    } else {
                        resultData.location = resultData.locationState;
                    }
                }
                resultSetData.resultDataList.add(resultData);
            }
            isInItem = false;

        } else if (localName.equalsIgnoreCase(TOTAL_RESULTS)) {
            // Checked before the item test, so a total tag inside an item also sets the count;
            // non-numeric text throws NumberFormatException.
            resultSetData.totalFoundCount = Integer.parseInt(builderSb.toString());

        } else if (isInItem) {
            if (localName.equalsIgnoreCase(TITLE)) {
                resultData.title = builderSb.toString();

            } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
                resultData.description = builderSb.toString();

            } else if (localName.equalsIgnoreCase(DATE)) {
                String value = builderSb.toString();
                // datePublished is only replaced when one of the two formats parses; otherwise any
                // earlier value stays.
                try {
                    Date date = dateFormat.parse(value);
                    resultData.datePublished = new Time("GMT");
                    resultData.datePublished.set(date.getTime());
                } catch (ParseException e) {
                    try {
                        Date date = secondDateFormat.parse(value);
                        resultData.datePublished = new Time("GMT");
                        resultData.datePublished.set(date.getTime());
                    } catch (ParseException e1) {
                        // do nothing, leave the datePublished intact
                    }
                }
            } else if (localName.equalsIgnoreCase(LINK)) {
                resultData.sourceUrl = builderSb.toString();

            } else if (localName.equalsIgnoreCase(JOB_TYPE)) {
                resultData.jobType = builderSb.toString();

            } else if (localName.equalsIgnoreCase(STATE)) {
                resultData.locationState = builderSb.toString();

            } else if (localName.equalsIgnoreCase(CITY)) {
                resultData.locationCity = builderSb.toString();

            } else if (localName.equalsIgnoreCase(POSTAL)) {
                resultData.locationPostcode = builderSb.toString();
            } else if (localName.equalsIgnoreCase(BASE_SALARY)) {
                try {
                    // Only whole numbers are accepted; text such as a decimal leaves the salary
                    // unchanged.
                    resultData.setSalary(Integer.parseInt(builderSb.toString()), -1);
                } catch (NumberFormatException e) {
                    // don't alter the existing values
                }
            }
        }
    }

    // this is called once when we finish reading the stream of data
    @Override
    public void endDocument() throws SAXException {
    }

    // this is called once when we start reading the stream of data
    @Override
    public void startDocument() throws SAXException {
        builderSb = new StringBuilder();
        count = 0;
    }

    // this is called at the start of each tag
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(ITEM)) {
            isInItem = true;
            // JobProviderEnum has no entry of its own for this feed; its US jobs go with USA Jobs
            resultData = new ResultData(context, JobProviderEnum.USA_JOBS);
        }
        // empty the old string builder
        builderSb.setLength(0);
    }
}
