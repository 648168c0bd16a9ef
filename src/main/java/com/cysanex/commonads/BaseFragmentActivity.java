/*
 * Base activity that hosts a navigation drawer, a fragment content pane, a top progress bar, a
 * MoPub banner and a lazily built Analytics tracker. initializeActivity must run before onCreate
 * so the banner gets its ad unit id, and before onResume because refreshAdVisibility posts through
 * uiHandler. onCreate wires the drawer toggle, which is synced in onPostCreate and fed
 * configuration and menu events. Each resume shows or hides the banner and starts location
 * acquisition, whose better fixes are passed to the banner; onPause stops it. Fragment swaps
 * replace the content frame, update the drawer's checked row and close the drawer unless it is
 * fixed.
 */
package com.cysanex.commonads;

import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;
import com.cysanex.common.thread.ApplicationTaskManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BaseFragmentActivity extends ActionBarActivity {

	private static final boolean DEBUG = false;

	public ActionBarDrawerToggle drawerToggle;

	public DrawerLayout drawerLayout;

	public ListView leftDrawerListView;

	public ActionBar actionBar;

	/**
	 * Static, so every instance shares one value and each initializeActivity call overwrites it.
	 */
	public static String keywordList;

	public Handler uiHandler;

	private MoPubView moPubView;

	/**
	 * Set to true by initializeActivity and changed only through showAds; read on every resume.
	 */
	private boolean isAdShown;

	private String moPubId;

	private boolean isProgressBarEnabled = true;

	/**
	 * Guards start and stop so repeated calls do not redo the view changes.
	 */
	private boolean isProgressBarRunning = false;

	private Tracker tracker;

	/**
	 * Read in onCreate and in the content-switch methods: when true the drawer is locked open with
	 * no scrim and never closed after a switch.
	 */
	protected boolean isDrawerFixed;

	protected boolean isMenuEnabled = true;

	public ApplicationTaskManager applicationTaskManager;

	private String analyticsId;

	private SmoothProgressBar smoothProgressBar;

	private LocationValet locationValet;

	public void initializeActivity(String keywordList, String moPubId, String analyticsId) {
		this.isAdShown = true;
		BaseFragmentActivity.keywordList = keywordList;
		this.moPubId = moPubId;
		this.analyticsId = analyticsId;

		// The Application must be an ApplicationTaskManager, otherwise this cast throws
		// ClassCastException.
		applicationTaskManager = (ApplicationTaskManager) getApplication();

		// Bound to the calling thread's looper, so runnables posted by refreshAdVisibility run on
		// the thread that called initializeActivity.
		uiHandler = new Handler();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_layout);

		smoothProgressBar = (SmoothProgressBar) findViewById(R.id.progressBar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				R.string.drawer_open,
				R.string.drawer_close);

		// A subclass sets isDrawerFixed before calling this method to keep the drawer open.
		if (this.isDrawerFixed) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			this.drawerLayout.setScrimColor(Color.TRANSPARENT);
		} else {
			// The up affordance is shown only when the drawer can actually be opened and closed.
			actionBar.setDisplayHomeAsUpEnabled(true);
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		// Registering the toggle as listener keeps the action bar icon in step with the drawer's
		// slide state.
		drawerLayout.setDrawerListener(drawerToggle);

		leftDrawerListView = (ListView) findViewById(R.id.left_drawer_list);

		this.moPubView = (MoPubView) findViewById(R.id.adview);
		this.moPubView.setAdUnitId(moPubId);

		this.locationValet = new LocationValet(this, new LocationValet.ILocationValetListener() {
			@Override
			public void onBetterLocationFound(Location userLocation) {
				moPubView.setLocation(userLocation);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps to open or close the drawer; other items fall
		// through to the superclass.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	public void checkLicense() {
	}

	public void checkJvLicense() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAdVisibility();

		// Acquisition runs only while the activity is resumed, paired with stopAquire in onPause.
		this.locationValet.startAquire(true);
	}


	@Override
	protected void onPause() {
		this.locationValet.stopAquire();
		super.onPause();
	}

	// Swaps fragments in the main content pane
	public void switchContent(BaseFragment fragment, int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame_layout, fragment).commit();
		// A non-negative position checks that drawer row; a negative one unchecks the row the list
		// reports as selected, if any.
		if (position >= 0) {
			leftDrawerListView.setItemChecked(position, true);
		} else {
			int currentSelection = leftDrawerListView.getSelectedItemPosition();
			if (currentSelection != AdapterView.INVALID_POSITION) {
				leftDrawerListView.setItemChecked(currentSelection, false);
			}
		}
		if (!isDrawerFixed) {
			drawerLayout.closeDrawer(leftDrawerListView);
		}
	}

	// Swaps fragments in the main content pane
	public void switchContentToBackStack(BaseFragment fragment, int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Unlike switchContent, the replace goes on the back stack, so Back restores the previous
		// fragment.
		fragmentManager.beginTransaction().replace(R.id.content_frame_layout, fragment).addToBackStack(null).commit();
		if (position >= 0) {
			leftDrawerListView.setItemChecked(position, true);
		} else {
			int currentSelection = leftDrawerListView.getSelectedItemPosition();
			if (currentSelection != AdapterView.INVALID_POSITION) {
				leftDrawerListView.setItemChecked(currentSelection, false);
			}
		}
		if (!isDrawerFixed) {
			drawerLayout.closeDrawer(leftDrawerListView);
		}
	}

	/**
	 * Same checked-row logic as the switch methods, without changing content or closing the
	 * drawer.
	 */
	public void selectLeftDrawerItem(int position) {
		if (position >= 0) {
			leftDrawerListView.setItemChecked(position, true);
		} else {
			int currentSelection = leftDrawerListView.getSelectedItemPosition();
			if (currentSelection != AdapterView.INVALID_POSITION) {
				leftDrawerListView.setItemChecked(currentSelection, false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public boolean isProgressBarEnabled() {
		return isProgressBarEnabled;
	}

	public void setProgressBarEnabled(boolean isProgressBarEnabled) {
		this.isProgressBarEnabled = isProgressBarEnabled;
	}

	/**
	 * With the bar disabled both start and stop do nothing, so a bar still running when disabled
	 * stays visible until re-enabled and stopped.
	 */
	public synchronized void startProgressBar() {
		if (this.isProgressBarEnabled && !this.isProgressBarRunning) {
			smoothProgressBar.setIndeterminate(true);
			smoothProgressBar.setVisibility(View.VISIBLE);
			this.isProgressBarRunning = true;
		}
	}

	public synchronized void stopProgressBar() {
		if (this.isProgressBarEnabled && this.isProgressBarRunning) {
			smoothProgressBar.setIndeterminate(false);
			// Progress is reset so the next start begins from an empty bar.
			smoothProgressBar.setProgress(0);
			smoothProgressBar.setVisibility(View.GONE);
			this.isProgressBarRunning = false;
		}
	}

	private void refreshAdVisibility() {
		if (isAdShown) {
			// Every refresh with ads shown calls loadAd again, so each resume requests a new ad.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					BaseFragmentActivity.this.moPubView.setVisibility(View.VISIBLE);
					BaseFragmentActivity.this.moPubView.loadAd();
				}
			});
		} else {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					BaseFragmentActivity.this.moPubView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Callable from any thread: the visibility change itself runs on uiHandler's thread.
	 */
	public synchronized void showAds(boolean isAdShown) {
		this.isAdShown = isAdShown;
		refreshAdVisibility();
	}

	/**
	 * onDestroy workaround for Admob bug
	 */
	@Override
	public void onDestroy() {
		// The banner is destroyed first, and a RuntimeException from the superclass teardown is
		// logged instead of propagated.
		this.moPubView.destroy();
		try {
			super.onDestroy();
		} catch (RuntimeException re) {
			Log.e(getClass().getName(), "Oups ...Admob bug onDestroy!" + re.toString());
		}
	}

	public synchronized Tracker getTracker() {
		// Built once per activity on first use; automatic activity tracking is off, so screens are
		// reported only by explicit calls, while uncaught exceptions and the advertising id are
		// collected.
		if (this.tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			this.tracker = analytics.newTracker(analyticsId);
			this.tracker.enableAutoActivityTracking(false);
			this.tracker.enableExceptionReporting(true);
			this.tracker.enableAdvertisingIdCollection(true);
		}
		return this.tracker;
	}

}
