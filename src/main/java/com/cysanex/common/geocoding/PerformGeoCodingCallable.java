package com.cysanex.common.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Geocodes GeoItems held in a container. The tag comes back unchanged, so the caller can match the
 * result to its request.
 */
public class PerformGeoCodingCallable implements Callable<PerformGeoCodingCallable.GeoContainer>{
	
	private static final boolean DEBUG = false;
	private Context context;
	private GeoContainer geoContainer;
	private HashMap<String, GeoItem> cache;
	
	/**
	 * tag is never read here; it only travels with the list.
	 */
	public static class GeoContainer{
		public Object tag;
		public ArrayList<? extends GeoItem> geoItemList;
	}
	
	public PerformGeoCodingCallable(Context context, GeoContainer geoContainer, HashMap<String, GeoItem> cache){
		this.context = context;
		this.geoContainer = geoContainer;
		this.cache = cache;
	}

	@Override
	public GeoContainer call() throws Exception {
		// perform geocoding
		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		// get each item's geocode
		for(GeoItem data : geoContainer.geoItemList) {
			if(!data.isLocalized()){
				// check cache first
				GeoItem dataInCache = cache.get(data.getAddress());
				if(dataInCache != null){
					// retrieve geo info from cache
					data.latLng = new LatLng(dataInCache.latLng.latitude, dataInCache.latLng.longitude);
				}else{
					try {
						// otherwise perform geocode
						List<Address> result = geoCoder.getFromLocationName(data.getAddress(), 1);
						// A null or empty result, or an IOException, leaves the item unlocalized
						// and uncached, so the next run retries it.
						if (result != null && result.size() > 0) {
							// though only the first entry will be used
							// if call succeeds, store geo information for given address
							data.latLng = new LatLng(result.get(0).getLatitude(), result.get(0).getLongitude());
							// store also in cache
							cache.put(data.getAddress(), data);
						}
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		return geoContainer;
	}
	
	/**
	 ** Build an upper case address string for geocoding from the given parts
	**/
	public static final String getAddress(String address, String city, String postcode, String region, String state, String country) {
		String result = "";
		if(address != null && address.trim().length() > 0){
			result = address.trim().toUpperCase();
		}else{
			StringBuilder sb = new StringBuilder();
			// only now start to build address string
			if(postcode != null && postcode.trim().length() > 0){
				sb.append(postcode.trim());
				if(country != null && country.trim().length() > 0){
					if(sb.length() > 0){
						sb.append(',');
					}
					sb.append(country.trim());
				}
				result = sb.toString().toUpperCase();
			}else{
				if(city != null && city.trim().length() > 0){
					sb.append(city.trim());
				}else if(region != null && region.trim().length() > 0){
					sb.append(region.trim());
				}
				// cache what we have so far for comparison with state
				String temp = sb.toString();
				if(state != null && state.trim().length() > 0){
					if(temp.length() > 0 && !state.equalsIgnoreCase(temp)){
						sb.append(',');
						sb.append(state.trim());
					}else if(temp.length() == 0){
						sb.append(state.trim());
					}
				}
				if(country != null && country.trim().length() > 0){
					if(sb.length() > 0){
						sb.append(',');
					}
					sb.append(country.trim());
				}
				result = sb.toString().toUpperCase();
			}
		}
		return result;
	}

}
