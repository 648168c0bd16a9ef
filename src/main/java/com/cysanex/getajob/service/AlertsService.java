/*
 * Checks saved job searches for new offers and posts one notification per search. doWakefulWork
 * loads every search; for each alert-enabled one it queries each allowed provider except USA_JOBS
 * and CAREERJET, counts offers newer than that provider's alert timestamp and sums them into one
 * inbox-style notification. Notified searches get their last alert run time saved, and disabled
 * searches get it cleared. onCreate must run first, as it fills the labels and the data source
 * used here.
 */
package com.cysanex.getajob.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.Time;
import android.util.Log;

import com.cysanex.common.service.WakefulIntentService;
import com.cysanex.common.data.S11Exception;
import com.cysanex.common.network.OkHttpConnectionManager;
import com.cysanex.getajob.ActivityMain;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.data.ResultSetData;
import com.cysanex.getajob.data.SearchData;

import java.util.ArrayList;

public class AlertsService extends WakefulIntentService
{
	private DataSource dataSource;
	private NotificationManagerCompat notificationManagerCompat;

	/**
	 * Labels are static, so they are read from resources once per process and shared by later
	 * instances; the search and filter labels carry a trailing space for concatenation.
	 */
	private static String search;
	private static String withAll;
	private static String newJobOffer;
	private static String newJobOffersFormat;
	private static String without;
	private static String withExact;

