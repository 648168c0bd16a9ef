/*
 * Opens the help entry from the drawer and checks that the help page's web view loaded the bundled
 * asset, that the asset file opens, and that the action bar shows the help menu string.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cysanex.getajob.display.LeftDrawerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelpTest {

	@Test
	public void theDrawersHelpEntryShowsTheHelpPage() throws Exception {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		activity.leftDrawerListView.performItemClick(null, LeftDrawerAdapter.DRAWER_HELP_POSITION + 1, 0);
		ShadowLooper.idleMainLooper();
		WebView webView = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout).getView().findViewById(R.id.web_view);
		assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
		// Opening the asset throws if the file is missing, which fails the test; the web view
		// shadow only records the URL it was given.
		activity.getAssets().open("help.html").close();
		assertEquals(activity.getString(R.string.menu_help), activity.getSupportActionBar().getTitle().toString());
	}
}
