/*
 * Each alarm broadcast received here hands off to AlertsService through
 * WakefulIntentService.sendWakefulWork.
 */
package com.cysanex.getajob.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanex.common.service.WakefulIntentService;

public class OnAlarmReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent)
	{
		WakefulIntentService.sendWakefulWork(context, AlertsService.class);
	}
}
