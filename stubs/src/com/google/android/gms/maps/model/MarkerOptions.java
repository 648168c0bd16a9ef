// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: where a marker goes
// and its image.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		// the stand-in map does not place markers by their anchor
		return this;
	}
}
