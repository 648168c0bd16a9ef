/*
 * Robolectric tests for FragmentSearch, opened in setUp through the drawer's search item on a
 * freshly built ActivityMain. The tests fill the form's views, feed locations and geocoder
 * answers, then use run(), which presses the Run menu item and waits for the results screen's
 * fetches to end. The saved rows are read back through a separate DbAdapter on the same activity.
 * A search is identified by the id FragmentJobs reports.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanex.common.data.ImageStringHolder;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.LeftDrawerAdapter;
import com.cysanex.stubs.device.ShadowNameGeocoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The search screen as the drawer opens it: the form, the my-location button, and Run, which saves
 * the search or reuses the equal one saved before, then opens its results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNameGeocoder.class)
public class FragmentSearchTest {

	/**
	 * One checkbox per provider; runWithoutAnyJobSiteSavesNothing unchecks them all.
	 */
	private static final int[] PROVIDER_BOXES = { R.id.search_simplyhired, R.id.search_indeed, R.id.search_authenticjobs,
			R.id.search_careerbuilder, R.id.search_careerjet, R.id.search_githubjobs, R.id.search_jobserve, R.id.search_usajobs,
			R.id.search_linkedin, R.id.search_adzuna, R.id.search_stack_overflow, R.id.search_elance };

	private ActivityController<ActivityMain> controller;
	private ActivityMain activity;
	private DbAdapter dbAdapter;

	@Before
	public void setUp() {
		// Sets the emulated SystemClock to real time before anything is built, so timestamps saved
		// by the app start from the current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		// A separate adapter on the activity reads the same database the screen writes.
		dbAdapter = new DbAdapter(activity);
		activity.leftDrawerListView.performItemClick(null, LeftDrawerAdapter.DRAWER_SEARCH_POSITION + 1, 0);
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	private View find(int id) {
		return shown().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private CountryEnum country() {
		// The country is read back from the flag spinner's selected item through its image
		// resource id.
		return CountryEnum.getCountryByFlag(((ImageStringHolder) ((Spinner) find(R.id.search_country_flags)).getSelectedItem()).imageResourceId);
	}

	/**
	 * Runs the form; returns the search id of the results shown, or -1 when the screen stays.
	 */
	private long run() throws InterruptedException {
		// Advancing the clock a minute gives each run a later timestamp, which
		// runningAnEqualSearchReusesItsRowAndNoOtherOne asserts.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		shadowOf(activity).clickMenuItem(R.id.menu_run);
		ShadowLooper.idleMainLooper();
		if (!(shown() instanceof FragmentJobs)) {
			return -1;
		}
		// The results' fetches are over before the test goes on, so none reports to a screen left since.
		int owner = ReflectionHelpers.getField(shown(), "taskOwnerId");
		SparseArray<LinkedList<?>> tasks = ReflectionHelpers.getField(activity.applicationTaskManager, "tasks");
		// Waits up to 10 s for the results fragment's task queue to empty, then idles once so the
		// fetches' callbacks run.
		for (long end = System.currentTimeMillis() + 10000; tasks.get(owner) != null && !tasks.get(owner).isEmpty()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		return ((FragmentJobs) shown()).getSearchId();
	}

	private void back() {
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	private void clickMyLocation() {
		// The my-location button is the second child of the first child of the where card, so a
		// change to that card's layout breaks this lookup.
		ViewGroup header = (ViewGroup) ((ViewGroup) find(R.id.search_where_card)).getChildAt(0);
		header.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void fixLocation(double latitude, double longitude) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Feeds the fix to the LocationManager shadow as a GPS location, then idles so listeners
		// receive it.
		shadowOf(locationManager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Locality may be null, to exercise the postal code fallback.
	 */
	private static Address address(double latitude, double longitude, String locality, String postalCode, String countryCode) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setLocality(locality);
		address.setPostalCode(postalCode);
		address.setCountryCode(countryCode);
		return address;
	}

	@Test
	public void filledFormWithMyLocationRunsAndIsSaved() throws Exception {
		// The address answers the geocoder for this fix, so my-location fills in the locality and
		// switches the country.
		ShadowNameGeocoder.addAddress("Berlin", address(52.52, 13.40, "Berlin", "10115", "DE"));
		fixLocation(52.52, 13.40);
		clickMyLocation();
		assertEquals("Berlin", text(R.id.search_where));
		assertEquals(CountryEnum.GERMANY, country());
		// An extra idle lets the provider checkboxes follow the new country: one is checked, one
		// disabled.
		ShadowLooper.idleMainLooper();
		assertTrue(((CheckBox) find(R.id.search_adzuna)).isChecked());
		assertFalse(((CheckBox) find(R.id.search_usajobs)).isEnabled());

		((EditText) find(R.id.search_what)).setText("java");
		((EditText) find(R.id.search_without)).setText("php");
		((EditText) find(R.id.search_job_title)).setText("developer");
		((EditText) find(R.id.search_company)).setText("Acme");
		((Spinner) find(R.id.search_keywords_use)).setSelection(SearchData.SEARCH_TYPE_ALL_THE_WORDS);
		((SeekBar) find(R.id.search_within_seekbar)).setProgress(25);
		// The distance label starts with the seek bar's progress followed by a space.
		assertTrue(text(R.id.search_within_distance).startsWith("25 "));
		((CheckBox) find(R.id.search_indeed)).setChecked(false);
		((CheckBox) find(R.id.search_linkedin)).setChecked(false);
		// The LinkedIn location field is shown only while its checkbox is checked.
		assertEquals(View.GONE, find(R.id.search_linkedin_location).getVisibility());
		((CheckBox) find(R.id.search_linkedin)).setChecked(true);
		assertEquals(View.VISIBLE, find(R.id.search_linkedin_location).getVisibility());
		long searchId = run();

		ArrayList<SearchData> searches = dbAdapter.getSearches(new ArrayList<SearchData>());
		assertEquals(1, searches.size());
		SearchData saved = searches.get(0);
		assertEquals(saved.id, searchId);
		assertEquals(CountryEnum.GERMANY, saved.countryEnum);
		// The 1 is the keyword-use index set from SEARCH_TYPE_ALL_THE_WORDS, and 25 the seek bar
		// progress stored as the radius in miles.
		assertEquals("java php developer Acme Berlin 1 25", saved.withWords + " " + saved.withoutWords + " " + saved.jobTitle + " "
				+ saved.companyName + " " + saved.location + " " + saved.keywordsUseIndex + " " + saved.radiusInMiles);
		assertFalse(saved.isProviderAllowed[JobProviderEnum.INDEED.ordinal()]);
		assertTrue(saved.isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()]);
		assertTrue(saved.isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()]);
		assertFalse(saved.isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()]);
		// New searches open as the list with descriptions
		assertEquals(SearchData.SEARCH_VIEW_TYPE_BIG, saved.viewType);
	}

	@Test
	public void runningAnEqualSearchReusesItsRowAndNoOtherOne() throws Exception {
		((EditText) find(R.id.search_what)).setText("java");
		((EditText) find(R.id.search_where)).setText("Boston");
		// The second run differs only by the empty what field, so it saves a second row.
		long java = run();
		back();
		assertEquals("java", text(R.id.search_what));
		((EditText) find(R.id.search_what)).setText("");
		long any = run();
		assertTrue(any != java);
		long anyRun = dbAdapter.getSearchData(any).lastRunTimestamp.toMillis(false);
		back();
		// Running the same form again returns the existing id without a third row, and updates its
		// last-run time.
		assertEquals(any, run());
		assertEquals(2, dbAdapter.getSearchesCount());
		assertTrue(dbAdapter.getSearchData(any).lastRunTimestamp.toMillis(false) > anyRun);
	}

	@Test
	public void runWithoutAnyJobSiteSavesNothing() throws Exception {
		for (int id : PROVIDER_BOXES) {
			((CheckBox) find(id)).setChecked(false);
		}
		// With no provider checked, run() stays on the search screen and nothing is saved.
		assertEquals(-1, run());
		assertTrue(shown() instanceof FragmentSearch);
		assertEquals(0, dbAdapter.getSearchesCount());
	}

	@Test
	public void myLocationFallsBackToPostalCodeThenToTheDeviceCountry() {
		ShadowNameGeocoder.addAddress("Paris", address(48.86, 2.34, null, "75001", "FR"));
		fixLocation(48.86, 2.34);
		clickMyLocation();
		// With no locality, the postal code fills the where field.
		assertEquals("75001", text(R.id.search_where));
		assertEquals(CountryEnum.FRANCE, country());

		// After reset the geocoder knows no address: the where text is kept, the country falls
		// back to the device locale's country, and a toast says the location is unknown.
		ShadowNameGeocoder.reset();
		clickMyLocation();
		assertEquals("75001", text(R.id.search_where));
		assertEquals(CountryEnum.getLocaleCountry(), country());
		assertEquals(activity.getString(R.string.search_unknown_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jobSitesChosenStayOnRotation() {
		((CheckBox) find(R.id.search_indeed)).setChecked(false);
		((EditText) find(R.id.search_what)).setText("java");
		// recreate() acts out a configuration change; idling a second lets the restored views
		// settle before they are read.
		activity = controller.recreate().get();
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((CheckBox) find(R.id.search_indeed)).isChecked());
		// The simplyhired box was not touched and is still checked after recreation.
		assertTrue(((CheckBox) find(R.id.search_simplyhired)).isChecked());
		assertEquals("java", text(R.id.search_what));
	}
}
