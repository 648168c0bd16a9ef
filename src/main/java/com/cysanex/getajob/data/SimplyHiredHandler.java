/*
 * Fills a ResultSetData from a SimplyHired XML response as a SAX parser reports its events.
 * startElement resets the text buffer, opens a new ResultData for each result item and records
 * attributes; characters gathers element text; endElement copies that text into the current item.
 * Inside the request branch only the total viewable count is kept. An error element turns into an
 * error entry, a list of suggested locations, or a zero count, depending on its code.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.text.format.Time;

import com.cysanex.getajob.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimplyHiredHandler extends DefaultHandler {


    private Context context;

	private final ResultSetData resultSetData;
	private static final String REQUEST								= "rq";
	private static final String REQUEST_TITLE						= "t";
	private static final String REQUEST_DATE						= "dt";
	private static final String REQUEST_RETURNED_RESULTS_COUNT	 	= "rpd";
	private static final String REQUEST_TOTAL_VIEWABLE_RESULT	 	= "tv";
	
	// Search set
	private static final String SEARCH_RESULTS_SET					= "rs";
	
	// Search item
	private static final String SEARCH_RESULT_ITEM					= "r";
	private static final String SEARCH_RESULT_ITEM_TITLE			= "jt";
	private static final String SEARCH_RESULT_ITEM_COMPANY			= "cn";
	private static final String SEARCH_RESULT_ITEM_LOCATION			= "loc";
	private static final String SEARCH_RESULT_ITEM_LOCATION_STATE_ATT = "st";
	private static final String SEARCH_RESULT_ITEM_LOCATION_CITY_ATT  = "cty";
	private static final String SEARCH_RESULT_ITEM_LOCATION_POSTCODE_ATT = "postal";
	private static final String SEARCH_RESULT_ITEM_LOCATION_REGION_ATT = "region";
	private static final String SEARCH_RESULT_ITEM_LOCATION_COUNTRY_ATT = "country";


	private static final String SEARCH_RESULT_ITEM_SOURCE			= "src";
	private static final String SEARCH_RESULT_ITEM_SOURCE_URL_ATT	= "url";
	private static final String SEARCH_RESULT_ITEM_DATE_FIRST_POSTED = "dp";
	private static final String SEARCH_RESULT_ITEM_DATE_LAST_SEEN	= "ls";
	private static final String SEARCH_RESULT_ITEM_DESCRIPTION		= "e";

	// Error Branch
	private static final String ERROR_TAG							= "error";
	private static final String ERROR_OPTION						= "option";
	private static final String ERROR_CODE							= "code";
	

	/**
	 * The item being filled; created when a result element opens and already added to the list.
	 */
	private ResultData resultData;

	/**
	 * Text seen since the most recent start tag, so it holds a leaf element's full content when
	 * that element closes.
	 */
	private StringBuilder builderSb;
	/**
	 * Only created for error code 1.5; collects the location suggestions.
	 */
	private StringBuilder errorCodeDescriptionSb;

    private boolean isInRequestTag;
    private boolean isInErrorTag;

	private float errorCode;
	
	/**
	 * Set when at least one option was appended, which means the trailing separator has to be cut
	 * off when the error closes.
	 */
	private boolean atLeastOneLocation;

	/**
	 * Localized joining word placed between suggested locations.
	 */
	private final String or;
	
	public SimplyHiredHandler(Context context, ResultSetData receivedData) {
		this.context = context;
		this.resultSetData = receivedData;

		this.or = context.getString(R.string.jobs_error_or);
		atLeastOneLocation = false;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A parser may deliver one text node in several calls, so the text is appended rather than
		// assigned.
		builderSb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		// Closing the request element switches handling back to results and errors.
		if (localName.equalsIgnoreCase(REQUEST)) {
			isInRequestTag = false;
		} else if (!isInRequestTag) {
			if (isInErrorTag) {
				// Inside the ERROR tag
				if (localName.equalsIgnoreCase(ERROR_OPTION)) {
					if (errorCodeDescriptionSb != null) {
						atLeastOneLocation = true;
						errorCodeDescriptionSb.append(builderSb);
						errorCodeDescriptionSb.append(' ');
						errorCodeDescriptionSb.append(or);
						errorCodeDescriptionSb.append(' ');
					}
				} else if (localName.equalsIgnoreCase(ERROR_TAG)) {
					if (atLeastOneLocation) {
						// Removes the last " " + or + " ". Example: with or = "or" and options A
						// and B the buffer ends "A or B or ", four characters are cut, and the
						// message ends "A or B?".
						errorCodeDescriptionSb.setLength(errorCodeDescriptionSb.length()-2-or.length());
						errorCodeDescriptionSb.append('?');
						resultData = new ResultData(ResultData.TYPE_ERROR, errorCodeDescriptionSb.toString());
						resultSetData.totalFoundCount = ResultSetData.TOTAL_ERROR;
						resultSetData.resultDataList.add(resultData);
					} else if (errorCode == 1.1f) {
						resultSetData.totalFoundCount = 0;
					} else {
						// Any other error code produces an error entry with empty text and marks
						// the total as TOTAL_ERROR.
						resultData = new ResultData(ResultData.TYPE_ERROR, "");
						resultSetData.totalFoundCount = ResultSetData.TOTAL_ERROR;
						resultSetData.resultDataList.add(resultData);
					}
					isInErrorTag = false;
				}
			} else {
				// Set the result data based on the current result accessor
				if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_TITLE)){
					resultData.title = builderSb.toString();
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_COMPANY)) {
					resultData.company = builderSb.toString();
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_SOURCE)){
					resultData.source = builderSb.toString();
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_LOCATION)){
					resultData.location = builderSb.toString();
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_DATE_FIRST_POSTED)) {
					// The first-posted date is read as RFC 3339 into a GMT Time and normalized.
					resultData.datePublished	= new Time("GMT");
					resultData.datePublished.parse3339(builderSb.toString());
					resultData.datePublished.normalize(false);
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_DESCRIPTION)) {
					resultData.description = builderSb.toString();
				} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM)){
					final String sr = resultData.sourceUrl;
					// When the source URL has no uck= yet, uck=y is added as one more parameter,
					// or as the query part when it has none.
					if (sr != null && sr.length() > 0 && sr.indexOf("uck=") < 0){
						if (resultData.sourceUrl.indexOf('?') > 0){
							resultData.sourceUrl += "&uck=y";
						} else {
							resultData.sourceUrl += "?uck=y";
						}
					}
				}
			}
			
		} else {
			// Inside the request branch
			if (localName.equalsIgnoreCase(REQUEST_TOTAL_VIEWABLE_RESULT)){
				// The request's total-viewable element supplies the count of matching jobs;
				// non-numeric text makes Integer.parseInt throw.
				resultSetData.totalFoundCount = Integer.parseInt(builderSb.toString());
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// Creates the buffer that characters and startElement rely on, so it must run before any
		// element event.
		builderSb = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase(REQUEST)) {
			isInRequestTag = true;
		} else if (!isInRequestTag) {
			if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM)) {
				// The item is added to the list as soon as it opens, so fields set later appear in
				// the list without another add.
				resultData = new ResultData(context, JobProviderEnum.SIMPLY_HIRED);
				resultSetData.resultDataList.add(resultData);
			} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_SOURCE)){
				resultData.sourceUrl = attributes.getValue(SEARCH_RESULT_ITEM_SOURCE_URL_ATT);
			} else if (localName.equalsIgnoreCase(SEARCH_RESULT_ITEM_LOCATION)){
				resultData.locationCity = attributes.getValue(SEARCH_RESULT_ITEM_LOCATION_CITY_ATT);
				resultData.locationState = attributes.getValue(SEARCH_RESULT_ITEM_LOCATION_STATE_ATT);
				resultData.locationPostcode = attributes.getValue(SEARCH_RESULT_ITEM_LOCATION_POSTCODE_ATT);
				resultData.locationRegion = attributes.getValue(SEARCH_RESULT_ITEM_LOCATION_REGION_ATT);
				resultData.locationCountry = attributes.getValue(SEARCH_RESULT_ITEM_LOCATION_COUNTRY_ATT);
			} else if (localName.equalsIgnoreCase(ERROR_TAG)) {
				isInErrorTag = true;
				// The code attribute is required here; without it Float.parseFloat throws.
				errorCode = Float.parseFloat(attributes.getValue(ERROR_CODE));
				if (errorCode == 1.5f) {
					// Location error: the options that follow are listed as alternatives
					errorCodeDescriptionSb  = new StringBuilder(context.getString(R.string.jobs_error_location));
					errorCodeDescriptionSb.append(' ');
				}
			}
		}
		// Reset at every start tag so a closing element sees only the text that came after the
		// latest opening tag.
		builderSb.setLength(0);
	}



}
