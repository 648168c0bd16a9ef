/*
 * Runs DataSource.fetchJobs against a local JobSitesServer, started before each test, and compares
 * the ResultSetData each provider returns with the jobs that server holds. The helper expected
 * filters server.jobs by word and country as each provider's search should, so the asserts can
 * compare totals, titles, dates and coordinates index by index. Other tests cover several things:
 * paging by fetching twice into one ResultSetData, error answers, the alert timestamps written to
 * DbAdapter (also from two threads at once), the URLs built by JobProviderEnum.getUrl, and the SAX
 * handlers fed short XML directly.
 */
package com.cysanex.getajob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.cysanex.common.network.OkHttpConnectionManager;
import com.cysanex.common.rss.SaxParser;
import com.cysanex.getajob.LinkedInOAuthActivity;
import com.cysanex.getajob.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jobsites.JobSitesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * DataSource.fetchJobs against the job sites stand-in: each provider's request from
 * JobProviderEnum.getUrl, its answer through the provider's handler or JSON parser.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000); the date checks allow up to two of these
	 * between a parsed date and the server's posting time.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Providers whose answers carry coordinates; only for these is isLocalized compared with the
	 * server job's hasCoordinates.
	 */
	private static final List<JobProviderEnum> PROVIDERS_WITH_COORDINATES = Arrays.asList(JobProviderEnum.INDEED,
			JobProviderEnum.AUTHENTIC_JOBS, JobProviderEnum.CAREER_BUILDER, JobProviderEnum.JOB_SERVE, JobProviderEnum.ADZUNA);

	private JobSitesServer server;
	private Context context;
	private DataSource dataSource;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, started through startAndSetProxy so the requests
		// DataSource makes are answered by it.
		server = JobSitesServer.startAndSetProxy(0);
		context = RuntimeEnvironment.getApplication();
		// The tests reach the database through dataSource.dbAdapter, so this DbAdapter is the one
		// later asserts read back.
		dataSource = new DataSource(context, new DbAdapter(context), new OkHttpConnectionManager(context));
	}

	/**
	 * Builds a bare search in one country with optional words; the provider to query comes from
	 * the ResultSetData passed to fetchJobs, not from this search.
	 */
	private static SearchData search(CountryEnum countryEnum, String withWords) {
		SearchData searchData = new SearchData();
		searchData.countryEnum = countryEnum;
		searchData.withWords = withWords;
		// Twelve slots indexed by JobProviderEnum ordinal, one per provider listed in the first
		// test; every alert timestamp starts at 0.
		searchData.isProviderAllowed = new boolean[12];
		searchData.alertTimestamps = new long[12];
		return searchData;
	}

	/**
	 * The jobs of the data file holding the word, in the search's country unless the provider
	 * takes no country, newest first.
	 */
	private List<JobSitesServer.Job> expected(JobProviderEnum jobProviderEnum, CountryEnum countryEnum, String word) {
		// These three providers search without a country, so their expected jobs skip the country
		// filter.
		boolean isAnyCountry = Arrays.asList(JobProviderEnum.AUTHENTIC_JOBS, JobProviderEnum.GITHUB_JOBS, JobProviderEnum.ELANCE).contains(jobProviderEnum);
		List<JobSitesServer.Job> jobs = new ArrayList<JobSitesServer.Job>();
		for (JobSitesServer.Job job : server.jobs) {
			// The job's words are matched with a blank on each side, so "developer" matches only
			// the whole word, not "developers"; a null word keeps every job.
			if ((word == null || job.words.contains(" " + word + " "))
					&& (isAnyCountry || job.country.equalsIgnoreCase(countryEnum.getIndeedCountryCode()))) {
				jobs.add(job);
			}
		}
		// The order is that of server.jobs, which the callers compare position by position with
		// the fetched list.
		return jobs;
	}

	/**
	 * LinkedInOAuthActivity's steps through scribe: request token, the authorize page's redirect to
	 * the callback, access token, stored as FragmentSettings stores it.
	 */
	private void signInToLinkedIn() throws Exception {
		// Uses the app's own key, secret and callback, so the tokens are issued as they would be
		// for the app.
		OAuthService service = new ServiceBuilder().provider(LinkedInApi.class).apiKey(LinkedInOAuthActivity.APIKEY)
				.apiSecret(LinkedInOAuthActivity.APISECRET).callback(LinkedInOAuthActivity.CALLBACK).build();
		Token requestToken = service.getRequestToken();
		HttpURLConnection connection = (HttpURLConnection) new URL(service.getAuthorizationUrl(requestToken)).openConnection();
		// Redirects are not followed, so the Location header of the authorize answer, the callback
		// URL carrying oauth_verifier, can be read.
		connection.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(connection.getHeaderField("Location"));
		// The verifier from the callback trades the request token for the access token.
		Token accessToken = service.getAccessToken(requestToken, new Verifier(callback.getQueryParameter("oauth_verifier")));
		// Stored under the preference keys the app uses; errorAnswersGiveTotalErrorWithTheirText
		// clears them to test a signed-out request.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("linkedin_access_token", accessToken.getToken())
				.putString("linkedin_access_secret", accessToken.getSecret()).commit();
	}

	@Test
	public void everyProviderGivesTheJobsItsSearchFinds() throws Exception {
		// The LinkedIn search needs a stored access token, so signing in comes before any fetch.
		signInToLinkedIn();
		// Each provider is paired with one country it serves; the same word is searched for all of
		// them.
		Object[][] providerCountries = {
				{JobProviderEnum.SIMPLY_HIRED, CountryEnum.UK}, {JobProviderEnum.INDEED, CountryEnum.USA},
				{JobProviderEnum.AUTHENTIC_JOBS, CountryEnum.USA}, {JobProviderEnum.CAREER_BUILDER, CountryEnum.CANADA},
				{JobProviderEnum.CAREERJET, CountryEnum.FRANCE}, {JobProviderEnum.GITHUB_JOBS, CountryEnum.USA},
				{JobProviderEnum.JOB_SERVE, CountryEnum.UK}, {JobProviderEnum.USA_JOBS, CountryEnum.USA},
				{JobProviderEnum.LINKEDIN, CountryEnum.AUSTRALIA}, {JobProviderEnum.ADZUNA, CountryEnum.AUSTRALIA},
				{JobProviderEnum.STACK_OVERFLOW, CountryEnum.UK}, {JobProviderEnum.ELANCE, CountryEnum.USA}};
		for (Object[] providerCountry : providerCountries) {
			JobProviderEnum jobProviderEnum = (JobProviderEnum) providerCountry[0];
			String name = jobProviderEnum.getName();
			List<JobSitesServer.Job> expected = expected(jobProviderEnum, (CountryEnum) providerCountry[1], "developer");
			// The last argument false leaves the search's alert timestamps untouched;
			// updateAlertTimestampsStoresTheNewestDate passes true.
			ResultSetData resultSetData = dataSource.fetchJobs(new ResultSetData(jobProviderEnum), search((CountryEnum) providerCountry[1], "developer"), false);

			// GitHub Jobs and USA Jobs tell no total
			boolean isTotalTold = jobProviderEnum != JobProviderEnum.GITHUB_JOBS && jobProviderEnum != JobProviderEnum.USA_JOBS;
			// TOTAL_UNKNOW is the sentinel for providers whose answer has no total.
			assertEquals(name, isTotalTold ? expected.size() : ResultSetData.TOTAL_UNKNOW, resultSetData.totalFoundCount);
			// A new ResultSetData is on page 1 after its first fetch.
			assertEquals(name, 1, resultSetData.pageNumber);
			assertEquals(name, expected.size(), resultSetData.resultDataList.size());
			for (int i = 0; i < expected.size(); i++) {
				ResultData resultData = resultSetData.resultDataList.get(i);
				// Stack Overflow's titles go on with " at company"
				assertTrue(name + ": " + resultData.title, resultData.title.startsWith(expected.get(i).title));
				assertEquals(name, jobProviderEnum, resultData.jobProviderEnum);
				// Some providers give the day only, some a time in the device's zone
				assertTrue(name + ": " + resultData.datePublished, Math.abs(resultData.datePublished.toMillis(false) - expected.get(i).posted) < 2 * DAY);
				// The date sections compare the day of the year
				Time day = new Time("GMT");
				// The same instant is set on a GMT Time; the parsed Time's yearDay must match it,
				// so an instant at 23:00 GMT counts for that GMT day even in a zone already past
				// midnight.
				day.set(resultData.datePublished.toMillis(false));
				assertEquals(name, day.yearDay, resultData.datePublished.yearDay);
				// Jobs without coordinates are left to the geocoder of the map
				if (PROVIDERS_WITH_COORDINATES.contains(jobProviderEnum)) {
					// Checked both ways: a job with coordinates must be localized, and one without
					// must not be.
					assertEquals(name + ": " + resultData.title, expected.get(i).hasCoordinates(), resultData.isLocalized());
				}
			}
		}
	}

	@Test
	public void moreAppendsTheNextPage() throws Exception {
		// No words, so every USA job is expected, more than one page of USA Jobs.
		SearchData searchData = search(CountryEnum.USA, null);
		List<JobSitesServer.Job> expected = expected(JobProviderEnum.USA_JOBS, CountryEnum.USA, null);
		ResultSetData resultSetData = new ResultSetData(JobProviderEnum.USA_JOBS);

		// The first fetch fills exactly one page.
		dataSource.fetchJobs(resultSetData, searchData, false);
		assertEquals(JobProviderEnum.USA_JOBS.getPageSize(), resultSetData.resultDataList.size());
		// newItemIndex is where the latest fetch's items start in resultDataList: 0 after the
		// first page, the page size after the second.
		assertEquals(0, resultSetData.newItemIndex);
		assertTrue(resultSetData.hasMoreJobsToFetch());

		// Reusing the same ResultSetData makes the second call ask for page 2 and append to the
		// list.
		dataSource.fetchJobs(resultSetData, searchData, false);
		assertEquals(2, resultSetData.pageNumber);
		assertEquals(JobProviderEnum.USA_JOBS.getPageSize(), resultSetData.newItemIndex);
		// Both pages together hold every matching job, so the server has more than one page of
		// them but no more than two.
		assertEquals(expected.size(), resultSetData.resultDataList.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).title, resultSetData.resultDataList.get(i).title);
		}
	}

	@Test
	public void errorAnswersGiveTotalErrorWithTheirText() throws Exception {
		// SimplyHired: a place name of two places, read by its handler
		SearchData searchData = search(CountryEnum.USA, null);
		// A place name the SimplyHired handler finds ambiguous, answered with an error that lists
		// the two places.
		searchData.location = "Portland";
		ResultSetData resultSetData = dataSource.fetchJobs(new ResultSetData(JobProviderEnum.SIMPLY_HIRED), searchData, false);
		assertEquals(ResultSetData.TOTAL_ERROR, resultSetData.totalFoundCount);
		// The "or" word comes from resources with a blank on each side, so the expected text
		// follows the app's language.
		String or = " " + context.getString(R.string.jobs_error_or) + " ";
		// The error row is the first item of the list, and its text names both places.
		assertEquals(context.getString(R.string.jobs_error_location) + " Portland, OR" + or + "Portland, ME?", resultSetData.resultDataList.get(0).errorDescription);

		// Careerjet: a country it has no locale for, in its JSON
		resultSetData = dataSource.fetchJobs(new ResultSetData(JobProviderEnum.CAREERJET), search(CountryEnum.GREECE, "developer"), false);
		assertEquals(ResultSetData.TOTAL_ERROR, resultSetData.totalFoundCount);
		// Careerjet's own error message is kept word for word as the description.
		assertEquals("Invalid locale_code: null", resultSetData.resultDataList.get(0).errorDescription);

		// LinkedIn: not signed in, refused with an error status
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		resultSetData = dataSource.fetchJobs(new ResultSetData(JobProviderEnum.LINKEDIN), search(CountryEnum.USA, "developer"), false);
		assertEquals(ResultSetData.TOTAL_ERROR, resultSetData.totalFoundCount);
		// Unlike the two answers above, this refusal adds no error row to the list.
		assertEquals(0, resultSetData.resultDataList.size());
	}

	@Test
	public void updateAlertTimestampsStoresTheNewestDate() throws Exception {
		SearchData searchData = search(CountryEnum.USA, "developer");
		// insertSearch gives the search its id, which the later read from the database needs.
		assertTrue(dataSource.dbAdapter.insertSearch(searchData));

		// True asks fetchJobs to store the newest posting date of the results, both in searchData
		// and in the database.
		dataSource.fetchJobs(new ResultSetData(JobProviderEnum.INDEED), searchData, true);
		// The first expected job is the newest one the search finds.
		long newest = expected(JobProviderEnum.INDEED, CountryEnum.USA, "developer").get(0).posted;
		// Each provider's timestamp sits at its ordinal in alertTimestamps.
		assertEquals(newest, searchData.alertTimestamps[JobProviderEnum.INDEED.ordinal()]);
		assertEquals(newest, dataSource.dbAdapter.getSearchData(searchData.id).alertTimestamps[JobProviderEnum.INDEED.ordinal()]);
	}

	@Test
	public void parallelFetchesOfOneSearchKeepEachNewestDate() throws Exception {
		// The first fetch's write waits, up to a second, for the second's write
		final CountDownLatch firstWriting = new CountDownLatch(1);
		final CountDownLatch secondWritten = new CountDownLatch(1);
		dataSource = new DataSource(context, new DbAdapter(context) {
			@Override
			public void updateSearchAlertTimestamps(long id, String timestamps) {
				// Only the first call waits: its countDown takes the count from 1 to 0, so the
				// second call skips the wait.
				if (firstWriting.getCount() > 0) {
					firstWriting.countDown();
					try {
						// The wait is bounded, so the first write goes on after one second even if
						// the second write never comes.
						secondWritten.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				super.updateSearchAlertTimestamps(id, timestamps);
				// Counted down after each write, which wakes the waiting first write once the
				// second is stored.
				secondWritten.countDown();
			}
		}, new OkHttpConnectionManager(context));
		final SearchData searchData = search(CountryEnum.USA, "developer");
		assertTrue(dataSource.dbAdapter.insertSearch(searchData));
		Thread first = new Thread() {
			@Override
			public void run() {
				try {
					dataSource.fetchJobs(new ResultSetData(JobProviderEnum.INDEED), searchData, true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		first.start();
		// The test thread starts the second fetch only once the first thread is inside its write.
		assertTrue(firstWriting.await(30, TimeUnit.SECONDS));
		// The second fetch runs on the test thread, for another provider of the same search
		// object.
		dataSource.fetchJobs(new ResultSetData(JobProviderEnum.AUTHENTIC_JOBS), searchData, true);
		// Waits for the first fetch's delayed write to finish before reading the database.
		first.join();

		long[] stored = dataSource.dbAdapter.getSearchData(searchData.id).alertTimestamps;
		assertTrue(searchData.alertTimestamps[JobProviderEnum.INDEED.ordinal()] > 0);
		assertTrue(searchData.alertTimestamps[JobProviderEnum.AUTHENTIC_JOBS.ordinal()] > 0);
		// The stored array must equal the in-memory one, with both the Indeed and the Authentic
		// Jobs slots set.
		assertEquals(Arrays.toString(searchData.alertTimestamps), Arrays.toString(stored));
	}

	@Test
	public void urlsCarryTheSearchedCountryAndQuery() {
		SearchData searchData = search(CountryEnum.KOREA, "developer");
		// Each provider writes the country in its own form: a three-letter code here, a
		// language_COUNTRY locale for Careerjet, a two-letter code for CareerBuilder.
		assertTrue(JobProviderEnum.JOB_SERVE.getUrl(context, searchData, 1).contains("&Locations[0][Country]=KOR&"));
		assertTrue(JobProviderEnum.CAREERJET.getUrl(context, searchData, 1).contains("locale_code=ko_KR&"));
		searchData.countryEnum = CountryEnum.JAPAN;
		assertTrue(JobProviderEnum.CAREERJET.getUrl(context, searchData, 1).contains("locale_code=ja_JP&"));
		searchData.countryEnum = CountryEnum.BRAZIL;
		assertTrue(JobProviderEnum.CAREER_BUILDER.getUrl(context, searchData, 1).contains("&CountryCode=BR&"));

		searchData = search(CountryEnum.USA, "developer");
		searchData.location = "Austin";
		// SimplyHired puts the location in the URL path, with exact matching.
		assertTrue(JobProviderEnum.SIMPLY_HIRED.getUrl(context, searchData, 1).contains("/l-Austin/mi-exact/"));
		searchData.companyName = "Acme";
		// USA Jobs puts the words, location and company into one query, joined by IN and AT.
		assertTrue(JobProviderEnum.USA_JOBS.getUrl(context, searchData, 1).contains("?query=developer+IN+Austin+AT+Acme&"));

		// Keywords of blanks only, with any or all of the words
		searchData = search(CountryEnum.USA, "  ");
		// keywordsUseIndex 0 and 1 choose between matching any and all of the words.
		for (int keywordsUse = 0; keywordsUse < 2; keywordsUse++) {
			searchData.keywordsUseIndex = keywordsUse;
			for (JobProviderEnum jobProviderEnum : JobProviderEnum.values()) {
				// Every provider must still build a non-empty URL from keywords made only of
				// blanks.
				assertTrue(jobProviderEnum.getUrl(context, searchData, 1).length() > 0);
			}
		}
	}

	@Test
	public void answersKeepEachFieldAndUtcDates() throws Exception {
		// The default zone is saved and restored in finally, so later tests keep it.
		TimeZone timeZone = TimeZone.getDefault();
		// Tokyo is nine hours ahead of UTC, so a UTC date read as local time would be off by
		// hours, far beyond the one-second tolerance.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			for (JobProviderEnum jobProviderEnum : new JobProviderEnum[] {JobProviderEnum.JOB_SERVE, JobProviderEnum.STACK_OVERFLOW}) {
				List<JobSitesServer.Job> expected = expected(jobProviderEnum, CountryEnum.UK, "developer");
				List<ResultData> results = dataSource.fetchJobs(new ResultSetData(jobProviderEnum), search(CountryEnum.UK, "developer"), false).resultDataList;
				for (int i = 0; i < expected.size(); i++) {
					// Dates must equal the posting time to within a second, whatever the device's
					// zone.
					assertTrue(jobProviderEnum.getName(), Math.abs(results.get(i).datePublished.toMillis(false) - expected.get(i).posted) < 1000);
				}
			}
		} finally {
			TimeZone.setDefault(timeZone);
		}
		ResultData resultData = dataSource.fetchJobs(new ResultSetData(JobProviderEnum.CAREER_BUILDER), search(CountryEnum.CANADA, "developer"), false).resultDataList.get(0);
		// CareerBuilder results keep the API URL of the job's details, keyed by DID.
		assertTrue(resultData.sourceApiUrl, resultData.sourceApiUrl.startsWith("http://api.careerbuilder.com/v1/job?DID="));
		resultData = dataSource.fetchJobs(new ResultSetData(JobProviderEnum.SIMPLY_HIRED), search(CountryEnum.UK, "developer"), false).resultDataList.get(0);
		// The SimplyHired source URL ends with the job's key and the uck=y parameter.
		assertTrue(resultData.sourceUrl, resultData.sourceUrl.endsWith("jobkey-" + expected(JobProviderEnum.SIMPLY_HIRED, CountryEnum.UK, "developer").get(0).id + "?uck=y"));
	}

	@Test
	public void feedItemsAreReadWithTheirFields() throws Exception {
		ResultSetData resultSetData = new ResultSetData(JobProviderEnum.STACK_OVERFLOW);
		// The handler is fed an XML string directly, without a network request.
		SaxParser.parseXml(new StackOverflowCareersHandler(context, CountryEnum.USA, resultSetData), "<rss><channel>"
				+ "<item><title>Developer at Acme (Remote)</title></item><item><title>Developer, Java at Acme</title></item></channel></rss>");
		// Text in parentheses becomes the location, and the title keeps the blank that came before
		// it.
		assertEquals("Developer at Acme ", resultSetData.resultDataList.get(0).title);
		assertEquals("Remote", resultSetData.resultDataList.get(0).location);
		assertEquals("Developer, Java at Acme", resultSetData.resultDataList.get(1).title);
		// A title with no parentheses keeps its comma and gets a null location.
		assertNull(resultSetData.resultDataList.get(1).location);

		resultSetData = new ResultSetData(JobProviderEnum.USA_JOBS);
		SaxParser.parseXml(new NrdJobsHandler(context, resultSetData), "<jobs><total>1</total><jobSearchPosting><title>Nurse</title>"
				+ "<addressLocality>Denver</addressLocality><addressRegion>CO</addressRegion></jobSearchPosting></jobs>");
		assertEquals("Nurse", resultSetData.resultDataList.get(0).title);
		// Locality and region are joined with ", ".
		assertEquals("Denver, CO", resultSetData.resultDataList.get(0).location);

		// Fields that follow the posting date
		resultSetData = new ResultSetData(JobProviderEnum.LINKEDIN);
		// The site-job-url element follows the nested posting-date, so the handler must keep
		// reading fields after the date.
		SaxParser.parseXml(new LinkedInHandler(context, resultSetData), "<jobs total=\"1\"><job><posting-date><year>2015</year>"
				+ "<month>3</month><day>2</day></posting-date><site-job-url>http://www.linkedin.com/jobs?jobId=1</site-job-url></job></jobs>");
		assertEquals("http://www.linkedin.com/jobs?jobId=1", resultSetData.resultDataList.get(0).sourceUrl);
	}
}
