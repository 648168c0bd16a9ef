/*
 * Checks the wake-lock cycle of WakefulIntentService under Robolectric. scheduleAlarms with an
 * AlarmListener sets a repeating wakeup alarm, and the alarm's broadcast goes to AlarmReceiver,
 * which starts AlertsService with the lock held. onHandleIntent then runs doWakefulWork under that
 * lock and gives the lock back even when the work throws. getLock returns one lock per process, so
 * the step after each test drains it.
 */
package com.cysanex.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cysanex.getajob.service.AlarmListener;
import com.cysanex.getajob.service.AlertsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WakefulIntentServiceTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@After
	public void releaseLock() {
		// The lock is one per process, so it is given back for the next test.
		while (WakefulIntentService.getLock(context).isHeld()) {
			WakefulIntentService.getLock(context).release();
		}
	}

	@Test
	public void alarmScheduledThroughListenerStartsAlertsServiceUnderWakeLock() {
		WakefulIntentService.scheduleAlarms(new AlarmListener(), context);

		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getNextScheduledAlarm();
		// The alarm wakes the device on elapsed time, which is why the receiver has to hold the
		// lock. The listener asks for a 30 second interval.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(30 * 1000, alarm.getIntervalMs());

		// The alarm fires: its broadcast reaches the receiver, which hands the work to AlertsService.
		new WakefulIntentService.AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

		// AlertsService was started and the lock is still held, because only the service's own run
		// gives it back.
		assertEquals(AlertsService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertTrue(WakefulIntentService.getLock(context).isHeld());
	}

	@Test
	public void failingWorkRunsUnderWakeLockAndGivesItBack() {
		// sendWakefulWork takes the lock before the service exists, so the lock is already held
		// when onHandleIntent runs.
		WakefulIntentService.sendWakefulWork(context, FailingService.class);
		FailingService service = Robolectric.setupService(FailingService.class);

		try {
			// onHandleIntent is called directly on this thread, so the exception from
			// doWakefulWork reaches the test.
			service.onHandleIntent(new Intent(context, FailingService.class));
		} catch (IllegalStateException expected) {
			// the work's own failure
		}

		assertTrue(service.wasLockHeld);
		// The lock is free afterwards, which shows it is released even though doWakefulWork threw.
		assertFalse(WakefulIntentService.getLock(context).isHeld());
	}

	/**
	 * Records whether the lock was held at the moment its work ran and then fails, so one class
	 * checks both the taking and the giving back of the lock.
	 */
	public static class FailingService extends WakefulIntentService {
		boolean wasLockHeld;

		public FailingService() {
			super("FailingService");
		}

		@Override
		protected void doWakefulWork(Intent intent) {
			wasLockHeld = getLock(this).isHeld();
			throw new IllegalStateException("work failed");
		}
	}
}
