/*
 * Builds the job-search form: a "what" card whose expandable part holds extra keyword fields, a
 * "where" card whose header button turns the last known user location into a place and a country,
 * a country flag spinner that decides which job providers the providers card offers, and a
 * distance seekbar. createSearchData reads every widget into a SearchData, which
 * onSaveInstanceState keeps across recreation and the run menu item stores in the database before
 * showing the job list. showSearch does the reverse and fills the widgets from a saved or stored
 * search. The flags array is built and sorted in onCreate, and onCreateView's spinner adapter and
 * selectFlagCountry both depend on it. Location updates run from onResume until onPause or the
 * first fix, and the "what" card's expanded state is kept in default shared preferences.
 */
package com.cysanex.getajob;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanex.common.FlexibleLocationManager;
import com.cysanex.common.data.ImageStringHolder;
import com.cysanex.common.thread.ApplicationTaskManager;
import com.cysanex.common.thread.ICallback;
import com.cysanex.common.unit.DistanceKilometersUnit;
import com.cysanex.common.unit.UnitSettings;
import com.cysanex.common.unit.UtilsConversion;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.ImageTextSpinnerAdapter;
import com.cysanex.getajob.display.SearchProvidersCard;
import com.cysanex.getajob.display.TextSpinnerAdapter;

import it.gmariotti.cardslib.library.Constants;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardExpand;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Relies on the activity field inherited from BaseFragment for the application task manager, UI
 * handler, action bar, drawer toggle and content switching, so its methods are only used once the
 * fragment is attached.
 */
public class FragmentSearch extends BaseFragment {
	/**
	 * Upper bound of the seekbar: its progress is a distance in miles from 0 to 100. SearchData
	 * stores that raw mile value, and getDistance converts it only for the label.
	 */
	public static final int MAX_WITHIN_DISTANCE_IN_MILES = 100;
	/**
	 * Argument key for the stored search id; when it is missing, getSearchId returns -1.
	 */
	private static final String ARGUMENTS_SEARCH_ID = "search_id";
	/**
	 * Default shared-preferences key for whether the "what" card was left expanded; onCreateView
	 * reads it and onPause writes it.
	 */
	private static final String SETTINGS_KEY_EXPANDED = "search_expanded";
	
	private Spinner keywordsUseSpinner;
	private EditText whatEditText;
	private EditText withoutEditText;
	private EditText jobTitleEditText;
	private EditText companyEditText;
	private EditText whereEditText;
	private SeekBar radiusSeekbar;
	private TextView withinDistanceTextView;
	
	private SearchProvidersCard searchProvidersCard;
	
	private DataSource dataSource;
	
	/**
	 * Localized country names paired with flag images, sorted by ImageStringHolder's natural
	 * order. Spinner positions are indexes into this array and do not follow enum order, which is
	 * why selectFlagCountry searches it.
	 */
	private ImageStringHolder[] flags;
	private Spinner flagsSpinner;
	
	/**
	 * Creates the fragment without arguments, so getSearchId returns -1 and the form opens with
	 * its defaults.
	 */
	public static FragmentSearch newInstance() {
		return new FragmentSearch();
	}
	
	/**
	 * Puts the id into the arguments bundle so it survives recreation; onCreateView loads that
	 * search from the database unless saved instance state is present.
	 */
	public static FragmentSearch newInstance(long searchId) {
		FragmentSearch fragmentSearch = new FragmentSearch();
		Bundle bundle =new Bundle();
		 
		bundle.putLong(ARGUMENTS_SEARCH_ID, searchId);
		fragmentSearch.setArguments(bundle);
		
		return fragmentSearch;
	}
	
	/**
	 * Returns -1 both when there are no arguments and when the key is absent; -1 is the "no stored
	 * search" marker tested in onCreateView.
	 */
	public long getSearchId() {
		long searchId;
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			searchId = bundle.getLong(ARGUMENTS_SEARCH_ID, -1);
		} else {
			searchId = -1;
		}
		
