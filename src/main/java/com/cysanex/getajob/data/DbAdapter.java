/*
 * Keeps a job-search app's saved searches and saved job results (favorites) in a local SQLite
 * database, and carries databases written by older versions of the app forward to the current
 * layout. The public methods are synchronized and wrap their work in open() and close(), which
 * share one reference-counted connection. Each method reads or writes one row set in the current
 * search table or the current favorites table, converting between rows and SearchData or
 * ResultData objects. In those rows, booleans are stored as 1 or 0, enums as ordinals and times as
 * milliseconds. The nested DatabaseHelper creates both tables on first use, or runs the versioned
 * upgrade steps in ascending order when an older database is found.
 */
package com.cysanex.getajob.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import com.cysanex.getajob.R;

import java.util.ArrayList;

/**
 * One adapter owns one DatabaseHelper and one connection, which is borrowed and released around
 * each call. The localized search-name prefixes are static, so they are shared by every adapter in
 * the process.
 */
public class DbAdapter {

	/**
	 * Database constants
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * Our database name
	 */
	private static final String	DATABASE_NAME								= "SimplyHired";
	
	/**
	 * Our database version
	 */
	private static final int		DATABASE_VERSION							= 9;

	/**
	 * Our search table info
	 */
	private static final String	SEARCH_TABLE_NAME_V4						= "GetAJob";
	/**
	 * The older search table names are used only by onUpgrade. Each step creates the next table,
	 * copies the rows from the previous one and drops it, so after a full upgrade only
	 * SEARCH_TABLE_NAME_V8 remains.
	 */
	private static final String	SEARCH_TABLE_NAME_V5						= "GetAJobV5";
	private static final String	SEARCH_TABLE_NAME_V7						= "GetAJobV7";
	/**
	 * Every runtime read and write of searches targets this table. CREATE_SEARCH is written with
	 * this name, and the upgrade steps swap this name text to create the older tables.
	 */
	private static final String	SEARCH_TABLE_NAME_V8						= "GetAJobV8";
	/**
	 * Holds CountryEnum.ordinal(), and getSearches turns it back with CountryEnum.values()[n].
	 * Reordering or inserting constants in that enum therefore changes which country every stored
	 * search maps to.
	 */
	private static final String	COUNTRY_INDEX							= "country";
	private static final String	WITH_WORDS								= "with_words";
	/**
	 * Holds SearchData.keywordsUseIndex as an integer. Unlike the text columns,
	 * getIdForMatchingSearch always compares it, even when the keyword text is empty.
	 */
	private static final String	WITH_WORDS_SEARCH_TYPE_INDEX			= "search_type";
	private static final String	WITHOUT_WORDS							= "without_words";
	private static final String	JOB_TITLE								= "job_title";
	private static final String	COMPANY_NAME							= "company_name";
	private static final String	LOCATION									= "location";
	/**
	 * Holds SearchData.radiusInMiles and is always part of the match in getIdForMatchingSearch.
	 */
	private static final String	RADIUS									= "radius";
	/**
	 * Each provider column holds 1 or 0, taken from SearchData.isProviderAllowed at the matching
	 * JobProviderEnum ordinal. All twelve provider columns belong to the primary key, so two
	 * searches that differ only in their enabled providers are separate rows.
	 */
	private static final String	IS_SIMPLY_HIRED_ALLOWED					= "is_simply_hired_allowed";
	private static final String	IS_INDEED_ALLOWED						= "is_indeed_allowed";
	private static final String	IS_AUTHENTIC_JOBS_ALLOWED				= "is_authenticjobs_allowed";
	private static final String	IS_CAREER_BUILDER_ALLOWED				= "is_careerbuilder_allowed";
	private static final String	IS_CAREERJET_ALLOWED					= "is_careerjet_allowed";
	private static final String	IS_GITHUB_JOBS_ALLOWED					= "is_github_jobs_allowed";
	private static final String	IS_JOBSERVE_ALLOWED						= "is_jobserve_allowed";
	private static final String	IS_USA_JOBS_ALLOWED						= "is_usa_jobs_allowed";
	private static final String	IS_LINKEDIN_ALLOWED						= "is_linkedin_allowed";
	/**
	 * insertSearch and getIdForMatchingSearch store and match the JobProviderEnum.ADZUNA flag in
	 * this column.
	 */
	private static final String	IS_ZIJOB_ALLOWED						= "is_zijob_allowed";
	private static final String	IS_STACK_OVERFLOW_ALLOWED			= "is_so_allowed";
	private static final String	IS_ELANCE_ALLOWED						= "is_elance_allowed";
	/**
	 * Milliseconds from Time.toMillis(false). getSearches sorts on this column in descending
	 * order, and upgrade step 4 seeds it with 0 for searches carried over from the first table.
	 */
	private static final String	LAST_RUN_TIMESTAMP						= "lastRunTimestamp";
	/**
	 * Text built by SearchData.getAlertTimestamps on insert, or passed in as-is by
	 * updateSearchAlertTimestamps. It is handed back to the SearchData constructor unchanged.
	 */
	private static final String	ALERT_TIMESTAMPS							= "alert_timestamps";
	/**
	 * Not part of the primary key, so renaming a search never causes a conflict. Upgrade step 8
	 * fills it from the search's own fields.
	 */
	private static final String	SEARCH_NAME								= "query_name";
	/**
	 * Written from a boolean; getSearches and getSearchData treat only the stored value 1 as
	 * enabled.
	 */
	private static final String	SEARCH_ALERTS_ENABLED					= "alert_enabled";
	/**
	 * Milliseconds of the last alert run, or -1 when none has run. The readers map any negative
	 * value back to a null Time.
	 */
	private static final String	SEARCH_LAST_ALERT_TIMESTAMP			= "alert_last";
	/**
	 * Integer view type; searches carried over by upgrade step 8 get
	 * SearchData.SEARCH_VIEW_TYPE_SMALL.
	 */
	private static final String	SEARCH_VIEW_TYPE							= "view_type";

	/**
	 * Our current search table creation statement. The upgrade steps also create each older
	 * version's search table with it, under that version's name.
	 */
	private static final String	CREATE_SEARCH							= 
			"CREATE TABLE IF NOT EXISTS " + SEARCH_TABLE_NAME_V8 + "(" + 
					COUNTRY_INDEX + " INTEGER, " + 
					WITH_WORDS + " TEXT, " + 
					WITH_WORDS_SEARCH_TYPE_INDEX + " INTEGER, " + 
					WITHOUT_WORDS + " TEXT, " + 
					JOB_TITLE + " TEXT, " + 
					COMPANY_NAME + " TEXT, " + 
					LOCATION + " TEXT, " + 
					RADIUS + " INTEGER, " + 
					IS_SIMPLY_HIRED_ALLOWED + " INTEGER, " + 
					IS_INDEED_ALLOWED + " INTEGER, " + 
					IS_AUTHENTIC_JOBS_ALLOWED + " INTEGER, " + 
					IS_CAREER_BUILDER_ALLOWED + " INTEGER, " + 
					IS_CAREERJET_ALLOWED + " INTEGER, " + 
					IS_GITHUB_JOBS_ALLOWED + " INTEGER, " + 
					IS_JOBSERVE_ALLOWED + " INTEGER, " + 
					IS_USA_JOBS_ALLOWED + " INTEGER, " + 
					IS_LINKEDIN_ALLOWED + " INTEGER, " + 
					IS_ZIJOB_ALLOWED + " INTEGER, " + 
					IS_STACK_OVERFLOW_ALLOWED + " INTEGER, " + 
					IS_ELANCE_ALLOWED + " INTEGER, " + 
					LAST_RUN_TIMESTAMP + " INTEGER," + 
					ALERT_TIMESTAMPS + " TEXT," + 
					SEARCH_NAME + " TEXT," + 
					SEARCH_ALERTS_ENABLED + " INTEGER," + 
					SEARCH_LAST_ALERT_TIMESTAMP + " INTEGER," + 
					SEARCH_VIEW_TYPE + " INTEGER, " + 
					"PRIMARY KEY (" +
					COUNTRY_INDEX + ", " + 
					WITH_WORDS + ", " + 
					WITH_WORDS_SEARCH_TYPE_INDEX + ", " + 
					WITHOUT_WORDS + ", " + 
					JOB_TITLE + ", " + 
					COMPANY_NAME + ", " + 
					LOCATION + ", " + 
					RADIUS + ", " + 
					IS_SIMPLY_HIRED_ALLOWED + ", " + 
					IS_INDEED_ALLOWED + ", " + 
					IS_AUTHENTIC_JOBS_ALLOWED + ", " + 
					IS_CAREER_BUILDER_ALLOWED + ", " + 
					IS_CAREERJET_ALLOWED + ", " + 
					IS_GITHUB_JOBS_ALLOWED + ", " + 
					IS_JOBSERVE_ALLOWED + ", " +
					IS_USA_JOBS_ALLOWED + "," +
					IS_LINKEDIN_ALLOWED + "," +
					IS_ZIJOB_ALLOWED + ", " + 
					IS_STACK_OVERFLOW_ALLOWED + ", " + 
					IS_ELANCE_ALLOWED + "));";
	// These constants keep track of which of the prior tables we support upgrading from
	private static final String SEARCH_TABLE_NAME_V1			= "Favorites"; 
	/** Changes done between version 1 and version 2 **/
	private static final String UPDATE_V2_ADD1				= "ALTER TABLE " + SEARCH_TABLE_NAME_V1 + " ADD " + IS_SIMPLY_HIRED_ALLOWED + " INTEGER DEFAULT 1";
	/**
	 * The version 1 table named Favorites holds searches; step 4 later copies its search columns
	 * into the version 4 search table. Through the DEFAULT clauses, rows already present get 1 in
	 * the first added flag and 0 in the second.
	 */
	private static final String UPDATE_V2_ADD2				= "ALTER TABLE " + SEARCH_TABLE_NAME_V1 + " ADD " + IS_INDEED_ALLOWED + " INTEGER DEFAULT 0";
	/** Changes done between version 2 and version 3 **/
	private static final String UPDATE_V3_ADD1				= "ALTER TABLE " + SEARCH_TABLE_NAME_V1 + " ADD " + IS_AUTHENTIC_JOBS_ALLOWED + " INTEGER DEFAULT 0";
	/**
	 * Both columns default to 0, so searches saved before version 3 keep these two providers off.
	 */
	private static final String UPDATE_V3_ADD2				= "ALTER TABLE " + SEARCH_TABLE_NAME_V1 + " ADD " + IS_CAREER_BUILDER_ALLOWED + " INTEGER DEFAULT 0";
	
	
	
