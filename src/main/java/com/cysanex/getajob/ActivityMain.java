/*
 * Hosts the app's screens behind a left drawer. onCreate sets up the billing state, schedules the
 * alert alarms through WakefulIntentService and sends drawer taps to showScreen. On a first
 * creation it opens the results of the search an alert intent names, and otherwise the start
 * screen saved in the settings; onNewIntent repeats the alert check for intents that reach the
 * running activity. showScreen maps a drawer position to a fragment and passes switchContent the
 * adapter position, which is one more because of the logo row, while alert results pass -1.
 */
package com.cysanex.getajob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.cysanex.common.thread.ICallback;
import com.cysanex.common.thread.ICallbackWithCaller;
import com.cysanex.common.service.WakefulIntentService;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.commonads.BaseFragmentActivity;
import com.cysanex.getajob.callable.FetchFavoritesCallable;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.AlertsAdapter;
import com.cysanex.getajob.display.JobCard;
import com.cysanex.getajob.display.LeftDrawerAdapter;
import com.cysanex.getajob.service.AlarmListener;

import java.util.ArrayList;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

/**
 * The main screen: the left drawer switches the content between the app's screens. It opens on the
 * screen chosen in the settings, or on the results of the search an alert notification names.
 */
public class ActivityMain extends BaseFragmentActivity {

	public static final String EXTRA_SEARCH_ID = "search_id";

	public BillingProcessor billingProcessor;
	public boolean isPremiumMonthly;
	public boolean isPremiumYearly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The ad keywords and ids go to the base activity before super.onCreate runs.
		initializeActivity(GetAJob.KEYWORD_LIST, GetAJob.MOPUB_ID, GetAJob.GOOGLE_ANALYTICS_ID);
		super.onCreate(savedInstanceState);

		// The processor must exist before checkSubscriptions, which reads both subscription flags
		// from it.
		billingProcessor = new BillingProcessor(this);
		checkSubscriptions();

		// Runs on every creation. The PendingIntent built there has request code 0 and
		// FLAG_UPDATE_CURRENT, so repeated calls yield the same broadcast intent with its extra
		// updated rather than a new one.
		WakefulIntentService.scheduleAlarms(new AlarmListener(), this);

