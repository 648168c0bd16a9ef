// Stand-in for the in-app billing client com.anjlab.android.iab.v3.BillingProcessor (Google Play
// billing cannot be reached here). It takes no key and reaches no store: it answers unpaid, nothing
// is ever subscribed, and subscribe buys nothing.
// Test seam: isSubscribed may be overridden only by a subclass that lies among the tests, to play a
// paid subscription; main code has no such subclass.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {

	public BillingProcessor(Context context) {
	}

	/**
	 * Would start the store's purchase flow; here none starts and false is returned.
	 */
	public boolean subscribe(Activity activity, String productId) {
		return false;
	}

	public boolean isSubscribed(String productId) {
		return false;
	}
}
