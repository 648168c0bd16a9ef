/*
 * Saves favourite jobs straight through DbAdapter and opens the favourites screen from the drawer.
 * It then checks the cards' order and favourite mark, that tapping a card opens the job, and that
 * the card menu removes a favourite from both the database and the list. The package-visible
 * static helpers build jobs, open the screen and find its list.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.display.LeftDrawerAdapter;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The favourites screen of the drawer: the favourite jobs as cards, a tap opens one, the card's
 * menu removes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentFavoritesTest {

	private DbAdapter dbAdapter;
	private ActivityMain activity;

	@Before
	public void setUp() {
		// Built on the test application, so rows it inserts are there when the activity starts.
		dbAdapter = new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every job gets the same company, place and source. Its source URL ends in the title's
	 * length, 14 for the Java title and 17 for the Android one, so the two URLs differ.
	 */
	static ResultData job(JobProviderEnum provider, String title, long published) {
		ResultData job = new ResultData(RuntimeEnvironment.getApplication(), provider);
		job.title = title;
		job.company = "Acme";
		job.location = "Boston, MA";
		job.source = "Acme jobs";
		job.sourceUrl = "http://jobs.example.com/" + title.length();
		job.datePublished = new Time();
		job.datePublished.set(published);
		return job;
	}

	static ActivityMain openFavorites() {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Row 0 of the drawer is the logo, so an entry's row is its position plus one; the id
		// passed is 0.
		activity.leftDrawerListView.performItemClick(null, LeftDrawerAdapter.DRAWER_FAVORITES_POSITION + 1, 0);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static Fragment shown(ActivityMain activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	static ListView list(ActivityMain activity) {
		// The favourites screen's list uses the history list id.
		return (ListView) shown(activity).getView().findViewById(R.id.history_listview);
	}

	private String title(int position) {
		return ((TextView) list(activity).getChildAt(position).findViewById(R.id.job_title)).getText().toString();
	}

	@Test
	public void favoritesAreListedATapOpensOneAndTheMenuRemovesOne() {
		assertTrue(dbAdapter.insertFavorite(job(JobProviderEnum.INDEED, "Java developer", 1400000000000L)));
		assertTrue(dbAdapter.insertFavorite(job(JobProviderEnum.AUTHENTIC_JOBS, "Android developer", 1500000000000L)));
		activity = openFavorites();
		assertEquals(2, list(activity).getCount());
		// The job with the larger publish time is listed first.
		assertEquals("Android developer", title(0));
		assertEquals("Java developer", title(1));
		assertEquals(View.VISIBLE, list(activity).getChildAt(0).findViewById(R.id.job_is_favorite).getVisibility());

		// Tapping the second card opens that job in the job screen, and back returns to the list.
		list(activity).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Java developer", ((FragmentShowJob) shown(activity)).getResultData().title);
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();

		// The card's first child is its header, and the header's fourth child opens the popup
		// menu.
		ViewGroup header = (ViewGroup) ((ViewGroup) list(activity).getChildAt(0)).getChildAt(0);
		header.getChildAt(3).performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(activity.getString(R.string.menu_context_favorite_remove), menu.findItem(R.id.menu_job_card_favorite).getTitle().toString());
		menu.performIdentifierAction(R.id.menu_job_card_favorite, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.jobs_removed_favorite), ShadowToast.getTextOfLatestToast());
		// Only the job not removed stays in the database, and the shown list shrinks to match
		// without the test reloading it.
		ArrayList<ResultData> favorites = dbAdapter.getFavorites(new ArrayList<ResultData>());
		assertEquals(1, favorites.size());
		assertEquals("Java developer", favorites.get(0).title);
		assertEquals(1, list(activity).getCount());
		assertEquals("Java developer", title(0));
	}
}
