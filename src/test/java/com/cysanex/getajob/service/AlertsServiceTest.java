/*
 * Sends OnAlarmReceiver's broadcast, which starts AlertsService. The service queries the allowed
 * providers of each search with alerts on against a local JobSitesServer and posts one
 * notification per search that found offers newer than its alert timestamps. Helpers save searches
 * to the database, list the posting times the server holds, and run the service until it stops
 * itself. Tests check the notification text and lines, the "+" of full pages, errors that post
 * nothing, the round timestamp, and the alarm period the boot receiver schedules.
 */
package com.cysanex.getajob.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.cysanex.common.service.WakefulIntentService;
import com.cysanex.getajob.ActivityMain;
import com.cysanex.getajob.FragmentJobs;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jobsites.JobSitesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Alerts: the alarm's broadcast runs AlertsService against the job sites stand-in, which posts a
 * notification per search with new offers; the boot receiver schedules the alarm again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsServiceTest {

	private JobSitesServer server;
	private Application context;
	private DbAdapter dbAdapter;
	private NotificationManager notificationManager;

	@Before
	public void setUp() throws Exception {
		server = JobSitesServer.startAndSetProxy(0);
		// Robolectric's SystemClock is set to the real time, so the times the app takes from it
		// agree with System.currentTimeMillis in the asserts.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		context = RuntimeEnvironment.getApplication();
		dbAdapter = new DbAdapter(context);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SearchData save(String withWords, String location, boolean isAlertEnabled, JobProviderEnum... providers) {
		SearchData searchData = new SearchData();
		searchData.countryEnum = CountryEnum.USA;
		searchData.withWords = withWords;
		searchData.location = location;
		// Twelve slots, one per provider ordinal; only the providers passed are allowed.
		searchData.isProviderAllowed = new boolean[12];
		for (JobProviderEnum jobProviderEnum : providers) {
			searchData.isProviderAllowed[jobProviderEnum.ordinal()] = true;
		}
		searchData.alertTimestamps = new long[12];
		// Only searches with isAlertEnabled set are queried by the service.
		searchData.isAlertEnabled = isAlertEnabled;
		assertTrue(dbAdapter.insertSearch(searchData));
		return searchData;
	}

	/**
	 * The publication times of the stand-in's jobs holding the word, newest first, of one
	 * country or of any.
	 */
	private List<Long> posted(String word, String country) {
		List<Long> posted = new ArrayList<Long>();
		for (JobSitesServer.Job job : server.jobs) {
			// The country is compared exactly, unlike the case-insensitive match in
			// DataSourceTest; a null word or country skips that filter.
			if ((word == null || job.words.contains(" " + word + " ")) && (country == null || job.country.equals(country))) {
				posted.add(job.posted);
			}
		}
		return posted;
	}

	/**
	 * Runs the service as the system does: created, started with the intent, its work done on
	 * the IntentService's worker thread until it stops itself.
	 */
	private void runService(Intent intent) throws InterruptedException {
		// startCommand passes flags 0 and start id 1, as the system would on the first start.
		ServiceController<AlertsService> controller = Robolectric.buildService(AlertsService.class, intent).create().startCommand(0, 1);
		// Polls every 20 ms, for up to a minute, until the service has called stopSelf after its
		// work.
		for (long end = System.currentTimeMillis() + 60000; !shadowOf(controller.get()).isStoppedBySelf();) {
			assertTrue("AlertsService did not finish", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Destroying the service ends its lifecycle before the asserts.
		controller.destroy();
	}

	private static CharSequence[] lines(Notification notification) {
		// The per-provider lines of the inbox-style notification.
		return notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
	}

	@Test
	public void alarmPostsNotificationOfTheAlertSearchThatOpensItsResults() throws Exception {
		// USA Jobs and Careerjet are never asked for alerts
		SearchData alerted = save("developer", null, true, JobProviderEnum.INDEED, JobProviderEnum.GITHUB_JOBS,
				JobProviderEnum.USA_JOBS, JobProviderEnum.CAREERJET);
		SearchData quiet = save("nurse", null, false, JobProviderEnum.INDEED);

		context.sendBroadcast(new Intent(context, OnAlarmReceiver.class));
		ShadowLooper.idleMainLooper();
		// The receiver must have started AlertsService; its intent is then run by hand.
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(AlertsService.class.getName(), started.getComponent().getClassName());
		runService(started);

		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		// Only the search with alerts on gets a notification.
		assertEquals(1, notifications.size());
		// The notification id is the search id plus one.
		Notification notification = shadowOf(notificationManager).getNotification((int) alerted.id + 1);
		// Indeed searches US jobs, while GitHub Jobs takes jobs of any country.
		int indeed = posted("developer", "US").size();
		int gitHub = posted("developer", null).size();
		assertEquals("Search: developer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text sums both providers, with the plural "offers".
		assertEquals((indeed + gitHub) + " new job offers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// One line per provider with new offers; USA Jobs and Careerjet get none.
		assertArrayEquals(new CharSequence[] {"Indeed +" + indeed, "GitHubJobs +" + gitHub}, lines(notification));
		// The alert run is stamped only on the search that was queried.
		assertNotNull(dbAdapter.getSearchData(alerted.id).lastAlertRunTimestamp);
		assertNull(dbAdapter.getSearchData(quiet.id).lastAlertRunTimestamp);

		// The notification opens the main screen on that search's results
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, opened).setup().get();
		ShadowLooper.idleMainLooper();
		FragmentJobs fragmentJobs = (FragmentJobs) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
		// The activity opened from the intent shows the results of the alerted search.
		assertEquals(alerted.id, fragmentJobs.getSearchId());
		// and has the alerts scheduled
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The started activity schedules the WakefulIntentService alarm.
		assertEquals(WakefulIntentService.AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void onlyOffersNewerThanTheAlertTimestampCountAndFullPagesShowPlus() throws Exception {
		List<Long> indeed = posted("developer", "US");
		SearchData newer = save("developer", null, true, JobProviderEnum.INDEED, JobProviderEnum.GITHUB_JOBS);
		// The second newest offer is as old as the last alert, so only the newest counts; GitHub has none newer
		newer.alertTimestamps[JobProviderEnum.INDEED.ordinal()] = indeed.get(1);
		// GitHub Jobs' newest offer is set as its timestamp, so it has none newer and gets no
		// line.
		newer.alertTimestamps[JobProviderEnum.GITHUB_JOBS.ordinal()] = posted("developer", null).get(0);
		// Written to the database as getAlertTimestamps' string, because the service reads the
		// timestamps from there.
		dbAdapter.updateSearchAlertTimestamps(newer.id, SearchData.getAlertTimestamps(newer.alertTimestamps));
		// Every job: GitHub fills its page of 50
		SearchData full = save(null, null, true, JobProviderEnum.GITHUB_JOBS, JobProviderEnum.INDEED);

		runService(new Intent(context, AlertsService.class));

		Notification notification = shadowOf(notificationManager).getNotification((int) newer.id + 1);
		// One offer takes the singular "offer".
		assertEquals("1 new job offer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertArrayEquals(new CharSequence[] {"Indeed +1"}, lines(notification));
		notification = shadowOf(notificationManager).getNotification((int) full.id + 1);
		int all = posted(null, "US").size();
		// The total adds the page of 50 to Indeed's count and carries "+" because a page was full;
		// with 7 Indeed jobs it reads "57+ new job offers".
		assertEquals((50 + all) + "+ new job offers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertArrayEquals(new CharSequence[] {"Indeed +" + all, "GitHubJobs +50+"}, lines(notification));
	}

	@Test
	public void errorAnswersPostNothingAndSearchesWithoutAlertLoseTheirLastRun() throws Exception {
		// A last run one day in the past, for both searches.
		Time lastRun = new Time();
		lastRun.set(System.currentTimeMillis() - 86400000L);
		// SimplyHired answers an error for a place name of two places
		SearchData failing = save("developer", "Portland", true, JobProviderEnum.SIMPLY_HIRED);
		SearchData off = save("developer", null, false, JobProviderEnum.INDEED);
		dbAdapter.updateSearchLastAlertRunTimestamp(failing.id, lastRun);
		dbAdapter.updateSearchLastAlertRunTimestamp(off.id, lastRun);

		runService(new Intent(context, AlertsService.class));

		assertEquals(0, shadowOf(notificationManager).size());
		// A failed fetch leaves the last alert run as it was.
		assertEquals(lastRun.toMillis(false), dbAdapter.getSearchData(failing.id).lastAlertRunTimestamp.toMillis(false));
		// A search with alerts off has its last alert run cleared.
		assertNull(dbAdapter.getSearchData(off.id).lastAlertRunTimestamp);
		// The round is stamped even when nothing was found
		long round = PreferenceManager.getDefaultSharedPreferences(context).getLong("alert_round_timestamp", 0);
		// It must be within a minute of now.
		assertTrue(Math.abs(round - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void bootSchedulesTheAlarmWithThePeriodOfTheSettings() {
		// Each position of the settings' list gives the period its text tells; any other one hour
		String[] periods = context.getResources().getStringArray(R.array.settings_alerts_periods);
		for (int i = 0; i < periods.length; i++) {
			// An optional number, then "minutes" or "hour"; no number counts as 1, so "30 minutes"
			// gives 1800000 ms.
			Matcher matcher = Pattern.compile("(\\d*) ?(minutes|hour)").matcher(periods[i]);
			assertTrue(periods[i], matcher.find());
			long count = matcher.group(1).isEmpty() ? 1 : Long.parseLong(matcher.group(1));
			assertEquals(periods[i], count * (matcher.group(2).equals("minutes") ? 60000L : 3600000L), OnBootReceiver.getPeriodInMs(i));
		}
		// A position past the end of the list gives one hour.
		assertEquals(3600000L, OnBootReceiver.getPeriodInMs(periods.length));

		// Position 0 is stored, whose period is fifteen minutes by the asserts below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("alerts_period", 0).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm counts elapsed realtime and wakes the device.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(15 * 60000L, alarm.getIntervalMs());
		// Each firing of the alarm reaches OnAlarmReceiver, which starts the service.
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
