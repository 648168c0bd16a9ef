/*
 * Holds one saved job search: keywords and how they are matched, job title, company, location,
 * radius, which job providers to query, per-provider alert timestamps, and display and alert
 * settings. Instances come from the long constructor, either directly or through loadFromBundle,
 * which reads back the keys that saveToBundle writes. The constructor turns a radius index into
 * miles and fills the per-provider arrays, so the public fields hold finished values afterwards.
 * Searches sort by last run time and compare equal by id, and getDisplaySearchName builds a label
 * when no explicit name is set.
 */
package com.cysanex.getajob.data;

import android.os.Bundle;
import android.text.format.Time;

import com.cysanex.getajob.display.HistoryCard;

import java.util.StringTokenizer;

/**
 * Natural ordering is by lastRunTimestamp, oldest first; equality looks at id only, so two
 * searches can be equal yet compare as non-zero.
 */
public class SearchData implements Comparable<SearchData> {

// -- Variables ---------------------------------------------------------------
	
	private static final String BUNDLE_KEY_ID 							= "search_id";
	/**
	 * Each key names one Bundle entry; saveToBundle and loadFromBundle must use the same string
	 * for a value to survive the round trip.
	 */
	private static final String BUNDLE_KEY_COUNTRY_ENUM_INDEX			= "search_country_index";
	private static final String BUNDLE_KEY_WITH_WORDS 					= "search_with_words";
	private static final String BUNDLE_KEY_KEYWORDS_USE_INDEX			= "search_keywords_use_index";
	private static final String BUNDLE_KEY_WITHOUT_WORDS 				= "search_without_words";
	private static final String BUNDLE_KEY_JOB_TITLE 					= "search_job_title";
	private static final String BUNDLE_KEY_COMPANY 						= "search_company";
	private static final String BUNDLE_KEY_LOCATION 					= "search_location";
	private static final String BUNDLE_KEY_RADIUS 						= "search_radius";
	private static final String BUNDLE_KEY_SIMPLY_HIRED_ALLOWED 		= "search_simply_hired";
	private static final String BUNDLE_KEY_INDEED_ALLOWED 				= "search_indeed";
	private static final String BUNDLE_KEY_AUTHENTIC_JOBS_ALLOWED 		= "search_authentic_jobs";
	private static final String BUNDLE_KEY_CAREER_BUILDER_ALLOWED 		= "search_career_builder";
	private static final String BUNDLE_KEY_CAREERJET_ALLOWED			= "search_careerjet_jobs";
	private static final String BUNDLE_KEY_GITHUB_JOBS_ALLOWED			= "search_githubjobs_jobs";
	private static final String BUNDLE_KEY_JOBSERVE_ALLOWED				= "search_jobserve_jobs";
	private static final String BUNDLE_KEY_USA_JOBS_ALLOWED				= "search_usajobs_jobs";
	private static final String BUNDLE_KEY_LINKEDIN_ALLOWED				= "search_linkedin_jobs";
	private static final String BUNDLE_KEY_ADZUNA_ALLOWED				= "search_adzuna_jobs";
	private static final String BUNDLE_KEY_STACK_OVERFLOW_ALLOWED		= "search_so_jobs";
    private static final String BUNDLE_KEY_ELANCE_ALLOWED               = "search_elance_jobs";
	private static final String BUNDLE_KEY_LAST_RUN 					= "search_last_run";
	private static final String BUNDLE_KEY_NAME 						= "search_name";
	private static final String BUNDLE_KEY_ALERT_TIMESTAMPS				= "search_alert_timestamps";
	private static final String BUNDLE_KEY_ALERT_ALLOWED				= "search_alert_allowed";
	private static final String BUNDLE_KEY_LAST_ALERT					= "search_last_alert";
	private static final String BUNDLE_KEY_VIEW_TYPE					= "search_view_type";
	
// -- Radius values --
	
	public static final int RADIUS_0_MILES 							= 0;
	/**
	 * Radius indices accepted by the constructor, which turns 1 to 5 into 10, 25, 50, 75 and 100
	 * miles.
	 */
	public static final int RADIUS_10_MILES 							= 1;
	public static final int RADIUS_25_MILES 							= 2;
	public static final int RADIUS_50_MILES 							= 3;
	public static final int RADIUS_75_MILES 							= 4;
	public static final int RADIUS_100_MILES 							= 5;
	
//  -- Search Types --
	public static final int SEARCH_TYPE_AT_LEAST_ONE_WORD				= 0;
	/**
	 * Stored in keywordsUseIndex; getDisplaySearchName picks its label prefix from this value.
	 */
	public static final int SEARCH_TYPE_ALL_THE_WORDS					= 1;
	public static final int SEARCH_TYPE_EXACT_PHRASE					= 2;

//  -- View Types --
	public static final int SEARCH_VIEW_TYPE_SMALL						= 0;
	public static final int SEARCH_VIEW_TYPE_BIG						= 1;
	public static final int SEARCH_VIEW_TYPE_MAP						= 2;

// -- Members --
	public long id;

