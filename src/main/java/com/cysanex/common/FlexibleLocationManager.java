/*
 * Tracks the device position from the GPS and network providers and hands new fixes to a callback.
 * Each provider has its own inner listener, which stores its latest fix and a validity flag and
 * then calls back into onNewLocation. That method prefers a valid GPS fix over a network one,
 * keeps a copy of it and passes the fix on. startLocationReceiving registers the listeners with
 * the system service, and stopLocationReceiving unregisters both.
 */
package com.cysanex.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.cysanex.common.thread.ICallback;

public class FlexibleLocationManager {
	/**
	 * Updates are requested at most every 5 minutes (300000 ms) and only after at least 1000 m of
	 * movement.
	 */
	private static final int MIN_TIME_IN_MS = 5 * 60 * 1000;
	private static final float MIN_DISTANCE_IN_M = 1000.0f;
	
	private LocationManager locationManager;
	private FlexibleLocationListener gpsFlexibleLocationListener;
	private FlexibleLocationListener networkFlexibleLocationListener;
	
	private ICallback<Location> onNewLocationCallback;
	
	private Location currentLocation;
	
	public FlexibleLocationManager(Context context, ICallback<Location> onNewLocationCallback) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsFlexibleLocationListener = new FlexibleLocationListener(LocationManager.GPS_PROVIDER, this);
		networkFlexibleLocationListener = new FlexibleLocationListener(LocationManager.NETWORK_PROVIDER, this);
		this.onNewLocationCallback = onNewLocationCallback;
	}
	
	public void startLocationReceiving() {
		// An IllegalArgumentException from either request is logged rather than thrown, so one
		// raised by the GPS request also skips the network registration.
		try {
			// Only providers enabled at call time are registered; a provider enabled later gets no
			// listener until this runs again.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_IN_MS, MIN_DISTANCE_IN_M, gpsFlexibleLocationListener);
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_IN_MS, MIN_DISTANCE_IN_M, networkFlexibleLocationListener);
			}
		} catch(IllegalArgumentException ex) {
			Log.e(this.getClass().getName(), "Error in location manager!" + ex.toString());
		}
	}

	public void stopLocationReceiving() {
		locationManager.removeUpdates(gpsFlexibleLocationListener);
		locationManager.removeUpdates(networkFlexibleLocationListener);
	}
	
	public void onNewLocation() {
		// A valid GPS fix always wins; the network fix is used only when the GPS listener has none
		// or has been invalidated.
		Location current = gpsFlexibleLocationListener.current();
		if (current == null) {
			current =  networkFlexibleLocationListener.current();
		}
		if (current != null) {
			if (!current.equals(currentLocation)) {
				// A copy, since the listener's instance is overwritten by its next fix.
				currentLocation = new Location(current);
				onNewLocationCallback.process(current);
			}
		}
	}
	private class FlexibleLocationListener implements LocationListener {
		/**
		 * One Location per provider, created with the provider name and overwritten in place by
		 * each fix, so current() keeps returning the same instance.
		 */
		private Location lastLocation;
		private boolean isValid;
		private FlexibleLocationManager manager;
		
		public FlexibleLocationListener(String provider, FlexibleLocationManager manager) {
			lastLocation = new Location(provider);
			this.manager = manager;
		}
		@Override
		public void onLocationChanged(Location location) {
			
			if (location.getLatitude() == 0 && location.getLongitude() == 0) {
				// ignore fixes at exactly 0,0
				return;
			}
			
			if (location != null) {
				// The fix time is replaced with the device clock at the moment the fix arrives.
				location.setTime(System.currentTimeMillis());
			}
			lastLocation.set(location);
			isValid = true;
			manager.onNewLocation();
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Cleared on disable or an out-of-service status so that onNewLocation falls back to
			// the other provider; the next fix sets it again.
			isValid = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.OUT_OF_SERVICE) {
				isValid = false;
			}
		}
		
		public Location current() {
			return isValid ? lastLocation : null;
		}
	}
}
