/*
 * Shows the premium screen: an informational card with a local HTML page, plus monthly and yearly
 * cards whose buttons start a subscription through the host ActivityMain's billing processor.
 * onCreateView builds the views and keeps references to each plan's card, button and subscribed
 * label. onResume has the activity re-check subscriptions, then hides or shows those views from
 * its isPremiumMonthly and isPremiumYearly flags. Links tapped in the page are sent to an external
 * browser by CustomWebViewClient.
 */
package com.cysanex.getajob;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cysanex.commonads.BaseFragment;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class FragmentPremium extends BaseFragment {

    private CardViewNative monthlyCardView;
    private Button monthlyButton;
    private TextView monthlyTextView;

    private CardViewNative yearlyCardView;
    private Button yearlyButton;
    private TextView yearlyTextView;

    public static final String KEY_SUBSCRIPTION_EXPIRATION_DATE = "expiration";

    /**
     * Product ids passed to billingProcessor.subscribe by the two plan buttons.
     */
    public static final String BILLING_MONTHLY = "getajob_monthly";
    public static final String BILLING_YEARLY = "getajob_yearly";
    public static final String OPEN_EXTERNAL_BROWSER = "oec";

    public static FragmentPremium newInstance() {
        return new FragmentPremium();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.premium_title);

        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        activity.drawerToggle.setDrawerIndicatorEnabled(true);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_premium_layout, container, false);

        // set up informative card
        final Card card = new Card(activity, R.layout.card_premium_web_layout);
        card.setClickable(false);
        final CardViewNative cardView = (CardViewNative) result.findViewById(R.id.premium_web_card);
        cardView.setCard(card);

        // load the informative web view
        final WebView webView = (WebView) result.findViewById(R.id.premium_web_view);
        // Passing true makes every tapped link leave the WebView for an external app.
        webView.setWebViewClient(new CustomWebViewClient(activity, true));
        // The page is loaded from the app's assets with JavaScript turned off.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("file:///android_asset/premium.html");

        // set up the layout for the billing card ...
        final Card cardMonthly = new Card(activity, R.layout.card_premium_monthly_layout);
        cardMonthly.setClickable(false);
        monthlyCardView = (CardViewNative) result.findViewById(R.id.premium_monthly_card);
        monthlyCardView.setCard(cardMonthly);
        monthlyButton = (Button) result.findViewById(R.id.premium_monthly_button);
        monthlyTextView = (TextView) result.findViewById(R.id.premium_monthly_subscribed);
        // The cast requires the host to be ActivityMain; the reference is captured by both click
        // listeners.
        final ActivityMain activityMain = (ActivityMain) activity;
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the monthly purchase flow, with the activity as context and the monthly
                // product id.
                activityMain.billingProcessor.subscribe(activity, FragmentPremium.BILLING_MONTHLY);
            }
        });

        final Card cardYearly = new Card(activity, R.layout.card_premium_yearly_layout);
        cardYearly.setClickable(false);
        yearlyCardView = (CardViewNative) result.findViewById(R.id.premium_yearly_card);
        yearlyCardView.setCard(cardYearly);
        yearlyButton = (Button) result.findViewById(R.id.premium_yearly_button);
        yearlyTextView = (TextView) result.findViewById(R.id.premium_yearly_subscribed);
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityMain.billingProcessor.subscribe(activity, FragmentPremium.BILLING_YEARLY);
            }
        });

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkSubscriptions runs before the flags are read so the layout reflects the current
        // subscription state.
        final ActivityMain activityMain = (ActivityMain) activity;

        // reload on resume
        activityMain.checkSubscriptions();

        // check for the subscription status
        if (activityMain.isPremiumMonthly) {
            // Monthly is checked first, so if both flags are set only the monthly layout is shown.
            subscribedMonthly();
        } else if (activityMain.isPremiumYearly) {
            subscribedYearly();
        } else {
            // hide the subscribed text views
            monthlyTextView.setVisibility(View.GONE);
            // With no subscription both buttons stay visible and only the subscribed labels are
            // hidden.
            yearlyTextView.setVisibility(View.GONE);
        }
    }

    private void subscribedYearly() {
        // A yearly subscriber no longer sees the monthly offer, and the yearly button gives way to
        // the subscribed label.
        monthlyCardView.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
        yearlyTextView.setVisibility(View.VISIBLE);
    }

    private void subscribedMonthly() {
        // Mirrors subscribedYearly: the yearly card disappears and the monthly button is swapped
        // for its label.
        yearlyCardView.setVisibility(View.GONE);
        monthlyButton.setVisibility(View.GONE);
        monthlyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Decides where links tapped inside the informational page are opened.
     */
    private static class CustomWebViewClient extends WebViewClient {

        final Context context;
        final boolean openToExternalBrowser;

        public CustomWebViewClient(final Context context, final boolean openToExternalBrowser) {
            super();
            this.context = context;
            this.openToExternalBrowser = openToExternalBrowser;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in both branches tells the WebView the URL was handled, so it never
            // loads it itself; with the flag set, the link is passed to ACTION_VIEW.
            if (openToExternalBrowser) {
                try {
                    Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no installed app can handle the intent, ActivityNotFoundException is
                    // caught and the tap does nothing.
                    context.startActivity(externalBrowserIntent);
                } catch (ActivityNotFoundException e) {
                    // no browser available: ignore the link
                }
            } else {
                // With the flag unset the link opens inside the same WebView instead.
                view.loadUrl(url);
            }
            return true;
        }

    }

}