	/**
	 * Saved as its ordinal and read back with CountryEnum.values(), so reordering the enum
	 * constants changes which country an existing bundle restores to.
	 */
	public CountryEnum countryEnum;

	public String withWords;
	public String withoutWords;

	/**
	 * One of the SEARCH_TYPE_* values.
	 */
	public int keywordsUseIndex;
	
	public String jobTitle;
	public String companyName;
	public String location;
	
	/**
	 * Holds miles after construction, never a RADIUS_* index, which is why a bundle stores and
	 * restores it unchanged.
	 */
	public int radiusInMiles;
	
	/**
	 * One flag per provider, indexed by JobProviderEnum ordinal and sized JobProviderEnum.COUNT.
	 */
	public boolean isProviderAllowed[];

	/**
	 * Null when the search has no recorded run; compareTo needs it set on both searches.
	 */
	public Time lastRunTimestamp;
	
// -- HistoryCard --
	
	private String name;			// The "name" of this search.
	
// -- For Alerts --
    
	public long alertTimestamps[];
	/**
	 * Saved as milliseconds only when non-null, so a bundle without the entry restores it as null.
	 */
	public Time lastAlertRunTimestamp;
	public boolean isAlertEnabled;
	
// -- For UI --
	
	public HistoryCard.EditTextWatcher editTextWatcher;
	public boolean isNameChanged;
	public int viewType;

// -- Public methods ----------------------------------------------------------

	public SearchData(){
	}

