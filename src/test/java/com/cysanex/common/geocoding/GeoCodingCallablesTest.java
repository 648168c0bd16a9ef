/*
 * Checks the two geocoding callables. PerformGeoCodingCallable fills positions into the GeoItem
 * list of a GeoContainer, and GeoCodingOnClusterItemCallable does the same for a list of
 * IClusterItem. Each item is resolved from a cache keyed by address string, or else through the
 * geocoder, which ShadowNameGeocoder replaces with a name-to-coordinates table filled by addName.
 * Items that already hold a position keep it, addresses that cannot be found stay without one, and
 * newly found items are put into the cache. The static getAddress helpers build the upper-case key
 * strings from address parts.
 */
package com.cysanex.common.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.cysanex.stubs.device.ShadowNameGeocoder;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNameGeocoder.class)
public class GeoCodingCallablesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A job place: an address and, once geocoded, a position. */
	private static class Place extends GeoItem implements IClusterItem {
		final String address;

		Place(String address, LatLng latLng) {
			this.address = address;
			this.latLng = latLng;
		}

		@Override
		public String getAddress() {
			return address;
		}

		@Override
		public String getAdress() {
			return address;
		}

		@Override
		public void setPosition(LatLng position) {
			latLng = position;
		}
	}

	private static String position(GeoItem item) {
		// Formats the position as latitude,longitude using Java's double-to-string, so LatLng(1,
		// 2) gives 1.0,2.0; it gives null when no position was set.
		return item.latLng == null ? null : item.latLng.latitude + "," + item.latLng.longitude;
	}

	@Test
	public void geoItemsGetPositionsFromCacheOrGeocoder() throws Exception {
		ShadowNameGeocoder.addName("10115,GERMANY", 52.53, 13.38);
		Place berlin = new Place("10115,GERMANY", null);
		Place nowhere = new Place("NOWHERE", null);
		Place known = new Place("10115,GERMANY", new LatLng(1, 2));
		Place paris = new Place("PARIS,FRANCE", null);
		HashMap<String, GeoItem> cache = new HashMap<String, GeoItem>();
		cache.put("PARIS,FRANCE", new Place("PARIS,FRANCE", new LatLng(48.85, 2.35)));
		PerformGeoCodingCallable.GeoContainer container = new PerformGeoCodingCallable.GeoContainer();
		container.tag = "page 1";
		container.geoItemList = new ArrayList<Place>(Arrays.asList(berlin, nowhere, known, paris));

		// call returns the container it was given, now with positions filled in.
		assertSame(container, new PerformGeoCodingCallable(context, container, cache).call());
		assertEquals("52.53,13.38", position(berlin));
		assertNull(position(nowhere));
		// known already had a position, so the geocoder's entry for the same address does not
		// replace it.
		assertEquals("1.0,2.0", position(known));
		// PARIS,FRANCE is not in the geocoder table, so this position can only have come from the
		// cache entry.
		assertEquals("48.85,2.35", position(paris));
		// Found places are cached for the next run, which needs no geocoder for them.
		assertSame(berlin, cache.get("10115,GERMANY"));
		// reset empties the geocoder table, so the second run can find the position only in the
		// cache entry made by the first run.
		ShadowNameGeocoder.reset();
		Place again = new Place("10115,GERMANY", null);
		container.geoItemList = new ArrayList<Place>(Arrays.asList(again));
		new PerformGeoCodingCallable(context, container, cache).call();
		assertEquals("52.53,13.38", position(again));

		// The street address wins; then the postcode with the country; else city or region, state
		// and country, the state only once.
		assertEquals("5 MAIN ST", PerformGeoCodingCallable.getAddress(" 5 Main St ", "Austin", null, null, "Texas", "US"));
		assertEquals("10115,GERMANY", PerformGeoCodingCallable.getAddress(null, "Berlin", "10115", null, "Berlin", "Germany"));
		// An empty street counts as missing. With no postcode, the city, state and country are
		// joined, and the region Central is left out because a city is given.
		assertEquals("AUSTIN,TEXAS,US", PerformGeoCodingCallable.getAddress("", "Austin", null, "Central", "Texas", "US"));
		assertEquals("NEW YORK,US", PerformGeoCodingCallable.getAddress(null, "New York", null, null, "New York", "US"));
		assertEquals("BAVARIA,GERMANY", PerformGeoCodingCallable.getAddress(null, null, null, null, "Bavaria", "Germany"));
	}

	@Test
	public void clusterItemsGetPositionsFromCacheOrGeocoder() throws Exception {
		ShadowNameGeocoder.addName("75001,FRANCE", 48.86, 2.34);
		Place paris = new Place("75001,FRANCE", null);
		Place nowhere = new Place("NOWHERE", null);
		Place lyon = new Place("LYON,FRANCE", null);
		HashMap<String, IClusterItem> cache = new HashMap<String, IClusterItem>();
		cache.put("LYON,FRANCE", new Place("LYON,FRANCE", new LatLng(45.76, 4.84)));
		ArrayList<IClusterItem> items = new ArrayList<IClusterItem>(Arrays.asList(paris, nowhere, lyon));

		// call returns the same list it was given, with positions filled in.
		assertSame(items, new GeoCodingOnClusterItemCallable(context, items, cache).call());
		assertEquals("48.86,2.34", position(paris));
		assertNull(position(nowhere));
		assertEquals("45.76,4.84", position(lyon));
		assertSame(paris, cache.get("75001,FRANCE"));

		// Postcode, else city, else region; then state, once, and country.
		assertEquals("75001,ILE-DE-FRANCE,FRANCE",
				GeoCodingOnClusterItemCallable.getAddress("Paris", "75001", null, "Ile-de-France", "France"));
		// The state paris equals the city Paris once case is ignored, so it appears only once.
		assertEquals("PARIS,FRANCE", GeoCodingOnClusterItemCallable.getAddress("Paris", null, null, "paris", "France"));
		// The postcode is empty and there is no city, so the region Alsace is used.
		assertEquals("ALSACE,FRANCE", GeoCodingOnClusterItemCallable.getAddress(null, "", "Alsace", null, "France"));
		// With every other part missing, only the country remains.
		assertEquals("FRANCE", GeoCodingOnClusterItemCallable.getAddress(null, null, null, null, "France"));
	}
}
