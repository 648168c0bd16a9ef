/*
 * Creates databases in older app schemas under the name "SimplyHired" with plain SQL, sets their
 * version, then opens DbAdapter so its upgrade runs on them. Both tests check that saved data
 * survives: the version 1 test checks searches, and the version 6 test checks favourite jobs,
 * which come back without coordinates.
 */
package com.cysanex.getajob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Databases of older app versions, written with their own plain SQL, upgraded by DbAdapter's first
 * open.
 */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	/**
	 * Search columns shared by the version 1 and version 5 tables, in the order of the eight
	 * values inserted below.
	 */
	private static final String SEARCH_COLUMNS = "country INTEGER, with_words TEXT, search_type INTEGER, without_words TEXT, "
			+ "job_title TEXT, company_name TEXT, location TEXT, radius INTEGER";

	private final Context context = RuntimeEnvironment.getApplication();

	private SQLiteDatabase oldDatabase() {
		// The old file is deleted first, so each test starts from an empty database and not one
		// left by another test.
		context.deleteDatabase("SimplyHired");
		return context.openOrCreateDatabase("SimplyHired", Context.MODE_PRIVATE, null);
	}

	@Test
	public void upgradeFromVersion1KeepsTheSavedSearches() {
		SQLiteDatabase db = oldDatabase();
		db.execSQL("CREATE TABLE Favorites(" + SEARCH_COLUMNS + ")");
		db.execSQL("INSERT INTO Favorites VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { CountryEnum.UK.ordinal(), "java", 0, "", "", "", "London", 25 });
		// The stored version decides which upgrade steps DbAdapter runs on its first open.
		db.setVersion(1);
		db.close();

		DbAdapter dbAdapter = new DbAdapter(context);
		ArrayList<SearchData> searches = dbAdapter.getSearches(new ArrayList<SearchData>());
		assertEquals(1, searches.size());
		assertEquals(CountryEnum.UK, searches.get(0).countryEnum);
		assertEquals("java", searches.get(0).withWords);
		assertEquals("London", searches.get(0).location);
		// Version 1 rows had no provider columns, yet the upgraded search has SimplyHired allowed.
		assertTrue(searches.get(0).isProviderAllowed[JobProviderEnum.SIMPLY_HIRED.ordinal()]);
		// Rows of the version 1 Favorites table are searches, so no favourite jobs come out of
		// them.
		assertEquals(0, dbAdapter.getFavorites(new ArrayList<ResultData>()).size());
	}

	@Test
	public void upgradeFromVersion6KeepsTheFavoritesWithoutCoordinates() {
		SQLiteDatabase db = oldDatabase();
		db.execSQL("CREATE TABLE GetAJobV5(" + SEARCH_COLUMNS + ", is_simply_hired_allowed INTEGER, is_indeed_allowed INTEGER, "
				+ "is_authenticjobs_allowed INTEGER, is_careerbuilder_allowed INTEGER, is_careerjet_allowed INTEGER, "
				+ "is_github_jobs_allowed INTEGER, lastRunTimestamp INTEGER)");
		db.execSQL("CREATE TABLE FavoriteJobs(job_provider INTEGER, job_title TEXT, job_company TEXT, job_company_url TEXT, "
				+ "job_location TEXT, job_city TEXT, job_state TEXT, job_postcode TEXT, job_region TEXT, job_country TEXT, "
				+ "job_source TEXT, job_source_url TEXT, job_description TEXT, job_authentic_perks TEXT, "
				+ "job_authentic_how_to TEXT, job_authentic_html TEXT)");
		// Only four columns are filled; every other column of the row is NULL.
		db.execSQL("INSERT INTO FavoriteJobs(job_provider, job_title, job_company, job_location) VALUES(?, ?, ?, ?)",
				new Object[] { JobProviderEnum.INDEED.ordinal(), "Java developer", "Acme", "Boston" });
		db.setVersion(6);
		db.close();

		ArrayList<ResultData> favorites = new DbAdapter(context).getFavorites(new ArrayList<ResultData>());
		assertEquals(1, favorites.size());
		assertEquals("Java developer", favorites.get(0).title);
		// -1 stands for no coordinates, compared exactly with a delta of 0.
		assertEquals(-1, favorites.get(0).latitude, 0);
		assertEquals(-1, favorites.get(0).longitude, 0);
	}
}
