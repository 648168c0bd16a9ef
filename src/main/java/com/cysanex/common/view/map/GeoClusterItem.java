/*
 * Holds one map cluster: the item whose position places the marker, every item grouped with it,
 * and the MarkerOptions built for it.
 */
package com.cysanex.common.view.map;

import com.google.android.gms.maps.model.MarkerOptions;
import com.cysanex.common.geocoding.GeoItem;

import java.util.ArrayList;

public class GeoClusterItem {
	public GeoItem centerGeoItem;
	public ArrayList<GeoItem> geoItemList;
	
	public MarkerOptions markerOptions;

	public GeoClusterItem(GeoItem centerGeoItem) {
		this.centerGeoItem = centerGeoItem;

		geoItemList = new ArrayList<GeoItem>();
	}
	
	public void addItem(GeoItem geoItem) {
		geoItemList.add(geoItem);
	}
}
