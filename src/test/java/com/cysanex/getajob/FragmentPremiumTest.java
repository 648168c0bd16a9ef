/*
 * Robolectric tests for FragmentPremium as opened from the drawer. After setup, each test puts a
 * TestBillingProcessor in the activity's billingProcessor field, before the drawer click, so the
 * fragment uses it. That processor records each product id passed to subscribe() and reports the
 * plan it was given as subscribed, falling back to the parent class otherwise. The tests then
 * check which plan cards, buttons and subscribed labels are visible.
 */
package com.cysanex.getajob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.cysanex.getajob.display.LeftDrawerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The premium screen as the drawer opens it, on the billing stand-in (unpaid) and on a paid one
 * played by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPremiumTest {

	/**
	 * Test-only billing: the stand-in's answers, with the product ids asked to subscribe noted and,
	 * when given, one plan paid.
	 */
	private static class TestBillingProcessor extends BillingProcessor {
		/**
		 * Product ids in the order subscribe() was called, checked against both button clicks.
		 */
		final List<String> subscribed = new ArrayList<String>();
		final String paidProductId;

		TestBillingProcessor(Activity activity, String paidProductId) {
			super(activity);
			this.paidProductId = paidProductId;
		}

		@Override
		public boolean subscribe(Activity activity, String productId) {
			subscribed.add(productId);
			return super.subscribe(activity, productId);
		}

		@Override
		public boolean isSubscribed(String productId) {
			// With a null paidProductId the equals check is false and the parent class decides.
			return productId.equals(paidProductId) || super.isSubscribed(productId);
		}
	}

	private static View openPremium(ActivityMain activity) {
		// Clicks the drawer list at one past the adapter's position constant, the same offset
		// FragmentSearchTest uses, then idles so the fragment transaction runs.
		activity.leftDrawerListView.performItemClick(null, LeftDrawerAdapter.DRAWER_PREMIUM_POSITION + 1, 0);
		ShadowLooper.idleMainLooper();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_layout).getView();
	}

	private static int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	@Test
	public void unpaidBothPlansAreOfferedAndTheirButtonsSubscribe() throws Exception {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		TestBillingProcessor billingProcessor = new TestBillingProcessor(activity, null);
		activity.billingProcessor = billingProcessor;
		View view = openPremium(activity);
		assertEquals("file:///android_asset/premium.html", shadowOf((WebView) view.findViewById(R.id.premium_web_view)).getLastLoadedUrl());
		// Opening the asset fails with an IOException if premium.html is missing from the assets,
		// so the loaded URL has a page behind it.
		activity.getAssets().open("premium.html").close();

		view.findViewById(R.id.premium_monthly_button).performClick();
		view.findViewById(R.id.premium_yearly_button).performClick();
		assertEquals(Arrays.asList(FragmentPremium.BILLING_MONTHLY, FragmentPremium.BILLING_YEARLY), billingProcessor.subscribed);
		// Back from the store: still unpaid
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		for (int id : new int[] {R.id.premium_monthly_card, R.id.premium_monthly_button, R.id.premium_yearly_card, R.id.premium_yearly_button}) {
			assertEquals(View.VISIBLE, visibility(view, id));
		}
		assertEquals(View.GONE, visibility(view, R.id.premium_monthly_subscribed));
		assertEquals(View.GONE, visibility(view, R.id.premium_yearly_subscribed));
	}

	@Test
	public void aPaidPlanShowsItsLabelAndHidesTheOtherPlan() {
		// Each row lists the plan's card, its button, its subscribed label and the other plan's
		// card, expected visible, gone, visible and gone in that order.
		int[][] planViews = {
				{R.id.premium_monthly_card, R.id.premium_monthly_button, R.id.premium_monthly_subscribed, R.id.premium_yearly_card},
				{R.id.premium_yearly_card, R.id.premium_yearly_button, R.id.premium_yearly_subscribed, R.id.premium_monthly_card}};
		String[] plans = {FragmentPremium.BILLING_MONTHLY, FragmentPremium.BILLING_YEARLY};
		for (int i = 0; i < plans.length; i++) {
			// A new activity for each plan, so a previous plan's state cannot carry over.
			ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
			activity.billingProcessor = new TestBillingProcessor(activity, plans[i]);
			View view = openPremium(activity);
			assertEquals(plans[i], View.VISIBLE, visibility(view, planViews[i][0]));
			assertEquals(plans[i], View.GONE, visibility(view, planViews[i][1]));
			assertEquals(plans[i], View.VISIBLE, visibility(view, planViews[i][2]));
			assertEquals(plans[i], View.GONE, visibility(view, planViews[i][3]));
		}
	}
}
