/*
 * Supplies the alarm settings for the wakeful service: a 30-second inexact repeating wakeup alarm
 * starting now, AlertsService as the work to run, and a maximum age taken from the "alerts_period"
 * preference.
 */
package com.cysanex.getajob.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.cysanex.common.service.WakefulIntentService;

public class AlarmListener implements WakefulIntentService.AlarmListener
{
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt)
	{
		mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
			SystemClock.elapsedRealtime(),
			30 * 1000, pi);
	}

	@Override
	public void sendWakefulWork(Context ctxt)
	{
		WakefulIntentService.sendWakefulWork(ctxt, AlertsService.class);
	}

	@Override
	public long getMaxAge(Context ctxt)
	{
		int minutes = PreferenceManager.getDefaultSharedPreferences(ctxt).
				getInt("alerts_period", 60);
		// Minutes become milliseconds in long arithmetic; the default 60 gives 3,600,000.
		return minutes * 60 * 1000L;
	}
}
