package com.cysanex.common.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * An IntentService whose work runs while a partial wake lock is held. sendWakefulWork takes the
 * lock before the service is started, and it is released once doWakefulWork returns, so the
 * device cannot fall asleep in between.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "com.cysanex.common.service.WakefulIntentService";
	private static final String EXTRA_LISTENER = "com.cysanex.common.service.listener";

	private static PowerManager.WakeLock lock;

	/**
	 * Schedules and runs the work of a wakeful service. It needs a public constructor without
	 * arguments, because AlarmReceiver creates it by its class name when the alarm fires.
	 */
	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge(Context ctxt);
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	/**
	 * Runs with the wake lock held; the lock is released when it returns or throws.
	 */
	protected abstract void doWakefulWork(Intent intent);

	/**
	 * One reference-counted lock for the process: each sendWakefulWork takes it once and each
	 * finished piece of work gives it back once.
	 */
	static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
		}
		return lock;
	}

	public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
		getLock(ctxt).acquire();
		ctxt.startService(new Intent(ctxt, clsService));
	}

	/**
	 * Hands the listener the alarm manager and a PendingIntent for AlarmReceiver; the listener
	 * sets the alarm, and each time it fires AlarmReceiver calls the listener's sendWakefulWork.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt) {
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctxt, AlarmReceiver.class);
		intent.putExtra(EXTRA_LISTENER, listener.getClass().getName());
		PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		listener.scheduleAlarms(mgr, pi, ctxt);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock wakeLock = getLock(this);
			// A restarted service may run without the lock having been taken for it.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Receives the alarms set through scheduleAlarms. Declared in the manifest as
	 * com.cysanex.common.service.WakefulIntentService$AlarmReceiver.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AlarmListener listener = (AlarmListener) Class.forName(intent.getStringExtra(EXTRA_LISTENER)).newInstance();
				listener.sendWakefulWork(context);
			} catch (Exception ex) {
				Log.e(AlarmReceiver.class.getName(), "Cannot create the alarm listener!" + ex.toString());
			}
		}
	}
}
