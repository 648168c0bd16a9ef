/*
 * Shows one job posting in a WebView, with action-bar items to share it, toggle it as a favorite
 * and open it in an external browser. The ResultData travels in the fragment arguments set by
 * newInstance. onCreate reads it and builds a plain-text share intent from GetAJob.shareJobs, and
 * onCreateOptionsMenu attaches that intent and the current favorite icon. AuthenticJobs and GitHub
 * Jobs postings are rendered from an HTML page assembled by generateAuthenticJobHtmlContent, while
 * every other provider loads the posting's sourceUrl. A WebViewClient keeps link navigation inside
 * the view and drives the activity's progress bar.
 */
package com.cysanex.getajob;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;

import java.util.ArrayList;

public class FragmentShowJob extends BaseFragment {

	/**
	 * Argument key under which newInstance stores the posting and getResultData reads it back.
	 */
	private static final String EXTRA_RESULT_DATA = "result_data";

	private ShareActionProvider shareActionProvider;
	private Intent shareIntent;
	/**
	 * Cached in onCreate from the arguments; used by the menu, the view setup and the favorite
	 * toggle.
	 */
	private ResultData resultData;
	private DataSource dataSource;
	private WebView webView;
	private MenuItem favoriteMenuItem;
	
	/**
	 * Create a new FragmentShowJob for the given job posting.
	 */
	public static FragmentShowJob newInstance(ResultData resultData) {
		// Passing the posting through setArguments lets it survive fragment recreation, which a
		// constructor parameter would not.
		final FragmentShowJob fragment = new FragmentShowJob();
		final Bundle args = new Bundle();
		args.putParcelable(EXTRA_RESULT_DATA, resultData);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Returns the result data associated to this fragment.
	 */
	public ResultData getResultData() {
		final Bundle args = getArguments();
		// Assumes the fragment was made by newInstance; otherwise getArguments has no bundle to
		// read from.
		return args.getParcelable(EXTRA_RESULT_DATA);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final GetAJob applicationTaskManager = (GetAJob)activity.applicationTaskManager;
		dataSource = applicationTaskManager.getDataSource();

		// Create the content for the share menu item.
		final Bundle shareBundle = new Bundle();
		resultData = getResultData();
    	// shareJobs works on a list, so the single posting is wrapped in a one-element list; it
    	// fills shareBundle with the extras copied into the intent below.
    	ArrayList<ResultData> resultList = new ArrayList<ResultData>(1);
    	resultList.add(resultData);
		GetAJob.shareJobs(activity.applicationTaskManager, resultList, shareBundle);
		
		// Create the share intent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtras(shareBundle);
		shareIntent.setType("text/plain");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With the drawer indicator off, the home button acts as back and is handled by the
		// android.R.id.home case in onOptionsItemSelected.
		setTitle(null);
		activity.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		activity.drawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by previous fragments before inflating this screen's menu.
		menu.clear();
		inflater.inflate(R.menu.fragment_show_jobs_menu, menu);
		
		// Adds the share button to the actionbar.
		final MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
		
		// Adds the favorite button to the actionbar.
		favoriteMenuItem = menu.findItem(R.id.menu_favorite);
		// The icon mirrors the database state when the menu is built: a star if the posting is
		// already a favorite, an empty icon otherwise.
		if (dataSource.dbAdapter.isFavorite(resultData)) {
			favoriteMenuItem.setIcon(R.drawable.ic_action_star);
		}
		else {
			favoriteMenuItem.setIcon(R.drawable.ic_action_empty);
		}
		
		// Adds the share action button.
		shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
		// The ShareActionProvider keeps its ranking of recently chosen share targets in this file.
		shareActionProvider.setShareHistoryFileName("get_a_job_share_history.xml");
		shareActionProvider.setShareIntent(shareIntent);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_web_layout, container, false);
		
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.setVerticalScrollBarEnabled(false);
        
        // Enable javascript and hide zoom controls from HONEYCOMB on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays enabled, and from HONEYCOMB on, where setDisplayZoomControls exists,
        // the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webSettings.setDisplayZoomControls(false);
        }
        webSettings.setSupportZoom(true);
        
