/*
 * Turns an Authentic Jobs XML listing response into ResultData entries appended to a ResultSetData
 * owned by the caller. Every value is taken from attributes in startElement, and element text is
 * ignored. A listing element creates the current ResultData and adds it to the list at once. The
 * type, company and location elements that follow fill in that same object, so they have to come
 * after their listing in the document. The listings element supplies the total match count.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;
import com.cysanex.getajob.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthenticJobsHandler extends DefaultHandler {
    private final static String LISTINGS = "listings";
    private final static String LISTINGS_TOTAL_ATT = "total";
    private final static String LISTING = "listing";
    private final static String LISTING_TITLE_ATT = "title";
    private final static String LISTING_DESCRIPTION_ATT = "description";
    private final static String LISTING_PERKS = "perks";
    private final static String LISTING_HOW_TO_APPLY_ATT = "howto_apply";
    private final static String LISTING_POST_DATE_ATT = "post_date";
    private final static String LISTING_URL_ATT = "url";

    private final static String TYPE = "type";
    private final static String TYPE_NAME = "name";

    private final static String COMPANY = "company";
    private final static String COMPANY_NAME_ATT = "name";
    private final static String COMPANY_URL_ATT = "url";

    private final static String LOCATION = "location";
    private final static String LOCATION_NAME_ATT = "name";
    private final static String LOCATION_CITY_ATT = "city";
    private final static String LOCATION_STATE_ATT = "state";
    private final static String LOCATION_COUNTRY_ATT = "country";
    private final static String LOCATION_LATITUDE_ATT = "lat";
    private final static String LOCATION_LONGITUDE_ATT = "lng";

    private Context context;
    private ResultSetData resultSetData;
    private ResultData resultData;
    private SimpleDateFormat dateFormat;

    public AuthenticJobsHandler(Context context, ResultSetData resultSetData) {
        this.context = context;
        this.resultSetData = resultSetData;
        // Locale.US keeps digit and field parsing independent of the device locale;
        // SimpleDateFormat is not thread-safe, so one handler instance should serve one parse at a
        // time.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // ignore
    }

    @Override
    public void startDocument() throws SAXException {
        // ignore
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(LISTINGS)) {
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric total, and
            // nothing here catches it, so the parse stops.
            resultSetData.totalFoundCount = Integer.parseInt(attributes.getValue(LISTINGS_TOTAL_ATT));
        } else if (localName.equalsIgnoreCase(LISTING)) {
            resultData = new ResultData(context, JobProviderEnum.AUTHENTIC_JOBS);
            // The item goes into the list before its fields are set; later assignments go to the
            // same object, so the listed entry picks them up.
            resultSetData.resultDataList.add(resultData);

            resultData.title = attributes.getValue(LISTING_TITLE_ATT);

            resultData.htmlContent = attributes.getValue(LISTING_DESCRIPTION_ATT);

            resultData.perks = attributes.getValue(LISTING_PERKS);
            resultData.howToApply = attributes.getValue(LISTING_HOW_TO_APPLY_ATT);
            resultData.sourceUrl = attributes.getValue(LISTING_URL_ATT);

            // Only the exact value "1" counts as telecommuting and becomes the localized label;
            // any other value is dropped.
            String telecommuting = attributes.getValue("telecommuting");
            if (telecommuting != null) {
                if (telecommuting.equals("1")) {
                    telecommuting = context.getString(R.string.jobs_telecommuting);
                } else {
                    telecommuting = null;
                }

                if (telecommuting != null) {
                    // When jobType already holds text, the label is appended after a comma with
                    // its first letter lowercased, e.g. "Full-time" plus a label "Remote" gives
                    // "Full-time, remote".
                    if (resultData.jobType != null) {
                        resultData.jobType += ", ";
                        resultData.jobType += telecommuting.substring(0, 1).toLowerCase() + telecommuting.substring(1);
                    } else {
                        resultData.jobType = telecommuting;
                    }
                }
            }

            // The GMT Time is assigned before parsing, so datePublished is not null after a
            // listing even when the date fails to parse.
            resultData.datePublished = new Time("GMT");
            try {
                Date date = dateFormat.parse(attributes.getValue(LISTING_POST_DATE_ATT));
                resultData.datePublished.set(date.getTime());
            } catch (ParseException ignored) {
                // ignore
            }
        } else if (localName.equalsIgnoreCase(TYPE)) {
            // Each type element adds to jobType in document order: the first name is used as is,
            // and each later one is appended after ", " with its first letter lowercased.
            String jobType = attributes.getValue(TYPE_NAME);
            if (jobType != null) {
                if (resultData.jobType != null) {
                    resultData.jobType += ", ";
                    resultData.jobType += jobType.substring(0, 1).toLowerCase() + jobType.substring(1);
                } else {
                    resultData.jobType = jobType;
                }
            }
        } else if (localName.equalsIgnoreCase(COMPANY)) {
            // Writes to the ResultData created by the latest listing element.
            resultData.company = attributes.getValue(COMPANY_NAME_ATT);
            resultData.companyUrl = attributes.getValue(COMPANY_URL_ATT);
        } else if (localName.equalsIgnoreCase(LOCATION)) {
            resultData.location = attributes.getValue(LOCATION_NAME_ATT);
            resultData.locationCity = attributes.getValue(LOCATION_CITY_ATT);
            resultData.locationState = attributes.getValue(LOCATION_STATE_ATT);
            resultData.locationCountry = attributes.getValue(LOCATION_COUNTRY_ATT);
            String coordinateString = attributes.getValue(LOCATION_LATITUDE_ATT);
            if (coordinateString != null) {
                // Double.MIN_VALUE is the smallest positive double, not a negative one, and it
                // marks a coordinate that was not parsed; a real value exactly equal to it would
                // be treated as missing.
                double latitude = Double.MIN_VALUE;
                double longitude = Double.MIN_VALUE;
                try {
                    latitude = Double.parseDouble(coordinateString);
                } catch (NumberFormatException ignored) {
                    // ignore
                }
                // The longitude attribute is read only when a latitude attribute exists.
                coordinateString = attributes.getValue(LOCATION_LONGITUDE_ATT);
                if (coordinateString != null) {
                    try {
                        longitude = Double.parseDouble(coordinateString);
                    } catch (NumberFormatException ignored) {
                        // ignore
                    }

                    // latLng is set only when both values parsed, e.g. lat "40.7" with lng "abc"
                    // leaves longitude at the marker and latLng unset.
                    if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                        resultData.latLng = new LatLng(latitude, longitude);
                    }
                }
            }
        }
    }
}
