// Stand-in for android-maps-utils' com.google.maps.android.clustering.Cluster: items shown as one
// marker, placed at the first item's position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;

public class Cluster<T extends ClusterItem> {
	final LatLng position;
	final ArrayList<T> items = new ArrayList<T>();

	Cluster(LatLng position) {
		this.position = position;
	}

	public Collection<T> getItems() {
		return items;
	}
}
