// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: on the stand-in map a marker
// is an image view that can be tapped.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

public class Marker {
	private final ImageView iconView;

	public Marker(MarkerOptions options, ImageView iconView) {
		this.iconView = iconView;
		iconView.setImageBitmap(options.icon.bitmap);
	}

	public void remove() {
		((ViewGroup) iconView.getParent()).removeView(iconView);
	}
}