	public AlertsService()
	{
		super("AlertsService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// All six labels are set together, so testing one of them is enough to know they are
		// loaded.
		if (newJobOffer == null)
		{
			newJobOffer = getString(R.string.alerts_new_job_offer);
			newJobOffersFormat = getString(R.string.alerts_new_job_offers);
			without = getString(R.string.search_history_without) + " ";
			withAll = getString(R.string.search_history_with_all) + " ";
			withExact = getString(R.string.search_history_with_exact) + " ";
			search = getString(R.string.alerts_search) + " ";
		}

		dataSource = new DataSource(this, new DbAdapter(this), new OkHttpConnectionManager(this));
		notificationManagerCompat = NotificationManagerCompat.from(this);
	}

	@Override
	protected void doWakefulWork(Intent intent)
	{
		ArrayList<SearchData> searchDataList = new ArrayList<SearchData>();
		dataSource.dbAdapter.getSearches(searchDataList);
		SearchData searchData;
		// One GMT time is taken before the loop, so every search updated in this run and the round
		// timestamp get the same value.
		Time currentAlertRunTime = new Time("GMT");
		currentAlertRunTime.setToNow();
		ResultSetData resultSetData = new ResultSetData();
		boolean isPlus;

		for (int searchIndex = 0; searchIndex < searchDataList.size(); searchIndex++)
		{
			searchData = searchDataList.get(searchIndex);
			if (searchData.isAlertEnabled)
			{
				isPlus = false;
				int globalOfferCount = 0;
				NotificationCompat.InboxStyle inboxStyle = null;

				for (int providerIdIndex = 0;providerIdIndex < JobProviderEnum.COUNT; providerIdIndex++)
				{
					// USA_JOBS and CAREERJET are never queried here, even when the search allows
					// them.
					if(JobProviderEnum.USA_JOBS.ordinal() != providerIdIndex &&
						JobProviderEnum.CAREERJET.ordinal() != providerIdIndex &&
						searchData.isProviderAllowed[providerIdIndex])
					{
						resultSetData.clear();
						resultSetData.setJobProviderEnum(JobProviderEnum.values()[providerIdIndex]);
						try
						{
							// A failed fetch is only logged; the check below then decides from
							// whatever the result set holds.
							dataSource.fetchJobs(resultSetData, searchData, false);
						} catch (S11Exception ex)
						{
							Log.e(this.getClass().getName(), "Error fetching jobs! " + ex.toString());
						}

						ResultData rd;
						int newOfferCount = 0;
						int size = resultSetData.resultDataList.size();
						if(size > 0 && resultSetData.totalFoundCount != ResultSetData.TOTAL_ERROR)
						{
							// Counting assumes offers come newest first: undated offers count as
							// new, and the first dated offer not later than the provider's alert
							// timestamp ends the loop. E.g. new, undated, old, new gives 2.
							for (int jobOfferIndex = 0; jobOfferIndex < size;
								 jobOfferIndex++)
							{
								rd = resultSetData.resultDataList.get(jobOfferIndex);

								if (rd.datePublished == null) //in case some provider doesn't submit the job offer date
								{
									newOfferCount++;
								}
								else if (rd.datePublished.toMillis(false) > searchData.alertTimestamps[providerIdIndex])
								{
									newOfferCount++;
								}
								else //if we reached a job offer published before the last alert time
								{
									break;
								}
							}

							if(newOfferCount > 0)
							{
								globalOfferCount += newOfferCount;
								if(inboxStyle == null) //the inbox style is created once per search
								{
									inboxStyle = new NotificationCompat.InboxStyle();
									inboxStyle.setBigContentTitle(search + searchData.getDisplaySearchName(without, withExact, withAll));
								}
								// A count equal to the provider's positive page size means the
								// whole fetched page was new, so more may exist; e.g. page size 20
								// with 20 new gives "+20+" and sets isPlus.
								if(resultSetData.jobProviderEnum.getPageSize() > 0 &&
										newOfferCount == resultSetData.jobProviderEnum.getPageSize())
								{
									isPlus = true;
									inboxStyle.addLine(resultSetData.jobProviderEnum.getName() + " +" + Integer.toString(newOfferCount) + '+');
								}
								else
								{
									inboxStyle.addLine(resultSetData.jobProviderEnum.getName() + " +" + Integer.toString(newOfferCount));
								}
							}
						}
					}
				}
				// Searches with no new offers get no notification and keep their previous last
				// alert run time.
				if(globalOfferCount > 0)
				{
					String notificationMessage;
					// One offer uses the singular text; otherwise the count fills the format, with
					// '+' if any provider filled its page, e.g. 20 and 3 give "23+".
					if(globalOfferCount == 1)
					{
						notificationMessage = newJobOffer;
					}
					else
					{
						notificationMessage = String.format(newJobOffersFormat,
							isPlus ? Integer.toString(globalOfferCount) + '+' : Integer.toString(globalOfferCount));
					}

					Intent notificationIntent = new Intent(this,
						ActivityMain.class);
					notificationIntent.putExtra("search_id", searchData.id);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// FLAG_UPDATE_CURRENT makes an existing pending intent with the same request
					// code take the new extras.
					PendingIntent resultPendingIntent =
							PendingIntent.getActivity(
								this,
								(int)searchData.id, //We need different request codes for every search. Cast is ok.
								notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
							);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
					mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.main));
					mBuilder.setContentTitle(search + searchData.getDisplaySearchName(without, withExact, withAll));
					mBuilder.setContentText(notificationMessage);
					mBuilder.setSmallIcon(R.drawable.notify);
					mBuilder.setTicker(notificationMessage);
					mBuilder.setContentIntent(resultPendingIntent);
					mBuilder.setStyle(inboxStyle);

					// Posting again with the same id replaces this search's earlier notification
					// instead of adding another.
					notificationManagerCompat.notify((int)searchData.id + 1, mBuilder.build()); // We need different notify ids for every search. We just ensure to add 1 when casting, so no overflow is likely.

					searchData.lastAlertRunTimestamp = currentAlertRunTime;
					dataSource.dbAdapter.updateSearchLastAlertRunTimestamp(searchData.id, searchData.lastAlertRunTimestamp);
				}
			}
			else
			{
				// Disabled searches have their last alert run time cleared to null in the
				// database.
				dataSource.dbAdapter.updateSearchLastAlertRunTimestamp(searchData.id, null);
			}
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		// Written once, after every search is processed; commit writes synchronously.
		editor.putLong("alert_round_timestamp", currentAlertRunTime.toMillis(false));
		editor.commit();
	}
}