	/**
	 * Our favorites table info
	 */
	private static final String	FAVORITES_TABLE_NAME_V7			= "FavoriteJobsV7";
	/**
	 * Holds JobProviderEnum.ordinal(), and getFavorites maps it back with
	 * JobProviderEnum.values()[n], so the order of that enum must stay fixed.
	 */
	private static final String	FAVORITES_JOB_PROVIDER			= "job_provider";
	/**
	 * Same column text as JOB_TITLE, but the two constants name columns in different tables.
	 */
	private static final String	FAVORITES_TITLE					= "job_title";
	private static final String	FAVORITES_LOCATION				= "job_location";
	private static final String	FAVORITES_LOCATION_CITY			= "job_city";
	private static final String	FAVORITES_LOCATION_STATE		= "job_state";
	private static final String	FAVORITES_LOCATION_POSTCODE		= "job_postcode";
	private static final String	FAVORITES_LOCATION_REGION		= "job_region";
	private static final String	FAVORITES_LOCATION_COUNTRY	            = "job_country";
	private static final String	FAVORITES_LOCATION_COUNTRY_INDEX	= "job_country_index";
	private static final String	FAVORITES_COMPANY				= "job_company";
	private static final String	FAVORITES_COMPANY_URL			= "job_company_url";
	/**
	 * Source and source URL are primary-key columns, so insertFavorite stores them as empty
	 * strings instead of null.
	 */
	private static final String	FAVORITES_SOURCE				= "job_source";
	private static final String	FAVORITES_SOURCE_URL			= "job_source_url";
	private static final String	FAVORITES_DESCRIPTION			= "job_description";
	/**
	 * The three authentic_* text columns are all in the favorites primary key.
	 */
	private static final String	FAVORITES_AUTHENTIC_PERKS	    = "job_authentic_perks";
	private static final String	FAVORITES_AUTHENTIC_HOW_TO		= "job_authentic_how_to";
	private static final String	FAVORITES_AUTHENTIC_HTML		= "job_authentic_html";
	/**
	 * Nullable display text, stored as given, not converted to an empty string.
	 */
	private static final String	FAVORITES_SALARY_DISPLAY_STRING = "job_salary_string";
	/**
	 * Milliseconds, or 0 when the job has no publish date. Upgrade step 7 also writes 0, and
	 * getFavorites turns 0 back into a null Time.
	 */
	private static final String	FAVORITES_DATE_PUBLISHED		= "date_published";
	/**
	 * Set only by updateFavorite from the caller's Time. insertFavorite leaves it NULL.
	 */
	private static final String	FAVORITES_TIMESTAMP				= "savedTimestamp";
	/**
	 * Coordinate columns are REAL. Rows that existed when upgrade step 8 added them receive -1.
	 */
	private static final String	FAVORITES_LATITUDE				= "latitude";
	private static final String	FAVORITES_LONGITUDE				= "longitude";
	private static final String	FAVORITES_PERIOD				= "period";
	/** Old favorites table, moved to the version 7 table on upgrade **/
	private static final String FAVORITES_TABLE_NAME				= "FavoriteJobs";

	/** Alter Favorites statements from older versions that we still honor **/
	private static final String	UPDATE_FAVORITES_V8_ADD1		= "ALTER TABLE " + FAVORITES_TABLE_NAME_V7		                        + " ADD " + FAVORITES_LATITUDE + " REAL DEFAULT -1";
	/**
	 * These ALTER statements run only in onUpgrade. A freshly created database gets these columns
	 * directly from CREATE_FAVORITES. Rows present at upgrade time receive -1 for the coordinates
	 * and the country index, and NULL for the salary text.
	 */
	private static final String	UPDATE_FAVORITES_V8_ADD2		= "ALTER TABLE " + FAVORITES_TABLE_NAME_V7		                        + " ADD " + FAVORITES_LONGITUDE + " REAL DEFAULT -1";
	private static final String	UPDATE_FAVORITES_V8_ADD4	    = "ALTER TABLE " + FAVORITES_TABLE_NAME_V7		                    + " ADD " + FAVORITES_LOCATION_COUNTRY_INDEX                + " INTEGER DEFAULT -1";
	private static final String	UPDATE_FAVORITES_V8_ADD5	    = "ALTER TABLE " + FAVORITES_TABLE_NAME_V7		                    + " ADD " + FAVORITES_SALARY_DISPLAY_STRING                 + " TEXT DEFAULT NULL";
	/**
	 * Adds the period text column to favorites saved before version 9, with NULL for existing
	 * rows.
	 */
	private static final String	UPDATE_FAVORITES_V9_ADD1	    = "ALTER TABLE " + FAVORITES_TABLE_NAME_V7		                    + " ADD " + FAVORITES_PERIOD                                + " TEXT DEFAULT NULL";

	/**
	 * Localized prefixes used to build the display names of searches
	 **/
	private static String	without									= null;
	/**
	 * The three prefixes stay null until the first DbAdapter is built. Each then holds a localized
	 * string followed by a space, and upgrade step 8 passes them to
	 * SearchData.getDisplaySearchName.
	 */
	private static String	withAll									= null;
	private static String	withExact									= null;

	/**
	 * Constants that allow building the SQL queries
	 */
	private static final Integer ZERO = Integer.valueOf(0);
	/**
	 * Boxed flag values for ContentValues. The read side compares the stored integer with 1, so
	 * any other value reads as false.
	 */
	private static final Integer ONE = Integer.valueOf(1);
	
