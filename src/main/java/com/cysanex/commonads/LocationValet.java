package com.cysanex.commonads;

import android.content.Context;
import android.location.Location;

import com.cysanex.common.FlexibleLocationManager;
import com.cysanex.common.thread.ICallback;

/**
 * FlexibleLocationManager under the names the activities use: each better location (a valid GPS
 * fix before a network one) goes to the listener.
 */
public class LocationValet extends FlexibleLocationManager {

	public interface ILocationValetListener {
		void onBetterLocationFound(Location userLocation);
	}

	public LocationValet(Context context, final ILocationValetListener listener) {
		super(context, new ICallback<Location>() {
			@Override
			public void process(Location param) {
				listener.onBetterLocationFound(param);
			}
		});
	}

	/**
	 * Listens to the GPS and network providers that are enabled now. The flag is the callers'
	 * form only: both providers are always asked.
	 */
	public void startAquire(boolean isBothProviders) {
		startLocationReceiving();
	}

	public void stopAquire() {
		stopLocationReceiving();
	}
}