	/**
	 * Takes one flag per provider rather than an array; withWordsSearchType becomes
	 * keywordsUseIndex and alertTimestamps arrives as a comma-separated string.
	 */
	public SearchData(long id, CountryEnum countryEnum,
			String withWords, final int withWordsSearchType, String withoutWords, String jobTitle, String companyName,
			String location, int radiusInMiles, boolean isSimplyHiredEnabled, boolean isIndeedEnabled,
			boolean isAuthenticJobsEnabled, boolean isCareerBuilderEnabled, boolean isCareerjetEnabled,
			boolean isGitHubJobsEnabled, boolean isJobServeEnabled, boolean isUsaJobsEnabled,
			boolean isLinkedInEnabled, boolean isAdzunaEnabled, boolean isStackOverflowEnabled,
            boolean isElanceEnabled, Time lastRunTimeStamp, String alertTimestamps, String name,
            boolean isAlertEnabled, Time lastAlertTimestamp, final int viewType) {
		this.id = id;
		this.countryEnum = countryEnum;
		this.withWords = withWords;
		this.keywordsUseIndex = withWordsSearchType;
		this.withoutWords = withoutWords;
		this.jobTitle = jobTitle;
		this.companyName = companyName;
		this.location = location;
		
		// A fresh array on every construction, so each search owns its own flags.
		isProviderAllowed = new boolean[JobProviderEnum.COUNT];
		isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()]	= isSimplyHiredEnabled;
		isProviderAllowed[JobProviderEnum.INDEED.ordinal()] 		= isIndeedEnabled;
		isProviderAllowed[JobProviderEnum.AUTHENTIC_JOBS.ordinal()] = isAuthenticJobsEnabled;
		isProviderAllowed[JobProviderEnum.CAREER_BUILDER.ordinal()] = isCareerBuilderEnabled;
		isProviderAllowed[JobProviderEnum.CAREERJET.ordinal()]      = isCareerjetEnabled;
		isProviderAllowed[JobProviderEnum.GITHUB_JOBS.ordinal()]    = isGitHubJobsEnabled;
		isProviderAllowed[JobProviderEnum.JOB_SERVE.ordinal()]      = isJobServeEnabled;
		isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()]       = isUsaJobsEnabled;
		isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()]       = isLinkedInEnabled;
		isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()]         = isAdzunaEnabled;
		isProviderAllowed[JobProviderEnum.STACK_OVERFLOW.ordinal()] = isStackOverflowEnabled;
        isProviderAllowed[JobProviderEnum.ELANCE.ordinal()]         = isElanceEnabled;




		// Values up to 5 are RADIUS_* indices, larger values are miles
		if (radiusInMiles <= RADIUS_100_MILES) {
			// Example: index 2 gives 25 miles; index 0 or a negative value hits the default case
			// and leaves the field at its initial 0.
			switch (radiusInMiles) {
	    		case RADIUS_10_MILES:
	    			this.radiusInMiles = 10;
	    			break;
				case RADIUS_25_MILES:
					this.radiusInMiles = 25;
					break;
				case RADIUS_50_MILES:
					this.radiusInMiles = 50;
					break;
				case RADIUS_75_MILES:
					this.radiusInMiles = 75;
					break;
				case RADIUS_100_MILES:
					this.radiusInMiles = 100;
					break;
				default:
					break;
			}
		} else {
			this.radiusInMiles = radiusInMiles;
		}
		this.lastRunTimestamp = lastRunTimeStamp;

		this.name = name;
		
		// One slot per provider; slots that the string does not reach, or all of them when it is
		// null, stay 0.
		this.alertTimestamps = new long[JobProviderEnum.COUNT];
		setAlertTimestampsInto(alertTimestamps, this.alertTimestamps);
		
		this.isAlertEnabled = isAlertEnabled;
		this.lastAlertRunTimestamp = lastAlertTimestamp;
		
		this.viewType = viewType;
		
	}
	
	/**
	 * Save this search to a bundle.
	 * 
	 * @param out to save this search to
	 */
	public void saveToBundle(Bundle out){
		out.putLong(BUNDLE_KEY_ID, id);
		// The country is stored as an ordinal, not a name; countryEnum must be non-null here.
		out.putInt(BUNDLE_KEY_COUNTRY_ENUM_INDEX, countryEnum.ordinal());
		out.putString(BUNDLE_KEY_WITH_WORDS, withWords);
		out.putString(BUNDLE_KEY_WITHOUT_WORDS, withoutWords);
		out.putInt(BUNDLE_KEY_KEYWORDS_USE_INDEX, keywordsUseIndex);
		out.putString(BUNDLE_KEY_JOB_TITLE, jobTitle);
		out.putString(BUNDLE_KEY_COMPANY, companyName);
		out.putString(BUNDLE_KEY_LOCATION, location);
		out.putInt(BUNDLE_KEY_RADIUS, radiusInMiles);

		out.putBoolean(BUNDLE_KEY_SIMPLY_HIRED_ALLOWED, isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()]);
		out.putBoolean(BUNDLE_KEY_INDEED_ALLOWED, isProviderAllowed[JobProviderEnum.INDEED.ordinal()]);
		out.putBoolean(BUNDLE_KEY_AUTHENTIC_JOBS_ALLOWED, isProviderAllowed[JobProviderEnum.AUTHENTIC_JOBS.ordinal()]);
		out.putBoolean(BUNDLE_KEY_CAREER_BUILDER_ALLOWED, isProviderAllowed[JobProviderEnum.CAREER_BUILDER.ordinal()]);
		out.putBoolean(BUNDLE_KEY_CAREERJET_ALLOWED, isProviderAllowed[JobProviderEnum.CAREERJET.ordinal()]);
		out.putBoolean(BUNDLE_KEY_GITHUB_JOBS_ALLOWED, isProviderAllowed[JobProviderEnum.GITHUB_JOBS.ordinal()]);
		out.putBoolean(BUNDLE_KEY_JOBSERVE_ALLOWED, isProviderAllowed[JobProviderEnum.JOB_SERVE.ordinal()]);
		out.putBoolean(BUNDLE_KEY_USA_JOBS_ALLOWED, isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()]);
		out.putBoolean(BUNDLE_KEY_LINKEDIN_ALLOWED, isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()]);
		out.putBoolean(BUNDLE_KEY_ADZUNA_ALLOWED, isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()]);
		out.putBoolean(BUNDLE_KEY_STACK_OVERFLOW_ALLOWED, isProviderAllowed[JobProviderEnum.STACK_OVERFLOW.ordinal()]);
        out.putBoolean(BUNDLE_KEY_ELANCE_ALLOWED, isProviderAllowed[JobProviderEnum.ELANCE.ordinal()]);




		out.putString(BUNDLE_KEY_NAME, name);
		
		// Written as a comma-separated string, the same format setAlertTimestampsInto reads back
		// in the constructor.
		out.putString(BUNDLE_KEY_ALERT_TIMESTAMPS, getAlertTimestamps(alertTimestamps));
		out.putBoolean(BUNDLE_KEY_ALERT_ALLOWED, isAlertEnabled);
		
		// Both timestamps are written only when set, and loadFromBundle treats a missing entry as
		// no timestamp.
		if (lastAlertRunTimestamp != null){
			out.putLong(BUNDLE_KEY_LAST_ALERT, lastAlertRunTimestamp.toMillis(false));
		}
		
		if (lastRunTimestamp != null) {
			out.putLong(BUNDLE_KEY_LAST_RUN, lastRunTimestamp.toMillis(false));
		}

		out.putInt(BUNDLE_KEY_VIEW_TYPE, viewType);

	}
	
	/**
	 * Load a search from an existing Bundle
	 * 
	 * @param in the bundle containing information about this search
	 * @return the SearchData contained in this bundle, or null if none available.
	 */
	public static final SearchData loadFromBundle(final Bundle in){
		SearchData data = null;
		// -10 marks a bundle with no saved search, in which case the method returns null without
		// reading any other key.
		final long id = in.getLong(BUNDLE_KEY_ID, -10);
		
		if (id != -10) {
			Time lastRunTimestamp = null;
			Time lastAlertTimestamp = null;
			
			// -1 is the "absent" default here; any stored value of 0 or more is rebuilt as a Time.
			long timeValue = in.getLong(BUNDLE_KEY_LAST_RUN, -1);
			if (timeValue >= 0) {
				lastRunTimestamp = new Time();
				lastRunTimestamp.set(timeValue);
			}

			timeValue = in.getLong(BUNDLE_KEY_LAST_ALERT, -1);
			if (timeValue >= 0) {
				lastAlertTimestamp = new Time();
				lastAlertTimestamp.set(timeValue);
			}

			// Provider flags missing from the bundle read as false. The radius goes back through
			// the constructor: a stored 25 is above 5, so it is kept as 25 miles.
			data = new SearchData(id, CountryEnum.values()[in.getInt(BUNDLE_KEY_COUNTRY_ENUM_INDEX)],
					in.getString(BUNDLE_KEY_WITH_WORDS), in.getInt(BUNDLE_KEY_KEYWORDS_USE_INDEX), in.getString(BUNDLE_KEY_WITHOUT_WORDS),
					in.getString(BUNDLE_KEY_JOB_TITLE), in.getString(BUNDLE_KEY_COMPANY), in.getString(BUNDLE_KEY_LOCATION),
					in.getInt(BUNDLE_KEY_RADIUS), in.getBoolean(BUNDLE_KEY_SIMPLY_HIRED_ALLOWED), in.getBoolean(BUNDLE_KEY_INDEED_ALLOWED),
					in.getBoolean(BUNDLE_KEY_AUTHENTIC_JOBS_ALLOWED), in.getBoolean(BUNDLE_KEY_CAREER_BUILDER_ALLOWED),
					in.getBoolean(BUNDLE_KEY_CAREERJET_ALLOWED), in.getBoolean(BUNDLE_KEY_GITHUB_JOBS_ALLOWED),
					in.getBoolean(BUNDLE_KEY_JOBSERVE_ALLOWED), in.getBoolean(BUNDLE_KEY_USA_JOBS_ALLOWED),
					in.getBoolean(BUNDLE_KEY_LINKEDIN_ALLOWED), in.getBoolean(BUNDLE_KEY_ADZUNA_ALLOWED),
					in.getBoolean(BUNDLE_KEY_STACK_OVERFLOW_ALLOWED), in.getBoolean(BUNDLE_KEY_ELANCE_ALLOWED), lastRunTimestamp,
					in.getString(BUNDLE_KEY_ALERT_TIMESTAMPS), in.getString(BUNDLE_KEY_NAME), in.getBoolean(BUNDLE_KEY_ALERT_ALLOWED),
					lastAlertTimestamp, in.getInt(BUNDLE_KEY_VIEW_TYPE));
		}
		
		return data;

	}
	
	/**
	 * Uses Time.before for the less-than case and Time.compare for equality; any other outcome
	 * means this search ran later and gets 1.
	 */
	@Override
	public int compareTo(SearchData another) {
		int compare = 0;
		
		if (lastRunTimestamp.before(another.lastRunTimestamp)) {
			compare = -1;
		} else if(Time.compare(lastRunTimestamp, another.lastRunTimestamp) == 0) {
			compare = 0;
		} else {
			compare = 1;
		}
		
		return compare;
	}
	
	
	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so every other field may differ between two equal searches.
		return id == ((SearchData) o).id;
		
	}
	
	/**
	 * Set the search name.
	 * @param name to use
	 */
	public void setSearchName(final String name) {
		this.name = name;
	}

	/**
	 * Get the current search name.
	 * @return as set by setSearchName(), or null if not set.
	 */
	public String getSearchName() {
		return name;
	}

	/**
	 * Get the current search name formatted for display
	 * @param withoutWords 		the string to use for Without Words, such as "Without $WORDS:"
	 * @param withExactPhrases  the string to use for With Exact Phrases, such as "With $PHRASE"
	 * @param withAllTheWords	the string to use for With All The Words, such as: "With $ALL"
	 * @return the display search name, either from getSearchName(), or build one in instant
	 */
	public String getDisplaySearchName(String withoutWords, String withExactPhrases, String withAllTheWords) {
		String displaySearchName;

		// An explicit name always wins; only a null name triggers the generated label, and an
		// empty name is returned as-is.
		if (name != null){
			displaySearchName = name;
		} else {
			StringBuffer searchNameBuffer = new StringBuffer();

			if (this.withWords != null && this.withWords.length() > 0) {
				// Example: with words "java", index 1 and prefix "With all: " give "With all: java".
				// Any other index shows the words bare.
				if (keywordsUseIndex == SEARCH_TYPE_EXACT_PHRASE) {
					// Exact Phrases
					searchNameBuffer.append(withExactPhrases);
					searchNameBuffer.append(this.withWords);
				} else if (keywordsUseIndex == SEARCH_TYPE_ALL_THE_WORDS) {
					// All The Words
					searchNameBuffer.append(withAllTheWords);
					searchNameBuffer.append(this.withWords);
				} else {
					searchNameBuffer.append(this.withWords);
				}
			}

			// If searching for "Without", do not even bother with the rest.

			if (this.withoutWords != null && this.withoutWords.length() > 0){
				if (searchNameBuffer.length() > 0){
					searchNameBuffer.append(", ");
				}
				searchNameBuffer.append(withoutWords);
				searchNameBuffer.append(this.withoutWords);
			} else {

				if (this.companyName != null && this.companyName.length() > 0){
					if (searchNameBuffer.length() > 0) {
						searchNameBuffer.append(", ");
					}
					searchNameBuffer.append(this.companyName);
				}
				if (this.jobTitle != null && this.jobTitle.length() > 0){
					if (searchNameBuffer.length() > 0) {
						searchNameBuffer.append(", ");
					}
					searchNameBuffer.append(this.jobTitle);
				}
				if (this.location != null && this.location.length() > 0){
					if (searchNameBuffer.length() > 0) {
						searchNameBuffer.append(", ");
					}
					searchNameBuffer.append(this.location);
				}
			}

			displaySearchName = searchNameBuffer.toString();

		}

		return displaySearchName;
	}

	
	/**
	 * Parses comma-separated longs into the given array in order; a null string leaves the array
	 * untouched, and a non-numeric token makes Long.parseLong throw.
	 */
	public static final void setAlertTimestampsInto(final String alertTimestampsString, long[] alertTimestamps) {
		if (alertTimestampsString != null) {
			StringTokenizer st = new StringTokenizer(alertTimestampsString, ",");
			
			int i = 0;
			// Tokens beyond JobProviderEnum.COUNT are ignored, so the array is never written past
			// that many slots.
			while (st.hasMoreTokens() && i < JobProviderEnum.COUNT) {
				final String token = st.nextToken();
				if (token == null || token.length() == 0) {
					alertTimestamps[i] = 0;
				} else {
					alertTimestamps[i] = Long.parseLong(token);
				}
				
				++i;
			}
			
		}
		
	}
	
	/**
	 * Inverse of setAlertTimestampsInto; for example, {5, 0, 7} becomes "5,0,7".
	 */
	public static final String getAlertTimestamps(final long[] alertTimestamps) {
		StringBuilder stringBuilder = new StringBuilder();
		
		for (int i = 0; i < alertTimestamps.length; ++i) {
			stringBuilder.append(Long.toString(alertTimestamps[i]));
			stringBuilder.append(',');
		}
		// Drops the comma left after the last value.
		stringBuilder.setLength(stringBuilder.length() - 1);
		
		return stringBuilder.toString();
	}
	
	
}
