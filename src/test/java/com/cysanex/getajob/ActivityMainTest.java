/*
 * Runs the main activity under Robolectric and checks which fragment fills its content frame. The
 * tests cover each drawer entry, the saved start-screen setting, and a search id carried by the
 * launching intent or by a new intent. One test also feeds simulated location fixes and reads the
 * ad banner's private location field by reflection, to see which fix the activity kept.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.cysanex.getajob.data.CountryEnum;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import com.cysanex.getajob.data.SearchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	/**
	 * Runs queued work and pending fragment transactions first, so the fragment returned is the
	 * one the preceding call asked for.
	 */
	private static Fragment content(ActivityMain activity) {
		ShadowLooper.idleMainLooper();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	@Test
	public void drawerOpensEachScreen() {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Parallel arrays: screens[i] and titles[i] belong to drawer position i + 1.
		Class<?>[] screens = {FragmentSearch.class, FragmentHistory.class, ActivityMain.FragmentAlerts.class,
				ActivityMain.FragmentFavorites.class, FragmentSettings.class, FragmentPremium.class, ActivityMain.FragmentHelp.class};
		String[] titles = {"Search", "History", "Alerts", "Favorites", "Settings", "Premium", "Help"};
		// Position 0 is the logo; the screens follow in the drawer's order.
		assertEquals(screens.length + 1, activity.leftDrawerListView.getCount());
		for (int position = 1; position <= screens.length; position++) {
			// No row view is passed; the position is also given as the id.
			activity.leftDrawerListView.performItemClick(null, position, position);
			assertEquals(screens[position - 1], content(activity).getClass());
			assertEquals(titles[position - 1], activity.getSupportActionBar().getTitle());
			// The clicked row stays checked, so the drawer marks the screen shown.
			assertEquals(position, activity.leftDrawerListView.getCheckedItemPosition());
		}
	}

	/**
	 * Hands the fix to the shadow location manager, which delivers it to registered listeners.
	 * Idling the looper lets the listener run before the caller checks.
	 */
	private static void simulate(LocationManager locationManager, String provider, double latitude, double longitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		shadowOf(locationManager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void betterLocationsLocateTheAdBanner() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled before the activity is built, so fixes from each can reach
		// it.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		// The banner keeps its location in a private field, and reflection reads the value the
		// activity last set.
		Field adLocation = MoPubView.class.getDeclaredField("location");
		adLocation.setAccessible(true);
		MoPubView adView = (MoPubView) controller.get().findViewById(R.id.adview);

		// The first fix is taken even though it comes from the network.
		simulate(locationManager, LocationManager.NETWORK_PROVIDER, 52.5, 13.4, 0);
		assertEquals(52.5, ((Location) adLocation.get(adView)).getLatitude(), 0);
		// A GPS fix is preferred to any network one; a fix at 0,0 is no fix.
		simulate(locationManager, LocationManager.GPS_PROVIDER, 48.1, 11.6, 0);
		// Times of 0, one hour (3,600,000 ms) and two hours show that a newer time alone does not
		// replace the earlier GPS fix.
		simulate(locationManager, LocationManager.NETWORK_PROVIDER, 50.1, 8.7, 3600000);
		simulate(locationManager, LocationManager.GPS_PROVIDER, 0, 0, 7200000);
		assertEquals(48.1, ((Location) adLocation.get(adView)).getLatitude(), 0);

		// Paused, the screen stops listening.
		controller.pause();
		// Once paused, no location listener may remain registered.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void opensOnTheChosenStartScreen() {
		// Unset, the settings' spinner shows History, and so does the start.
		assertEquals(FragmentHistory.class, content(Robolectric.buildActivity(ActivityMain.class).setup().get()).getClass());
		// commit writes synchronously, and each check builds a fresh activity, which reads the
		// setting as it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(GetAJob.SETTINGS_KEY_START_SCREEN, FragmentSettings.SETTINGS_START_SCREEN_FAVORITES).commit();
		assertEquals(ActivityMain.FragmentFavorites.class, content(Robolectric.buildActivity(ActivityMain.class).setup().get()).getClass());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(GetAJob.SETTINGS_KEY_START_SCREEN, FragmentSettings.SETTINGS_START_SCREEN_SEARCH).commit();
		assertEquals(FragmentSearch.class, content(Robolectric.buildActivity(ActivityMain.class).setup().get()).getClass());
	}

	@Test
	public void searchIdOpensThatSearchsResults() {
		GetAJob app = (GetAJob) RuntimeEnvironment.getApplication();
		SearchData searchData = new SearchData();
		searchData.countryEnum = CountryEnum.USA;
		searchData.withWords = "developer";
		searchData.isProviderAllowed = new boolean[12];
		searchData.alertTimestamps = new long[12];
		// The insert sets searchData.id, which the intent then carries.
		app.getDataSource().dbAdapter.insertSearch(searchData);
		Intent intent = new Intent(app, ActivityMain.class).putExtra(ActivityMain.EXTRA_SEARCH_ID, searchData.id);
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		Fragment fragment = content(activity);
		assertTrue(fragment instanceof FragmentJobs);
		assertEquals(searchData.id, ((FragmentJobs) fragment).getSearchId());

		// A notification tapped while the screen runs arrives through onNewIntent.
		activity.showScreen(0);
		assertEquals(FragmentSearch.class, content(activity).getClass());
		activity.onNewIntent(intent);
		assertEquals(searchData.id, ((FragmentJobs) content(activity)).getSearchId());
	}

	@Test
	public void searchIdOfADeletedSearchOpensTheStartScreen() {
		// No saved search has id 12345, so the activity falls back to its default start screen,
		// History.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra(ActivityMain.EXTRA_SEARCH_ID, 12345L);
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		assertEquals(FragmentHistory.class, content(activity).getClass());
	}
}
