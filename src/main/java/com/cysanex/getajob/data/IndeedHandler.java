package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Streams an Indeed XML response into the given ResultSetData, one ResultData per result element.
 * Tag names match case-insensitively.
 */
public class IndeedHandler extends DefaultHandler {

    // names of the XML tags
    private static final String RESPONSE = "response";
    private static final String RESPONSE_TOTAL_RESULTS = "totalresults";
    private static final String RESPONSE_START_INDEX = "start";
    private static final String RESPONSE_END_INDEX = "end";

    private static final String SEARCH_RESULTS = "results";
    private static final String SEARCH_RESULT = "result";
    private static final String SEARCH_RESULT_ON_MOUSE_DOWN = "onmousedown";
    private static final String SEARCH_RESULT_TITLE = "jobtitle";
    private static final String SEARCH_RESULT_COMPANY = "company";
    private static final String SEARCH_RESULT_CITY = "city";
    private static final String SEARCH_RESULT_STATE = "state";
    private static final String SEARCH_RESULT_COUNTRY = "country";
    private static final String SEARCH_RESULT_DISPLAY_LOCATION = "formattedLocation";
    private static final String SEARCH_RESULT_SOURCE = "source";
    private static final String SEARCH_RESULT_DATE = "date";
    private static final String SEARCH_RESULT_SNIPPET = "snippet";
    private static final String SEARCH_RESULT_SOURCE_URL = "url";
    private static final String SEARCH_RESULT_LATITUDE = "latitude";
    private static final String SEARCH_RESULT_LONGITUDE = "longitude";

    // format of the publish date
    private static final String PUBLISH_DATE_FORMAT1 = "EEE, dd MMM yyyy HH:mm:ss z";

    // variables to store values
    private ResultSetData resultSetData;
    private ResultData resultData;

    // coordinates of the current result
    private double latitude, longitude;
    // in which sort of tag are we in?
    private boolean isInResponseTag;

    // this will actually hold the data as we receive characters
    private StringBuilder builder;
    // used to parse the date returned by Indeed
    private final SimpleDateFormat dateFormat;
    /**
     * Holds the last onmousedown value seen; it is not reset per result, so a result without one
     * reuses the previous value.
     */
    private String sig;

    private Context context;

    public IndeedHandler(Context context, ResultSetData resultSetData) {
        this.context = context;
        this.resultSetData = resultSetData;
        // Locale.US lets the English day and month names parse whatever the device locale is.
        dateFormat = new SimpleDateFormat(PUBLISH_DATE_FORMAT1, Locale.US);
    }

    // this is called every time a character is read by the parser while inside a tag
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may split one text node over several calls, so text is accumulated and read only at
        // the end tag.
        builder.append(ch, start, length);
    }

    // this is called at the end of each tag
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // Elements that end before the results element opens are treated as response-level; after
        // it, everything is read as a result field.
        if (!isInResponseTag) {
            if (localName.equalsIgnoreCase(SEARCH_RESULT_TITLE)) {
                // add the title of the job offer directly to the right ResultData
                resultData.title = builder.toString();
            }
            // add the other elements
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_COMPANY)) {
                resultData.company = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_CITY)) {
                resultData.locationCity = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_STATE)) {
                resultData.locationState = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_COUNTRY)) {
                resultData.locationCountry = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_DISPLAY_LOCATION)) {
                resultData.location = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_SOURCE)) {
                resultData.source = builder.toString();
            }
            // the ResultData stores Time class, so we need to try parsing the string into a Time object
            // using the SimpleDateFormat class
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_DATE)) {
                try {
                    Date date = dateFormat.parse(builder.toString());
                    resultData.datePublished = new Time("GMT");
                    resultData.datePublished.set(date.getTime());
                } catch (ParseException e) {
                    // leave datePublished intact
                }
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_SNIPPET)) {
                resultData.description = builder.toString();
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_SOURCE_URL)) {
                resultData.sourceUrl = builder.toString();
            }
            // the latitude and longitude, need to parse them first to double
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_LATITUDE)) {
                try {
                    latitude = Double.parseDouble(builder.toString());
                } catch (NumberFormatException e) {
                    // do nothing and leave latitude at its initial value, which
                    // is also taken as being wrong
                }
            }
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_LONGITUDE)) {
                try {
                    longitude = Double.parseDouble(builder.toString());
                } catch (NumberFormatException e) {
                    // do nothing and leave longitude at its initial value, which
                    // is also taken as being wrong
                }
            }
            // the end of the job offer element, the ResultData is complete
            else if (localName.equalsIgnoreCase(SEARCH_RESULT)) {
                // create a lat/lng object with the latitude and longitude
                if ((latitude != Double.MIN_VALUE) && (longitude != Double.MIN_VALUE)) {
                    resultData.latLng = new LatLng(latitude, longitude);
                }
                // append the sig code to the source URL
                if ((resultData.sourceUrl != null) && (resultData.sourceUrl.length() > 0)) {
                    // check whether the URL already has a query string
                    if (resultData.sourceUrl.indexOf('?') > 0) {
                        // check if the jsa= variable is already inside the url
                        if (resultData.sourceUrl.indexOf("jsa=") < 0) resultData.sourceUrl += "&jsa=" + sig + "&inchal=apiresults";
                    } else {
                        resultData.sourceUrl += "?jsa=" + sig + "&inchal=apiresults";
                    }
                }
            }
            // this html tag contains the sig code, we extract it and add it to a variable in order
            // to later append to the Indeed URL
            else if (localName.equalsIgnoreCase(SEARCH_RESULT_ON_MOUSE_DOWN)) {
                // Keeps the text between the first and the last single quote, e.g. "f('abc')"
                // gives "abc"; text with fewer than two single quotes makes substring throw.
                sig = builder.substring(builder.indexOf("'") + 1, builder.lastIndexOf("'"));
            }
        }
        // if we're in the response tag
        else {
            if (localName.equalsIgnoreCase(RESPONSE_TOTAL_RESULTS)) {
                // Non-numeric count text throws NumberFormatException out of the parse.
                resultSetData.totalFoundCount = Integer.parseInt(builder.toString());
            }
        }
    }

    // this is called once when we start reading the stream of data
    @Override
    public void startDocument() throws SAXException {
        builder = new StringBuilder();
    }

    // this is called at the start of each tag
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(RESPONSE)) {
            isInResponseTag = true;
        } else if (localName.equalsIgnoreCase(SEARCH_RESULTS)) {
            isInResponseTag = false;
        } else if (localName.equalsIgnoreCase(SEARCH_RESULT)) {
            // create a new object to store the data in and add it to the list
            resultData = new ResultData(context, JobProviderEnum.INDEED);
            resultSetData.resultDataList.add(resultData);
            //assume the worst
            latitude = Double.MIN_VALUE;
            longitude = Double.MIN_VALUE;
        }
        // empty the old string builder
        builder.setLength(0);
    }
}
