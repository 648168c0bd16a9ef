/*
 * Robolectric tests for the results screen: each test stores a SearchData row with save(), opens
 * ActivityMain on that search id with start() or open(), and waits with settle() until the
 * fragment's background fetches have finished and their callbacks have run. The rows each page's
 * CardListView renders are flattened to strings by shown() and compared with rows rebuilt from the
 * local JobSitesServer's job list by jobs(), rows() and plus(). The fields are filled again for
 * every test, by setUp, save() and start(), so the helpers read the current test's activity,
 * fragment and database. The map tests click the marker views inside jobs_map_placeholder and read
 * the job list of the dialog each marker opens.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.JobCard;
import com.cysanex.getajob.display.NavigationResultAdapter;
import com.cysanex.stubs.device.ShadowNameGeocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import it.gmariotti.cardslib.library.prototypes.CardSection;
import it.gmariotti.cardslib.library.view.CardListView;
import jobsites.JobSitesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * The results screen (FragmentJobs) opened from ActivityMain's "search_id" as an alert does, its
 * pages fetched from the job sites stand-in, and its map on the Google Maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNameGeocoder.class)
public class FragmentJobsTest {

	private JobSitesServer server;
	private DbAdapter dbAdapter;
	private SearchData searchData;
	private ActivityMain activity;
	private FragmentJobs fragment;

	@Before
	public void setUp() throws Exception {
		// The server's jobs list is the source every expected row in these tests is computed from.
		server = JobSitesServer.startAndSetProxy(0);
		// Sets the emulated SystemClock to the real wall clock, so times the app reads agree with
		// System.currentTimeMillis, which settle() and publishedLabel() rely on.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// A device with OpenGL ES 2, so the map is offered
		FeatureInfo openGlEs = new FeatureInfo();
		openGlEs.reqGlEsVersion = 0x20000;
		// Registering the feature on the PackageManager shadow makes the device report it to any
		// feature query made by the app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(openGlEs);
		// FragmentJobs reads its flags once per process; each test is a new process here
		ReflectionHelpers.setStaticField(FragmentJobs.class, "publishedToday", null);
		ShadowNameGeocoder.reset();
		// Uses the application's own DbAdapter, so rows inserted here are the ones the activity
		// reads when it opens.
		dbAdapter = ((GetAJob) RuntimeEnvironment.getApplication()).getDataSource().dbAdapter;
	}

	private void save(CountryEnum countryEnum, String withWords, String location, JobProviderEnum... providers) {
		searchData = new SearchData();
		searchData.countryEnum = countryEnum;
		searchData.withWords = withWords;
		searchData.location = location;
		// Both arrays hold 12 slots indexed by JobProviderEnum ordinal; every slot starts false or
		// zero, so only the providers passed in are allowed and no alert timestamp is set.
		searchData.isProviderAllowed = new boolean[12];
		searchData.alertTimestamps = new long[12];
		for (JobProviderEnum jobProviderEnum : providers) {
			searchData.isProviderAllowed[jobProviderEnum.ordinal()] = true;
		}
		// start() reads searchData.id after this call, so the insert must succeed and fill in the
		// id.
		assertTrue(dbAdapter.insertSearch(searchData));
	}

	private void open() throws Exception {
		start();
		settle();
	}

	/**
	 * Opens the saved search's results, leaving what the activity posted to the main looper.
	 */
	private void start() {
		// setup() runs create, start, resume and visible; the extra makes the activity show
		// FragmentJobs for this id, and its fetches may still be running when this returns.
		activity = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra(ActivityMain.EXTRA_SEARCH_ID, searchData.id)).setup().get();
		fragment = (FragmentJobs) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	/**
	 * Runs the main looper until the fragment has no task left and the work they posted has run.
	 */
	private void settle() throws Exception {
		// taskOwnerId keys this fragment's queue in the task manager's map of pending tasks.
		int owner = ReflectionHelpers.getField(fragment, "taskOwnerId");
		SparseArray<LinkedList<?>> tasks = ReflectionHelpers.getField(activity.applicationTaskManager, "tasks");
		long end = System.currentTimeMillis() + 30000;
		// The loop ends after two rounds in a row with an empty queue, because a finished fetch
		// can post a callback that queues another; any busy round resets the count, and the 30 s
		// deadline turns a hang into failed assertions. Example: fetch queued (0), fetch done (1),
		// still empty (2), exit.
		for (int idleRounds = 0; idleRounds < 2 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			// Background threads change the tasks map, so it is read under the task manager's own
			// lock.
			synchronized (activity.applicationTaskManager) {
				idleRounds = (tasks.get(owner) == null || tasks.get(owner).isEmpty()) ? idleRounds + 1 : 0;
			}
		}
	}

	private CardListView page(int index) {
		// One CardListView per navigation page, in the same order as the action bar's items.
		return ReflectionHelpers.<ArrayList<CardListView>>getField(fragment, "cardListViewList").get(index);
	}

	private static String text(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		// Returns null for a hidden view, so a test can tell a hidden field from an empty one.
		return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
	}

	/**
	 * The rows a list shows: "# date" for a date section, a job's title, "+ legend" for the "more"
	 * card and "= legend" for the footer or error card.
	 */
	private static List<String> shown(CardListView list) {
		// Each row is built fresh with a null convertView; the checks run in order, so a section
		// is detected before card layouts, and anything without a title or "more" legend, error
		// cards included, is read from the footer view.
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (adapter.getItem(i) instanceof CardSection) {
				rows.add("# " + ((TextView) row).getText());
			} else if (row.findViewById(R.id.job_title) != null) {
				rows.add(text(row, R.id.job_title));
			} else if (row.findViewById(R.id.job_more_legend) != null) {
				rows.add("+ " + text(row, R.id.job_more_legend));
			} else {
				rows.add("= " + text(row, R.id.footer));
			}
		}
		return rows;
	}

	private static List<JobCard> jobCards(CardListView list) {
		List<JobCard> cards = new ArrayList<JobCard>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only JobCard items are kept; date sections and "more" or footer cards are skipped.
			if (list.getAdapter().getItem(i) instanceof JobCard) {
				cards.add((JobCard) list.getAdapter().getItem(i));
			}
		}
		return cards;
	}

	/**
	 * The stand-in's jobs holding the word (any word when null) in the country (any when null),
	 * newest first.
	 */
	private List<JobSitesServer.Job> jobs(String word, String country) {
		List<JobSitesServer.Job> jobs = new ArrayList<JobSitesServer.Job>();
		for (JobSitesServer.Job job : server.jobs) {
			// The word must appear with a space on each side, so job.words is expected to be
			// padded with spaces and "developer" does not match "developers".
			if ((word == null || job.words.contains(" " + word + " ")) && (country == null || country.equals(job.country))) {
				jobs.add(job);
			}
		}
		return jobs;
	}

	private static String publishedLabel(long posted) {
		// Today is taken in the default time zone but the job's day in GMT; labels compare year
		// and yearDay, otherwise the GMT day formatted as day/month/four-digit year.
		Time today = new Time();
		today.setToNow();
		Time day = new Time("GMT");
		day.set(posted);
		if (day.year == today.year && day.yearDay == today.yearDay) {
			return "Today";
		}
		return (day.year == today.year && day.yearDay == today.yearDay - 1) ? "Yesterday" : day.format("%d/%m/%Y");
	}

	/**
	 * Job rows as a page shows them: a date section where the day changes; the first day is shown
	 * above the list instead.
	 */
	private static List<String> rows(List<JobSitesServer.Job> jobs) {
		// Example: three jobs labelled Today, Today, Yesterday give [A, B, "# Yesterday", C]; no
		// section precedes A because day starts null.
		List<String> rows = new ArrayList<String>();
		String day = null;
		for (JobSitesServer.Job job : jobs) {
			String label = publishedLabel(job.posted);
			if (day != null && !label.equals(day)) {
				rows.add("# " + label);
			}
			day = label;
			rows.add(job.title);
		}
		return rows;
	}

	private static List<String> plus(List<String> rows, String... more) {
		// Copies first, so the caller's list is left unchanged.
		List<String> result = new ArrayList<String>(rows);
		Collections.addAll(result, more);
		return result;
	}

	private String footer() {
		return "= " + activity.getString(R.string.jobs_footer);
	}

	private Spinner viewTypeSpinner() {
		return (Spinner) activity.findViewById(R.id.menu_view_type);
	}

	private PopupMenu openJobMenu(CardListView list, int row) {
		View cardView = list.getAdapter().getView(row, null, list);
		// The card keeps its overflow button in a private field; clicking it shows the popup,
		// which ShadowPopupMenu records as the latest.
		ReflectionHelpers.<View>getField(cardView, "overflowButton").performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static void choose(PopupMenu popupMenu, int itemId) {
		// Calls the popup's click listener directly with the item, as a tap on that item would.
		shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(itemId));
	}

	@Test
	public void resultsShowAPagePerProviderWithDateSectionsAndFooter() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED, JobProviderEnum.SIMPLY_HIRED);
		open();

		// Two providers were allowed, so the action bar has one navigation item per provider.
		assertEquals(2, activity.actionBar.getNavigationItemCount());
		List<JobSitesServer.Job> expected = jobs("developer", "US");
		// Pages in provider order: SimplyHired, then Indeed; both tell their total, so no "more"
		for (int index = 0; index < 2; index++) {
			// Both providers answer from the same job list, so each page shows the same rows
			// followed by the footer.
			assertEquals(plus(rows(expected), footer()), shown(page(index)));
		}
		// The day of the first job in sight is shown above the list
		TextView publishingDate = (TextView) ((View) page(0).getParent()).findViewById(R.id.job_publishing_date);
		assertEquals(publishedLabel(expected.get(0).posted), publishingDate.getText().toString());
		List<String> shown = shown(page(0));
		// The section of the fifth job's day marks where the day changes; selecting the row after
		// it scrolls that day's first job to the top, and the header above the list must then show
		// that label with its "# " prefix removed.
		int section = shown.indexOf("# " + publishedLabel(expected.get(4).posted));
		page(0).setSelection(section + 1);
		ShadowLooper.idleMainLooper();
		assertEquals(shown.get(section).substring(2), publishingDate.getText().toString());
	}

	@Test
	public void moreCardAppendsTheNextPage() throws Exception {
		save(CountryEnum.USA, null, null, JobProviderEnum.AUTHENTIC_JOBS);
		open();
		List<JobSitesServer.Job> expected = jobs(null, null);
		// 65 jobs exceed one page of 50, so the first answer shows 50 jobs and a "more" card
		// counting 65 − 50 = 15.
		assertEquals(65, expected.size());
		List<String> shown = shown(page(0));
		assertEquals(plus(rows(expected.subList(0, 50)), "+ 15 more jobs", footer()), shown);

		// The "more" card is second to last, just above the footer; clicking it fetches the next
		// page, after which all 65 jobs show and the card is gone.
		page(0).getAdapter().getView(shown.size() - 2, null, page(0)).performClick();
		settle();
		assertEquals(plus(rows(expected), footer()), shown(page(0)));
	}

	@Test
	public void gitHubJobsOffersMoreOnlyAfterAFullPage() throws Exception {
		save(CountryEnum.USA, null, null, JobProviderEnum.GITHUB_JOBS);
		open();
		List<JobSitesServer.Job> expected = jobs(null, null);
		// GitHub Jobs tells no total: the "more" card, without a count, follows a full page only
		List<String> shown = shown(page(0));
		// "+ " means the legend is visible with empty text: text() would give "+ null" for a
		// hidden legend.
		assertEquals(plus(rows(expected.subList(0, 50)), "+ ", footer()), shown);

		page(0).getAdapter().getView(shown.size() - 2, null, page(0)).performClick();
		settle();
		assertEquals(plus(rows(expected), footer()), shown(page(0)));
	}

	@Test
	public void errorAndEmptyAnswersShowTheirCard() throws Exception {
		// SimplyHired asks which Portland; Indeed finds nothing; LinkedIn refuses a search without its sign-in
		save(CountryEnum.USA, "zebra", "Portland", JobProviderEnum.SIMPLY_HIRED, JobProviderEnum.INDEED, JobProviderEnum.LINKEDIN);
		open();

		// Each page shows one card only, read from the footer view: the site's own message, the
		// empty-result text and the invalid-search error.
		assertEquals(Collections.singletonList("= Did you mean Portland, OR or Portland, ME?"), shown(page(0)));
		assertEquals(Collections.singletonList("= " + activity.getString(R.string.jobs_footer_empty)), shown(page(1)));
		assertEquals(Collections.singletonList("= " + activity.getString(R.string.jobs_error_invalid_search)), shown(page(2)));
	}

	@Test
	public void jobMenuSharesOpensShowsDescriptionAndKeepsFavorites() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED);
		open();
		CardListView list = page(0);
		ResultData resultData = jobCards(list).get(0).getResultData();
		assertEquals("Senior Java Developer", resultData.title);

		// The first choice marks the job as a favorite; reopening the menu shows the remove title,
		// and choosing again clears it in the database.
		choose(openJobMenu(list, 0), R.id.menu_job_card_favorite);
		assertTrue(dbAdapter.isFavorite(resultData));
		PopupMenu popupMenu = openJobMenu(list, 0);
		assertEquals(activity.getString(R.string.menu_context_favorite_remove), popupMenu.getMenu().findItem(R.id.menu_job_card_favorite).getTitle());
		choose(popupMenu, R.id.menu_job_card_favorite);
		assertFalse(dbAdapter.isFavorite(resultData));

		choose(openJobMenu(list, 0), R.id.menu_job_card_share);
		// Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the
		// subject and text built from the job.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Job offer: Senior Java Developer - "));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Senior Java Developer\nCompany: Lone Star Software"));

		choose(openJobMenu(list, 0), R.id.menu_job_card_external);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(resultData.sourceUrl, view.getDataString());

		// The description is hidden at first; after the menu item, a freshly built row shows it,
		// so the state is held by the card and not only by the view.
		assertEquals(null, text(list.getAdapter().getView(0, null, list), R.id.job_description));
		choose(openJobMenu(list, 0), R.id.menu_job_card_description);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.job_description).startsWith("Build the Java services"));
	}

	@Test
	public void authenticJobsJobsOpenTheirListingInTheBrowser() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.AUTHENTIC_JOBS);
		open();
		choose(openJobMenu(page(0), 0), R.id.menu_job_card_external);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The listing address is built from the job's id and the site's jobs path.
		assertEquals("http://www.authenticjobs.com/jobs/" + jobs("developer", null).get(0).id, view.getDataString());
	}

	@Test
	public void viewTypeSpinnerShowsDescriptionsAndIsSaved() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED);
		open();
		CardListView list = page(0);

		// Selecting BIG on the action bar spinner is saved on the search row, and every job card
		// then renders a non-empty description.
		viewTypeSpinner().setSelection(SearchData.SEARCH_VIEW_TYPE_BIG);
		settle();
		assertEquals(SearchData.SEARCH_VIEW_TYPE_BIG, dbAdapter.getSearchData(searchData.id).viewType);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof JobCard) {
				assertTrue(text(list.getAdapter().getView(i, null, list), R.id.job_description).length() > 0);
			}
		}

		viewTypeSpinner().setSelection(SearchData.SEARCH_VIEW_TYPE_SMALL);
		settle();
		assertEquals(SearchData.SEARCH_VIEW_TYPE_SMALL, dbAdapter.getSearchData(searchData.id).viewType);
		// The same CardListView is checked after SMALL, so its cards are updated in place.
		for (JobCard card : jobCards(list)) {
			assertFalse(card.isShowDescription());
		}
	}

	@Test
	public void refreshFetchesAgainAndNewJobsFollowTheAlertTimestamp() throws Exception {
		// save() left every alertTimestamps slot at zero when this search is fetched.
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED, JobProviderEnum.CAREERJET);
		open();
		// Before any alert every job is new, but Careerjet's never are
		for (JobCard card : jobCards(page(0))) {
			assertTrue(card.getResultData().title, card.getResultData().isNew);
		}
		assertFalse(jobCards(page(1)).isEmpty());
		for (JobCard card : jobCards(page(1))) {
			assertFalse(card.getResultData().title, card.getResultData().isNew);
		}

		// The first fetch kept the newest date: refreshed, the same jobs are no longer new
		List<String> shown = shown(page(0));
		// The refresh menu item fetches again; the rows stay the same, but none is marked new any
		// more.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(shown, shown(page(0)));
		for (JobCard card : jobCards(page(0))) {
			assertFalse(card.getResultData().title, card.getResultData().isNew);
		}
	}

	@Test
	public void backFromAJobShowsThePagesAsTheyWere() throws Exception {
		save(CountryEnum.USA, null, null, JobProviderEnum.AUTHENTIC_JOBS, JobProviderEnum.GITHUB_JOBS);
		open();
		// Loads the first page's second part through its "more" card before anything is recorded,
		// so the comparison after back covers appended jobs too.
		page(0).getAdapter().getView(page(0).getAdapter().getCount() - 2, null, page(0)).performClick();
		settle();
		activity.actionBar.setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		List<String> shown0 = shown(page(0));
		List<String> shown1 = shown(page(1));

		// A tap on a job shows its details; back, the pages are rebuilt from the jobs fetched,
		// the second page of the first one included
		page(1).getAdapter().getView(0, null, page(1)).performClick();
		ShadowLooper.idleMainLooper();
		// A tap on a job row replaces the results with FragmentShowJob in the same container.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout) instanceof FragmentShowJob);
		activity.onBackPressed();
		settle();
		// After back, the page selected before the tap is selected again.
		assertEquals(1, activity.actionBar.getSelectedNavigationIndex());
		assertEquals(shown0, shown(page(0)));
		assertEquals(shown1, shown(page(1)));
	}

	/**
	 * Taps each marker of the map and returns the job titles each one's dialog lists.
	 */
	private List<List<String>> markerJobs() {
		// The map view is the placeholder's first child and each of its children is one marker;
		// each click opens a dialog, which is read and dismissed before the next click.
		ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.jobs_map_placeholder)).getChildAt(0);
		List<List<String>> markers = new ArrayList<List<String>>();
		for (int i = 0; i < map.getChildCount(); i++) {
			map.getChildAt(i).performClick();
			markers.add(dialogJobs());
		}
		return markers;
	}

	private List<String> dialogJobs() {
		// The dialog just opened is the latest one; dismissing it keeps the next marker's dialog
		// from being confused with it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		List<String> rows = shown((CardListView) dialog.findViewById(R.id.jobs_listview));
		dialog.dismiss();
		// The dialog shows its first date as a section too
		assertTrue(rows.toString(), rows.get(0).startsWith("# "));
		List<String> titles = new ArrayList<String>();
		for (String row : rows) {
			// Keeps job titles only, dropping date sections and the footer.
			if (!row.startsWith("# ") && !row.startsWith("= ")) {
				titles.add(row);
			}
		}
		return titles;
	}

	private static List<String> sorted(List<String> list) {
		List<String> result = new ArrayList<String>(list);
		Collections.sort(result);
		return result;
	}

	private List<String> located(List<JobSitesServer.Job> jobs) {
		List<String> located = new ArrayList<String>();
		for (JobSitesServer.Job job : jobs) {
			// Only jobs with coordinates can sit on a marker; sorting makes marker order
			// irrelevant.
			if (job.hasCoordinates()) {
				located.add(job.title);
			}
		}
		return sorted(located);
	}

	@Test
	public void mapShowsClustersAndATapListsTheirJobs() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED, JobProviderEnum.AUTHENTIC_JOBS);
		open();
		viewTypeSpinner().setSelection(SearchData.SEARCH_VIEW_TYPE_MAP);
		settle();
		assertEquals(SearchData.SEARCH_VIEW_TYPE_MAP, dbAdapter.getSearchData(searchData.id).viewType);
		// In map mode the page pager is hidden and the map layout shown.
		assertEquals(View.GONE, activity.findViewById(R.id.job_pager).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.jobs_map_layout).getVisibility());

		// Each of Indeed's jobs with coordinates on one marker, near ones in a cluster; a tap
		// lists a marker's jobs
		List<String> onMap = new ArrayList<String>();
		boolean hasCluster = false;
		boolean hasSingle = false;
		for (List<String> markerJobs : markerJobs()) {
			onMap.addAll(markerJobs);
			hasCluster |= markerJobs.size() > 1;
			hasSingle |= markerJobs.size() == 1;
		}
		assertEquals(located(jobs("developer", "US")), sorted(onMap));
		// Requires at least one marker holding several jobs and at least one holding a single job.
		assertTrue(hasCluster && hasSingle);

		// The other provider's page shows its own jobs
		activity.actionBar.setSelectedNavigationItem(1);
		settle();
		onMap.clear();
		for (List<String> markerJobs : markerJobs()) {
			onMap.addAll(markerJobs);
		}
		assertEquals(located(jobs("developer", null)), sorted(onMap));
	}

	@Test
	public void mapGeocodesJobsWithoutCoordinates() throws Exception {
		// Indeed gives no coordinates for Austin's Technical Writer nor New York's Perl Developer;
		// the geocoder knows Austin only
		ShadowNameGeocoder.addName("AUSTIN, TX", 30.2672, -97.7431);
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED);
		// Saving MAP before opening makes the screen open directly on the map.
		dbAdapter.updateSearchViewType(searchData.id, SearchData.SEARCH_VIEW_TYPE_MAP);
		// The map is first drawn while Indeed's answer has stopped in its first job, before that
		// job's coordinates
		server.bodyHoldAfter = "<result>";
		server.bodyHold = new CountDownLatch(1);
		start();
		List<ResultData> firstPage = ReflectionHelpers.<NavigationResultAdapter>getField(fragment, "navigationResultAdapter").getItem(0).resultDataList;
		// Polls up to 30 s until the first parsed job reaches the adapter's first page, then idles
		// so the map is drawn with partial results.
		for (long end = System.currentTimeMillis() + 30000; firstPage.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		// Releases the held answer; clearing the latch keeps later requests from being held.
		server.bodyHold.countDown();
		server.bodyHold = null;
		settle();

		boolean isPlaced = false;
		for (List<String> markerJobs : markerJobs()) {
			// The geocoded job must share a marker with a job already placed there, and the
			// unresolved job must be on none.
			isPlaced |= markerJobs.contains("Technical Writer") && markerJobs.contains("Senior Java Developer");
			assertFalse(markerJobs.contains("Perl Developer"));
		}
		assertTrue(isPlaced);
		View noLocation = activity.findViewById(R.id.jobs_map_no_location);
		assertEquals(View.VISIBLE, noLocation.getVisibility());
		// The no-location view opens a dialog listing only the job that could not be placed.
		noLocation.performClick();
		assertEquals(Collections.singletonList("Perl Developer"), dialogJobs());
	}

	@Test
	public void mapLeavesASitesErrorAnswerOut() throws Exception {
		// SimplyHired asks which Portland: no job to place, none without a place
		save(CountryEnum.USA, "developer", "Portland", JobProviderEnum.SIMPLY_HIRED);
		dbAdapter.updateSearchViewType(searchData.id, SearchData.SEARCH_VIEW_TYPE_MAP);
		open();
		// An error answer gives no jobs, so nothing is listed as lacking a location.
		assertEquals(View.GONE, activity.findViewById(R.id.jobs_map_no_location).getVisibility());
	}

	@Test
	public void resultsOfASearchNoLongerSavedCloseTheScreen() throws Exception {
		save(CountryEnum.USA, "developer", null, JobProviderEnum.INDEED);
		// The row is removed before the screen opens, so the fragment finds no search for this id.
		dbAdapter.removeSearch(searchData.id);
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		// The fragment is put into an activity started without a search extra; the activity
		// finishes once the fragment finds the row missing.
		controller.get().switchContentToBackStack(FragmentJobs.newInstance(searchData.id), -1);
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
		// Runs the rest of the lifecycle so the finished activity is torn down.
		controller.pause().stop().destroy();
	}
}
