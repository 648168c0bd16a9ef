/*
 * Robolectric tests run LinkedIn OAuth 1.0a sign-in through LinkedInOAuthActivity against a local
 * server that JobSitesServer starts and routes to through proxy system properties. The success
 * test follows the whole path. The settings button starts the activity, which fetches a request
 * token in the background and loads the authorize URL in its WebView. The test fetches that URL
 * itself, passes the callback to the WebViewClient, returns the result to ActivityMain and uses
 * the stored token for a LinkedIn search. The second test ends a refused callback and an
 * unreachable proxy with a cancelled result.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;

import com.cysanex.getajob.data.CountryEnum;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultSetData;
import com.cysanex.getajob.data.SearchData;

import java.net.HttpURLConnection;
import java.net.URL;

import jobsites.JobSitesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * LinkedIn sign in from the settings screen through LinkedInOAuthActivity against the job sites
 * stand-in's OAuth 1.0a steps, then a LinkedIn search signed with the token it gave.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedInOAuthActivityTest {

	/**
	 * Polls up to 300 times, 50 ms apart, which is about 15 seconds, idling the main looper each
	 * time so that results posted from background threads run. The final assertion makes a timeout
	 * fail the test.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	@Test
	public void signInGivesSettingsATokenThatLinkedInSearchAccepts() throws Exception {
		// The sandbox's own copy of the server: its TLS runs on the provider Robolectric installs
		JobSitesServer.startAndSetProxy(0);
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		FragmentSettings fragment = FragmentSettingsTest.openSettings(activity);
		Button button = (Button) fragment.getView().findViewById(R.id.settings_linkedin_sign_in);
		button.performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// Robolectric only records the started intent, so the OAuth activity is built here from
		// that same intent.
		final LinkedInOAuthActivity oauthActivity = Robolectric.buildActivity(LinkedInOAuthActivity.class, signIn.intent).setup().get();

		// The request token is fetched in the background, then the WebView opens LinkedIn's authorize page
		final WebView webView = (WebView) oauthActivity.findViewById(R.id.oauth_webview);
		final ShadowWebView shadowWebView = shadowOf(webView);
		waitFor(() -> shadowWebView.getLastLoadedUrl() != null);
		// The page approves and redirects to the callback, which the WebViewClient is asked to load
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowWebView.getLastLoadedUrl()).openConnection();
		connection.setInstanceFollowRedirects(false);
		String callback = connection.getHeaderField("Location");
		assertTrue(callback, callback.startsWith(LinkedInOAuthActivity.CALLBACK));
		// This calls the client as the WebView would for a navigation; the activity catches the
		// callback URL and finishes once it has exchanged the token.
		shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		waitFor(() -> oauthActivity.isFinishing());
		// A successful exchange returns RESULT_OK with both the access token and the secret as
		// extras.
		assertEquals(Activity.RESULT_OK, shadowOf(oauthActivity).getResultCode());
		String token = shadowOf(oauthActivity).getResultIntent().getStringExtra(LinkedInOAuthActivity.EXTRA_ACCESS_TOKEN);
		assertNotNull(token);
		assertNotNull(shadowOf(oauthActivity).getResultIntent().getStringExtra(LinkedInOAuthActivity.EXTRA_ACCESS_SECRET));

		// Back on the settings screen
		controller.pause();
		// The activity is paused around the result, as the platform delivers onActivityResult
		// before onResume.
		shadowOf(activity).receiveResult(signIn.intent, shadowOf(oauthActivity).getResultCode(), shadowOf(oauthActivity).getResultIntent());
		controller.resume();
		ShadowLooper.idleMainLooper();
		// The settings screen stores the returned token under its preference key and switches the
		// button to sign out.
		assertEquals(token, PreferenceManager.getDefaultSharedPreferences(activity).getString(FragmentSettings.LINKEDIN_ACCESS_TOKEN, null));
		assertEquals(activity.getString(R.string.settings_sign_out), button.getText().toString());

		SearchData searchData = new SearchData();
		searchData.countryEnum = CountryEnum.USA;
		searchData.withWords = "developer";
		searchData.isProviderAllowed = new boolean[12];
		searchData.alertTimestamps = new long[12];
		// The LinkedIn fetch runs synchronously here and is signed with the token now in
		// preferences.
		ResultSetData resultSetData = ((GetAJob) activity.getApplication()).getDataSource()
				.fetchJobs(new ResultSetData(JobProviderEnum.LINKEDIN), searchData, false);
		// Not refused (TOTAL_ERROR) but answered with jobs
		assertTrue(resultSetData.totalFoundCount > 0);
		assertTrue(resultSetData.resultDataList.size() > 0);
	}

	@Test
	public void refusedOrFailedSignInReturnsCancelled() throws Exception {
		JobSitesServer.startAndSetProxy(0);
		// The user refuses: the callback carries no verifier
		final LinkedInOAuthActivity refused = Robolectric.buildActivity(LinkedInOAuthActivity.class).setup().get();
		final WebView webView = (WebView) refused.findViewById(R.id.oauth_webview);
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		// The callback carries oauth_problem and no verifier, so the activity finishes with
		// RESULT_CANCELED.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LinkedInOAuthActivity.CALLBACK + "?oauth_problem=user_refused");
		waitFor(() -> refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		// The network is down: no request token
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1");
		try {
			final LinkedInOAuthActivity offline = Robolectric.buildActivity(LinkedInOAuthActivity.class).setup().get();
			waitFor(() -> offline.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}
}
