/*
 * Builds ResultData entries for the result set from a CareerBuilder job search XML response, using
 * element text rather than attributes. startDocument creates the shared text buffer, startElement
 * clears it, characters appends to it, and endElement copies it into the field that matches the
 * closing tag. A JobSearchResult start creates the current ResultData and resets the coordinates.
 * Its end derives latLng and location, then adds the item to the list. A LocationConflict block
 * instead produces one error entry naming the candidate locations and marks the total as an error.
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

public class CareerBuilderHandler extends DefaultHandler {
    private final static String RESPONSE_JOB_SEARCH = "ResponseJobSearch";

    private final static String JOB_SEARCH_RESULT = "JobSearchResult";
    private final static String RESULTS = "Results";

    private final static String TOTAL_COUNT = "TotalCount";

    private final static String JOB_TITLE = "JobTitle";

    private final static String DESCRIPTION = "DescriptionTeaser";

    private final static String COMPANY = "Company";
    private final static String COMPANY_DETAILS_URL = "CompanyDetailsURL";

    private final static String JOB_TYPE = "EmploymentType";

    private final static String ERROR_LOCATION_CONFLICT = "LocationConflict";

    private final static String LOCATION = "Location";
    private final static String LOCATION_LATITUDE = "LocationLatitude";
    private final static String LOCATION_LONGITUDE = "LocationLongitude";

    private final static String JOB_SERVICE_URL = "JobServiceURL";

    private final static String JOB_DETAILS_URL = "JobDetailsURL";
    private final static String POSTED_DATE = "PostedDate";

    private Context context;
    private final ResultSetData resultSetData;
    /**
     * Cleared at every opening tag, so at a closing tag it holds only the text read since the most
     * recent element began.
     */
    private StringBuilder builderSb;
    private ResultData resultData;
    /**
     * Reset to Double.MIN_VALUE at each JobSearchResult start; that value means not parsed.
     */
    private double latitude;
    private double longitude;
    /**
     * Created only when a LocationConflict element starts and null until then, so Location
     * elements outside such a block are ignored.
     */
    private StringBuilder locationConflictDescriptionSb;
    /**
     * Localized joining word placed between conflicting location names.
     */
    private final String or;
    private SimpleDateFormat dateFormat;
    /**
     * Records whether any Location was appended, so the trailing separator is trimmed only when
     * one is present.
     */
    private boolean atLeastOneLocation;

    public CareerBuilderHandler(Context context, ResultSetData resultSetData) {
        this.context = context;
        this.resultSetData = resultSetData;
        // A single M accepts one- or two-digit months; Locale.US keeps parsing independent of the
        // device locale.
        this.dateFormat = new SimpleDateFormat("M/dd/yyyy", Locale.US);
        this.or = context.getString(R.string.jobs_error_or);
        this.atLeastOneLocation = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // builderSb is created in startDocument, so that callback has to run before any text
        // arrives.
        builderSb.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (localName.equalsIgnoreCase(COMPANY)) {
            // These fields go to the ResultData created at the latest JobSearchResult start.
            resultData.company = builderSb.toString();
        } else if (localName.equalsIgnoreCase(COMPANY_DETAILS_URL)) {
            resultData.companyUrl = builderSb.toString();
        } else if (localName.equalsIgnoreCase(JOB_DETAILS_URL)) {
            resultData.sourceUrl = builderSb.toString();
        } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
            resultData.description = builderSb.toString();
        } else if (localName.equalsIgnoreCase(JOB_SERVICE_URL)) {
            resultData.sourceApiUrl = builderSb.toString();
        } else if (localName.equalsIgnoreCase(JOB_TYPE)) {
            resultData.jobType = builderSb.toString();
        } else if (localName.equalsIgnoreCase(LOCATION_LATITUDE)) {
            try {
                // An unparseable value leaves the Double.MIN_VALUE marker in place.
                latitude = Double.parseDouble(builderSb.toString());
            } catch (NumberFormatException ignored) {
                // ignore
            }
        } else if (localName.equalsIgnoreCase(LOCATION_LONGITUDE)) {
            try {
                longitude = Double.parseDouble(builderSb.toString());
            } catch (NumberFormatException ignored) {
                // ignore
            }
        } else if (localName.equalsIgnoreCase(POSTED_DATE)) {
            // The GMT Time is assigned before parsing, so a bad date still leaves a non-null
            // datePublished.
            resultData.datePublished = new Time("GMT");
            try {
                Date date = dateFormat.parse(builderSb.toString());
                resultData.datePublished.set(date.getTime());
            } catch (ParseException ignored) {
                // ignore
            }
        } else if (localName.equalsIgnoreCase(JOB_SEARCH_RESULT)) {
            // If only one coordinate parsed, e.g. latitude alone, no latLng is set.
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                resultData.latLng = new LatLng(latitude, longitude);
            }

            // Location joins city and state, e.g. "Austin" and "TX" give "Austin, TX", and state
            // alone gives "TX"; with neither present it is left as it was.
            if (resultData.locationCity != null && resultData.locationCity.length() > 0) {
                resultData.location = resultData.locationCity;
            }

            if (resultData.locationState != null && resultData.locationState.length() > 0) {
                if (resultData.location == null) {
                    resultData.location = resultData.locationState;
                } else {
                    resultData.location += ", " + resultData.locationState;
                }
            }

            // The item is added only at its closing tag, after location and latLng are final.
            resultSetData.resultDataList.add(resultData);
        } else if (localName.equalsIgnoreCase("City")) {
            // City, Pay and State are matched as literal tag names, case-insensitively like the
            // rest.
            resultData.locationCity = builderSb.toString();
        } else if (localName.equalsIgnoreCase("Pay")) {
            resultData.salary = builderSb.toString();
        } else if (localName.equalsIgnoreCase("State")) {
            resultData.locationState = builderSb.toString();
        } else if (localName.equalsIgnoreCase(LOCATION)) {
            if (locationConflictDescriptionSb != null) {
                atLeastOneLocation = true;
                // Each name is followed by a space, the localized joining word and another space.
                locationConflictDescriptionSb.append(builderSb);
                locationConflictDescriptionSb.append(' ');
                locationConflictDescriptionSb.append(or);
                locationConflictDescriptionSb.append(' ');
            }
        } else if (localName.equalsIgnoreCase(JOB_TITLE)) {
            resultData.title = builderSb.toString();
        } else if (localName.equalsIgnoreCase(TOTAL_COUNT)) {
            // A non-numeric count throws NumberFormatException, which is not caught here and stops
            // the parse.
            resultSetData.totalFoundCount = Integer.parseInt(builderSb.toString());
        } else if (ERROR_LOCATION_CONFLICT.equalsIgnoreCase(localName)) {
            // Trims the last separator of 2 + or.length() characters, e.g. with or = "or", "P A or
            // B or " becomes "P A or B", and the appended '?' gives "P A or B?".
            if (atLeastOneLocation) {
                // drop the trailing " or " and end the list as a question
                locationConflictDescriptionSb.setLength(locationConflictDescriptionSb.length() - 2 - or.length());
                locationConflictDescriptionSb.append('?');
            }
            // The error entry replaces the current resultData, so a later JobSearchResult end
            // would add this same object again unless a new JobSearchResult start came first.
            resultData = new ResultData(ResultData.TYPE_ERROR, locationConflictDescriptionSb.toString());
            resultSetData.resultDataList.add(resultData);

            // The error total is written after the entry; a TotalCount element closing later would
            // overwrite it.
            resultSetData.totalFoundCount = ResultSetData.TOTAL_ERROR;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        builderSb = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Starts a new item and resets both coordinates to the not-parsed marker.
        if (localName.equalsIgnoreCase(JOB_SEARCH_RESULT)) {
            resultData = new ResultData(context, JobProviderEnum.CAREER_BUILDER);
            latitude = Double.MIN_VALUE;
            longitude = Double.MIN_VALUE;
        } else if (ERROR_LOCATION_CONFLICT.equals(localName)) {
            // The description begins with the localized location error prefix followed by a space.
            locationConflictDescriptionSb = new StringBuilder(context.getString(R.string.jobs_error_location));
            locationConflictDescriptionSb.append(' ');
        }
        // Clearing the buffer here means text of a parent element written before its children is
        // dropped when a child starts.
        builderSb.setLength(0);
    }
}
