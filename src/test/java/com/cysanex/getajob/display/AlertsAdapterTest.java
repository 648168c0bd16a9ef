/*
 * Drives the Alerts screen of a fully set up ActivityMain, with two saved searches inserted into
 * the app's own DbAdapter. The helpers open the screen and wait for its rows, find a row by the
 * name its EditText shows, and click that row's SwitchCompat; the tests then read the searches
 * back from the database. They check switching alerts on and off, a rename saved when the screen
 * is left, and the one-alert limit that a monthly subscription through the activity's
 * BillingProcessor removes.
 */
package com.cysanex.getajob.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.cysanex.getajob.ActivityMain;
import com.cysanex.getajob.FragmentPremium;
import com.cysanex.getajob.GetAJob;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Alerts screen of the drawer: the saved searches with their alert switch and name.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsAdapterTest {

	private ActivityMain activity;
	private DbAdapter dbAdapter;
	private SearchData developer;
	private SearchData nurse;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The DbAdapter of the application's DataSource, so the searches inserted here are the
		// ones the screen loads.
		dbAdapter = ((GetAJob) activity.applicationTaskManager).getDataSource().dbAdapter;
		developer = save("developer");
		nurse = save("nurse");
	}

	private SearchData save(String withWords) {
		SearchData searchData = new SearchData();
		searchData.countryEnum = CountryEnum.USA;
		searchData.withWords = withWords;
		searchData.isProviderAllowed = new boolean[12];
		// Only Indeed is allowed; the alert flags start off.
		searchData.isProviderAllowed[JobProviderEnum.INDEED.ordinal()] = true;
		searchData.alertTimestamps = new long[12];
		assertTrue(dbAdapter.insertSearch(searchData));
		return searchData;
	}

	/**
	 * Opens the screen and waits for the searches, loaded on the task manager.
	 */
	private void showAlerts() throws InterruptedException {
		activity.showScreen(LeftDrawerAdapter.DRAWER_ALERTS_POSITION);
		// Polls for up to ten seconds, since the searches load off the main thread; it stops once
		// the list view exists with both rows.
		for (long end = System.currentTimeMillis() + 10000; listView == null || listView.getChildCount() < 2;) {
			assertTrue("Searches not shown", System.currentTimeMillis() < end);
			// Runs the work posted to the main thread, such as the adapter update after loading.
			ShadowLooper.idleMainLooper();
			// Fetched again on each pass, because the fragment's view may not exist yet.
			listView = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout).getView();
			Thread.sleep(10);
		}
	}

	/**
	 * The row of the search, found by the name it shows.
	 */
	private View row(SearchData searchData) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			// A row is matched on withWords, which is the name these searches show.
			if (((EditText) row.findViewById(R.id.alert_list_item_name)).getText().toString().equals(searchData.withWords)) {
				return row;
			}
		}
		throw new AssertionError("No row for " + searchData.withWords);
	}

	private boolean click(SearchData searchData) {
		SwitchCompat alertSwitch = (SwitchCompat) row(searchData).findViewById(R.id.alert_list_item_switch);
		alertSwitch.performClick();
		// The state after the click tells whether the switch was accepted; a refused switch reads
		// unchecked.
		return alertSwitch.isChecked();
	}

	@Test
	public void alertsScreenSwitchesAndRenamesSavedSearches() throws Exception {
		showAlerts();

		assertTrue(click(developer));
		// Switching on is stored at once and only for the clicked search.
		assertTrue(dbAdapter.getSearchData(developer.id).isAlertEnabled);
		assertFalse(dbAdapter.getSearchData(nurse.id).isAlertEnabled);

		// Switching off is always saved
		assertFalse(click(developer));
		assertFalse(dbAdapter.getSearchData(developer.id).isAlertEnabled);

		// The name typed is kept by the search shown in the row
		View row = row(nurse);
		((EditText) row.findViewById(R.id.alert_list_item_name)).setText("Night shifts");
		// The adapter position is the first visible position plus the row's index among the list's
		// children.
		SearchData shown = (SearchData) listView.getItemAtPosition(listView.getFirstVisiblePosition() + listView.indexOfChild(row));
		assertEquals("Night shifts", shown.getSearchName());
		// isNameChanged marks the search so its new name is saved later.
		assertTrue(shown.isNameChanged);
		// and saved when the screen is left
		activity.showScreen(LeftDrawerAdapter.DRAWER_HELP_POSITION);
		ShadowLooper.idleMainLooper();
		assertEquals("Night shifts", dbAdapter.getSearchData(nurse.id).getSearchName());
	}

	@Test
	public void oneAlertOnlyWhileUnpaidAnyWhenPaid() throws Exception {
		// One alert is enabled in the database before the screen loads, which reaches the unpaid
		// limit.
		dbAdapter.updateSearchIsAlertEnabled(developer.id, true);
		showAlerts();

		assertFalse(click(nurse));
		// The refused switch shows the premium-only toast and stores nothing.
		assertEquals(activity.getString(R.string.alerts_premium_only), ShadowToast.getTextOfLatestToast());
		assertFalse(dbAdapter.getSearchData(nurse.id).isAlertEnabled);

		// A monthly subscription lifts the limit
		activity.billingProcessor = new BillingProcessor(activity) {
			@Override
			public boolean isSubscribed(String productId) {
				return FragmentPremium.BILLING_MONTHLY.equals(productId);
			}
		};
		// checkSubscriptions reads the billing state again, which lifts the limit for the next
		// click.
		activity.checkSubscriptions();
		assertTrue(click(nurse));
		assertTrue(dbAdapter.getSearchData(nurse.id).isAlertEnabled);
		// Enabling a second alert keeps the first one on.
		assertTrue(dbAdapter.getSearchData(developer.id).isAlertEnabled);
	}
}
