// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the maps renderer is not
// served): a plain grey strip that shows each marker as a tappable image in a row. Moving the
// camera reports the new bounds to the camera listener, as the real map does once it has moved.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(LatLngBounds bounds);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	final LinearLayout view;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setBackgroundColor(Color.LTGRAY);
	}

	public void moveCamera(CameraUpdate update) {
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(update.bounds);
		}
	}

	/**
	 * The stand-in has nothing to load, so the callback runs at once.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		callback.onMapLoaded();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final ImageView iconView = new ImageView(view.getContext());
		final Marker marker = new Marker(options, iconView);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		view.addView(iconView);
		return marker;
	}
}