    	// Create a WebViewClient to follow the page hierarchy
        webView.setWebViewClient(new WebViewClient() {
        	// Tracks the last page event so onPageFinished stops the progress bar only after a
        	// real page start. On a link tap the state becomes 2 and loadUrl starts a new load;
        	// its onPageStarted sets 1 and starts the bar, and the matching onPageFinished stops
        	// it.
        	private final int PAGE_STARTED 		= 1;
        	private final int PAGE_REDIRECTED 	= 2;
        	private int webViewPreviousState;

        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        		webViewPreviousState = PAGE_REDIRECTED;
        		// Loads the link in this WebView instead of handing it to another app; returning
        		// true tells the WebView the URL has been handled.
        		webView.loadUrl(urlNewString);
                return true;
            }

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		webViewPreviousState = PAGE_STARTED;
        		activity.startProgressBar();
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		if (webViewPreviousState == PAGE_STARTED) {
        			activity.stopProgressBar();
        		}
        	}
        });
        
		// These two providers' postings are turned into a local HTML page; any other provider is
		// shown from its sourceUrl.
		if (resultData.jobProviderEnum.equals(JobProviderEnum.AUTHENTIC_JOBS) ||
				resultData.jobProviderEnum.equals(JobProviderEnum.GITHUB_JOBS)) {
			
			// Generate an HTML page for the job posting to display it in a web view.
			StringBuilder webContent = new StringBuilder();
			webContent.append("<HTML><BODY>");
			generateAuthenticJobHtmlContent(webContent, resultData.location, resultData.perks, resultData.howToApply, resultData.company, resultData.companyUrl, resultData.htmlContent);
			webContent.append("</BODY></HTML>");
			// There is no base URL, so relative links in the generated markup have nothing to
			// resolve against; about:blank is used as the history URL.
			webView.loadDataWithBaseURL(null, webContent.toString(), "text/html", "utf-8", "about:blank");
		}
		else {
			// Load the job posting in the web view.
			webView.loadUrl(resultData.sourceUrl);
		}

		return view;
	}
	
	@Override
	public void onStop() {
		if (webView != null) {
			// Stops any page still loading when the fragment leaves the screen.
			webView.stopLoading();
		}
		super.onStop();
	}
	
    /**
     * Generates the content for a AuthenticJobs job posting. 
     */
    public static final void generateAuthenticJobHtmlContent(StringBuilder sb, String location, String perks, String howToApply, String company, String companyUrl, String htmlContent) {
        if (company != null && company.length() > 0) {
            final boolean hasCompanyLink = companyUrl != null && companyUrl.length() > 0 && URLUtil.isNetworkUrl(companyUrl);
            sb.append("<h2>");
            if (hasCompanyLink) {
                sb.append("<a href=\"");
                // The company, URL and location are entity-encoded, while htmlContent, perks and
                // howToApply are appended as markup unchanged.
                sb.append(TextUtils.htmlEncode(companyUrl));
                sb.append("\">");
            }
            sb.append(TextUtils.htmlEncode(company));
            if (hasCompanyLink) {
            	sb.append("</a>");
            }
            sb.append("</h2>");
        }
        if (location != null && location.length() > 0) {
            sb.append("<h3>");
            sb.append(TextUtils.htmlEncode(location));
            sb.append("</h3>");
        }
        // The Description heading is always written, whatever htmlContent holds.
        sb.append("<h2>Description</h2>");
        sb.append(htmlContent);
        if (perks != null && perks.length() > 0) {
            sb.append("<h2>Perks</h2>");
            sb.append(perks);
        }
        if (howToApply != null && howToApply.length() > 0) {
            sb.append("<h3>How to apply</h3>");
            sb.append(howToApply);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled items; any other item is passed to the superclass and
		// its result returned.
		boolean returnValue = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.onBackPressed();
				break;
			case R.id.menu_favorite:
				// The database, not the icon, decides the direction of the toggle. Removal goes by
				// id, and an insert that returns false leaves the icon unchanged and shows no
				// toast.
				if (dataSource.dbAdapter.isFavorite(resultData)) {
					favoriteMenuItem.setIcon(R.drawable.ic_action_empty);
					dataSource.dbAdapter.removeFavorite(resultData.id);
					Toast.makeText(activity, activity.getString(R.string.jobs_removed_favorite), Toast.LENGTH_SHORT).show();
				}
				else {
					if (dataSource.dbAdapter.insertFavorite(resultData)) {
						favoriteMenuItem.setIcon(R.drawable.ic_action_star);
						Toast.makeText(activity, activity.getString(R.string.jobs_added_favorite), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.menu_external:
				// Opens the posting's sourceUrl outside the app, even for providers whose page was
				// generated locally.
				GetAJob.showJobPostingsInExternalBrowser(activity.applicationTaskManager, resultData.sourceUrl);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}
}
