/*
 * Robolectric tests open the settings fragment from ActivityMain's left drawer, change it, and
 * check the results from the outside. They look at the boot receiver's alarm interval,
 * UnitSettings' distance legend, the screen a new ActivityMain starts on, the database after each
 * clean-up button, and the stored LinkedIn token and button state. openSettings is also used by
 * other test classes and needs an activity that is already set up. It returns the fragment only
 * after the main looper has run the drawer's pending fragment transaction.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cysanex.common.unit.UnitSettings;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.LeftDrawerAdapter;
import com.cysanex.getajob.service.OnAlarmReceiver;
import com.cysanex.getajob.service.OnBootReceiver;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen as the drawer opens it: its spinners saved for their readers, the clean-up
 * buttons and the LinkedIn account card.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

	/**
	 * The clicked position is the drawer constant plus one, because performItemClick counts list
	 * rows and this list has one row ahead of the adapter's settings entry.
	 */
	static FragmentSettings openSettings(ActivityMain activity) {
		activity.leftDrawerListView.performItemClick(null, LeftDrawerAdapter.DRAWER_SETTINGS_POSITION + 1, 0);
		// The drawer click only queues the fragment change on the main looper; without idling,
		// findFragmentById would still return the previous screen.
		ShadowLooper.idleMainLooper();
		return (FragmentSettings) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	/**
	 * Works only after the fragment's view exists, which openSettings ensures by idling the looper
	 * first.
	 */
	private static Spinner spinner(FragmentSettings fragment, int id) {
		return (Spinner) fragment.getView().findViewById(id);
	}

	@Test
	public void choicesAreReadBackByTheAlarmTheUnitsAndTheStartScreen() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentSettings fragment = openSettings(activity);
		// What shows before any choice is what the readers take when nothing is stored
		assertEquals(2, spinner(fragment, R.id.settings_auto_search_period).getSelectedItemPosition());
		assertEquals(0, spinner(fragment, R.id.settings_search_radius_spinner).getSelectedItemPosition());
		assertEquals(FragmentSettings.SETTINGS_START_SCREEN_HISTORY, spinner(fragment, R.id.settings_start_screen_spinner).getSelectedItemPosition());

		// Each spinner gets a position unlike its default, so the checks below can only pass if
		// the new choice was stored: period 0, radius 1 and start screen favourites.
		spinner(fragment, R.id.settings_auto_search_period).setSelection(0);
		spinner(fragment, R.id.settings_search_radius_spinner).setSelection(1);
		spinner(fragment, R.id.settings_start_screen_spinner).setSelection(FragmentSettings.SETTINGS_START_SCREEN_FAVORITES);
		// Leaving the screen saves the choices
		activity.showScreen(LeftDrawerAdapter.DRAWER_SEARCH_POSITION);
		ShadowLooper.idleMainLooper();

		// The boot receiver reads the stored period and schedules the repeating alarm. The loop
		// keeps the interval of the last scheduled alarm whose PendingIntent targets
		// OnAlarmReceiver, and -1 remains if there is none, so the assertion then fails.
		new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		long interval = -1;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (OnAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				interval = alarm.interval;
			}
		}
		// Period position 0 is expected as 15 × 60 × 1000 = 900000 ms between alarms.
		assertEquals(15 * 60 * 1000L, interval);
		// Radius position 1 is expected to switch UnitSettings to the "mi" legend.
		assertEquals("mi", new UnitSettings(context).getDistanceKmUnitLegend());
		// A new ActivityMain picks its first screen from the stored start-screen choice; idling
		// lets that first fragment transaction finish before the check.
		ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout) instanceof ActivityMain.FragmentFavorites);

		// Opening settings again in the new activity shows that each spinner is restored from the
		// stored values, not only the alarm, units and start screen.
		fragment = openSettings(restarted);
		assertEquals(0, spinner(fragment, R.id.settings_auto_search_period).getSelectedItemPosition());
		assertEquals(1, spinner(fragment, R.id.settings_search_radius_spinner).getSelectedItemPosition());
		assertEquals(FragmentSettings.SETTINGS_START_SCREEN_FAVORITES, spinner(fragment, R.id.settings_start_screen_spinner).getSelectedItemPosition());
	}

	@Test
	public void cleanUpButtonsEachEmptyOnlyTheirOwnData() {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// This is the same DbAdapter the settings fragment uses, reached through the application's
		// data source, so rows inserted here are the ones the buttons act on.
		DbAdapter dbAdapter = ((GetAJob) activity.getApplication()).getDataSource().dbAdapter;
		for (String words : new String[] {"developer", "nurse"}) {
			SearchData searchData = new SearchData();
			searchData.countryEnum = CountryEnum.USA;
			searchData.withWords = words;
			searchData.isProviderAllowed = new boolean[12];
			searchData.alertTimestamps = new long[12];
			// Alerts are switched on so the alerts clean-up has something to turn off.
			searchData.isAlertEnabled = true;
			assertTrue(dbAdapter.insertSearch(searchData));
		}
		ResultData favorite = new ResultData(activity, JobProviderEnum.INDEED);
		favorite.title = "Developer";
		assertTrue(dbAdapter.insertFavorite(favorite));
		FragmentSettings fragment = openSettings(activity);

		// The alerts button keeps both searches but turns their alert flag off, and it leaves the
		// favourite in place.
		fragment.getView().findViewById(R.id.settings_cleanup_alerts).performClick();
		ArrayList<SearchData> searches = dbAdapter.getSearches(new ArrayList<SearchData>());
		assertEquals(2, searches.size());
		for (SearchData searchData : searches) {
			assertFalse(searchData.isAlertEnabled);
		}
		assertEquals(1, dbAdapter.getFavorites(new ArrayList<ResultData>()).size());

		// The favourites button empties only the favourites; both searches remain.
		fragment.getView().findViewById(R.id.settings_cleanup_empty_favorites).performClick();
		assertEquals(0, dbAdapter.getFavorites(new ArrayList<ResultData>()).size());
		assertEquals(2, dbAdapter.getSearchesCount());

		fragment.getView().findViewById(R.id.settings_cleanup_empty_search_history).performClick();
		assertEquals(0, dbAdapter.getSearchesCount());
	}

	@Test
	public void signOutForgetsTheTokenAndACancelledSignInStoresNone() {
		// The token and secret are written before the activity is built, so the settings screen
		// starts signed in, with the sign-out label and the green light.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putString(FragmentSettings.LINKEDIN_ACCESS_TOKEN, "token").putString(FragmentSettings.LINKEDIN_ACCESS_SECRET, "secret").commit();
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		FragmentSettings fragment = openSettings(activity);
		Button button = (Button) fragment.getView().findViewById(R.id.settings_linkedin_sign_in);
		ImageView light = (ImageView) fragment.getView().findViewById(R.id.settings_linked_sign_in_light);
		assertEquals(activity.getString(R.string.settings_sign_out), button.getText().toString());
		assertEquals(R.drawable.green_light, shadowOf(light.getDrawable()).getCreatedFromResId());

		// The first click signs out. It removes both keys, switches to the sign-in label and the
		// red light, and starts no activity.
		button.performClick();
		assertFalse(preferences.contains(FragmentSettings.LINKEDIN_ACCESS_TOKEN) || preferences.contains(FragmentSettings.LINKEDIN_ACCESS_SECRET));
		assertEquals(activity.getString(R.string.settings_sign_in), button.getText().toString());
		assertEquals(R.drawable.red_light, shadowOf(light.getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With no token stored, the same button now starts LinkedInOAuthActivity for a result.
		button.performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LinkedInOAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// The pause, result and resume order follows the platform, which delivers onActivityResult
		// while the activity is paused and before onResume.
		controller.pause();
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		ShadowLooper.idleMainLooper();
		// A cancelled result stores nothing, so LinkedIn stays disabled and the button keeps its
		// sign-in label.
		assertFalse(GetAJob.isLinkedInEnabled(activity));
		assertEquals(activity.getString(R.string.settings_sign_in), button.getText().toString());
	}
}
