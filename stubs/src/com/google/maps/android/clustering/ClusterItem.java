// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterItem (no served version
// fits the calls made on ClusterManager): an item with a place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
