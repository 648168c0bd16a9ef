package com.cysanex.common.view;

import android.content.Context;
import android.os.Build;
import android.widget.ViewFlipper;

/**
 * The ViewFlipperFixed differs from the original by catching the IllegalArgumentException that can be thrown
 * when the view is detached from the window, and stopping the flipping instead.
 */
public class ViewFlipperFixed extends ViewFlipper {

	public ViewFlipperFixed(Context context) {
		super(context);
	}

	/**
	 * Workaround for the ViewFlipper detach exception on SDK levels 6 and 7
	 * @see android.widget.ViewFlipper#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Build.VERSION.SDK holds the API level as text, so the levels are compared as strings.
		if (Build.VERSION.SDK.equals("6") || Build.VERSION.SDK.equals("7")) {
			try {
				super.onDetachedFromWindow();
			} catch (IllegalArgumentException e) {
				// A caught exception stops automatic flipping instead of propagating.
				this.stopFlipping();
			}
		}
		else {
			super.onDetachedFromWindow();
		}
	}

}
