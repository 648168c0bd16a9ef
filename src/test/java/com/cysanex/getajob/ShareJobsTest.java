/*
 * Tests the subject and text that GetAJob.shareJobs writes. One test goes through a favourite
 * card's popup menu, whose chooser wraps an ACTION_SEND intent. The other calls shareJobs
 * directly, which fills a Bundle. setUp fixes Robolectric's clock and formats that same instant as
 * dd/MM/yyyy HH:mm in the default time zone, so the subjects can be compared in full.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Sharing jobs: the subject and text GetAJob.shareJobs writes for one job (a favourite card's
 * share) and for several (the results' checked jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	private static final long NOW = 1500000000000L;

	private String date;

	@Before
	public void setUp() {
		// shareJobs takes its date from this clock, so the expected string is built from the same
		// instant.
		SystemClock.setCurrentTimeMillis(NOW);
		date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(NOW));
	}

	@Test
	public void favoriteCardSharesItsJob() {
		new DbAdapter(RuntimeEnvironment.getApplication()).insertFavorite(FragmentFavoritesTest.job(JobProviderEnum.INDEED, "Java developer", NOW));
		ActivityMain activity = FragmentFavoritesTest.openFavorites();
		// The card's first child is its header; the header's fourth child opens the popup menu.
		ViewGroup header = (ViewGroup) ((ViewGroup) FragmentFavoritesTest.list(activity).getChildAt(0)).getChildAt(0);
		header.getChildAt(3).performClick();
		// Running the share item and then idling lets the chooser intent be started.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_job_card_share, 0);
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Job offer: Java developer - " + date, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A single job's text is the title, then labelled Company, Location and Source lines, then
		// the job's URL, one per line.
		assertEquals("Java developer\nCompany: Acme\nLocation: Boston, MA\nSource: Acme jobs\nhttp://jobs.example.com/14",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void severalJobsShareOneBlockEachWithoutEmptyFields() {
		ResultData job = new ResultData(RuntimeEnvironment.getApplication(), JobProviderEnum.AUTHENTIC_JOBS);
		job.title = "Android developer";
		job.company = "Acme";
		job.companyUrl = "http://acme.example.com";
		job.jobType = "Full time";
		job.htmlContent = "<p>Build apps</p>";
		job.perks = "Gym";
		ResultData bare = new ResultData(RuntimeEnvironment.getApplication(), JobProviderEnum.INDEED);
		bare.title = "Tester";
		bare.companyUrl = "http://tests.example.com";
		// An empty location counts as missing, the same as the unset company.
		bare.location = "";
		Bundle bundle = new Bundle();
		GetAJob.shareJobs(RuntimeEnvironment.getApplication(), new ArrayList<ResultData>(Arrays.asList(job, bare)), bundle);
		// Sharing more than one job uses the plural subject.
		assertEquals("Job offers - " + date, bundle.getString(Intent.EXTRA_SUBJECT));
		// Each job is a block, and blocks are separated by a blank line. The company is joined
		// with its URL by a comma, and the description and perks follow under HTML headings. The
		// bare job reduces to its title: the empty location and missing company are dropped, and
		// so is its companyUrl.
		assertEquals("Android developer\nCompany: Acme, http://acme.example.com\nJob type: Full time\n"
				+ "<h2>Description</h2><p>Build apps</p><h2>Perks</h2>Gym\n\nTester", bundle.getString(Intent.EXTRA_TEXT));
	}
}
