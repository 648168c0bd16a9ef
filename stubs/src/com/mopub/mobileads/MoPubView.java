// Stand-in for MoPub's banner view com.mopub.mobileads.MoPubView (ads are not served here): a plain
// placeholder banner, a grey box with the word "Ad". No ad is requested.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {
	private String adUnitId;
	private Location location;

	public MoPubView(Context context) {
		this(context, null);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void loadAd() {
		// the placeholder is all there is to show
	}

	public void destroy() {
		location = null;
	}
}
