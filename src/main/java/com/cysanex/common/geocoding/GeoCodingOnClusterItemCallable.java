package com.cysanex.common.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fills in positions for items that have none, first from the shared cache and then from the
 * platform Geocoder. Items are changed in place and the same list is returned.
 */
public class GeoCodingOnClusterItemCallable implements Callable<ArrayList<IClusterItem>>{
	
	private static final boolean DEBUG = false;
	private Context context;
	private ArrayList<IClusterItem> clusterItemList;
	private HashMap<String, IClusterItem> cache;
	
	public GeoCodingOnClusterItemCallable(Context context, ArrayList<IClusterItem> clusterItemList, HashMap<String, IClusterItem> cache){
		this.context = context;
		this.clusterItemList = clusterItemList;
		this.cache = cache;
	}

	@Override
	public ArrayList<IClusterItem> call() throws Exception {
		// perform geocoding
		Geocoder geoCoder = new Geocoder(context);
		// get each item's geocode
		for(IClusterItem clusterItem : clusterItemList) {
			if(clusterItem.getPosition() == null){
				// check cache first
				IClusterItem dataInCache = cache.get(clusterItem.getAdress());
				if(dataInCache != null){
					// retrieve geo info from cache
					clusterItem.setPosition(dataInCache.getPosition());
				}else{
					try {
						// otherwise perform geocode
						List<Address> result = geoCoder.getFromLocationName(clusterItem.getAdress(), 1);
						// No match gives a null or empty list; the item then keeps a null
						// position, is not cached, and is tried again on the next run.
						if (result != null && result.size() > 0) {
							// though only the first entry will be used
							// if call succeeds, store geo information for given address
							clusterItem.setPosition(new LatLng (result.get(0).getLatitude(), result.get(0).getLongitude()));
							// store also in cache
							cache.put(clusterItem.getAdress(), clusterItem);
						}
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		return clusterItemList;
	}
	
	/**
	 * Builds an upper-case address key. Only the first non-empty of postcode, city and region is
	 * used, then state and country, comma-separated. Example: "10115", "Berlin", null,
	 * "Brandenburg", "Germany" gives "10115,BRANDENBURG,GERMANY".
	 */
	public static final String getAddress(String city, String postcode, String region, String state, String country) {
		StringBuilder address = new StringBuilder();
		// only now start to build address string
		if(postcode != null && postcode.length() > 0){
			address.append(postcode);
		}else if(city != null && city.length() > 0){
			address.append(city);
		}else if(region != null && region.length() > 0){
			address.append(region);
		}
		// cache what we have so far for comparison with state
		String temp = address.toString();
		if(state != null && state.length() > 0){
			if(temp.length() > 0 && !state.equalsIgnoreCase(temp)){
				address.append(',');
				address.append(state);
			}else if(temp.length() == 0){
				address.append(state);
			}
		}
		if(country != null && country.length() > 0){
			// The comma is added only after earlier parts, so a lone country has no leading comma.
			if(address.length() > 0){
				address.append(',');
			}
			address.append(country);
		}
		return address.toString().toUpperCase();
	}

}
