/*
 * Fetches one page from a job provider on each fetchJobs call. JobProviderEnum.getUrl gives the
 * URL of the next page, and the request goes through the connection manager, or through scribe
 * with an OAuth signature for LinkedIn; both leave a status code and a body stream in an
 * HttpConnectionContext. The body is parsed into ResultData items that are appended to the
 * ResultSetData: XML by a SAX handler for each provider, JSON by parseJson. After that the page
 * number advances and, when asked, the search's alert timestamps for that provider are raised and
 * written through dbAdapter. A failed LinkedIn send, an unreadable body or bad JSON surfaces as an
 * S11Exception, while an error answer becomes one error item and a TOTAL_ERROR total.
 */
package com.cysanex.getajob.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;
import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;
import com.cysanex.common.network.HttpConnectionContext;
import com.cysanex.common.network.IHttpConnectionManager;
import com.cysanex.common.rss.SaxParser;
import com.cysanex.getajob.FragmentSettings;
import com.cysanex.getajob.LinkedInOAuthActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Fetches the job providers' results page by page: the request JobProviderEnum.getUrl builds,
 * its answer parsed into ResultData items (XML through the providers' handlers, JSON here) and
 * appended to the result set. It also holds the database adapter every screen uses.
 */
public class DataSource {

	/**
	 * Public so the screens reach the database through getDataSource().dbAdapter.
	 */
	public DbAdapter dbAdapter;

	private final Context context;
	private final IHttpConnectionManager httpConnectionManager;
	private final OAuthService linkedInService;

	public DataSource(Context context, DbAdapter dbAdapter, IHttpConnectionManager httpConnectionManager) {
		this.context = context;
		this.dbAdapter = dbAdapter;
		this.httpConnectionManager = httpConnectionManager;
		// Built once and used only to sign LinkedIn requests.
		this.linkedInService = new ServiceBuilder()
			.provider(LinkedInApi.class)
			.apiKey(LinkedInOAuthActivity.APIKEY)
			.apiSecret(LinkedInOAuthActivity.APISECRET)
			.build();
	}

	/**
	 * Fetches the next page of resultSetData's provider and appends its items: newItemIndex is
	 * the first new one, pageNumber the page just fetched. totalFoundCount is what the provider
	 * reports, TOTAL_UNKNOW where it reports none, TOTAL_ERROR with an error item for an error
	 * answer. With updateAlertTimestamps the newest publication date is kept as the search's
	 * alert timestamp for this provider. A failed request throws.
	 */
	public ResultSetData fetchJobs(ResultSetData resultSetData, SearchData searchData, boolean updateAlertTimestamps) throws S11Exception {
		final JobProviderEnum jobProviderEnum = resultSetData.jobProviderEnum;
		// pageNumber holds the last page fetched, so the next one is requested: after page 2, page
		// 3 is asked for.
		final String url = jobProviderEnum.getUrl(context, searchData, resultSetData.pageNumber + 1);
		final HttpConnectionContext httpConnectionContext = new HttpConnectionContext();
		// LinkedIn alone skips the connection manager, since its request needs an OAuth signature.
		if (jobProviderEnum == JobProviderEnum.LINKEDIN) {
			getLinkedIn(url, httpConnectionContext);
		} else {
			httpConnectionManager.get(url, httpConnectionContext, true);
		}

		// Marks where this page's items start: with 20 items already held, the new ones begin at
		// index 20.
		resultSetData.newItemIndex = resultSetData.resultDataList.size();
		// Providers that report a total set it while their answer is parsed
		resultSetData.totalFoundCount = ResultSetData.TOTAL_UNKNOW;
		try {
			// Each XML provider has its own handler that reads the body stream; the body of every
			// other provider is read as text and handed to parseJson.
			switch (jobProviderEnum) {
			case SIMPLY_HIRED:
				SaxParser.parseXml(new SimplyHiredHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case INDEED:
				SaxParser.parseXml(new IndeedHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case AUTHENTIC_JOBS:
				SaxParser.parseXml(new AuthenticJobsHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case CAREER_BUILDER:
				SaxParser.parseXml(new CareerBuilderHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case JOB_SERVE:
				SaxParser.parseXml(new JobServeHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case LINKEDIN:
				SaxParser.parseXml(new LinkedInHandler(context, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			case STACK_OVERFLOW:
				SaxParser.parseXml(new StackOverflowCareersHandler(context, searchData.countryEnum, resultSetData), httpConnectionContext.bodyByteStream);
				break;
			default:
				parseJson(readBody(httpConnectionContext), resultSetData, searchData);
				break;
			}
			// An error status whose answer did not tell the error itself
			if (httpConnectionContext.statusCode != HttpURLConnection.HTTP_OK) {
				resultSetData.totalFoundCount = ResultSetData.TOTAL_ERROR;
			}
		} finally {
			// In finally, so the connection context is cleaned up even when parsing throws.
			httpConnectionContext.cleanUp();
		}
		// Not reached when fetching or parsing throws, so the same page is requested again on the
		// next call.
		resultSetData.pageNumber++;

		if (updateAlertTimestamps) {
			// The fetches of one search share its SearchData: the update, copy and write are one step
			synchronized (searchData) {
				// alertTimestamps is indexed by the provider's ordinal, so the order of the
				// JobProviderEnum constants decides each provider's slot.
				final int providerIndex = jobProviderEnum.ordinal();
				boolean isChanged = false;
				// Only this page's items are scanned, and undated ones are skipped. With a stored
				// 1000 and dates of 900, 1500 and 1200 milliseconds, the timestamp ends at 1500.
				for (int i = resultSetData.newItemIndex; i < resultSetData.resultDataList.size(); i++) {
					final Time datePublished = resultSetData.resultDataList.get(i).datePublished;
					if (datePublished != null && datePublished.toMillis(false) > searchData.alertTimestamps[providerIndex]) {
						searchData.alertTimestamps[providerIndex] = datePublished.toMillis(false);
						isChanged = true;
					}
				}
				// At most one database write per page, and none when no date was newer.
				if (isChanged) {
					dbAdapter.updateSearchAlertTimestamps(searchData.id, SearchData.getAlertTimestamps(searchData.alertTimestamps));
				}
			}
		}
		return resultSetData;
	}

	/**
	 * LinkedIn's request goes through scribe, signed with the access token FragmentSettings
	 * stores after the sign in; without one it goes unsigned and LinkedIn refuses it.
	 */
	private void getLinkedIn(String url, HttpConnectionContext httpConnectionContext) throws S11Exception {
		final OAuthRequest request = new OAuthRequest(Verb.GET, url);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both values must be stored for the request to be signed.
		final String accessToken = preferences.getString(FragmentSettings.LINKEDIN_ACCESS_TOKEN, null);
		final String accessSecret = preferences.getString(FragmentSettings.LINKEDIN_ACCESS_SECRET, null);
		if (accessToken != null && accessSecret != null) {
			linkedInService.signRequest(new Token(accessToken, accessSecret), request);
		}
		try {
			final Response response = request.send();
			// Fills the same two fields that fetchJobs reads after the request.
			httpConnectionContext.statusCode = response.getCode();
			httpConnectionContext.bodyByteStream = response.getStream();
		} catch (OAuthException e) {
			// An OAuthException from sending is reported as a server error.
			throw new S11Exception(ErrorEnum.SERVER, null, e);
		}
	}

	private static String readBody(HttpConnectionContext httpConnectionContext) throws S11Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Copies the body in 4096-byte chunks until read returns no more bytes.
			while ((count = httpConnectionContext.bodyByteStream.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			// Decoded as UTF-8 whatever the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new S11Exception(ErrorEnum.SERVER, null, e);
		}
	}

	/**
	 * Careerjet, GitHub Jobs, USA Jobs, Adzuna and Elance answer JSON, filled in like the
	 * handlers fill theirs.
	 */
	private void parseJson(String body, ResultSetData resultSetData, SearchData searchData) throws S11Exception {
		final JobProviderEnum jobProviderEnum = resultSetData.jobProviderEnum;
		try {
			// nextValue yields an object or an array according to the body's first token. GitHub
			// Jobs and USA Jobs answer with an array of jobs, and with an object only for an
			// error.
			final Object json = new JSONTokener(body).nextValue();
			JSONArray jobs;
			ResultData resultData;
			switch (jobProviderEnum) {
			case CAREERJET:
				final JSONObject careerjet = (JSONObject) json;
				// An answer of any other type is an error; a missing error text leaves the error
				// item's description null.
				if (!"JOBS".equals(careerjet.optString("type"))) {
					addError(resultSetData, careerjet.optString("error", null));
					break;
				}
				// getInt throws when the count is missing, which ends as a JSON_PARSING
				// S11Exception.
				resultSetData.totalFoundCount = careerjet.getInt("hits");
				jobs = careerjet.getJSONArray("jobs");
				// Locale.US so English day and month names parse whatever the device locale is.
				final SimpleDateFormat careerjetDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
				for (int i = 0; i < jobs.length(); i++) {
					final JSONObject job = jobs.getJSONObject(i);
					resultData = addResultData(resultSetData);
					resultData.title = job.optString("title", null);
					resultData.company = job.optString("company", null);
					resultData.description = job.optString("description", null);
					resultData.location = job.optString("locations", null);
					resultData.source = job.optString("site", null);
					resultData.sourceUrl = job.optString("url", null);
					// optString gives an empty string for a missing date, which fails to parse and
					// leaves the date null.
					resultData.datePublished = parseTime(careerjetDateFormat, job.optString("date"));
					// The amounts are in the search country's currency
					resultData.locationCountryEnum = searchData.countryEnum;
					// optInt gives 0 for a missing bound.
					resultData.setSalary(job.optInt("salary_min"), job.optInt("salary_max"));
				}
				break;

			case GITHUB_JOBS:
				// A list of jobs without a total, or an object telling an error
				if (json instanceof JSONObject) {
					addError(resultSetData, ((JSONObject) json).optString("error", null));
					break;
				}
				jobs = (JSONArray) json;
				final SimpleDateFormat gitHubDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
				for (int i = 0; i < jobs.length(); i++) {
					final JSONObject job = jobs.getJSONObject(i);
					resultData = addResultData(resultSetData);
					resultData.title = job.optString("title", null);
					resultData.company = job.optString("company", null);
					resultData.companyUrl = job.optString("company_url", null);
					resultData.location = job.optString("location", null);
					resultData.jobType = job.optString("type", null);
					// Shown as a page of its own, like Authentic Jobs' postings
					resultData.htmlContent = job.optString("description", null);
					resultData.howToApply = job.optString("how_to_apply", null);
					resultData.sourceUrl = job.optString("url", null);
					resultData.datePublished = parseTime(gitHubDateFormat, job.optString("created_at"));
				}
				break;

			case USA_JOBS:
				if (json instanceof JSONObject) {
					addError(resultSetData, ((JSONObject) json).optString("error", null));
					break;
				}
				jobs = (JSONArray) json;
				for (int i = 0; i < jobs.length(); i++) {
					final JSONObject job = jobs.getJSONObject(i);
					resultData = addResultData(resultSetData);
					resultData.title = job.optString("position_title", null);
					resultData.company = job.optString("organization_name", null);
					resultData.sourceUrl = job.optString("url", null);
					final JSONArray locations = job.optJSONArray("locations");
					for (int j = 0; locations != null && j < locations.length(); j++) {
						// Joins the locations with "; ", so ["Denver, CO", "Austin, TX"] gives
						// "Denver, CO; Austin, TX"; with none, the location stays as the new item
						// had it.
						resultData.location = (j == 0 ? "" : resultData.location + "; ") + locations.getString(j);
					}
					// Open from the start date, which is also the publication date
					final Time start = parseTime3339(job.optString("start_date", null));
					resultData.datePublished = start;
					resultData.setStartEndDates(start, parseTime3339(job.optString("end_date", null)));
					resultData.locationCountryEnum = searchData.countryEnum;
					resultData.setSalary(job.optInt("minimum"), job.optInt("maximum"));
				}
				break;

			case ADZUNA:
				final JSONObject adzuna = (JSONObject) json;
				// Adzuna marks an error with an "exception" key and puts its text in "display".
				if (adzuna.has("exception")) {
					addError(resultSetData, adzuna.optString("display", null));
					break;
				}
				resultSetData.totalFoundCount = adzuna.getInt("count");
				jobs = adzuna.getJSONArray("results");
				for (int i = 0; i < jobs.length(); i++) {
					final JSONObject job = jobs.getJSONObject(i);
					resultData = addResultData(resultSetData);
					resultData.title = job.optString("title", null);
					resultData.description = job.optString("description", null);
					resultData.sourceUrl = job.optString("redirect_url", null);
					resultData.datePublished = parseTime3339(job.optString("created", null));
					final JSONObject company = job.optJSONObject("company");
					// Company and location are nested objects whose display_name is taken; a
					// missing object leaves the field unset.
					if (company != null) {
						resultData.company = company.optString("display_name", null);
					}
					final JSONObject location = job.optJSONObject("location");
					if (location != null) {
						resultData.location = location.optString("display_name", null);
					}
					// A position is set only when both coordinates are present.
					if (job.has("latitude") && job.has("longitude")) {
						resultData.latLng = new LatLng(job.getDouble("latitude"), job.getDouble("longitude"));
					}
					// As for Careerjet, the salaries are taken in the search country's currency.
					resultData.locationCountryEnum = searchData.countryEnum;
					resultData.setSalary(job.optInt("salary_min"), job.optInt("salary_max"));
				}
				break;

			case ELANCE:
				final JSONObject elance = (JSONObject) json;
				if (elance.has("errors")) {
					// Only the first error's description is kept.
					addError(resultSetData, elance.getJSONArray("errors").getJSONObject(0).optString("description", null));
					break;
				}
				// The results sit under "data": numResults is the total and pageResults holds the
				// jobs.
				final JSONObject data = elance.getJSONObject("data");
				resultSetData.totalFoundCount = data.getInt("numResults");
				jobs = data.getJSONArray("pageResults");
				for (int i = 0; i < jobs.length(); i++) {
					final JSONObject job = jobs.getJSONObject(i);
					resultData = addResultData(resultSetData);
					resultData.title = job.optString("name", null);
					resultData.description = job.optString("description", null);
					resultData.company = job.optString("clientName", null);
					// The client's country goes in as text, not as locationCountryEnum.
					resultData.locationCountry = job.optString("clientCountry", null);
					resultData.jobType = job.optString("category", null);
					resultData.sourceUrl = job.optString("jobURL", null);
					// Seconds since the epoch
					if (job.has("postedDate")) {
						resultData.datePublished = new Time("GMT");
						// Seconds become milliseconds in long arithmetic, so 86400 gives 86400000.
						resultData.datePublished.set(job.getLong("postedDate") * 1000);
					}
					resultData.setBudget(job.optString("budget", null));
					resultData.setTimeLeft(job.optString("timeLeft", null));
				}
				break;
			}
		} catch (JSONException e) {
			// Missing keys and wrong value types from the getters end here as one parsing error.
			throw new S11Exception(ErrorEnum.JSON_PARSING, "", e);
		}
	}

	private ResultData addResultData(ResultSetData resultSetData) {
		// Each item is tagged with the result set's provider and appended in order.
		final ResultData resultData = new ResultData(context, resultSetData.jobProviderEnum);
		resultSetData.resultDataList.add(resultData);
		return resultData;
	}

	/**
	 * An error answer: one error item with the provider's text, as the handlers add it.
	 */
	private static void addError(ResultSetData resultSetData, String errorDescription) {
		// The error item goes after any items already in the list.
		resultSetData.resultDataList.add(new ResultData(ResultData.TYPE_ERROR, errorDescription));
		resultSetData.totalFoundCount = ResultSetData.TOTAL_ERROR;
	}

	/**
	 * Null when the text is not a date of the format.
	 */
	private static Time parseTime(SimpleDateFormat dateFormat, String text) {
		try {
			final Time time = new Time("GMT");
			// The zone in the text is applied while parsing, and the instant is then held as a GMT
			// time.
			time.set(dateFormat.parse(text).getTime());
			return time;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * An RFC 3339 date ("2014-06-04" or "2014-06-04T08:55:51Z") in GMT, or null for none.
	 */
	private static Time parseTime3339(String text) {
		// Null or empty text gives no date.
		if (text == null || text.length() == 0) {
			return null;
		}
		final Time time = new Time("GMT");
		// A time with an offset is converted to UTC: 10:55 at +02:00 becomes 08:55.
		time.parse3339(text);
		// Recomputes derived fields such as the weekday after parsing.
		time.normalize(false);
		return time;
	}
}
