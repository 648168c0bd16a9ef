/*
 * Builds an about screen entirely in code: a clickable logo pinned to the top, a button pinned to
 * the bottom, and a WebView filling the space between them that loads the inherited url with
 * JavaScript turned off. The title bar is set up before super.onCreate and the views are added
 * after it. The options menu offers one item, and every selection is passed to
 * GetAJobApplication.handleMenuItem.
 */
package com.cysanex.getajob;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import unnamed.AboutWebViewClient;
import unnamed.BaseActivity;
import unnamed.DonateClickListener;
import unnamed.LogoClickListener;

public class ActivityAbout extends BaseActivity {
    /**
     * Becomes true in onCreate only after super.onCreate has returned. Outside code reads it
     * through isCreated.
     */
    private boolean created;

    /**
     * Static accessor telling other code whether this instance's onCreate got past super.onCreate.
     * It is false for an instance whose onCreate has not run.
     */
    public static boolean isCreated(ActivityAbout about) {
        return about.created;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupTitleBar(12, getString(R.string.about_activity_name), 
            null, null, null, imageCache.getBitmap(getResources(), R.drawable.progress), true);
        
        super.onCreate(savedInstanceState);
        
        created = true;
        
        final ImageView bar = new ImageView(host);
        // Id 1 is the anchor that the WebView's BELOW rule points at further down.
        bar.setId(1);
        bar.setImageBitmap(imageCache.getBitmap(getResources(), R.drawable.cysanex));
        bar.setBackgroundDrawable(null);
        bar.setClickable(true);
        bar.setOnClickListener(new LogoClickListener(this));
        rootLayout.setBackgroundColor(Color.WHITE);
        
        WebView view = new WebView(host);
        view.setWebViewClient(new AboutWebViewClient(this, null));
        view.setVerticalScrollBarEnabled(true);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(false);
        // url is an inherited field and is cast to String here. With JavaScript disabled, the page
        // loads without running scripts.
        view.loadUrl((String) url);
        
        Log.d(getClass().getName(), "WebView URL=" + url);
        
        LayoutParams lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(CENTER_HORIZONTAL);
        rootLayout.addView(bar, lp);
        
        LayoutParams lpw = new LayoutParams(FILL_PARENT, FILL_PARENT);
        lpw.addRule(BELOW, 1);
        
        Button donate = new Button(host);
        donate.setText("GetAJob (donate version)");
        // Id 2 is the anchor for the ABOVE rule that is added to the WebView's params below.
        donate.setId(2);
        donate.setOnClickListener(new DonateClickListener(this));
        LayoutParams lp2 = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
        lp2.addRule(ALIGN_PARENT_BOTTOM);
        rootLayout.addView(donate, lp2);
        
        // The WebView is added last, below the logo and above the button, so it takes all the
        // height left between them. Both anchor ids must already be assigned.
        lpw.addRule(ABOVE, 2);

        rootLayout.addView(view, lpw);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 3 is the value handleMenuItem receives when this entry is chosen.
        menu.add(Menu.NONE, 3, Menu.NONE, 
            getString(R.string.favorites_menu_title)).setIcon(new BitmapDrawable(getResources(), 
            imageCache.getBitmap(getResources(), R.drawable.menu_favorites)));
        return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        return GetAJobApplication.handleMenuItem(this, item);
    }
}
