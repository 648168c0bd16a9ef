/*
 * Checks how GeoClusters groups points for a visible map region, and how MarkerBitmap hands out
 * plain and captioned icons. The test adds items between startNewClusters and commitNewClusters;
 * commit groups them for one region, and updateClusters regroups the same items for another
 * region. Each cluster is read back as its center item's coordinates and its item count.
 */
package com.cysanex.common.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.cysanex.common.geocoding.GeoItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoClustersTest {

	/**
	 * The southwest corner sits at 0,0, so the two spans alone set the map's height and width in
	 * degrees.
	 */
	private static VisibleRegion region(double latitudeSpan, double longitudeSpan) {
		return new VisibleRegion(new LatLngBounds(new LatLng(0, 0), new LatLng(latitudeSpan, longitudeSpan)));
	}

	/** Each cluster as "center:size". */
	private static String clusters(GeoClusters geoClusters) {
		ArrayList<String> result = new ArrayList<String>();
		for (GeoClusterItem cluster : geoClusters.getGeoClusterItemList()) {
			result.add(cluster.centerGeoItem.latLng.latitude + "/" + cluster.centerGeoItem.latLng.longitude + ":"
					+ cluster.geoItemList.size());
		}
		// Prints as one bracketed, comma-separated list, such as [0.5/0.5:3].
		return result.toString();
	}

	@Test
	public void itemsJoinTheFirstClusterWhoseCellHoldsThem() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Bitmap single = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		MarkerBitmap few = new MarkerBitmap(resources, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), 12, 5);
		GeoClusters geoClusters = new GeoClusters(new ArrayList<MarkerBitmap>(Arrays.asList(
				new MarkerBitmap(resources, single, 12, 1), few)));
		// The items are added between these two calls, the order this test relies on.
		geoClusters.startNewClusters();
		for (double[] point : new double[][] { { 0.5, 0.5 }, { 0.55, 0.45 }, { 0.7, 0.7 }, { 0.59, 0.5 }, { 0.61, 0.5 } }) {
			geoClusters.addItem(new GeoItem(point[0], point[1]));
		}

		// A tenth of a square map each way: cells reach 0.1 around their first item.
		geoClusters.commitNewClusters(region(1, 1));
		// Traced: 0.55/0.45 and 0.59/0.5 lie within 0.1 of 0.5/0.5 and join its cluster, giving 3
		// items. 0.61/0.5 is 0.11 away and 0.7/0.7 is 0.2 away, so each forms a cluster of its
		// own. The clusters are listed in the order they were first made.
		assertEquals("[0.5/0.5:3, 0.7/0.7:1, 0.61/0.5:1]", clusters(geoClusters));
		// The bounds span every item: the lowest latitude 0.5 and longitude 0.45, and the highest
		// 0.7 and 0.7.
		LatLngBounds bounds = geoClusters.getMapBounds();
		assertEquals(0.5, bounds.southwest.latitude, 0);
		assertEquals(0.45, bounds.southwest.longitude, 0);
		assertEquals(0.7, bounds.northeast.latitude, 0);
		assertEquals(0.7, bounds.northeast.longitude, 0);

		// On a map twice as wide the cells are a twentieth of its height and a tenth of its width.
		geoClusters.updateClusters(region(1, 2));
		// With a latitude reach of 0.05, 0.55/0.45 starts its own cluster. 0.59/0.5 then joins it,
		// being 0.04 and 0.05 away, but not 0.5/0.5, which is 0.09 away. 0.61/0.5 stays alone.
		assertEquals("[0.5/0.5:1, 0.55/0.45:2, 0.7/0.7:1, 0.61/0.5:1]", clusters(geoClusters));

		// Numbered icons are drawn on a copy of the shared image.
		Bitmap numbered = few.getBitmapDrawableWithCaption("3");
		// A captioned icon is a distinct, mutable bitmap, while a plain icon is the very bitmap
		// passed in.
		assertNotSame(few.getBitmapDrawable(), numbered);
		assertTrue(numbered.isMutable());
		assertSame(single, new MarkerBitmap(resources, single, 12, 1).getBitmapDrawable());
	}
}
