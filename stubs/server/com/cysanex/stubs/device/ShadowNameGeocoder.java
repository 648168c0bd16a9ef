package com.cysanex.stubs.device;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the device's geocoding service in name look-ups. On SDK 33 and later Robolectric's
 * own Geocoder shadow answers them only through the listener form, so the blocking
 * getFromLocationName waits for a service that never replies. Here names are answered from a table
 * that a test fills with addName or addAddress; other names find nothing. Coordinates
 * (getFromLocation) are answered from the same table: the places that lie exactly there. Tests name
 * it in @Config(shadows = ShadowNameGeocoder.class).
 */
@Implements(Geocoder.class)
public class ShadowNameGeocoder {

	private static final HashMap<String, Address> addresses = new HashMap<String, Address>();

	public static void addName(String locationName, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		addresses.put(locationName, address);
	}

	public static void addAddress(String locationName, Address address) {
		addresses.put(locationName, address);
	}

	@Resetter
	public static void reset() {
		addresses.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> result = new ArrayList<Address>();
		Address address = addresses.get(locationName);
		if (address != null && maxResults > 0) {
			result.add(address);
		}
		return result;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> result = new ArrayList<Address>();
		for (Address address : addresses.values()) {
			if (result.size() < maxResults && address.getLatitude() == latitude && address.getLongitude() == longitude) {
				result.add(address);
			}
		}
		return result;
	}
}
