/*
 * Builds a settings screen of five non-clickable cards (LinkedIn account, alerts, units, start
 * screen, cleanup) and binds their spinners and buttons to stored preferences and database
 * actions. Spinner positions are read from the default SharedPreferences and UnitSettings when the
 * view is created and written back in onPause, so a change persists only once the fragment pauses.
 * The LinkedIn button either clears the stored token pair or launches LinkedInOAuthActivity, whose
 * result onActivityResult stores. onResume then redraws the sign-in light and button text from
 * GetAJob.isLinkedInEnabled. The cleanup buttons act on the shared DataSource's dbAdapter straight
 * away.
 */
package com.cysanex.getajob;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cysanex.common.unit.UnitSettings;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.display.TextSpinnerAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

/**
 * The application fragment that shows the settings screen.
 */
public class FragmentSettings extends BaseFragment {
	
	/**
	 * Request code given to startActivityForResult and matched in onActivityResult, so only the
	 * reply from the LinkedIn OAuth activity is treated as a sign-in.
	 */
	private static final int LINKEDIN_OAUTH_RESULT_CODE = 4000;
	
	/**
	 * Preference keys for the LinkedIn credentials: written together in onActivityResult and
	 * removed together on sign-out.
	 */
	public static final String LINKEDIN_ACCESS_TOKEN = "linkedin_access_token";
	public static final String LINKEDIN_ACCESS_SECRET = "linkedin_access_secret";
	/**
	 * Values saved under "start_screen" are spinner positions; 0, the history screen, is the
	 * default when nothing is stored yet.
	 */
	public static final int SETTINGS_START_SCREEN_HISTORY	= 0;
	public static final int SETTINGS_START_SCREEN_FAVORITES	= 1;
	public static final int SETTINGS_START_SCREEN_SEARCH	= 2;
	
	private Button linkedInSignInButton;
	private ImageView linkedInSignInLightImageView;
	private DataSource dataSource;
	
	private Spinner periodSpinner;
		
	private Button evernoteSignInButton;
	private ImageView evernoteSignInLightImageView;
	private EditText notebookeEditText;
	
	private Spinner distanceKmUnitSpinner;
	private UnitSettings unitSettings;

	private Spinner startScreenSpinner;
	
