/*
 * Robolectric tests open a saved favourite's details from the favourites screen and check
 * FragmentShowJob. They cover the HTML page it builds for some providers and the source URL it
 * loads for others, the share submenu, the favourite toggle and the browser intent. Jobs come from
 * FragmentFavoritesTest.job and are stored through a DbAdapter on the same application, so the
 * favourites list reads them. open creates the activity on its first call and reuses it
 * afterwards, so a test can go back and open another row.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A job's details as the favourites screen opens them: the posting in the web view, the share
 * menu, the favourite switch and the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentShowJobTest {

	private DbAdapter dbAdapter;
	private ActivityMain activity;

	/**
	 * A component that setUp registers as a text/plain send target; the share test expects the
	 * chosen intent to go to it.
	 */
	private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");

	@Before
	public void setUp() throws Exception {
		// This adapter is made on the application context, so it writes the same database the
		// activity later reads.
		dbAdapter = new DbAdapter(RuntimeEnvironment.getApplication());
		// an app that takes shared text, known before the share menu lists its targets
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(MAIL);
		// The filter matches the share intent's ACTION_SEND and text/plain type, so the share
		// submenu lists MAIL as a target.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(MAIL, filter);
	}

	/**
	 * Opens the details of the favourite at the position of the favourites screen.
	 */
	private FragmentShowJob open(int position) {
		// Only the first call builds the favourites activity; later calls click rows in the same
		// one after a back press.
		if (activity == null) {
			activity = FragmentFavoritesTest.openFavorites();
		}
		// The child at that index must already be laid out, so the position has to be among the
		// list's visible rows.
		FragmentFavoritesTest.list(activity).getChildAt(position).performClick();
		ShadowLooper.idleMainLooper();
		return (FragmentShowJob) FragmentFavoritesTest.shown(activity);
	}

	private ShadowWebView webView(FragmentShowJob fragment) {
		return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view));
	}

	@Test
	public void postingIsShownSharedFavoredAndOpenedInTheBrowser() {
		ResultData job = FragmentFavoritesTest.job(JobProviderEnum.AUTHENTIC_JOBS, "Android developer", 1500000000000L);
		assertTrue(dbAdapter.insertFavorite(job));
		FragmentShowJob fragment = open(0);
		// For this provider the fragment loads generated HTML rather than a URL. It is the helper
		// job's company and location as headings, then an empty Description section.
		ShadowWebView.LoadDataWithBaseURL page = webView(fragment).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertEquals("<HTML><BODY><h2>Acme</h2><h3>Boston, MA</h3><h2>Description</h2></BODY></HTML>", page.data);

		Menu menu = shadowOf(activity).getOptionsMenu();
		// The share item is opened first so its submenu fills with resolved targets; item 0 is
		// then the activity registered in setUp.
		menu.performIdentifierAction(R.id.menu_share, 0);
		MenuItem share = menu.findItem(R.id.menu_share);
		share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MAIL, sent.getComponent());
		// The subject ends with a date, so only the part up to the title is compared.
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT), sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Job offer: Android developer - "));

		assertTrue(dbAdapter.isFavorite(job));
		// Each click toggles the stored favourite, so two clicks remove it and then add it back.
		shadowOf(activity).clickMenuItem(R.id.menu_favorite);
		assertFalse(dbAdapter.isFavorite(job));
		shadowOf(activity).clickMenuItem(R.id.menu_favorite);
		assertTrue(dbAdapter.isFavorite(job));

		shadowOf(activity).clickMenuItem(R.id.menu_external);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(job.sourceUrl), browser.getData());
	}

	@Test
	public void githubAndAuthenticJobsArePagesOfTheirFieldsOtherSitesTheirOwnPage() {
		ResultData github = FragmentFavoritesTest.job(JobProviderEnum.GITHUB_JOBS, "Go developer", 1500000000000L);
		// These fields hold &, < and > to show the page's escaping. Company and location are
		// escaped, and the company is wrapped in a link to companyUrl. htmlContent and howToApply
		// are inserted as given, and How to apply gets its own heading.
		github.company = "Smith & Sons";
		github.companyUrl = "http://smith.example.com";
		github.location = "Leeds <North>";
		github.htmlContent = "<p>Build</p>";
		github.howToApply = "<p>Mail us</p>";
		dbAdapter.insertFavorite(github);
		// The older timestamp puts this job at position 1, after the newer GitHub job.
		ResultData indeed = FragmentFavoritesTest.job(JobProviderEnum.INDEED, "Java developer", 1400000000000L);
		dbAdapter.insertFavorite(indeed);
		assertEquals("<HTML><BODY><h2><a href=\"http://smith.example.com\">Smith &amp; Sons</a></h2><h3>Leeds &lt;North&gt;</h3>"
				+ "<h2>Description</h2><p>Build</p><h3>How to apply</h3><p>Mail us</p></BODY></HTML>",
				webView(open(0)).getLastLoadDataWithBaseURL().data);
		// Going back returns to the favourites list so that open can click the second row.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// For this provider the fragment loads the job's source URL, and no generated page is
		// recorded.
		ShadowWebView page = webView(open(1));
		assertEquals(indeed.sourceUrl, page.getLastLoadedUrl());
		assertEquals(null, page.getLastLoadDataWithBaseURL());
	}

	@Test
	public void jobUnfavoredInItsDetailsLeavesTheFavorites() {
		dbAdapter.insertFavorite(FragmentFavoritesTest.job(JobProviderEnum.INDEED, "Java developer", 1400000000000L));
		open(0);
		// A single click on a stored favourite removes it and shows the removal toast; after going
		// back, the favourites list is empty.
		shadowOf(activity).clickMenuItem(R.id.menu_favorite);
		assertEquals(activity.getString(R.string.jobs_removed_favorite), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(0, FragmentFavoritesTest.list(activity).getCount());
	}
}
