// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterManager (no served
// version has hasItems() or getClusterRenderer().getClusterBitmap(String)). It really groups the
// items lying close together for the area the map shows, puts one marker per group on the map, and
// calls the click listeners when a marker is tapped.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
	/**
	 * Items closer than a tenth of the shown span, in latitude and in longitude, share a marker.
	 */
	private static final int DIVIDER = 10;

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	private final GoogleMap map;
	private final DefaultClusterRenderer clusterRenderer;
	private final ArrayList<T> itemList = new ArrayList<T>();
	private final HashMap<Marker, Cluster<T>> markerClusterMap = new HashMap<Marker, Cluster<T>>();
	// The whole world until the camera first moves.
	private LatLngBounds shownBounds = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
	private OnClusterClickListener<T> onClusterClickListener;
	private OnClusterItemClickListener<T> onClusterItemClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
		clusterRenderer = new DefaultClusterRenderer(context);
	}

	public void addItem(T item) {
		itemList.add(item);
	}

	public void clearItems() {
		itemList.clear();
	}

	public boolean hasItems() {
		return !itemList.isEmpty();
	}

	public DefaultClusterRenderer getClusterRenderer() {
		return clusterRenderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		onClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		onClusterItemClickListener = listener;
	}

	/**
	 * Replaces the markers: an item joins the first group whose position lies within the distance
	 * above, otherwise it starts a group of its own. A group of several shows its count.
	 */
	public void cluster() {
		for (Marker marker : markerClusterMap.keySet()) {
			marker.remove();
		}
		markerClusterMap.clear();
		final double latitudeDistance = (shownBounds.northeast.latitude - shownBounds.southwest.latitude) / DIVIDER;
		final double longitudeDistance = (shownBounds.northeast.longitude - shownBounds.southwest.longitude) / DIVIDER;
		final ArrayList<Cluster<T>> clusterList = new ArrayList<Cluster<T>>();
		for (T item : itemList) {
			final LatLng position = item.getPosition();
			Cluster<T> itemCluster = null;
			for (Cluster<T> cluster : clusterList) {
				if (Math.abs(position.latitude - cluster.position.latitude) <= latitudeDistance
						&& Math.abs(position.longitude - cluster.position.longitude) <= longitudeDistance) {
					itemCluster = cluster;
					break;
				}
			}
			if (itemCluster == null) {
				itemCluster = new Cluster<T>(position);
				clusterList.add(itemCluster);
			}
			itemCluster.items.add(item);
		}
		for (Cluster<T> cluster : clusterList) {
			final int size = cluster.items.size();
			final MarkerOptions markerOptions = new MarkerOptions().position(cluster.position)
					.icon(BitmapDescriptorFactory.fromBitmap(clusterRenderer.getClusterBitmap(size > 1 ? Integer.toString(size) : "")));
			markerClusterMap.put(map.addMarker(markerOptions), cluster);
		}
	}

	@Override
	public void onCameraChange(LatLngBounds bounds) {
		shownBounds = bounds;
		cluster();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		final Cluster<T> cluster = markerClusterMap.get(marker);
		if (cluster == null) {
			return false;
		}
		if (cluster.items.size() == 1) {
			return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
		}
		return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
	}
}
