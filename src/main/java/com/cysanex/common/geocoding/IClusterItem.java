package com.cysanex.common.geocoding;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Cluster item whose position can be set by geocoding the getAdress() string.
 */
public interface IClusterItem extends ClusterItem{

	String getAdress();
	void setPosition(LatLng position);
}
