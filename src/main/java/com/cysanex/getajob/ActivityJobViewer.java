/*
 * Shows one job in a WebView placed in the activity's content layout, either by loading the URL
 * held in data or by building an HTML page from data plus intent extras. onCreate calls
 * initActivity, then super.onCreate, then initContent, and only after that creates the WebView,
 * attaches a JobViewerClient and picks a load path from the isUrl extra, which defaults to true.
 * The options menu adds favorites and about items whose ids 3 and 2 are handled by
 * GetAJobApplication.handleMenuItem.
 */
package com.cysanex.getajob;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import unnamed.BaseActivity;
import unnamed.JobViewerClient;

/**
 * Activity capable of showing either a job URL or a details page built from the intent extras
 *
 */
public class ActivityJobViewer extends BaseActivity {
    private WebView webView;
    /**
     * Cleared at the start of each onCreate; outside code reads it only through isLoadPending.
     */
    private boolean loadPending;
    
    /**
     * Static accessor that exposes the private flag of a given viewer instance.
     */
    public static boolean isLoadPending(ActivityJobViewer viewer)
    {
        return viewer.loadPending; 
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
        // 13 identifies the job viewer activity
        initActivity(13,
                getString(R.string.job_viewer_activity_name), null, null,
                null, ImageUtils.loadBitmap(getResources(),
                R.drawable.progress), true);
        super.onCreate(savedInstanceState);
        
        initContent(viewId, null, null);

        loadPending = false;
        // Whether data holds a URL to load or a job description
        boolean isUrl = getIntent().getBooleanExtra("com.cysanex.isUrl", true);
        webView = new WebView(this);

        WebViewClient wvc = new JobViewerClient(this, null);
        
        // Assign the client
        webView.setWebViewClient(wvc);
        
        webView.setBackgroundDrawable(null); 
        webView.setVerticalScrollBarEnabled(true);
        // JavaScript is on only for remote URLs; the locally built HTML page is rendered without
        // it.
        webView.getSettings().setJavaScriptEnabled(isUrl);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        
        // Fill the content layout in both dimensions
        RelativeLayout.LayoutParams wvparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        // Add the webview to the content layout
        content.addView(webView, wvparams);
        
        // In the URL case data is cast to String and loaded directly, so it must hold the address.
        if (isUrl) {
            // Simple case
            webView.loadUrl((String)data);
            Log.d(getClass().getName(),
                    "WebView URL=" + (String)data);
        } else {
            // Build up a string of HTML content for display in the webview
            
            String perks = getIntent().getStringExtra("com.cysanex.perks");
            String howtoapply = getIntent().getStringExtra("com.cysanex.howtoApply");
            String company = getIntent().getStringExtra("com.cysanex.company");
            String companyUrl = getIntent().getStringExtra("com.cysanex.companyUrl");
            
            StringBuffer sb = new StringBuffer();
            
            sb.append("<HTML><BODY>");
            
            // The company heading is added only for a non-empty name; 84 and 90 test the same
            // condition, so the link tags always pair up, e.g. company "Acme" with an empty URL
            // gives just "<H2>Acme</H2>".
            if (company != null && company.length() > 0) {
                sb.append("<H2>");
                if (companyUrl != null && companyUrl.length() > 0) {
                    sb.append("<A href=\"");
                    sb.append(companyUrl);
                    sb.append("\">");
                }
                sb.append(company);
                if (companyUrl != null && companyUrl.length() > 0) {
                    sb.append("</A>");
                }
                sb.append("</H2>");
            }
            sb.append("<H3>Description</H3>");
            // The description, perks and how-to-apply text are appended as-is, so any markup they
            // contain is rendered as HTML.
            sb.append((String)data);
            // Perks and how-to-apply sections are skipped when their extra is null or empty.
            if (perks != null && perks.length() > 0) {
                sb.append("<H3>Perks</H3>");
                sb.append(perks);
            }
            if (howtoapply != null && howtoapply.length() > 0) {
                sb.append("<H3>How to apply</H3>");
                sb.append(howtoapply);
            }
             
            sb.append("</BODY></HTML>");
            
            // With a null base URL, relative links have no base, and "about:blank" is used as the
            // history entry.
            webView.loadDataWithBaseURL(null,  sb.toString(), "text/html", "utf-8", "about:blank");
           
        }

       
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 3: favorites
        MenuItem addToFavoritesMenuItem = menu.add(0, 3, 0,
                getString(R.string.favorites_menu_title));
        addToFavoritesMenuItem.setIcon(new BitmapDrawable(getResources(),
                    ImageUtils.loadBitmap(getResources(), R.drawable.menu_favorites)
                    ));
        
        // 2: about
        MenuItem aboutMenuItem = menu.add(0, 2, 1, getString(R.string.about_menu_title));
        aboutMenuItem.setIcon(new BitmapDrawable(getResources(),
                ImageUtils.loadBitmap(getResources(), R.drawable.menu_about)
                ));
        // Returning true makes the two items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item's id is passed on, and the shared handler returns true for every id,
        // including ones it ignores.
        return GetAJobApplication.handleMenuItem(this, item);
    }


}