	/**
	 * Create our favorites DB
	 */
	private static final String	CREATE_FAVORITES							=
			"CREATE TABLE " + FAVORITES_TABLE_NAME_V7 + "(" + 
					FAVORITES_JOB_PROVIDER + " INTEGER, " + 
					FAVORITES_TITLE + " TEXT, " + 
					FAVORITES_COMPANY + " TEXT, " + 
					FAVORITES_COMPANY_URL + " TEXT, " + 
					FAVORITES_LOCATION + " TEXT, " + 
					FAVORITES_LOCATION_CITY + " TEXT, " + 
					FAVORITES_LOCATION_STATE + " TEXT, " + 
					FAVORITES_LOCATION_POSTCODE + " TEXT, " + 
					FAVORITES_LOCATION_REGION + " TEXT, " + 
					FAVORITES_LOCATION_COUNTRY + " TEXT, " + 
					FAVORITES_LOCATION_COUNTRY_INDEX + " INTEGER, " + 
					FAVORITES_SOURCE + " TEXT, " + 
					FAVORITES_SOURCE_URL + " TEXT, " + 
					FAVORITES_DESCRIPTION + " TEXT, " + 
					FAVORITES_AUTHENTIC_PERKS + " TEXT, " + 
					FAVORITES_AUTHENTIC_HOW_TO + " TEXT, " + 
					FAVORITES_AUTHENTIC_HTML + " TEXT, " + 
					FAVORITES_SALARY_DISPLAY_STRING + " TEXT, " + 
					FAVORITES_DATE_PUBLISHED + " INTEGER," + 
					FAVORITES_TIMESTAMP + " INTEGER," + 
					FAVORITES_LATITUDE + " REAL," + 
					FAVORITES_LONGITUDE + " REAL, " + 
					FAVORITES_PERIOD + " TEXT," + 
					"PRIMARY KEY (" +
					FAVORITES_JOB_PROVIDER + ", " + 
					FAVORITES_TITLE + ", " + 
					FAVORITES_COMPANY + ", " + 
					FAVORITES_COMPANY_URL + ", " +		
					FAVORITES_LOCATION + ", " +
					FAVORITES_SOURCE + ", " +
					FAVORITES_SOURCE_URL + ", " +
					FAVORITES_AUTHENTIC_PERKS + ", " +
					FAVORITES_AUTHENTIC_HOW_TO + ", " + 
					FAVORITES_AUTHENTIC_HTML + "," +
					FAVORITES_DATE_PUBLISHED + "));";

	/**
	 * The favorites table as version 7 created it. The version 8 and 9 steps add its other columns.
	 */
	private static final String	CREATE_FAVORITES_V7						=
			"CREATE TABLE " + FAVORITES_TABLE_NAME_V7 + "(" + 
					FAVORITES_JOB_PROVIDER + " INTEGER, " + 
					FAVORITES_TITLE + " TEXT, " + 
					FAVORITES_COMPANY + " TEXT, " + 
					FAVORITES_COMPANY_URL + " TEXT, " + 
					FAVORITES_LOCATION + " TEXT, " + 
					FAVORITES_LOCATION_CITY + " TEXT, " + 
					FAVORITES_LOCATION_STATE + " TEXT, " + 
					FAVORITES_LOCATION_POSTCODE + " TEXT, " + 
					FAVORITES_LOCATION_REGION + " TEXT, " + 
					FAVORITES_LOCATION_COUNTRY + " TEXT, " + 
					FAVORITES_SOURCE + " TEXT, " + 
					FAVORITES_SOURCE_URL + " TEXT, " + 
					FAVORITES_DESCRIPTION + " TEXT, " + 
					FAVORITES_AUTHENTIC_PERKS + " TEXT, " + 
					FAVORITES_AUTHENTIC_HOW_TO + " TEXT, " + 
					FAVORITES_AUTHENTIC_HTML + " TEXT, " + 
					FAVORITES_DATE_PUBLISHED + " INTEGER," + 
					FAVORITES_TIMESTAMP + " INTEGER," + 
					"PRIMARY KEY (" +
					FAVORITES_JOB_PROVIDER + ", " + 
					FAVORITES_TITLE + ", " + 
					FAVORITES_COMPANY + ", " + 
					FAVORITES_COMPANY_URL + ", " +		
					FAVORITES_LOCATION + ", " +
					FAVORITES_SOURCE + ", " +
					FAVORITES_SOURCE_URL + ", " +
					FAVORITES_AUTHENTIC_PERKS + ", " +
					FAVORITES_AUTHENTIC_HOW_TO + ", " + 
					FAVORITES_AUTHENTIC_HTML + "," +
					FAVORITES_DATE_PUBLISHED + "));";
	
	public static final String key2 = "/6FcwMIFGJJePlYMcczkpKkXJvjXuo8OsR7h+zqfrwrCIYgXqV+73W9+RZ763Drmf56b76HCPLcwer/v83z0ZwTsGLwq/ERa5wZw+hsOMYmLkQ/l/hAXXoCK85aYbYORimg2";
	              
	/**
	 * Used to load the localized prefixes and, in getFavorites, to construct each ResultData.
	 */
	private final Context	context;

	/**
	 * Created once per adapter. Building it does not open the file; SQLiteOpenHelper opens lazily
	 * on getWritableDatabase.
	 */
	private DatabaseHelper	dbHelper;
	/**
	 * Non-null only while openCount is above zero. All queries go through this field between
	 * open() and close().
	 */
	private SQLiteDatabase	db;
	/**
	 * Counts open() calls not yet matched by close(). The connection is fetched when the count
	 * leaves zero and closed when it returns to zero.
	 */
	private int			openCount;

	/**
	 * Loads the prefixes before any database access. That order matters because a pending upgrade
	 * runs inside the first open(), and step 8 of that upgrade reads these static fields.
	 */
	public DbAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
		openCount = 0;

