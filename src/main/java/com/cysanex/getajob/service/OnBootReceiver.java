/*
 * Reads the "alerts_period" choice and sets a repeating wakeup alarm that fires OnAlarmReceiver,
 * first at once and then at the chosen interval.
 */
package com.cysanex.getajob.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * Restores the alert service on boot automatically.
 */
public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

		long alarmTimeMs = getPeriodInMs(
				PreferenceManager.getDefaultSharedPreferences(context).getInt("alerts_period", 2));
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), alarmTimeMs, pi);
	}

	/**
	 * Maps a choice position to milliseconds: 0 is 15 minutes, 1 is 30, 3 to 7 are 2, 3, 6, 12 and
	 * 24 hours, and 2 or any other value keeps one hour.
	 */
	public static final long getPeriodInMs(int arrayPos)
	{
		long alarmTimeMs = 1000 * 60 * 60;
		switch (arrayPos)
		{
			case 7:
				alarmTimeMs = 1000 * 60 * 60 * 24;
				break;
			case 6:
				alarmTimeMs = 1000 * 60 * 60 * 12;
				break;
			case 5:
				alarmTimeMs = 1000 * 60 * 60 * 6;
				break;
			case 4:
				alarmTimeMs = 1000 * 60 * 60 * 3;
				break;
			case 3:
				alarmTimeMs = 1000 * 60 * 60 * 2;
				break;
			case 1:
				alarmTimeMs = 1000 * 60 * 30;
				break;
			case 0:
				alarmTimeMs = 1000 * 60 * 15;
		}
		return alarmTimeMs;
	}
}