	/**
	 * Set in onCreate, which runs before onCreateView, so both the view setup and onPause can rely
	 * on it.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Create and return a new instance of this fragment.
	 */
	public static FragmentSettings newInstance() {
		return new FragmentSettings();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// activity comes from BaseFragment; its applicationTaskManager is cast to GetAJob to reach
		// the shared DataSource used by the cleanup buttons.
		final GetAJob applicationTaskManager = (GetAJob)activity.applicationTaskManager;
		dataSource = applicationTaskManager.getDataSource();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationTaskManager);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.settings_title);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		activity.drawerToggle.setDrawerIndicatorEnabled(true);

		// The settings screen contributes no action-bar items.
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the view.
		View view = inflater.inflate(R.layout.fragment_settings_layout, container, false);

		// Build the card for the LinkedIn application preferences.
		Card card = new Card(activity, R.layout.card_settings_linkedin_layout);
		// Cards only group the controls; making them non-clickable keeps taps from being handled
		// by the card itself.
		card.setClickable(false);
		CardHeader header = new CardHeader(activity);
		header.setTitle(getString(R.string.settings_category_linkedin_account));
		card.addCardHeader(header);
		CardViewNative cardView = (CardViewNative) view.findViewById(R.id.settings_linkedin_card);
		cardView.setCard(card);

		linkedInSignInButton = (Button)view.findViewById(R.id.settings_linkedin_sign_in);
		linkedInSignInLightImageView = (ImageView)view.findViewById(R.id.settings_linked_sign_in_light);
		linkedInSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Signed in means the tap signs out: both keys are removed and committed
				// synchronously. The light and text are then updated here, since onResume does not
				// run again for this tap.
				if (GetAJob.isLinkedInEnabled(activity.applicationTaskManager)) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationTaskManager);
					Editor editor = sharedPreferences.edit();
					editor.remove(LINKEDIN_ACCESS_TOKEN);
					editor.remove(LINKEDIN_ACCESS_SECRET);
					editor.commit();
					
					linkedInSignInLightImageView.setImageResource(R.drawable.red_light);
					linkedInSignInButton.setText(getString(R.string.settings_sign_in));
				}
				else {
					Intent intent = new Intent(activity, LinkedInOAuthActivity.class);
					// The outcome arrives in onActivityResult under LINKEDIN_OAUTH_RESULT_CODE;
					// the light and text are refreshed by onResume when the screen returns.
					startActivityForResult(intent, LINKEDIN_OAUTH_RESULT_CODE);
				}
			}
		});
		
		// Build the card for the auto search and notifications.
		card = new Card(activity, R.layout.card_settings_alerts_layout);
		card.setClickable(false);
		header = new CardHeader(activity);
		header.setTitle(getString(R.string.settings_category_alerts));
		card.addCardHeader(header);
		cardView = (CardViewNative) view.findViewById(R.id.settings_alert_card);
		cardView.setCard(card);
		
		TextSpinnerAdapter textSpinnerAdapter = new TextSpinnerAdapter(activity.applicationTaskManager, getResources().getStringArray(R.array.settings_alerts_periods));
		periodSpinner = (Spinner) view.findViewById(R.id.settings_auto_search_period);
		periodSpinner.setAdapter(textSpinnerAdapter);
		// The stored int is used directly as a position in settings_alerts_periods, with position
		// 2 chosen when no value has been saved.
		periodSpinner.setSelection(sharedPreferences.getInt("alerts_period", 2));
		
		// Build the card for regional preferences.
		card = new Card(activity, R.layout.card_settings_units_layout);
		card.setClickable(false);
		header = new CardHeader(activity);
		header.setTitle(getString(R.string.settings_category_units));
		card.addCardHeader(header);
		cardView = (CardViewNative) view.findViewById(R.id.settings_unit_card);
		cardView.setCard(card);
		
		// Set up the distance unit spinner.
		distanceKmUnitSpinner = (Spinner) view.findViewById(R.id.settings_search_radius_spinner);
		// UnitSettings supplies the current distance unit as an int that doubles as the spinner
		// position in settings_distance_kilometers_unit_entries.
		unitSettings = new UnitSettings(activity.applicationTaskManager);
		int distanceKmUnit = unitSettings.getDistanceKmUnit();
		textSpinnerAdapter = new TextSpinnerAdapter(activity.applicationTaskManager, getResources().getStringArray(R.array.settings_distance_kilometers_unit_entries));
		distanceKmUnitSpinner.setAdapter(textSpinnerAdapter);
		distanceKmUnitSpinner.setSelection(distanceKmUnit);
		
		// Build the card for the application start screen.
		card = new Card(activity, R.layout.card_settings_starting_screen_layout);
		card.setClickable(false);
		header = new CardHeader(activity);
		header.setTitle(getString(R.string.settings_category_start_screen));
		card.addCardHeader(header);
		cardView = (CardViewNative) view.findViewById(R.id.settings_starting_screen_card);
		cardView.setCard(card);
		
		startScreenSpinner = (Spinner) view.findViewById(R.id.settings_start_screen_spinner);
		textSpinnerAdapter = new TextSpinnerAdapter(activity.applicationTaskManager, getResources().getStringArray(R.array.settings_start_screen_values));
		startScreenSpinner.setAdapter(textSpinnerAdapter);
		startScreenSpinner.setSelection(sharedPreferences.getInt("start_screen", SETTINGS_START_SCREEN_HISTORY));

		// Build the card for the history and favorites cleanup.
		card = new Card(activity, R.layout.card_settings_cleanup_layout);
		card.setClickable(false);
		header = new CardHeader(activity);
		header.setTitle(getString(R.string.settings_category_cleanup));
		card.addCardHeader(header);
		cardView = (CardViewNative) view.findViewById(R.id.settings_cleanup_card);
		cardView.setCard(card);

		Button cleanupAlertsButton = (Button) view.findViewById(R.id.settings_cleanup_alerts);
		cleanupAlertsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs immediately with no confirmation, disabling alerts on every stored search
				// rather than deleting the searches.
				dataSource.dbAdapter.updateSearchDisableAllAlerts();
			}
		});
		
		Button cleanupFavoritesButton = (Button) view.findViewById(R.id.settings_cleanup_empty_favorites);
		cleanupFavoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dataSource.dbAdapter.removeAllFavorites();
			}
		});
		
		Button cleanupSearchButton = (Button) view.findViewById(R.id.settings_cleanup_empty_search_history);
		cleanupSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dataSource.dbAdapter.removeAllSearches();
			}
		});
		
		return view;
}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.settings_title);
		activity.drawerToggle.setDrawerIndicatorEnabled(true);
		
		if (GetAJob.isLinkedInEnabled(activity.applicationTaskManager)) {
			linkedInSignInLightImageView.setImageResource(R.drawable.green_light);
			linkedInSignInButton.setText(getString(R.string.settings_sign_out));
		}
		else {
			linkedInSignInLightImageView.setImageResource(R.drawable.red_light);
			linkedInSignInButton.setText(getString(R.string.settings_sign_in));
		}
	}
	
	@Override
	public void onPause() {
		// Only the fourth argument comes from this screen (the distance spinner position); every
		// other slot is passed as 0.
		unitSettings.setUnits(0,
				0,
				0,
				distanceKmUnitSpinner.getSelectedItemPosition(),
				0,
				0);
		
		// commit writes synchronously, so both positions are stored before super.onPause and
		// before another screen reads "start_screen" or "alerts_period".
		Editor editor = sharedPreferences.edit();
		editor.putInt("start_screen", startScreenSpinner.getSelectedItemPosition());
		editor.putInt("alerts_period", periodSpinner.getSelectedItemPosition());
		editor.commit();

			super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed OAuth flow fails this test and leaves the stored credentials
		// unchanged.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == LINKEDIN_OAUTH_RESULT_CODE)) {
			final String accessToken = data.getStringExtra("access_token");
			final String accessSecret = data.getStringExtra("access_secret");
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationTaskManager);
			Editor editor = sharedPreferences.edit();
			editor.putString(LINKEDIN_ACCESS_TOKEN, accessToken);
			editor.putString(LINKEDIN_ACCESS_SECRET, accessSecret);
			editor.commit();
			
			// The status light and button text are not changed here; onResume, which follows the
			// delivery of the result, sees the stored token and shows the green light and sign-out
			// text.
			linkedInSignInButton.setEnabled(true);
		}
	}

}