		// Only without is tested, since all three prefixes are assigned together. Later adapters
		// reuse the strings loaded by the first one.
		if(null == without) {
			without = context.getString(R.string.search_history_without) + " ";
			withAll = context.getString(R.string.search_history_with_all) + " ";
			withExact = context.getString(R.string.search_history_with_exact) + " ";
		}
	}

	/**
	 * Static nested class, so it has no reference to an adapter and can reach only static members.
	 * SQLiteOpenHelper compares the file's stored version with DATABASE_VERSION and calls onCreate
	 * or onUpgrade from getWritableDatabase.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The null factory selects the default cursor type. Raising DATABASE_VERSION without
			// adding a matching oldVersion < N step in onUpgrade would leave existing databases
			// without the new schema change.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only for a database that has no tables yet, so it builds the current search and
		 * favorites schemas directly and none of the upgrade steps or ALTER statements run. The
		 * transaction ensures that both tables or neither are created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.beginTransaction();
				db.execSQL(CREATE_SEARCH);
				db.execSQL(CREATE_FAVORITES);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Steps are cumulative and run in ascending order. For example, oldVersion 6 runs the
		 * steps for 7, 8 and 9, while oldVersion 1 runs all eight. newVersion is not consulted.
		 * Each step has its own begin/end transaction pair, and a step commits only if it reaches
		 * setTransactionSuccessful.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Adds the first two provider flags to the version 1 search table.
			if(oldVersion < 2) {
				/* Version 2 change:
				 *  simply hired allowed flag
				 *  indeed allowed flag
				 */
				try {
					db.beginTransaction();
					db.execSQL(UPDATE_V2_ADD1);
					db.execSQL(UPDATE_V2_ADD2);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			// Also alters the version 1 table, which step 4 later reads by name and then drops.
			if(oldVersion < 3) {
				/* Version 3 changes:
				 *  Authentic jobs allowed flag
				 *  CareerBuilder allowed flag
				 */
				try {
					db.beginTransaction();
					db.execSQL(UPDATE_V3_ADD1);
					db.execSQL(UPDATE_V3_ADD2);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			// Creates GetAJob with the full current column set but copies only the twelve columns
			// the version 1 table has. Columns not put in ContentValues stay NULL, and the
			// last-run time is seeded with 0.
			if(oldVersion < 4) {
				/* Version 4 changes:
				 *  Saved search data version that includes last run timestamp
				 */
				try {
					db.beginTransaction();
					// The V8 table name occurs once in CREATE_SEARCH, so replace() changes only
					// the table name and keeps every column and the primary key.
					db.execSQL(CREATE_SEARCH.replace(SEARCH_TABLE_NAME_V8, SEARCH_TABLE_NAME_V4));
					
					/**
					 * Copy the searches from the old table to the new one
					 */
					String[] cols = { 	COUNTRY_INDEX, 
											WITH_WORDS, 
											WITH_WORDS_SEARCH_TYPE_INDEX, 
											WITHOUT_WORDS, 
											JOB_TITLE, 
											COMPANY_NAME, 
											LOCATION, 
											RADIUS, 
											IS_SIMPLY_HIRED_ALLOWED, 
											IS_INDEED_ALLOWED, 
											IS_AUTHENTIC_JOBS_ALLOWED,
											IS_CAREER_BUILDER_ALLOWED };
					
					// The cursor returns columns in the order of cols. The index++ reads below
					// must follow that same order, or values land in the wrong columns.
					Cursor cursor = db.query(SEARCH_TABLE_NAME_V1, cols, null, null, null, null, null);
					if(cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						do {
							// Reset for each row; ContentValues is reused and cleared so no value
							// carries over from the previous row.
							int index = 0;
							values.clear();
							values.put(COUNTRY_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITH_WORDS, cursor.getString(index++));
							values.put(WITH_WORDS_SEARCH_TYPE_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITHOUT_WORDS, cursor.getString(index++));
							values.put(JOB_TITLE, cursor.getString(index++));
							values.put(COMPANY_NAME, cursor.getString(index++));
							values.put(LOCATION, cursor.getString(index++));
							values.put(RADIUS, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_SIMPLY_HIRED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_INDEED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_AUTHENTIC_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREER_BUILDER_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(LAST_RUN_TIMESTAMP, Long.valueOf(0));
							
							db.insert(SEARCH_TABLE_NAME_V4, null, values);
						} while(cursor.moveToNext());
					}
					// The cursor is closed before its table is dropped. The drop sits inside the
					// same transaction, so a failure before setTransactionSuccessful keeps the old
					// table as well.
					cursor.close();
					db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME_V1);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			// Creates GetAJobV5, copies the version 4 rows with the two new flags set to 0, then
			// drops GetAJob.
			if(oldVersion < 5) {
				/* Version 5 changes:
				 *  Added is_careerjet_allowed
				 *  Added is_github_jobs_allowed
				 */
				try {
					db.beginTransaction();
					db.execSQL(CREATE_SEARCH.replace(SEARCH_TABLE_NAME_V8, SEARCH_TABLE_NAME_V5));
					
					/**
					 * Copy the searches from the old table to the new one
					 */
					String[] cols = { 	COUNTRY_INDEX, 
											WITH_WORDS, 
											WITH_WORDS_SEARCH_TYPE_INDEX, 
											WITHOUT_WORDS, 
											JOB_TITLE, 
											COMPANY_NAME, 
											LOCATION, 
											RADIUS, 
											IS_SIMPLY_HIRED_ALLOWED, 
											IS_INDEED_ALLOWED, 
											IS_AUTHENTIC_JOBS_ALLOWED,
											IS_CAREER_BUILDER_ALLOWED,
											LAST_RUN_TIMESTAMP};
					
					Cursor cursor = db.query(SEARCH_TABLE_NAME_V4, cols, null, null, null, null, null);
					if(cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						do {
							int index = 0;
							values.clear();
							values.put(COUNTRY_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITH_WORDS, cursor.getString(index++));
							values.put(WITH_WORDS_SEARCH_TYPE_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITHOUT_WORDS, cursor.getString(index++));
							values.put(JOB_TITLE, cursor.getString(index++));
							values.put(COMPANY_NAME, cursor.getString(index++));
							values.put(LOCATION, cursor.getString(index++));
							values.put(RADIUS, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_SIMPLY_HIRED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_INDEED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_AUTHENTIC_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREER_BUILDER_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREERJET_ALLOWED, Integer.valueOf(0));
							values.put(IS_GITHUB_JOBS_ALLOWED, Integer.valueOf(0));
							// LAST_RUN_TIMESTAMP is the last entry in cols, so it is read last
							// even though the new flags are put before it.
							values.put(LAST_RUN_TIMESTAMP, Long.valueOf(cursor.getLong(index++)));
							
							db.insert(SEARCH_TABLE_NAME_V5, null, values);
						} while(cursor.moveToNext());
					}
					cursor.close();
					db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME_V4);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			// Creates the first favorites table, named FavoriteJobs, from the current favorites
			// statement with its name swapped. It exists only until step 7 moves its rows.
			if(oldVersion < 6) {
				/**
				 * Version 6 - Added support for saved search results
				 */
				try {
					db.beginTransaction();
					// FavoriteJobsV7 occurs once in CREATE_FAVORITES, so only the table name
					// changes.
					db.execSQL(CREATE_FAVORITES.replace(FAVORITES_TABLE_NAME_V7, FAVORITES_TABLE_NAME));
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			// Moves the searches into GetAJobV7 with four new flags set to 0, then moves the saved
			// results from FavoriteJobs into FavoriteJobsV7. All of this happens in one
			// transaction.
			if(oldVersion < 7) {
				/* Version 7 changes:
				 *  Added is_jobserve_allowed, is_usa_jobs_allowed,
				 *  is_linkedin_allowed and is_zijob_allowed
				 *  Moved the saved results to the version 7 favorites table
				 */
				try {
					db.beginTransaction();
					db.execSQL(CREATE_SEARCH.replace(SEARCH_TABLE_NAME_V8, SEARCH_TABLE_NAME_V7));
					
					/**
					 * Copy the searches from the old table to the new one
					 */
					String[] cols = { 	COUNTRY_INDEX, 
											WITH_WORDS, 
											WITH_WORDS_SEARCH_TYPE_INDEX, 
											WITHOUT_WORDS, 
											JOB_TITLE, 
											COMPANY_NAME, 
											LOCATION, 
											RADIUS, 
											IS_SIMPLY_HIRED_ALLOWED, 
											IS_INDEED_ALLOWED, 
											IS_AUTHENTIC_JOBS_ALLOWED,
											IS_CAREER_BUILDER_ALLOWED,
											IS_CAREERJET_ALLOWED,
											IS_GITHUB_JOBS_ALLOWED,
											LAST_RUN_TIMESTAMP};
					
					Cursor cursor = db.query(SEARCH_TABLE_NAME_V5, cols, null, null, null, null, null);
					if(cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						do {
							int index = 0;
							values.clear();
							values.put(COUNTRY_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITH_WORDS, cursor.getString(index++));
							values.put(WITH_WORDS_SEARCH_TYPE_INDEX, Integer.valueOf(cursor.getInt(index++)));
							values.put(WITHOUT_WORDS, cursor.getString(index++));
							values.put(JOB_TITLE, cursor.getString(index++));
							values.put(COMPANY_NAME, cursor.getString(index++));
							values.put(LOCATION, cursor.getString(index++));
							values.put(RADIUS, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_SIMPLY_HIRED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_INDEED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_AUTHENTIC_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREER_BUILDER_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREERJET_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_GITHUB_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_JOBSERVE_ALLOWED, Integer.valueOf(0));
							values.put(IS_USA_JOBS_ALLOWED, Integer.valueOf(0));
							values.put(IS_LINKEDIN_ALLOWED, Integer.valueOf(0));
							values.put(IS_ZIJOB_ALLOWED, Integer.valueOf(0));
							values.put(LAST_RUN_TIMESTAMP, Long.valueOf(cursor.getLong(index++)));
							
							db.insert(SEARCH_TABLE_NAME_V7, null, values);
						} while(cursor.moveToNext());
					}
					cursor.close();
					db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME_V5);
					
					// Uses the version 7 layout, which lacks the coordinate, country index, salary
					// and period columns, so the ALTER ADD statements in steps 8 and 9 do not meet
					// existing columns.
					db.execSQL(CREATE_FAVORITES_V7);
					
					/**
					 * Copy the saved results from the old table to the new one
					 */
					String[] favoriteCols = { 	FAVORITES_JOB_PROVIDER,
														FAVORITES_TITLE,
														FAVORITES_COMPANY,
														FAVORITES_COMPANY_URL,
														FAVORITES_LOCATION,
														FAVORITES_LOCATION_CITY,
														FAVORITES_LOCATION_STATE,
														FAVORITES_LOCATION_POSTCODE,
														FAVORITES_LOCATION_REGION,
														FAVORITES_LOCATION_COUNTRY,
														FAVORITES_SOURCE,
														FAVORITES_SOURCE_URL,
														FAVORITES_DESCRIPTION,
														FAVORITES_AUTHENTIC_PERKS,
														FAVORITES_AUTHENTIC_HOW_TO,
														FAVORITES_AUTHENTIC_HTML };
					
					// The cursor variable is reused for the favorites copy. Only the 16 columns in
					// favoriteCols are read, in that order.
					cursor = db.query(FAVORITES_TABLE_NAME, favoriteCols, null, null, null, null, null);
					if(cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						do {
							int index = 0;
							values.clear();
							values.put(FAVORITES_JOB_PROVIDER, Integer.valueOf(cursor.getInt(index++)));
							values.put(FAVORITES_TITLE, cursor.getString(index++));
							values.put(FAVORITES_COMPANY, cursor.getString(index++));
							values.put(FAVORITES_COMPANY_URL, cursor.getString(index++));
							values.put(FAVORITES_LOCATION, cursor.getString(index++));
							values.put(FAVORITES_LOCATION_CITY, cursor.getString(index++));
							values.put(FAVORITES_LOCATION_STATE, cursor.getString(index++));
							values.put(FAVORITES_LOCATION_POSTCODE, cursor.getString(index++));
							values.put(FAVORITES_LOCATION_REGION, cursor.getString(index++));
							values.put(FAVORITES_LOCATION_COUNTRY, cursor.getString(index++));
							values.put(FAVORITES_SOURCE, cursor.getString(index++));
							values.put(FAVORITES_SOURCE_URL, cursor.getString(index++));
							values.put(FAVORITES_DESCRIPTION, cursor.getString(index++));
							values.put(FAVORITES_AUTHENTIC_PERKS, cursor.getString(index++));
							values.put(FAVORITES_AUTHENTIC_HOW_TO, cursor.getString(index++));
							values.put(FAVORITES_AUTHENTIC_HTML, cursor.getString(index++));
							// Carried-over favorites get publish date 0, which getFavorites reads
							// back as no date. Their saved timestamp stays NULL.
							values.put(FAVORITES_DATE_PUBLISHED, Integer.valueOf(0));
							
							db.insert(FAVORITES_TABLE_NAME_V7, null, values);
						} while(cursor.moveToNext());
					}
					cursor.close();
					db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			// Creates the current search table, copies the version 7 searches and names each one
			// from its own fields, then drops GetAJobV7 and adds the new favorites columns.
			if(oldVersion < 8) {
				/* Version 8 changes:
				 *  Added support for alerts, search name and view type
				 *  Moved the old searches to the new table with a generated search name
				 *  Added is_so_allowed and is_elance_allowed
				 *  Added location and salary columns to the favorites
				 */
				try {
					db.beginTransaction();
					// This is the unmodified statement, so the table created is GetAJobV8, the one
					// all runtime methods use.
					db.execSQL(CREATE_SEARCH);
					
					/**
					 * Copy the searches from the old table to the new one
					 */
					String[] cols = { 	COUNTRY_INDEX, 
											WITH_WORDS, 
											WITH_WORDS_SEARCH_TYPE_INDEX, 
											WITHOUT_WORDS, 
											JOB_TITLE, 
											COMPANY_NAME, 
											LOCATION, 
											RADIUS, 
											IS_SIMPLY_HIRED_ALLOWED, 
											IS_INDEED_ALLOWED, 
											IS_AUTHENTIC_JOBS_ALLOWED,
											IS_CAREER_BUILDER_ALLOWED,
											IS_CAREERJET_ALLOWED,
											IS_GITHUB_JOBS_ALLOWED,
											IS_JOBSERVE_ALLOWED,
											IS_USA_JOBS_ALLOWED,
											IS_LINKEDIN_ALLOWED,
											IS_ZIJOB_ALLOWED,
											LAST_RUN_TIMESTAMP};
					
					Cursor cursor = db.query(SEARCH_TABLE_NAME_V7, cols, null, null, null, null, null);
					// A single SearchData is reused for every row, and only the six fields the
					// name is built from are overwritten each time.
					SearchData searchData = new SearchData();
					if(cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						do {
							int index = 0;
							values.clear();
							values.put(COUNTRY_INDEX, Integer.valueOf(cursor.getInt(index++)));
							String withWords = cursor.getString(index++);
							values.put(WITH_WORDS, withWords);
							int searchIndex = cursor.getInt(index++);
							values.put(WITH_WORDS_SEARCH_TYPE_INDEX, Integer.valueOf(searchIndex));
							String withoutWords = cursor.getString(index++);
							values.put(WITHOUT_WORDS, withoutWords);
							String jobTitle = cursor.getString(index++);
							values.put(JOB_TITLE, jobTitle);
							String companyName = cursor.getString(index++);
							values.put(COMPANY_NAME, companyName);
							String location = cursor.getString(index++);
							values.put(LOCATION, location);
							
							// Put together a nice name for the user's search. 
							searchData.withWords = withWords;
							searchData.withoutWords = withoutWords;
							searchData.keywordsUseIndex = searchIndex;
							searchData.jobTitle = jobTitle;
							searchData.companyName = companyName;
							searchData.location = location;
							// The name comes from the row's keyword, title, company and location
							// values combined with the static prefixes. Those prefixes were loaded
							// by the adapter constructor before the open() that triggered this
							// upgrade.
							final String name = searchData.getDisplaySearchName(without, withExact, withAll);
							values.put(SEARCH_NAME, name);

							values.put(RADIUS, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_SIMPLY_HIRED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_INDEED_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_AUTHENTIC_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREER_BUILDER_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_CAREERJET_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_GITHUB_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_JOBSERVE_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_USA_JOBS_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_LINKEDIN_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							values.put(IS_ZIJOB_ALLOWED, Integer.valueOf(cursor.getInt(index++)));
							// New providers start off and alerts start disabled. The last-alert
							// time is seeded with 0, which readers treat as a real time at the
							// epoch because only negative values become null.
							values.put(IS_STACK_OVERFLOW_ALLOWED, Integer.valueOf(0));
							values.put(IS_ELANCE_ALLOWED, Integer.valueOf(0));
							values.put(SEARCH_ALERTS_ENABLED, Integer.valueOf(0));
							values.put(SEARCH_VIEW_TYPE, Integer.valueOf(SearchData.SEARCH_VIEW_TYPE_SMALL));
							values.put(SEARCH_LAST_ALERT_TIMESTAMP, Integer.valueOf(0));
							values.put(LAST_RUN_TIMESTAMP, Long.valueOf(cursor.getLong(index++)));

							db.insert(SEARCH_TABLE_NAME_V8, null, values);
						} while(cursor.moveToNext());
					}
					cursor.close();
					// The old search table is dropped before the favorites ALTER statements run,
					// all within the step's single transaction.
					db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME_V7);
					db.execSQL(UPDATE_FAVORITES_V8_ADD1);
					db.execSQL(UPDATE_FAVORITES_V8_ADD2);
					db.execSQL(UPDATE_FAVORITES_V8_ADD4);
					db.execSQL(UPDATE_FAVORITES_V8_ADD5);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			// Adds the period column to FavoriteJobsV7, which by this point has passed through
			// steps 7 and 8 when the database is older than version 8.
			if(oldVersion < 9) {
				/*Version 9 change:
				Added salary amount "period" string for FavoriteJobsV7
				 */
				try {
					db.beginTransaction();
					db.execSQL(UPDATE_FAVORITES_V9_ADD1);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

		}
	}

	/**
	 * The first caller fetches the connection, which may run onCreate or onUpgrade. Nested callers
	 * only raise the count. It locks the same monitor as the public synchronized methods, and Java
	 * monitors are reentrant, so calls from those methods do not block.
	 */
	private synchronized void open() {
		if(0 == openCount) {
			db = dbHelper.getWritableDatabase();
		}
		++openCount;
	}

	/**
	 * Must be called exactly once per open(), which every caller does in a finally block. Setting
	 * db to null makes the next open() fetch a fresh connection.
	 */
	private synchronized void close() {
		--openCount;
		if(0 == openCount) {
			if(db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
	}
	
	/**
	 * Returns true and sets search.id to the new ROWID on success. A search equal to an existing
	 * row in every primary-key column raises SQLiteConstraintException, so the method returns
	 * false and leaves search.id unchanged. Any other exception propagates after close().
	 */
	public synchronized boolean insertSearch(SearchData search) {
		boolean success = false;
		open();
		try {
			ContentValues values = new ContentValues();
			// Enum ordinal and integer fields are boxed for ContentValues. A null countryEnum
			// would throw here, before the insert is attempted.
			values.put(COUNTRY_INDEX, Integer.valueOf(search.countryEnum.ordinal()));
			values.put(WITH_WORDS, search.withWords);
			values.put(WITH_WORDS_SEARCH_TYPE_INDEX, Integer.valueOf(search.keywordsUseIndex));
			values.put(WITHOUT_WORDS, search.withoutWords);
			values.put(JOB_TITLE, search.jobTitle);
			values.put(COMPANY_NAME, search.companyName);
			values.put(LOCATION, search.location);
			values.put(RADIUS, Integer.valueOf(search.radiusInMiles));
			values.put(IS_SIMPLY_HIRED_ALLOWED, search.isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()] ? ONE : ZERO);
			values.put(IS_INDEED_ALLOWED, search.isProviderAllowed[JobProviderEnum.INDEED.ordinal()] ? ONE : ZERO);
			values.put(IS_AUTHENTIC_JOBS_ALLOWED, search.isProviderAllowed[JobProviderEnum.AUTHENTIC_JOBS.ordinal()] ? ONE : ZERO);
			values.put(IS_CAREER_BUILDER_ALLOWED, search.isProviderAllowed[JobProviderEnum.CAREER_BUILDER.ordinal()] ? ONE : ZERO);
			values.put(IS_CAREERJET_ALLOWED, search.isProviderAllowed[JobProviderEnum.CAREERJET.ordinal()] ? ONE : ZERO);
			values.put(IS_GITHUB_JOBS_ALLOWED, search.isProviderAllowed[JobProviderEnum.GITHUB_JOBS.ordinal()] ? ONE : ZERO);
			values.put(IS_JOBSERVE_ALLOWED, search.isProviderAllowed[JobProviderEnum.JOB_SERVE.ordinal()] ? ONE : ZERO);
			values.put(IS_USA_JOBS_ALLOWED, search.isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()] ? ONE : ZERO);
			values.put(IS_LINKEDIN_ALLOWED, search.isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()] ? ONE : ZERO);
			values.put(IS_ZIJOB_ALLOWED, search.isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()] ? ONE : ZERO);
			values.put(IS_STACK_OVERFLOW_ALLOWED, search.isProviderAllowed[JobProviderEnum.STACK_OVERFLOW.ordinal()] ? ONE : ZERO);
			values.put(IS_ELANCE_ALLOWED, search.isProviderAllowed[JobProviderEnum.ELANCE.ordinal()] ? ONE : ZERO);
			// When lastRunTimestamp is null, the column is left out and stays NULL.
			if(null != search.lastRunTimestamp) values.put(LAST_RUN_TIMESTAMP, Long.valueOf(search.lastRunTimestamp.toMillis(false)));
			values.put(ALERT_TIMESTAMPS, SearchData.getAlertTimestamps(search.alertTimestamps));
			values.put(SEARCH_NAME, search.getSearchName());
			// Stored from a boolean, which SQLite receives as 1 or 0, and is read back with an ==
			// 1 test.
			values.put(SEARCH_ALERTS_ENABLED, search.isAlertEnabled);
			values.put(SEARCH_VIEW_TYPE, Integer.valueOf(search.viewType));
			// A null last-alert time is stored as -1, the value getSearches and getSearchData map
			// back to null.
			values.put(SEARCH_LAST_ALERT_TIMESTAMP, Long.valueOf((null == search.lastAlertRunTimestamp) ? -1 : search.lastAlertRunTimestamp.toMillis(false)));
			// The returned ROWID is the id that every update, getSearchData and removeSearch call
			// later matches with ROWID=id.
			search.id = db.insertOrThrow(SEARCH_TABLE_NAME_V8, null, values);
			success = true;
		} catch(SQLiteConstraintException e) {
			// Do nothing, the search already exists
		} finally {
			close();
		}
		return success;
	}
	
	/**
	 * Matches the row by ROWID. An id with no row updates nothing and reports no error. A null
	 * timestamp would throw before the update.
	 */
	public synchronized void updateSearchLastRunTimestamp(long id, Time timestamp) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(LAST_RUN_TIMESTAMP, Long.valueOf(timestamp.toMillis(false)));
			// id is a long, so the concatenated clause is purely numeric, as in ROWID=42.
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}
	
	/**
	 * Overwrites the alert-timestamp text with the caller's string, without building or checking
	 * it.
	 */
	public synchronized void updateSearchAlertTimestamps(long id, String timestamps) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(ALERT_TIMESTAMPS, timestamps);
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}
	
	/**
	 * Uses the same null-to -1 convention as insertSearch.
	 */
	public synchronized void updateSearchLastAlertRunTimestamp(long id, Time timestamp) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_LAST_ALERT_TIMESTAMP, Long.valueOf((null == timestamp) ? -1 : timestamp.toMillis(false)));
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}
	
	/**
	 * Touches only the alerts-enabled column of the one row.
	 */
	public synchronized void updateSearchIsAlertEnabled(long id, boolean isEnabled) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_ALERTS_ENABLED, isEnabled);
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}

	/**
	 * With a null where clause, the update applies to every saved search.
	 */
	public synchronized void updateSearchDisableAllAlerts() {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_ALERTS_ENABLED, false);
			db.update(SEARCH_TABLE_NAME_V8, values, null, null);
		} finally {
			close();
		}
	}
	
	/**
	 * Renaming never conflicts because SEARCH_NAME is not in the primary key.
	 */
	public synchronized void updateSearchName(long id, String name) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_NAME, name);
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}

	/**
	 * Stores the integer as given; no range is checked here.
	 */
	public synchronized void updateSearchViewType(long id, int viewType) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(SEARCH_VIEW_TYPE, Integer.valueOf(viewType));
			db.update(SEARCH_TABLE_NAME_V8, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}

	/**
	 * count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid even
	 * when the table is empty, giving 0.
	 */
	public synchronized int getSearchesCount() {
		int count = 0;
		open();
		try {
			Cursor cursor = db.rawQuery("select count(*) from " + SEARCH_TABLE_NAME_V8, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} finally {
			close();
		}
		return count;
	}
		
	/**
	 * Returns the ROWID of a stored search with the same settings, or -1. Empty or null text
	 * fields are left out of the WHERE clause, so they match any stored value. For example,
	 * withWords "java", country ordinal 3, type 0 and radius 25 yield country_index=3 AND
	 * with_words='java' AND search_type=0 AND radius=25, followed by all twelve provider flags.
	 */
	public synchronized long getIdForMatchingSearch(SearchData searchData) {
		long searchId = -1;
		String[] cols = { "ROWID" };
		open();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(COUNTRY_INDEX);
		stringBuilder.append('=');
		stringBuilder.append(searchData.countryEnum.ordinal());
		stringBuilder.append(" AND ");
		// Both null and empty strings are skipped. The trailing " AND " is added only with the
		// term, and the search-type term always follows it.
		if(null != searchData.withWords && searchData.withWords.length() > 0) {
			stringBuilder.append(WITH_WORDS);
			stringBuilder.append('=');
			// sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so
			// O'Brien becomes 'O''Brien'.
			stringBuilder.append(DatabaseUtils.sqlEscapeString(searchData.withWords));
			stringBuilder.append(" AND ");
		}
		if(null != searchData.withoutWords && searchData.withoutWords.length() > 0) {
			stringBuilder.append(WITHOUT_WORDS);
			stringBuilder.append('=');
			stringBuilder.append(DatabaseUtils.sqlEscapeString(searchData.withoutWords));
			stringBuilder.append(" AND ");
		}
		// Always compared, so searches differing only in keyword mode never match.
		stringBuilder.append(WITH_WORDS_SEARCH_TYPE_INDEX);
		stringBuilder.append('=');
		stringBuilder.append(searchData.keywordsUseIndex);
		stringBuilder.append(" AND ");
		if(null != searchData.jobTitle && searchData.jobTitle.length() > 0) {
			stringBuilder.append(JOB_TITLE);
			stringBuilder.append('=');
			stringBuilder.append(DatabaseUtils.sqlEscapeString(searchData.jobTitle));
			stringBuilder.append(" AND ");
		}
		if(null != searchData.companyName && searchData.companyName.length() > 0) {
			stringBuilder.append(COMPANY_NAME);
			stringBuilder.append('=');
			stringBuilder.append(DatabaseUtils.sqlEscapeString(searchData.companyName));
			stringBuilder.append(" AND ");
		}
		if(null != searchData.location && searchData.location.length() > 0) {
			stringBuilder.append(LOCATION);
			stringBuilder.append('=');
			stringBuilder.append(DatabaseUtils.sqlEscapeString(searchData.location));
			stringBuilder.append(" AND ");
		}
		stringBuilder.append(RADIUS);
		stringBuilder.append('=');
		stringBuilder.append(searchData.radiusInMiles);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_SIMPLY_HIRED_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_INDEED_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.INDEED.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_AUTHENTIC_JOBS_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.AUTHENTIC_JOBS.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_CAREER_BUILDER_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.CAREER_BUILDER.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_CAREERJET_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.CAREERJET.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_GITHUB_JOBS_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.GITHUB_JOBS.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_JOBSERVE_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.JOB_SERVE.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_USA_JOBS_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.USA_JOBS.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_LINKEDIN_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.LINKEDIN.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_ZIJOB_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.ADZUNA.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_STACK_OVERFLOW_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append(searchData.isProviderAllowed[JobProviderEnum.STACK_OVERFLOW.ordinal()] ? 1 : 0);
		stringBuilder.append(" AND ");
		stringBuilder.append(IS_ELANCE_ALLOWED);
		stringBuilder.append('=');
		stringBuilder.append( searchData.isProviderAllowed[JobProviderEnum.ELANCE.ordinal()] ? 1 : 0);

		if(0 != stringBuilder.length()) {
			try {
				// Without ORDER BY, when skipped columns let several rows match, the ROWID
				// returned is simply the first the query yields.
				Cursor cursor = db.query(SEARCH_TABLE_NAME_V8, cols, stringBuilder.toString(), null, null, null, null);
				if (cursor.moveToFirst()) {
					searchId = cursor.getLong(0);
				}
				cursor.close();
			} finally {
				close();
			}
		}
		return searchId;
	}

	/**
	 * Clears and refills the caller's list, then returns that same list. Columns are read by fixed
	 * position, so the index numbers below must match the order of cols.
	 */
	public synchronized ArrayList<SearchData> getSearches(ArrayList<SearchData> searches) {
		searches.clear();

		String[] cols = { COUNTRY_INDEX, 
								WITH_WORDS, 
								WITH_WORDS_SEARCH_TYPE_INDEX, 
								WITHOUT_WORDS, 
								JOB_TITLE, 
								COMPANY_NAME, 
								LOCATION, 
								RADIUS, 
								IS_SIMPLY_HIRED_ALLOWED, 
								IS_INDEED_ALLOWED, 
								IS_AUTHENTIC_JOBS_ALLOWED, 
								IS_CAREER_BUILDER_ALLOWED, 
								IS_CAREERJET_ALLOWED,
								IS_GITHUB_JOBS_ALLOWED,
								IS_JOBSERVE_ALLOWED,
								IS_USA_JOBS_ALLOWED,
								IS_LINKEDIN_ALLOWED,
								IS_ZIJOB_ALLOWED,
								IS_STACK_OVERFLOW_ALLOWED,
								IS_ELANCE_ALLOWED,
								LAST_RUN_TIMESTAMP, 
								ALERT_TIMESTAMPS,  
								SEARCH_NAME,
								SEARCH_ALERTS_ENABLED,
								SEARCH_LAST_ALERT_TIMESTAMP,
								SEARCH_VIEW_TYPE,
								"ROWID" };

		open();
		try {
			// Most recently run searches come first. Rows with NULL last-run times sort after
			// every non-NULL value in descending SQLite order.
			Cursor cursor = db.query(SEARCH_TABLE_NAME_V8, cols, null, null, null, null, LAST_RUN_TIMESTAMP + " DESC");

			if(cursor.moveToFirst()) {
				do {
					Time lastRunTimestamp = new Time();
					// Position 20 is LAST_RUN_TIMESTAMP. The Time is always created, so a stored
					// value of 0 yields the epoch rather than null.
					lastRunTimestamp.set(cursor.getLong(20));
					Time lastAlertRunTimestamp = null;
					// Position 24 is SEARCH_LAST_ALERT_TIMESTAMP. Only non-negative values become
					// a Time, so the -1 written for no alert becomes null.
					long lastAlertTime = cursor.getLong(24);
					if(lastAlertTime >= 0) {
						lastAlertRunTimestamp = new Time();
						lastAlertRunTimestamp.set(lastAlertTime);
					}
					// Position 26 is the ROWID, passed first as the id. The remaining arguments
					// follow the SearchData constructor's order, with each flag true only when its
					// stored value is 1.
					searches.add(new SearchData(	cursor.getLong(26),
															CountryEnum.values()[cursor.getInt(0)],
															cursor.getString(1),
															cursor.getInt(2),
															cursor.getString(3),
															cursor.getString(4),
															cursor.getString(5),
															cursor.getString(6),
															cursor.getInt(7),
															cursor.getInt(8) == 1,
															cursor.getInt(9) == 1,
															cursor.getInt(10) == 1,
															cursor.getInt(11) == 1,
															cursor.getInt(12) == 1,
															cursor.getInt(13) == 1,
															cursor.getInt(14) == 1,
															cursor.getInt(15) == 1,
															cursor.getInt(16) == 1,
															cursor.getInt(17) == 1,
															cursor.getInt(18) == 1,
															cursor.getInt(19) == 1,
															lastRunTimestamp, 
															cursor.getString(21),
															cursor.getString(22),
															cursor.getInt(23) == 1,
															lastAlertRunTimestamp,
															cursor.getInt(25)));
				} while(cursor.moveToNext());
			}
			cursor.close();
		} finally {
			close();
		}
		return searches;
	}
	
	/**
	 * Reads one search by ROWID with the same column layout as getSearches but without ROWID,
	 * since the caller's id is reused. Returns null when no row has that id.
	 */
	public synchronized SearchData getSearchData(long id) {
		SearchData searchData = null;
		String[] cols = { COUNTRY_INDEX, 
								WITH_WORDS, 
								WITH_WORDS_SEARCH_TYPE_INDEX, 
								WITHOUT_WORDS, 
								JOB_TITLE, 
								COMPANY_NAME, 
								LOCATION, 
								RADIUS, 
								IS_SIMPLY_HIRED_ALLOWED, 
								IS_INDEED_ALLOWED, 
								IS_AUTHENTIC_JOBS_ALLOWED, 
								IS_CAREER_BUILDER_ALLOWED, 
								IS_CAREERJET_ALLOWED,
								IS_GITHUB_JOBS_ALLOWED,
								IS_JOBSERVE_ALLOWED,
								IS_USA_JOBS_ALLOWED,
								IS_LINKEDIN_ALLOWED,
								IS_ZIJOB_ALLOWED,
								IS_STACK_OVERFLOW_ALLOWED,
								IS_ELANCE_ALLOWED,
								LAST_RUN_TIMESTAMP, 
								ALERT_TIMESTAMPS, 
								SEARCH_NAME,
								SEARCH_ALERTS_ENABLED,
								SEARCH_LAST_ALERT_TIMESTAMP,
								SEARCH_VIEW_TYPE };

		open();
		try {
			Cursor cursor = db.query(SEARCH_TABLE_NAME_V8, cols, "ROWID=" + id, null, null, null, null);
			if(cursor.moveToFirst()) {
				Time lastRunTimestamp = new Time();
				lastRunTimestamp.set(cursor.getLong(20));
				Time lastAlertRunTimestamp = null;
				long lastAlertTime = cursor.getLong(24);
				if(lastAlertTime >= 0) {
					lastAlertRunTimestamp = new Time();
					lastAlertRunTimestamp.set(lastAlertTime);
				}
				// The requested id is passed directly as the search's id.
				searchData = new SearchData(	id, 
														CountryEnum.values()[cursor.getInt(0)],
														cursor.getString(1),
														cursor.getInt(2),
														cursor.getString(3),
														cursor.getString(4),
														cursor.getString(5),
														cursor.getString(6),
														cursor.getInt(7),
														cursor.getInt(8) == 1,
														cursor.getInt(9) == 1,
														cursor.getInt(10) == 1,
														cursor.getInt(11) == 1,
														cursor.getInt(12) == 1,
														cursor.getInt(13) == 1,
														cursor.getInt(14) == 1,
														cursor.getInt(15) == 1,
														cursor.getInt(16) == 1,
														cursor.getInt(17) == 1,
														cursor.getInt(18) == 1,
														cursor.getInt(19) == 1,
														lastRunTimestamp, 
														cursor.getString(21), 
														cursor.getString(22),
														cursor.getInt(23) == 1,
														lastAlertRunTimestamp,
														cursor.getInt(25));
			}
			cursor.close();
		} finally {
			close();
		}
		return searchData;
	}

	/**
	 * Returns the argument unchanged unless it is null, in which case it returns the empty string.
	 */
	private static final String convertNullToEmptyString(String string) {
		if(null == string) {
			string = EMPTY_STRING;
		}
		return string;
	}

	/**
	 * Null text in every primary-key column is stored as an empty string. SQLite lets ordinary
	 * primary-key columns hold NULL but treats NULLs as distinct, so without this the same job
	 * could be saved twice. A duplicate makes insertOrThrow fail, and the method returns false.
	 */
	public synchronized boolean insertFavorite(ResultData data) {
		boolean success = false;
		open();
		try {
			ContentValues values = new ContentValues();
			// Stores the provider's ordinal; a null jobProviderEnum throws before anything is
			// written.
			values.put(FAVORITES_JOB_PROVIDER, data.jobProviderEnum.ordinal());
			values.put(FAVORITES_TITLE, convertNullToEmptyString(data.title));
			values.put(FAVORITES_LOCATION, convertNullToEmptyString(data.location));
			// City, state, postcode, region, country, salary and period are not key columns and
			// are stored as given, including null.
			values.put(FAVORITES_LOCATION_CITY, data.locationCity);
			values.put(FAVORITES_LOCATION_STATE, data.locationState);
			values.put(FAVORITES_LOCATION_POSTCODE, data.locationPostcode);
			values.put(FAVORITES_LOCATION_REGION, data.locationRegion);
			values.put(FAVORITES_LOCATION_COUNTRY, data.locationCountry);
			values.put(FAVORITES_COMPANY, convertNullToEmptyString(data.company));
			values.put(FAVORITES_COMPANY_URL, convertNullToEmptyString(data.companyUrl));
			values.put(FAVORITES_SOURCE, convertNullToEmptyString(data.source));
			values.put(FAVORITES_SOURCE_URL, convertNullToEmptyString(data.sourceUrl));
			values.put(FAVORITES_DESCRIPTION, convertNullToEmptyString(data.description));
			values.put(FAVORITES_AUTHENTIC_PERKS, convertNullToEmptyString(data.perks));
			values.put(FAVORITES_AUTHENTIC_HOW_TO, convertNullToEmptyString(data.howToApply));
			values.put(FAVORITES_AUTHENTIC_HTML, convertNullToEmptyString(data.htmlContent));
			// A null publish date is stored as 0, which getFavorites reads back as null.
			if(null == data.datePublished) {
				values.put(FAVORITES_DATE_PUBLISHED, Long.valueOf(0));
			} else {
				values.put(FAVORITES_DATE_PUBLISHED, Long.valueOf(data.datePublished.toMillis(false)));
			}
			values.put(FAVORITES_SALARY_DISPLAY_STRING, data.salary);
			values.put(FAVORITES_LATITUDE, Double.valueOf(data.latitude));
			values.put(FAVORITES_LONGITUDE, Double.valueOf(data.longitude));
			values.put(FAVORITES_PERIOD, data.period);

			// The new ROWID becomes data.id, which removeFavorite and updateFavorite later match.
			data.id = db.insertOrThrow(FAVORITES_TABLE_NAME_V7, null, values);
			success = true;
		} catch(SQLiteConstraintException e) {
			// The record is already in our database, the result cannot be added
		} finally {
			close();
		}
		return success;
	}

	/**
	 * Looks for a saved favorite with the same provider and the same non-null title, company,
	 * location, description and source. A null field is skipped, so it matches any stored value.
	 * On a match, data.id is set to that row's ROWID and the method returns true.
	 */
	public synchronized boolean isFavorite(ResultData data) {
		boolean success = false;
		String[] cols = { "ROWID" };
		open();
		try {
			StringBuffer criteria = new StringBuffer();
			criteria.append(FAVORITES_JOB_PROVIDER);
			criteria.append('=');
			criteria.append(data.jobProviderEnum.ordinal());
			// Each term is added only for non-null fields. An empty string is still compared,
			// which matches the empty strings insertFavorite stores for nulls.
			if(null != data.title) {
				criteria.append(" AND ");
				criteria.append(FAVORITES_TITLE);
				criteria.append('=');
				criteria.append(DatabaseUtils.sqlEscapeString(data.title));
			}
			if(null != data.company) {
				criteria.append(" AND ");
				criteria.append(FAVORITES_COMPANY);
				criteria.append('=');
				criteria.append(DatabaseUtils.sqlEscapeString(data.company));
			}
			if(null != data.location) {
				criteria.append(" AND ");
				criteria.append(FAVORITES_LOCATION);
				criteria.append('=');
				criteria.append(DatabaseUtils.sqlEscapeString(data.location));
			}
			if(null != data.description) {
				criteria.append(" AND ");
				criteria.append(FAVORITES_DESCRIPTION);
				criteria.append('=');
				criteria.append(DatabaseUtils.sqlEscapeString(data.description));
			}
			if(null != data.source) {
				criteria.append(" AND ");
				criteria.append(FAVORITES_SOURCE);
				criteria.append('=');
				criteria.append(DatabaseUtils.sqlEscapeString(data.source));
			}
			// Only the first matching row is used. Its ROWID overwrites any id the caller had set.
			Cursor cursor = db.query(FAVORITES_TABLE_NAME_V7, cols, criteria.toString(), null, null, null, null);
			if (cursor.moveToFirst()) {
				success = true;
				data.id = cursor.getLong(0);
			}
			cursor.close();
		} finally {
			close();
		}
		return success;
	}
	
	/**
	 * Sets the saved timestamp on the favorite with this ROWID. A null now would throw before the
	 * update.
	 */
	public synchronized void updateFavorite(long id, Time now) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(FAVORITES_TIMESTAMP, Long.valueOf(now.toMillis(false)));
			db.update(FAVORITES_TABLE_NAME_V7, values, "ROWID=" + id, null);
		} finally {
			close();
		}
	}

	/**
	 * Clears and refills the caller's list, returning that same list. Fields are read with a
	 * running index, so the order of cols must match the reads below.
	 */
	public synchronized ArrayList<ResultData> getFavorites(ArrayList<ResultData> favorites) {
		favorites.clear();
		String[] cols = { 	FAVORITES_JOB_PROVIDER,
									FAVORITES_TITLE,
									FAVORITES_LOCATION,
									FAVORITES_LOCATION_CITY,
									FAVORITES_LOCATION_STATE,
									FAVORITES_LOCATION_POSTCODE,
									FAVORITES_LOCATION_REGION,
									FAVORITES_LOCATION_COUNTRY,
									FAVORITES_LOCATION_COUNTRY_INDEX,
									FAVORITES_COMPANY,
									FAVORITES_COMPANY_URL,
									FAVORITES_SOURCE,
									FAVORITES_SOURCE_URL,
									FAVORITES_DESCRIPTION,
									FAVORITES_AUTHENTIC_PERKS,
									FAVORITES_AUTHENTIC_HOW_TO,
									FAVORITES_AUTHENTIC_HTML,
									FAVORITES_SALARY_DISPLAY_STRING,
									FAVORITES_DATE_PUBLISHED,
									FAVORITES_LATITUDE,
									FAVORITES_LONGITUDE,
									FAVORITES_PERIOD,
									"ROWID" };

		open();
		try {
			// Newest publish dates come first. Favorites with date 0, meaning unknown, sort to the
			// end.
			Cursor cursor = db.query(FAVORITES_TABLE_NAME_V7, cols, null, null, null, null, FAVORITES_DATE_PUBLISHED + " DESC");

			if(cursor.moveToFirst()) {
				do {
					int index = 0;
					// The provider ordinal from column 0 selects the JobProviderEnum constant
					// passed to the constructor along with the context.
					ResultData resultData = new ResultData(context, JobProviderEnum.values()[cursor.getInt(index++)]);
					resultData.title = cursor.getString(index++);
					resultData.location = cursor.getString(index++);
					resultData.locationCity = cursor.getString(index++);
					resultData.locationState = cursor.getString(index++);
					resultData.locationPostcode = cursor.getString(index++);
					resultData.locationRegion = cursor.getString(index++);
					resultData.locationCountry = cursor.getString(index++);
					// The country index column is not read back into the result
					index++;
					resultData.company = cursor.getString(index++);
					resultData.companyUrl = cursor.getString(index++);
					resultData.source = cursor.getString(index++);
					resultData.sourceUrl = cursor.getString(index++);
					resultData.description = cursor.getString(index++);
					resultData.perks = cursor.getString(index++);
					resultData.howToApply = cursor.getString(index++);
					resultData.htmlContent = cursor.getString(index++);
					resultData.salary = cursor.getString(index++);
					long date = cursor.getLong(index++);
					// 0 means no publish date, so datePublished stays null. Any other value
					// becomes a Time in milliseconds.
					if(0 != date) {
						resultData.datePublished = new Time();
						resultData.datePublished.set(date);
					}
					resultData.latitude = cursor.getDouble(index++);
					resultData.longitude = cursor.getDouble(index++);
					resultData.period = cursor.getString(index++);
					// ROWID is the last column, and it becomes the id used by removeFavorite and
					// updateFavorite.
					resultData.id = cursor.getLong(index++);
					favorites.add(resultData);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} finally {
			close();
		}
		return favorites;
	}

	/**
	 * Deletes the search with this ROWID; an unknown id deletes nothing.
	 */
	public synchronized void removeSearch(long rowId) {
		open();
		try {
			db.delete(SEARCH_TABLE_NAME_V8, "ROWID=" + rowId, null);
		} finally {
			close();
		}
	}
	
	/**
	 * A null where clause deletes every saved search and leaves the table itself in place.
	 */
	public synchronized void removeAllSearches() {
		open();
		try {
			db.delete(SEARCH_TABLE_NAME_V8, null, null);
		} finally {
			close();
		}
	}

	/**
	 * Deletes the favorite with this ROWID; an unknown id deletes nothing.
	 */
	public synchronized void removeFavorite(long rowId) {
		open();
		try {
			db.delete(FAVORITES_TABLE_NAME_V7, "ROWID=" + rowId, null);
		} finally {
			close();
		}
	}
	
	/**
	 * Deletes every saved favorite and keeps the empty table for later inserts.
	 */
	public synchronized void removeAllFavorites() {
		open();
		try {
			db.delete(FAVORITES_TABLE_NAME_V7, null, null);
		} finally {
			close();
		}
	}
}