		return searchId;
	}
	
	/**
	 * createSearchData returns null until onCreateView has set flagsSpinner. In that case nothing
	 * is saved, and the next onCreateView falls back to the database row or the defaults.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		SearchData searchData = createSearchData();
		if (searchData != null) {
			searchData.saveToBundle(outState);
		}

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Built in onCreate; getDistance reads its distance unit and unit legend for the radius label.
	 */
	private UnitSettings unitSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once from the arguments; onOptionsItemSelected later overwrites it with the id of
		// the search that was run.
		searchId = getSearchId();
		
		this.dataSource = ((GetAJob) activity.applicationTaskManager).getDataSource();
		
		unitSettings = new UnitSettings(activity.applicationTaskManager);
		unitSettings.setLocalUnits(false);
		
		// One holder per COUNTRIES_ALL entry, using the localized name from getString. The sort
		// afterwards breaks any link between array index and enum order.
		flags = new ImageStringHolder[CountryEnum.COUNTRIES_ALL.length];
		int index = 0;
		for (CountryEnum e : CountryEnum.COUNTRIES_ALL) {
			flags[index++] = new ImageStringHolder(getString(e.getTextId()), e.getImageId());
		}
		
		Arrays.sort(flags);
		
		// The callback records the first location it gets as the global user location, stops
		// updates and drops the manager. Afterwards the null checks in onResume and onPause skip
		// it, so later resumes no longer start updates.
		locationManager = new FlexibleLocationManager(activity.applicationTaskManager, new ICallback<Location>() {
			@Override
			public void process(Location location) {
				ApplicationTaskManager.setUserLocation(location);		
				locationManager.stopLocationReceiving();				
				locationManager = null;
			}		
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
		
		Card cardWhat = new Card(activity, R.layout.card_search_what_main_layout);
		cardWhat.setClickable(false);
		CardHeader headerWhat = new CardHeader(activity);
		headerWhat.setTitle(getString(R.string.search_card_what_title));
		headerWhat.setButtonExpandVisible(true);
		cardWhat.addCardHeader(headerWhat);
		CardExpand expandWhat = new CardExpand(activity, R.layout.card_search_what_expand_layout);
		cardWhat.addCardExpand(expandWhat);
		
		// The two animation-end listeners keep isExpanded equal to the state the user left the
		// card in, and onPause persists it.
		cardWhat.setOnCollapseAnimatorEndListener(new Card.OnCollapseAnimatorEndListener() {
			@Override
			public void onCollapseEnd(Card card) {
				isExpanded = false;
			}
		});
		
		cardWhat.setOnExpandAnimatorEndListener(new Card.OnExpandAnimatorEndListener() {
			@Override
			public void onExpandEnd(Card card) {
				isExpanded = true;
			}
		});
		
		CardViewNative cardViewWhat = (CardViewNative) view.findViewById(R.id.search_what_card);
		cardViewWhat.setCard(cardWhat);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.applicationTaskManager);
		// The default of false means the card starts collapsed when no state was stored yet.
		isExpanded = settings.getBoolean(SETTINGS_KEY_EXPANDED, false);
		if (isExpanded) {
			cardViewWhat.doExpand();
		} else {
			cardViewWhat.doCollapse();
		}
		
		Card cardWhere = new Card(activity, R.layout.card_search_where_layout);
		cardWhere.setClickable(false);
		CardHeader headerWhere = new CardHeader(activity);		
		headerWhere.setTitle(getString(R.string.search_card_where_title));
		headerWhere.setOtherButtonVisible(true);
		if (Build.VERSION.SDK_INT >= Constants.API_L) {
			headerWhere.setOtherButtonDrawable(android.R.drawable.ic_menu_mylocation);
		} else {		
			headerWhere.setOtherButtonDrawable(android.R.drawable.ic_menu_mylocation);
		}
		// Uses only the location already recorded by the location callback; before the first fix
		// the click does nothing. The geocoder is asked for at most one address, and an
		// IOException is logged and treated like an empty result.
		headerWhere.setOtherButtonClickListener(new CardHeader.OnClickCardHeaderOtherButtonListener() {				
			@Override
			public void onButtonItemClick(Card card, View view) {					
				Location location = ApplicationTaskManager.getUserLocation();
				if (location != null) {
					Geocoder geocoder = new Geocoder(activity.applicationTaskManager, Locale.getDefault());
				    List<Address> list = null;														
					try {
						list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);														
					} catch (IOException e) {
						Log.e(this.getClass().getName(), "Error geocoder!" + e.toString());
					}
					// The place text is the first non-null of locality, postal code, admin area
					// and country name. For example, an address with no locality but postal code
					// "12345" fills "12345"; if all four are null the field is left unchanged.
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						
						if (address.getLocality() != null) {
							whereEditText.setText(address.getLocality());
						} else if (address.getPostalCode() != null) {
							whereEditText.setText(address.getPostalCode());
						} else if (address.getAdminArea() != null) {
							whereEditText.setText(address.getAdminArea());
						} else if (address.getCountryName() != null) {
							whereEditText.setText(address.getCountryName());
						}
						
						// A country code that maps to a CountryEnum selects that flag; an unknown
						// code or no code falls back to the device locale's country.
						if (address.getCountryCode() != null) {
							CountryEnum countryEnum = CountryEnum.getCountryByCode(address.getCountryCode());
							if (countryEnum == null) {									
								selectFlagCountry(CountryEnum.getLocaleCountry());
							} else {									
								selectFlagCountry(countryEnum);
							}
						} else {
							selectFlagCountry(CountryEnum.getLocaleCountry());
						}
					} else {
						// Only an empty or failed geocoder result shows the unknown-location
						// toast, after selecting the locale country.
						selectFlagCountry(CountryEnum.getLocaleCountry());
						Toast.makeText(activity, getString(R.string.search_unknown_location), Toast.LENGTH_SHORT).show();
					}
				}
			}				
		});
		cardWhere.addCardHeader(headerWhere);
		CardViewNative cardViewWhere = (CardViewNative) view.findViewById(R.id.search_where_card);		
		cardViewWhere.setCard(cardWhere);				

		final TextView textView = (TextView) view.findViewById(R.id.search_linkedin_location);
		// The callback shows the location hint view when it receives true and hides it otherwise.
		searchProvidersCard = new SearchProvidersCard(activity, new ICallback<Boolean>() {
			@Override
			public void process(Boolean isAllowed) {
				if (isAllowed) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		});
		searchProvidersCard.setClickable(false);
		CardViewNative cardViewSearchProviders = (CardViewNative) view.findViewById(R.id.search_providers_card);
		cardViewSearchProviders.setCard(searchProvidersCard);			
		
		keywordsUseSpinner = (Spinner) view.findViewById(R.id.search_keywords_use);
		whatEditText = (EditText) view.findViewById(R.id.search_what);		
		whereEditText = (EditText) view.findViewById(R.id.search_where);		
		radiusSeekbar = (SeekBar) view.findViewById(R.id.search_within_seekbar);
		// The maximum is set before setProgress(50) below, so the default falls inside the range.
		radiusSeekbar.setMax(MAX_WITHIN_DISTANCE_IN_MILES);
		withinDistanceTextView = (TextView) view.findViewById(R.id.search_within_distance);
		companyEditText = (EditText) view.findViewById(R.id.search_company);
		jobTitleEditText = (EditText) view.findViewById(R.id.search_job_title);		
		withoutEditText = (EditText) view.findViewById(R.id.search_without);
		
		radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every progress change, including the programmatic ones from setProgress
				// here and in showSearch, so the label always follows the bar.
				withinDistanceTextView.setText(getDistance(progress));
			}
		});
		radiusSeekbar.setProgress(50);
		
		keywordsUseSpinner = (Spinner) view.findViewById(R.id.search_keywords_use);
		// The spinner position is what createSearchData stores as keywordsUseIndex, and showSearch
		// selects it back by the same index.
		TextSpinnerAdapter adapter = new TextSpinnerAdapter(activity.applicationTaskManager, getResources().getStringArray(R.array.search_keywords_use));
		keywordsUseSpinner.setAdapter(adapter);		
		keywordsUseSpinner.setSelection(SearchData.SEARCH_TYPE_AT_LEAST_ONE_WORD);
		
		flagsSpinner = (Spinner) view.findViewById(R.id.search_country_flags);
		ImageTextSpinnerAdapter imageTextSpinnerAdapter = new ImageTextSpinnerAdapter(activity.applicationTaskManager, flags);
		flagsSpinner.setAdapter(imageTextSpinnerAdapter);
		// Starts on the device locale's country. If that is null or has no matching flag,
		// selectFlagCountry changes nothing and the spinner keeps position 0.
		selectFlagCountry(CountryEnum.getLocaleCountry());		

		// On each country change, every provider gets its allowed flag for both values of its
		// pair, so the card is reset to the country's defaults. showSearch calls setAll in the
		// same pair order but passes the saved choice as each second value.
		flagsSpinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				ImageStringHolder selectedFlag = (ImageStringHolder) flagsSpinner.getSelectedItem();
				CountryEnum selectedCountry = CountryEnum.getCountryByFlag(selectedFlag.imageResourceId);
				
				searchProvidersCard.setAll(
						CountryEnum.isSimplyHiredAllowed(selectedCountry), CountryEnum.isSimplyHiredAllowed(selectedCountry),
						CountryEnum.isIndeedAllowed(selectedCountry), CountryEnum.isIndeedAllowed(selectedCountry), 
						CountryEnum.isAuthenticJobsAllowed(selectedCountry), CountryEnum.isAuthenticJobsAllowed(selectedCountry),
						CountryEnum.isCareerBuilderAllowed(selectedCountry), CountryEnum.isCareerBuilderAllowed(selectedCountry),						
						CountryEnum.isCareerjetAllowed(selectedCountry), CountryEnum.isCareerjetAllowed(selectedCountry),
						CountryEnum.isGitHubJobsAllowed(selectedCountry), CountryEnum.isGitHubJobsAllowed(selectedCountry),
						CountryEnum.isJobServeAllowed(selectedCountry), CountryEnum.isJobServeAllowed(selectedCountry),
						CountryEnum.isUsaJobsAllowed(selectedCountry), CountryEnum.isUsaJobsAllowed(selectedCountry),
						CountryEnum.isLinkedInAllowed(selectedCountry), CountryEnum.isLinkedInAllowed(selectedCountry),
						CountryEnum.isAdzunaAllowed(selectedCountry), CountryEnum.isAdzunaAllowed(selectedCountry),
						CountryEnum.isStackOverflowAllowed(selectedCountry), CountryEnum.isStackOverflowAllowed(selectedCountry),
						CountryEnum.isElanceAllowed(selectedCountry), CountryEnum.isElanceAllowed(selectedCountry)
				);
				// Makes the card redraw with the values just passed to setAll.
				searchProvidersCard.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		flagsSpinner.setOnItemSelectedListener(flagsSpinnerOnItemSelectedListener);

		// After a rotation the form is filled again from the search onSaveInstanceState kept.
		SearchData savedSearchData = (savedInstanceState == null) ? null : SearchData.loadFromBundle(savedInstanceState);
		// Else, when opened with a stored search id, the form is filled from the database. If that
		// row no longer exists, the defaults set above are kept.
		if (searchId != -1 && savedSearchData == null) {
			SearchData searchData = dataSource.dbAdapter.getSearchData(searchId);
			if (searchData != null) {
				showSearch(searchData);
			}
		}
		// Saved state is applied last. The database lookup above only runs when there is no saved
		// state, so at most one of the two restores happens.
		if (savedSearchData != null) {
			showSearch(savedSearchData);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Besides the title and navigation setup, setHasOptionsMenu is what makes
		// onCreateOptionsMenu and onOptionsItemSelected get called for this fragment.
		setTitle(R.string.search_title);
		activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		activity.drawerToggle.setDrawerIndicatorEnabled(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items added by others, so only this fragment's menu is shown.
		menu.clear();
		
		inflater.inflate(R.menu.fragment_search_menu, menu);		
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_run:
	        	// A null result means the view does not exist yet. The run item still returns
	        	// true, so the event is consumed without doing anything.
	        	SearchData searchData = createSearchData();
	        	if (searchData != null) {
	        		boolean atLeastOneProviderIsEnabled = false;
	        		// Every provider passed to SearchData in createSearchData is checked. If none is
	        		// checked, nothing is run or stored, but the menu event is still consumed.
	        		for (int i = 0; i < JobProviderEnum.COUNT; i++) {
	        			atLeastOneProviderIsEnabled |= searchData.isProviderAllowed[i];
	        		}

	        		if (atLeastOneProviderIsEnabled) {
	        			// The timestamp is set before storing, so both a new row and an existing
	        			// matching row get the time of this run.
	        			searchData.lastRunTimestamp.setToNow();
	            		boolean isInserted = dataSource.dbAdapter.insertSearch(searchData);
	            		// A failed insert is treated as an equal search already being stored. The
	            		// earlier row's id is reused and only its last-run time is updated, so
	            		// running the same criteria again keeps one row.
	            		if (!isInserted) {
	            			long earlierSimilarSearchId = dataSource.dbAdapter.getIdForMatchingSearch(searchData);
	            			searchData.id = earlierSimilarSearchId;
	            			dataSource.dbAdapter.updateSearchLastRunTimestamp(earlierSimilarSearchId, searchData.lastRunTimestamp);
	            		}	 
	            		searchId = searchData.id;
	            		
	               		// hide keyboard
	                    View view = activity.getCurrentFocus();
	                    // getCurrentFocus is null when no view has focus, and then there is no
	                    // keyboard to hide.
	                    if (view != null) {  
	                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                    }
	            		// The job list is opened for the id of the stored or matched row, not for
	            		// the fragment's argument id.
	            		BaseFragment fragmentJobs = FragmentJobs.newInstance(searchData.id);			
	            	    activity.switchContentToBackStack(fragmentJobs, -1);
	        		}	            				            		            		
	        	}
	            return true;	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }		
	}
	
	/**
	 * Takes the seekbar value in miles, converts it to the unit chosen in unitSettings, rounds it
	 * with UtilsConversion and appends the unit legend with a space.
	 */
	private String getDistance(int miles) {
		double convertedMiles = DistanceKilometersUnit.convertMilesTo(miles, unitSettings.getDistanceKmUnitEnum());															
		String convertedMilesStr = UtilsConversion.getRoundedValue(convertedMiles);
		return convertedMilesStr + " " + unitSettings.getDistanceKmUnitLegend();
	}
	
	private AdapterView.OnItemSelectedListener flagsSpinnerOnItemSelectedListener;
	/**
	 * Set to null by its own callback after the first fix, and every use checks for null first.
	 */
	private FlexibleLocationManager locationManager;
	/**
	 * Written by the "what" card's animation-end listeners and persisted in onPause.
	 */
	private boolean isExpanded;
	/**
	 * -1 means no stored search; it is overwritten with the stored row's id when a search is run.
	 */
	private long searchId;
	
	@Override
	public void onPause() {
		// Stops location updates while the fragment is not shown; onResume restarts them if no fix
		// arrived yet.
		if (locationManager != null) {
			locationManager.stopLocationReceiving();
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.applicationTaskManager);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_KEY_EXPANDED, isExpanded);
		// commit writes synchronously, so the expanded flag is stored before the fragment goes
		// further through its lifecycle.
		editor.commit();
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (locationManager != null) {
			locationManager.startLocationReceiving();
		}
		
		// Recomputes the label from the current unit settings, because the seekbar listener only
		// fires on progress changes.
		withinDistanceTextView.setText(getDistance(radiusSeekbar.getProgress()));		
	}
	
	/**
	 * Fills every widget from searchData, so it must run only after onCreateView has looked them
	 * up. Passing null throws on the first field access.
	 */
	public void showSearch(SearchData searchData) {
		whatEditText.setText(searchData.withWords);
		keywordsUseSpinner.setSelection(searchData.keywordsUseIndex);
		// This listener resets every provider to "checked exactly when the country allows it",
		// which would overwrite the saved provider choices applied below. It is detached while the
		// saved country is selected and that selection is laid out at once, so the spinner has no
		// new selection left to report at its next layout, whenever the posted runnable reattaches
		// the listener.
		flagsSpinner.setOnItemSelectedListener(null);
		selectFlagCountry(searchData.countryEnum);
		flagsSpinner.setSelection(flagsSpinner.getSelectedItemPosition(), false);
		activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				flagsSpinner.setOnItemSelectedListener(flagsSpinnerOnItemSelectedListener);		
			}
		});
		whereEditText.setText(searchData.location);
		// Triggers the seekbar listener, so the distance label updates as well.
		radiusSeekbar.setProgress(searchData.radiusInMiles);
		withoutEditText.setText(searchData.withoutWords);
		companyEditText.setText(searchData.companyName);
		jobTitleEditText.setText(searchData.jobTitle);
		
		// Each pair gives whether the saved country allows the provider and the saved choice, read
		// from isProviderAllowed by the provider's JobProviderEnum ordinal. The pair order must
		// match the flag spinner listener's call.
		searchProvidersCard.setAll(
				CountryEnum.isSimplyHiredAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()],
				CountryEnum.isIndeedAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.INDEED.ordinal()], 
				CountryEnum.isAuthenticJobsAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.AUTHENTIC_JOBS.ordinal()],
				CountryEnum.isCareerBuilderAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.CAREER_BUILDER.ordinal()],						
				CountryEnum.isCareerjetAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.CAREERJET.ordinal()],
				CountryEnum.isGitHubJobsAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.GITHUB_JOBS.ordinal()],
				CountryEnum.isJobServeAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.JOB_SERVE.ordinal()],
				CountryEnum.isUsaJobsAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()],
				CountryEnum.isLinkedInAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()],
				CountryEnum.isAdzunaAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()],
				CountryEnum.isStackOverflowAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.STACK_OVERFLOW.ordinal()],
				CountryEnum.isElanceAllowed(searchData.countryEnum), searchData.isProviderAllowed[JobProviderEnum.ELANCE.ordinal()]
		);
		searchProvidersCard.notifyDataSetChanged();
	}
	
	/**
	 * Returns null until onCreateView has created the spinner. The id -1 marks a search that is
	 * not stored yet, the radius is the raw seekbar value in miles, and the timestamp stays unset
	 * until the run item sets it to now.
	 */
	private SearchData createSearchData() {
		if (flagsSpinner == null) {
			return null;
		}
		
		ImageStringHolder selectedFlag = (ImageStringHolder) flagsSpinner.getSelectedItem();
		CountryEnum selectedCountry = CountryEnum.getCountryByFlag(selectedFlag.imageResourceId);
		Time lastRunTimestamp = new Time();
		
		SearchData searchData = new SearchData(-1, 
				selectedCountry,
				whatEditText.getText().toString(),
				keywordsUseSpinner.getSelectedItemPosition(),
				withoutEditText.getText().toString(),
				jobTitleEditText.getText().toString(),
				companyEditText.getText().toString(),
				whereEditText.getText().toString(),
				radiusSeekbar.getProgress(),
				searchProvidersCard.isSimplyHired(),
				searchProvidersCard.isIndeed(),
				searchProvidersCard.isAuthenticJobs(), 
				searchProvidersCard.isCareerBuilder(),
				searchProvidersCard.isCareerJet(),
				searchProvidersCard.isGithubjobs(),
				searchProvidersCard.isJobServe(),
				searchProvidersCard.isUsaJobs(),
				searchProvidersCard.isLinkedIn(),
				searchProvidersCard.isAdzuna(),
				searchProvidersCard.isStackOverflow(),
				searchProvidersCard.isElance(),
				lastRunTimestamp,
				null,
				null,
				false,
				null,
				SearchData.SEARCH_VIEW_TYPE_BIG
				);
		
		return searchData;
	}
	
	/**
	 * Searches the sorted flags linearly by image id, because spinner positions do not follow enum
	 * order. If the matching holder is at index 3, it calls setSelection(3). A null country or a
	 * missing image leaves the selection unchanged, and the first match wins.
	 */
	private void selectFlagCountry(CountryEnum countryEnum) {
		if (countryEnum == null) {
			return;
		}
		
		int imageResourceId = countryEnum.getImageId();
		int index = 0;
		for (ImageStringHolder flag : flags) {
			if (imageResourceId == flag.imageResourceId) {
				flagsSpinner.setSelection(index);
				break;
			}
			index += 1;
		}
	}
	
}
