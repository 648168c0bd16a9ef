/*
 * Groups GeoItems into clusters sized from the visible map region and builds one marker per
 * cluster. Items are staged with startNewClusters and addItem; commitNewClusters copies them into
 * the live list and reclusters, while updateClusters reclusters the live list for a new region.
 * Clustering is greedy: each item joins the first cluster whose center box contains it, or starts
 * a cluster centered on itself. The same pass records the item extremes for getMapBounds, and each
 * cluster's icon comes from the first MarkerBitmap that fits its size.
 */
package com.cysanex.common.view.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.cysanex.common.geocoding.GeoItem;

import java.util.ArrayList;

public class GeoClusters {
	private static final int DIVIDER = 10;

	private ArrayList<GeoItem> geoItemList;
	private ArrayList<GeoItem> geoItemInProgressList;

	private ArrayList<GeoClusterItem> geoClusterList;

	private double minLatitude = 0;
	private double maxLatitude = 0;
	private double minLongitude = 0;
	private double maxLongitude = 0;

	private final ArrayList<MarkerBitmap> markerBitmapList;

	public GeoClusters(ArrayList<MarkerBitmap> markerBitmapList) {
		this.markerBitmapList = markerBitmapList;

		geoItemList = new ArrayList<GeoItem>();
		geoItemInProgressList = new ArrayList<GeoItem>();

		geoClusterList = new ArrayList<GeoClusterItem>();
	}
	
	public void startNewClusters() {
		geoItemInProgressList.clear();
	}

	public void addItem(GeoItem geoItem) {
		geoItemInProgressList.add(geoItem);
	}

	public synchronized void commitNewClusters(VisibleRegion visibleRegion) {
		geoItemList.clear();
		geoItemList.addAll(geoItemInProgressList);
		
		updateClustersNotSync(visibleRegion);
	}

	public synchronized void updateClusters(VisibleRegion visibleRegion) {
		updateClustersNotSync(visibleRegion);
	}

	public synchronized ArrayList<GeoClusterItem> getGeoClusterItemList() {
		return geoClusterList;
	}

	private void updateClustersNotSync(VisibleRegion visibleRegion) {
		geoClusterList.clear();

		// Each half-box starts at a tenth of the visible span on its axis.
		double deltaLatitude = Math.abs((visibleRegion.latLngBounds.northeast.latitude - visibleRegion.latLngBounds.southwest.latitude) / DIVIDER);
		double deltaLongitude = Math.abs((visibleRegion.latLngBounds.southwest.longitude - visibleRegion.latLngBounds.northeast.longitude) / DIVIDER);

		// The smaller delta is shrunk by the ratio. With a latitude span of 2 and a longitude span
		// of 4, the deltas are 0.2 and 0.4, the ratio is 10 * 0.4 / 0.2 = 20, and deltaLatitude
		// becomes 2 / 20 = 0.1.
		if (deltaLongitude > deltaLatitude) {
			final double ratio = DIVIDER * deltaLongitude / deltaLatitude;
			deltaLatitude = Math.abs((visibleRegion.latLngBounds.northeast.latitude - visibleRegion.latLngBounds.southwest.latitude) / ratio);
		}
		else {
			final double ratio = DIVIDER * deltaLatitude / deltaLongitude;
			deltaLongitude = Math.abs((visibleRegion.latLngBounds.southwest.longitude - visibleRegion.latLngBounds.northeast.longitude) / ratio);
		}

		// Extremes are reset from the first item; with no items they keep their previous values.
		if (geoItemList.size() > 0) {
			minLatitude = geoItemList.get(0).latLng.latitude;
			maxLatitude = minLatitude;

			minLongitude = geoItemList.get(0).latLng.longitude;
			maxLongitude = minLongitude;
		}
		
		for (final GeoItem geoItem : geoItemList) {
			final double latitude = geoItem.latLng.latitude;
			final double longitude = geoItem.latLng.longitude;
			boolean toNewCluster = true;

			if (latitude < minLatitude) {
				minLatitude = latitude;
			}
			else if (latitude > maxLatitude) {
				maxLatitude = latitude;
			}

			if (longitude < minLongitude) {
				minLongitude = longitude;
			}
			else if (longitude > maxLongitude) {
				maxLongitude = longitude;
			}
			
			for (final GeoClusterItem geoCluster : geoClusterList) {
				final GeoItem geoItemCluster = geoCluster.centerGeoItem;
				// The box is half-open: from center minus delta inclusive to center plus delta
				// exclusive.
				if (latitude >= (geoItemCluster.latLng.latitude - deltaLatitude) && latitude < (geoItemCluster.latLng.latitude + deltaLatitude)
						&&
					longitude >= (geoItemCluster.latLng.longitude - deltaLongitude) && longitude < (geoItemCluster.latLng.longitude + deltaLongitude)) {
					toNewCluster = false;
					geoCluster.addItem(geoItem);

					break;
				}
			}

			if (toNewCluster) {
				final GeoClusterItem geoCluster = new GeoClusterItem(geoItem);
				// The center item is also listed, so a cluster's count includes it.
				geoCluster.addItem(geoItem);

				geoClusterList.add(geoCluster);
			}
		}

		final int markerBitmapListSize = markerBitmapList.size();
		for (final GeoClusterItem geoCluster : geoClusterList) {
			Bitmap bitmap;

			MarkerBitmap markerBitmap = null;
			// Picks the first bitmap whose maxSize is at least the cluster size, for example the
			// second of maxSizes 5, 20, 100 for 12 items. If none fits, the loop ends on the last
			// entry.
			for (int i = 0; i < markerBitmapListSize; ++i) {
				markerBitmap = markerBitmapList.get(i);
				if (geoCluster.geoItemList.size() <= markerBitmap.maxSize) {
					break;
				}
			}

			if (markerBitmap == null) {
				markerBitmap = markerBitmapList.get(markerBitmapListSize - 1);
			}

			final int listSize = geoCluster.geoItemList.size();
			// Single items use the shared image; groups get a copy captioned with their count.
			if (listSize == 1) {
				bitmap = markerBitmap.getBitmapDrawable();
			}
			else {
				bitmap = markerBitmap.getBitmapDrawableWithCaption(Integer.toString(listSize));
			}

			geoCluster.markerOptions = new MarkerOptions();
			geoCluster.markerOptions.position(geoCluster.centerGeoItem.latLng);
			geoCluster.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			
			// A single marker anchors at its bottom centre, so its tip marks the spot; clusters
			// anchor at their centre.
			if (geoCluster.geoItemList.size() == 1) {
				geoCluster.markerOptions.anchor(0.5f, 1.0f);
			}
			else {
				geoCluster.markerOptions.anchor(0.5f, 0.5f);
			}
		}
	}

	/**
	 * Covers the extremes found in the last clustering pass.
	 */
	public LatLngBounds getMapBounds() {
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(minLatitude, minLongitude));
		builder.include(new LatLng(maxLatitude, maxLongitude));

		return builder.build();
	}
}
