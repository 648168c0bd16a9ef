package com.cysanex.getajob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Runs the LinkedIn OAuth flow in a WebView. It returns RESULT_OK with the access token and secret
 * in EXTRA_ACCESS_TOKEN and EXTRA_ACCESS_SECRET.
 */
public class LinkedInOAuthActivity extends Activity {
	
    public static final String APIKEY = "YOUR_LINKEDIN_API_KEY";
    public static final String APISECRET = "YOUR_LINKEDIN_API_SECRET";
    
	/**
	 * The WebView watches for redirects to this URL, and its "oauth" prefix is matched there.
	 */
	public static final String CALLBACK = "oauth://linkedin";
	static final String EXTRA_ACCESS_TOKEN = "access_token";
	static final String EXTRA_ACCESS_SECRET = "access_secret";

	private WebView mWebView = null;
	private OAuthService mService = null;
	private Token mRequestToken = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_oauth);
		
		mService = new ServiceBuilder()
			.provider(LinkedInApi.class)
			.apiKey(APIKEY)
			.apiSecret(APISECRET)
			.callback(CALLBACK)
			.build();
		
		mWebView = (WebView) findViewById(R.id.oauth_webview);
		
		// The authorization URL is fetched off the main thread.
		new LinkedInAuthTask().execute();
	}
	
	private class LinkedInAuthTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(final Void... args) {
			String authURL = null;
			try {
				// The request token stays in a field because the access-token exchange reuses it.
				// Both calls block, hence the background task. On an OAuthException the result is
				// null, and the activity finishes with RESULT_CANCELED.
				mRequestToken = mService.getRequestToken();
				authURL = mService.getAuthorizationUrl(mRequestToken);
			} catch (OAuthException e) {
				e.printStackTrace();
			}
			return authURL;
		}

		@Override
		protected void onPostExecute(final String authURL) {			
			if (authURL == null) {
				finish();
				return;
			}
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					super.shouldOverrideUrlLoading(view, url);

					// A redirect to the callback carries oauth_verifier. The exchange runs on a
					// new thread because getAccessToken blocks. Without a verifier (access
					// refused) or a failed exchange, the activity finishes with RESULT_CANCELED.
					if (url.startsWith("oauth")) {
						mWebView.setVisibility(View.GONE);
						Thread accessTokenThread = new Thread() {
							@Override
							public void run() {
								Uri uri = Uri.parse(url);

								String oauth_verifier = uri.getQueryParameter("oauth_verifier");
								try {
									Verifier v = new Verifier(oauth_verifier);
									Token accessToken = mService.getAccessToken(mRequestToken, v);

									Intent intent = new Intent();
									intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken.getToken());
									intent.putExtra(EXTRA_ACCESS_SECRET, accessToken.getSecret());
									setResult(RESULT_OK, intent);
								} catch (IllegalArgumentException | OAuthException e) {
									e.printStackTrace();
								}
								finish();
							}
						};
						accessTokenThread.start();
					}
					return false;
				}
			});
			
			mWebView.loadUrl(authURL);
		}
	}
}