		leftDrawerListView.setAdapter(new LeftDrawerAdapter(this));
		leftDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the logo.
				if (position > 0) {
					// Drawer positions count from the first row after the logo, so adapter
					// position 1 shows drawer position 0.
					showScreen(position - 1);
				}
			}
		});

		// Nothing is switched on a recreation. Otherwise showAlertResults runs first, and the
		// saved start screen is used only when it opened nothing.
		if (savedInstanceState == null && !showAlertResults(getIntent())) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// With no saved setting the history screen opens; any value other than history or
			// favourites opens the search screen.
			switch (settings.getInt(GetAJob.SETTINGS_KEY_START_SCREEN, FragmentSettings.SETTINGS_START_SCREEN_HISTORY)) {
			case FragmentSettings.SETTINGS_START_SCREEN_HISTORY:
				showScreen(LeftDrawerAdapter.DRAWER_HISTORY_POSITION);
				break;
			case FragmentSettings.SETTINGS_START_SCREEN_FAVORITES:
				showScreen(LeftDrawerAdapter.DRAWER_FAVORITES_POSITION);
				break;
			default:
				showScreen(LeftDrawerAdapter.DRAWER_SEARCH_POSITION);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An alert tapped while the activity is running arrives here; when it names no saved
		// search the current screen stays.
		showAlertResults(intent);
	}

	/**
	 * Opens the results of the search an alert notification names; false when the intent names none
	 * or the search is no longer saved.
	 */
	private boolean showAlertResults(Intent intent) {
		long searchId = intent.getLongExtra(EXTRA_SEARCH_ID, -1L);
		// A search deleted after its notification was shown reads as null, so nothing is opened
		// here.
		if (searchId == -1L || ((GetAJob) applicationTaskManager).getDataSource().dbAdapter.getSearchData(searchId) == null) {
			return false;
		}
		// -1 instead of an adapter position, since no drawer entry belongs to a search's results.
		switchContent(FragmentJobs.newInstance(searchId), -1);
		return true;
	}

	/**
	 * Shows the screen of a drawer entry, DRAWER_..._POSITION; its adapter position is one more.
	 */
	public void showScreen(int drawerPosition) {
		BaseFragment fragment;
		switch (drawerPosition) {
		case LeftDrawerAdapter.DRAWER_HISTORY_POSITION:
			fragment = FragmentHistory.newInstance();
			break;
		case LeftDrawerAdapter.DRAWER_ALERTS_POSITION:
			fragment = new FragmentAlerts();
			break;
		case LeftDrawerAdapter.DRAWER_FAVORITES_POSITION:
			fragment = new FragmentFavorites();
			break;
		case LeftDrawerAdapter.DRAWER_SETTINGS_POSITION:
			fragment = FragmentSettings.newInstance();
			break;
		case LeftDrawerAdapter.DRAWER_PREMIUM_POSITION:
			fragment = FragmentPremium.newInstance();
			break;
		case LeftDrawerAdapter.DRAWER_HELP_POSITION:
			fragment = new FragmentHelp();
			break;
		// DRAWER_SEARCH_POSITION and any unknown position both land here.
		default:
			fragment = FragmentSearch.newInstance();
		}
		// Adds back the logo row, so drawer position 0 becomes adapter position 1.
		switchContent(fragment, drawerPosition + 1);
	}

	/**
	 * Reads the subscriptions from the billing processor.
	 */
	public void checkSubscriptions() {
		isPremiumMonthly = billingProcessor.isSubscribed(FragmentPremium.BILLING_MONTHLY);
		isPremiumYearly = billingProcessor.isSubscribed(FragmentPremium.BILLING_YEARLY);
	}

	/**
	 * The saved searches with their alert switch and name; renamed searches are saved when it is left.
	 */
	public static class FragmentAlerts extends BaseFragment {
		/**
		 * Starts empty and is filled when the fetch started in onCreateView finishes.
		 */
		private AlertsAdapter alertsAdapter;
		private DataSource dataSource;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.menu_alerts);
			dataSource = ((GetAJob) activity.applicationTaskManager).getDataSource();
			alertsAdapter = new AlertsAdapter((ActivityMain) activity, dataSource.dbAdapter);
			ListView listView = new ListView(activity);
			listView.setAdapter(alertsAdapter);
			// The saved searches come back through onTaskDone rather than from this call.
			startNewThread(GetAJob.THREAD_FETCH_FAVORITES, new FetchFavoritesCallable(dataSource));
			return listView;
		}

		@Override
		public void onTaskDone(int threadId, final Object result) {
			super.onTaskDone(threadId, result);
			// The adapter is changed only inside a runnable posted to the activity's UI handler.
			activity.uiHandler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// Cleared first, so a repeated fetch replaces the list instead of appending to
					// it.
					alertsAdapter.clear();
					// The cast assumes FetchFavoritesCallable's result is a list of SearchData.
					alertsAdapter.addAll((ArrayList<SearchData>) result);
					alertsAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onPause() {
			// Only renamed searches are written, and their flag is cleared so a later pause does
			// not write them again.
			for (int i = 0; i < alertsAdapter.getCount(); i++) {
				SearchData searchData = alertsAdapter.getItem(i);
				if (searchData.isNameChanged) {
					dataSource.dbAdapter.updateSearchName(searchData.id, searchData.getSearchName());
					searchData.isNameChanged = false;
				}
			}
			super.onPause();
		}
	}

	/**
	 * The favourite jobs as job cards: a tap opens one, its menu shares, opens or removes it.
	 */
	public static class FragmentFavorites extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.menu_favorites);
			final DataSource dataSource = ((GetAJob) activity.applicationTaskManager).getDataSource();
			final View view = inflater.inflate(R.layout.fragment_history_layout, container, false);
			// Filled below straight from the database while the view is built, unlike the alerts
			// list.
			final CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(activity, new ArrayList<Card>());
			ICallbackWithCaller<JobCard, MenuItem> onClickPopupMenu = new ICallbackWithCaller<JobCard, MenuItem>() {
				@Override
				public void process(JobCard card, MenuItem item) {
					// A one-item list, because the share, open and remove helpers all take lists.
					ArrayList<ResultData> result = new ArrayList<ResultData>(1);
					result.add(card.getResultData());
					switch (item.getItemId()) {
					case R.id.menu_job_card_share:
						Bundle shareBundle = new Bundle();
						GetAJob.shareJobs(activity, result, shareBundle);
						// shareJobs fills the bundle, which becomes the extras of a plain-text
						// send intent shown in a chooser.
						startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).putExtras(shareBundle).setType("text/plain"),
								getString(R.string.jobs_share_with)));
						break;
					case R.id.menu_job_card_external:
						GetAJob.showJobPosting(FragmentFavorites.this, result);
						break;
					case R.id.menu_job_card_favorite:
						GetAJob.removeFromFavorites(FragmentFavorites.this, dataSource, result);
						// The card leaves the list at once, so the screen matches the database
						// without reloading.
						cardArrayAdapter.remove(card);
						cardArrayAdapter.notifyDataSetChanged();
						break;
					}
				}
			};
			for (ResultData resultData : dataSource.dbAdapter.getFavorites(new ArrayList<ResultData>())) {
				JobCard card = new JobCard(activity, true, false, new ICallback<ResultData>() {
					@Override
					public void process(ResultData callBackData) {
						activity.switchContentToBackStack(FragmentShowJob.newInstance(callBackData), -1);
					}
				}, null, null, onClickPopupMenu);
				// Every item read here is a favourite, so the flag is set before the card takes
				// the data.
				resultData.isFavorite = true;
				card.setResultData(resultData);
				// The card id is the job's database id as text.
				card.setId(Long.toString(resultData.id));
				cardArrayAdapter.add(card);
			}
			((CardListView) view.findViewById(R.id.history_listview)).setAdapter(cardArrayAdapter);
			return view;
		}
	}

	/**
	 * The help page of the assets.
	 */
	public static class FragmentHelp extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.menu_help);
			final View view = inflater.inflate(R.layout.fragment_web_layout, container, false);
			((WebView) view.findViewById(R.id.web_view)).loadUrl("file:///android_asset/help.html");
			return view;
		}
	}
}
