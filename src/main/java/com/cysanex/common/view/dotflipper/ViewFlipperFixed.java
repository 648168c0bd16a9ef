package com.cysanex.common.view.dotflipper;

import android.content.Context;
import android.os.Build;
import android.widget.ViewFlipper;

public class ViewFlipperFixed extends ViewFlipper {

	public ViewFlipperFixed(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// When the SDK string is "6" or "7", an IllegalArgumentException from detaching stops the
		// flipping instead of propagating.
		if (Build.VERSION.SDK.equals("6") || Build.VERSION.SDK.equals("7")) {
			try {
				super.onDetachedFromWindow();
			} catch (IllegalArgumentException e) {
				stopFlipping();
			}
		}
		else {
			super.onDetachedFromWindow();
		}
	}

}
