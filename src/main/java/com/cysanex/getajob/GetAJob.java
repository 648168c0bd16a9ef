/*
 * Application object that builds one database adapter, one HTTP connection manager and one
 * preference handle at startup, then hands them to a lazily created DataSource. It also holds
 * static helpers shared by the screens. These open a posting in the browser, compose share text
 * for selected jobs into a Bundle, and add or remove favorites through the data source's database
 * adapter with a toast. Others check whether the device supports maps (Play services plus OpenGL
 * ES 2 or later) and geocoding. onCreate must run before getDataSource, because the DataSource is
 * built from fields it sets.
 */
package com.cysanex.getajob;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cysanex.common.geocoding.GeoItem;
import com.cysanex.common.network.IHttpConnectionManager;
import com.cysanex.common.network.OkHttpConnectionManager;
import com.cysanex.common.thread.ApplicationTaskManager;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.ResultData;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAJob extends ApplicationTaskManager {

	public static final String MOPUB_ID = "YOUR_MOPUB_AD_UNIT_ID";
	public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
	public static final boolean DEBUG = false;
	public static final String KEYWORD_LIST = "job,financial,employment,career,money";
	
	// Task IDs
	public static final int THREAD_FETCH_FAVORITES = 1;
	public static final int THREAD_FETCH_JOBS = 200;
	public static final int THREAD_PERFORM_GEOCODING = 300;
	public static final int THREAD_EVERNOTE_SYNC_NOTEBOOK = 7;
	
	public static final int PAN_MAP_DPI = 50;
	
	public static final String SETTINGS_KEY_ALERTS_PERIOD = "alerts_period";
	public static final String SETTINGS_KEY_START_SCREEN = "start_screen";

	public static final boolean PAID_VERSION = false;
	
	// Cache of geocoding results
	public HashMap<String, GeoItem> geoCoderCache = new HashMap<String, GeoItem>();

	// The data source is created lazily through getDataSource()
	private DataSource dataSource;
	/**
	 * Set once in onCreate and passed to the DataSource when it is first built.
	 */
	private IHttpConnectionManager httpConnectionManager;
	private DbAdapter db;
	private SharedPreferences settings;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		
		// These fields must be assigned before the first getDataSource call, since the DataSource
		// captures them at construction.
		db = new DbAdapter(this);
		httpConnectionManager = new OkHttpConnectionManager(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			// forName throws ClassNotFoundException where StrictMode is absent, so the policy
			// below is set only when the class exists.
			Class.forName("android.os.StrictMode");
			// permitAll disables every thread-policy check, so disk or network work on the main
			// thread is neither flagged nor penalized.
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(tp);
		} catch (ClassNotFoundException ignore) {
		}
	}
	
	
	// ***********************
	// *** INSTANCE ACCESS ***
	// ***********************
	
	public synchronized DataSource getDataSource() {
		// The method is synchronized, so two threads calling at once still get a single shared
		// instance.
		if (this.dataSource == null) {
			this.dataSource = new DataSource(this, db, httpConnectionManager);
		}
		return this.dataSource;
	}

	
	
	
	// ****************************************
	// ****************************************
	// ***** STATIC FUNCTIONS *****************
	// ****************************************
	// ****************************************

	public static void showJobPostingsInExternalBrowser(Context context, String sourceUrl) {
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl));
		// Starting an activity from a non-Activity context such as the Application, as
		// showJobPosting does, throws unless this flag is set.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Writes a subject and a plain-text body for the selected jobs into the given Bundle and
	 * returns nothing. The caller decides what to do with those values.
	 */
	public final static void shareJobs(final Context context, final ArrayList<ResultData> checkedItems, final Bundle map) {
		
		Time now = new Time();
		now.setToNow();
		final String dateFormat = context.getString(R.string.search_history_last_run_date_format);
		
		final String company = context.getString(R.string.notes_company_tag) + ": ";
		final String location = context.getString(R.string.notes_location_tag) + ": ";
		final String source = context.getString(R.string.notes_source_tag) + ": ";
		final String jobType = context.getString(R.string.notes_job_type_tag) + ": ";
		
		final StringBuilder sbSubject = new StringBuilder();
		// For example, a single item titled "Cook" gives the one-job title, a space, "Cook", then
		// " - " and the date. With two or more items only the generic title is used.
		if (checkedItems.size() == 1) {
			sbSubject.append(context.getString(R.string.jobs_shared_one_title));
			sbSubject.append(' ');
			sbSubject.append(checkedItems.get(0).title);
		} else {
			sbSubject.append(context.getString(R.string.jobs_shared_title));
		}
		sbSubject.append(" - ");
		// Time.format takes a strftime-style pattern, here read from resources, so the date layout
		// can vary per locale.
		sbSubject.append(now.format(dateFormat));
		
		final StringBuilder sbContent = new StringBuilder();
		for (ResultData item : checkedItems) {
			sbContent.append(item.title);
			// Each optional field gets its own line only when it is non-null and non-empty. The
			// company URL appears only after a company name, separated by ", ".
			if (item.company != null && item.company.length() > 0) {
				sbContent.append('\n');
				sbContent.append(company);
				sbContent.append(item.company);
				if (item.companyUrl != null && item.companyUrl.length() > 0) {
					sbContent.append(", ");
					sbContent.append(item.companyUrl);
				}
			}
			if (item.location != null && item.location.length() > 0) {
				sbContent.append('\n');
				sbContent.append(location);
				sbContent.append(item.location);
			}
			if (item.jobType != null && item.jobType.length() > 0) {
				sbContent.append('\n');
				sbContent.append(jobType);
				sbContent.append(item.jobType);
			}
			if (item.source != null && item.source.length() > 0) {
				sbContent.append('\n');
				sbContent.append(source);
				sbContent.append(item.source);
			}
			if (item.sourceUrl != null && item.sourceUrl.length() > 0) {
				sbContent.append('\n');
				sbContent.append(item.sourceUrl);
			}
			if (item.htmlContent != null && item.htmlContent.length() > 0) {
				sbContent.append('\n');
				// The HTML body goes through FragmentShowJob's renderer with perks and
				// how-to-apply. The other three arguments are passed as null.
				FragmentShowJob.generateAuthenticJobHtmlContent(sbContent, null, item.perks, item.howToApply, null, null, item.htmlContent);
			}
			// A blank line separates consecutive jobs in the body.
			sbContent.append("\n\n");
		}
		
		// Cuts the "\n\n" appended after the last job so the text does not end in a blank line.
		sbContent.setLength(sbContent.length() - 2);
		
		// Stored under the standard Intent subject and text keys.
		map.putString(Intent.EXTRA_SUBJECT, sbSubject.toString());
		map.putString(Intent.EXTRA_TEXT, sbContent.toString());
	}
	
	public final static boolean isLinkedInEnabled(Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both values must be stored for LinkedIn to count as enabled. An empty string still
		// counts as present, since only null is checked.
		final String accessToken = preferences.getString("linkedin_access_token", null);
		final String accessSecret = preferences.getString("linkedin_access_secret", null);
		return (accessToken != null && accessSecret != null);
	}
	
	private static int getMajorVersion(int glVersion) {
		// The high 16 bits hold the major version, so 0x00030001 yields 3 and 0x00020000 yields 2.
		return (glVersion & 0xffff0000) >> 16;
	}
	
	public final static boolean isMapAvailable(FragmentActivity activity) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Requires both a working Play services install and OpenGL ES 2 or later. A status other
		// than SUCCESS returns false without querying the GL version.
		return (status == ConnectionResult.SUCCESS && getVersionFromPackageManager(activity) >= 2);
	}

	public final static boolean isGeoCoderAvailable() {
		boolean isPresent = false;
		try {
			// The method can be missing on older platforms. In that case the Error is swallowed
			// and false is returned.
			isPresent = Geocoder.isPresent();
		} catch (Error e) {
			// catch NoClassDefFoundError if not present
		}
		return isPresent;
	}
	
	public static void showJobPosting(BaseFragment baseFragment, ArrayList<ResultData> checkedItemList) {
		int size = checkedItemList.size();
		ResultData data;
		
		if (size > 0) {
			data = checkedItemList.get(0);
			// Only the first checked item is opened, and any others are ignored. The application
			// object is passed as the Context.
			GetAJob.showJobPostingsInExternalBrowser(baseFragment.activity.applicationTaskManager, data.sourceUrl);
		}
	}

	public static void addToFavorites(BaseFragment baseFragment, DataSource dataSource, ArrayList<ResultData> checkedItemList) {
		int size = checkedItemList.size();
		if (size > 0) {
			for (ResultData data : checkedItemList) {
				// One database insert per item, with no check for duplicates in the list.
				dataSource.dbAdapter.insertFavorite(data);
			}
			if (size == 1) {
				Toast.makeText(baseFragment.activity, baseFragment.activity.getString(R.string.jobs_added_favorite), Toast.LENGTH_SHORT).show();
			} else {
				// The count replaces the format placeholder, so three items show the plural
				// message with 3.
				Toast.makeText(baseFragment.activity, String.format(baseFragment.activity.getString(R.string.jobs_added_favorites), size), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static void removeFromFavorites(BaseFragment baseFragment, DataSource dataSource, ArrayList<ResultData> checkedItemList) {
		int size = checkedItemList.size();
		if (size > 0) {
			for (ResultData data : checkedItemList) {
				// Rows are removed by each item's id rather than by the whole object.
				dataSource.dbAdapter.removeFavorite(data.id);
			}
			if (size == 1) {
				Toast.makeText(baseFragment.activity, baseFragment.activity.getString(R.string.jobs_removed_favorite), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private static final int getVersionFromPackageManager(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Returns the major version from the first feature with a null name, or 1 if there is
		// none.
		FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
		if (featureInfos != null && featureInfos.length > 0) {
			for (FeatureInfo featureInfo : featureInfos) {
				// Null feature name means this feature is the open gl es version feature.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						return getMajorVersion(featureInfo.reqGlEsVersion);
					} else {
						return 1; // Lack of property means OpenGL ES
								  // version 1
					}
				}
			}
		}
		// Also reached when the feature list is null or empty.
		return 1;
	}
	

	
    // Static utility methods
    
    // Converts dp to pixels and back again
    public static float dpFromPx(final Context context, final float px) {
        // Divides by the display density; at density 2.0, 50 px gives 25 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
        
    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by the density; at density 2.0, 10 dp gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
        
    // Shows the Google Play services error dialog for the given status code
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_STATUS = "status";
 
        /**
         * Storing the status in the arguments Bundle lets it survive when the system re-creates
         * the fragment.
         */
        static ErrorDialogFragment newInstance(int status) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, status);
            ErrorDialogFragment result = new ErrorDialogFragment();
            result.setArguments(args);
            return result;
        }
 
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int status = getArguments().getInt(ARG_STATUS);
            // The request code 0 is what the hosting activity receives if the user follows the
            // dialog's resolution action.
            return GooglePlayServicesUtil.getErrorDialog(status, this.getActivity(), 0);
            
        }
 
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }
    
}
