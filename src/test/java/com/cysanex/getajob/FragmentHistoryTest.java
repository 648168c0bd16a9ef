/*
 * Saves searches through DbAdapter before each start, so the history screen lists them when the
 * activity opens. Rows are read through the card list, building off-screen rows through its
 * adapter, and the text of a hidden view counts as null. The last test binds two cards in turn to
 * one inflated view and checks which card's switch reports.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanex.common.data.ImageStringHolder;
import com.cysanex.common.thread.ICallbackWithCallerTwoParams;
import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.HistoryCard;
import com.cysanex.getajob.display.LeftDrawerAdapter;

import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The history screen, the app's first screen by default: the saved searches as cards, a tap edits
 * one, holding it runs it, a swipe deletes it and the undo bar brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {

	/**
	 * Last-run time given to saved searches; a run must stamp a later time than this.
	 */
	private static final long RUN = 1400000000000L;

	private DbAdapter dbAdapter;
	private ActivityMain activity;

	@Before
	public void setUp() {
		// The shadow clock is set to the real current time, so a time stamped by a run is later
		// than RUN.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		dbAdapter = new DbAdapter(RuntimeEnvironment.getApplication());
	}

	private static SearchData save(DbAdapter dbAdapter, CountryEnum country, String what, int keywordsUse, String without,
			String title, String company, String where, long lastRun, JobProviderEnum... providers) {
		Time time = new Time();
		time.set(lastRun);
		// Only country, words, keyword use, exclusion, title, company, place, last run and
		// providers vary; the other arguments are fixed.
		SearchData searchData = new SearchData(-1, country, what, keywordsUse, without, title, company, where, 25, false, false,
				false, false, false, false, false, false, false, false, false, false, time, null, null, false, null, 1);
		for (JobProviderEnum provider : providers) {
			// Providers are flagged by enum ordinal, so the array needs an entry for each
			// provider.
			searchData.isProviderAllowed[provider.ordinal()] = true;
		}
		// The insert must succeed, and it sets the id the tests read later.
		assertTrue(dbAdapter.insertSearch(searchData));
		return searchData;
	}

	private void start() {
		activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout);
	}

	/**
	 * The row shown at the position, or the one the list would show there once scrolled to.
	 */
	private View row(int position) {
		CardListView list = (CardListView) shown().getView().findViewById(R.id.history_listview);
		View row = list.getChildAt(position);
		// Rows out of view are not children of the list, so the adapter builds one instead.
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		TextView textView = (TextView) view.findViewById(id);
		// Returns null for a hidden text view, so an expected null means the field is not shown.
		return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
	}

	private void back() {
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cardsShowTheSearchesAndATapEditsOneAndHoldingRunsIt() {
		SearchData java = save(dbAdapter, CountryEnum.UK, "java", SearchData.SEARCH_TYPE_EXACT_PHRASE, "", "", "", "London", RUN,
				JobProviderEnum.SIMPLY_HIRED, JobProviderEnum.INDEED);
		save(dbAdapter, CountryEnum.USA, "", 0, "sales", "developer", "Acme", "", 0, JobProviderEnum.INDEED);
		start();
		assertTrue(shown() instanceof FragmentHistory);
		View first = row(0);
		// Exact-phrase keyword use puts a label before the words.
		assertEquals("Exact phrase: java", text(first, R.id.search_history_list_item_what));
		assertTrue(text(first, R.id.search_history_list_item_location).startsWith("London, "));
		assertEquals("SimplyHired, Indeed", text(first, R.id.search_history_list_item_providers));
		// With an empty exclusion the Without line is hidden.
		assertEquals(null, text(first, R.id.search_history_list_item_without));
		View second = row(1);
		assertEquals(null, text(second, R.id.search_history_list_item_what));
		assertEquals("Without: sales", text(second, R.id.search_history_list_item_without));
		assertEquals("developer - Acme", text(second, R.id.search_history_list_item_company_job_title));
		// A last run of 0 reads as never run.
		assertEquals("Never run", text(second, R.id.search_history_list_item_last_run_date));
		// The footer row follows the two cards at position 2.
		assertEquals(activity.getString(R.string.search_history_footer), text(row(2), R.id.footer));

		row(0).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown() instanceof FragmentSearch);
		// The drawer marks Search, which follows the logo
		assertEquals(LeftDrawerAdapter.DRAWER_SEARCH_POSITION + 1, activity.leftDrawerListView.getCheckedItemPosition());
		View form = shown().getView();
		// The form is filled from the first search: words, place, country flag, keyword use and
		// provider boxes.
		assertEquals("java", text(form, R.id.search_what));
		assertEquals("London", text(form, R.id.search_where));
		assertEquals(R.drawable.flag_uk, ((ImageStringHolder) ((Spinner) form.findViewById(R.id.search_country_flags)).getSelectedItem()).imageResourceId);
		assertEquals(SearchData.SEARCH_TYPE_EXACT_PHRASE, ((Spinner) form.findViewById(R.id.search_keywords_use)).getSelectedItemPosition());
		assertTrue(((CheckBox) form.findViewById(R.id.search_indeed)).isChecked());
		// the UK allows CareerBuilder, but the saved search left it out
		assertFalse(((CheckBox) form.findViewById(R.id.search_careerbuilder)).isChecked());

		back();
		// Holding the first card runs the search: the jobs screen opens with its id, and the
		// stored last-run time moves past RUN.
		row(0).performLongClick();
		ShadowLooper.idleMainLooper();
		assertEquals(java.id, ((FragmentJobs) shown()).getSearchId());
		assertTrue(dbAdapter.getSearchData(java.id).lastRunTimestamp.toMillis(false) > RUN);
	}

	@Test
	public void swipeDeletesTheSearchAndUndoRestoresIt() {
		save(dbAdapter, CountryEnum.USA, "java", 0, "", "", "", "Boston", RUN, JobProviderEnum.INDEED);
		start();
		View row = row(0);
		long time = SystemClock.uptimeMillis();
		float width = row.getWidth();
		// A drag to the right by half the row's width, with y moving only 2 px, counts as a swipe
		// that removes the card.
		row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10 + width / 2, 12, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10 + width / 2, 12, 0));
		ShadowLooper.idleMainLooper();
		// The search is already gone from the database while the undo bar is still shown.
		assertEquals(0, dbAdapter.getSearchesCount());
		// With no searches left, row 0 is the footer, which shows its empty text.
		assertEquals(activity.getString(R.string.search_history_footer_empty), text(row(0), R.id.footer));

		View undoBar = shown().getView().findViewById(R.id.history_undobar);
		assertEquals(View.VISIBLE, undoBar.getVisibility());
		// Clicking the undo bar stores the search again with its words, and the footer moves back
		// to row 1.
		undoBar.performClick();
		ShadowLooper.idleMainLooper();
		ArrayList<SearchData> searches = dbAdapter.getSearches(new ArrayList<SearchData>());
		assertEquals(1, searches.size());
		assertEquals("java", searches.get(0).withWords);
		assertEquals("java", text(row(0), R.id.search_history_list_item_what));
		assertEquals(activity.getString(R.string.search_history_footer), text(row(1), R.id.footer));
	}

	@Test
	public void aCardWithAlertSwitchReusingAViewReportsOnlyItsOwnSearch() {
		SearchData off = save(dbAdapter, CountryEnum.USA, "java", 0, "", "", "", "", RUN, JobProviderEnum.INDEED);
		SearchData on = save(dbAdapter, CountryEnum.USA, "nurse", 0, "", "", "", "", RUN, JobProviderEnum.INDEED);
		// Changed only in memory after saving. The card is given this object, so its switch starts
		// on, and a click turns it off.
		on.isAlertEnabled = true;
		start();
		final ArrayList<String> reported = new ArrayList<String>();
		ICallbackWithCallerTwoParams<SwitchCompat, SearchData, Boolean> onSwitch = new ICallbackWithCallerTwoParams<SwitchCompat, SearchData, Boolean>() {
			@Override
			public void process(SwitchCompat alertSwitch, SearchData searchData, Boolean isChecked) {
				reported.add(searchData.withWords + " " + isChecked);
			}
		};
		// One inflated view is bound by two cards in turn, as a list reusing a row would do.
		View view = LayoutInflater.from(activity).inflate(R.layout.history_card_main_layout, null);
		for (SearchData searchData : new SearchData[] { off, on }) {
			HistoryCard card = new HistoryCard(activity, true, null, null, null, null, onSwitch);
			card.setSearchData(searchData);
			card.setupInnerViewElements(null, view);
		}
		// Binding the cards sets the switch to each search's state but must not report.
		assertTrue(reported.toString(), reported.isEmpty());
		view.findViewById(R.id.search_alert_switch).performClick();
		// Only the card bound last reports, with its switch going from on to off.
		assertEquals("[nurse false]", reported.toString());
	}
}
