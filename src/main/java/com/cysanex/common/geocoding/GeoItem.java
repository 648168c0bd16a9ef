/*
 * Holds an optional map position and a selection flag, serves as a map cluster item, and can be
 * passed between Android components as a Parcelable. A null latLng means the item is not yet
 * located, and PerformGeoCodingCallable geocodes only items whose isLocalized() returns false.
 */
package com.cysanex.common.geocoding;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class GeoItem implements android.os.Parcelable, ClusterItem{
	
	public LatLng latLng;
	public boolean isSelected;
	
	public GeoItem(){
		super();
		this.isSelected = false;
	}
	
	public boolean isLocalized(){
		return latLng != null;
	}
	
	public GeoItem(double latitude, double longitude){
		this.latLng = new LatLng(latitude, longitude);
		this.isSelected = false;
	}
	
	/**
	 * Copies the LatLng reference rather than building a new LatLng.
	 */
	public GeoItem(GeoItem geoItem){
		this.latLng = geoItem.latLng;
		this.isSelected = geoItem.isSelected;
	}
	
	@Override
	public LatLng getPosition() {
		return latLng;
	}
	
	public String getAddress(){
		return null;
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: latitude, then longitude, then the flag as an
	 * int. Changing one side without the other breaks the read.
	 */
	public GeoItem(Parcel in) {
		double latitude = in.readDouble();
		double longitude = in.readDouble();
		// initialize in case absolute fake is send (MIN_VALUE of doubles mark invalid latLng)
		if(latitude == Double.MIN_VALUE){
			this.latLng = null;
		}else{
			this.latLng = new LatLng(latitude, longitude);
		}
		// initialize isSelected
		this.isSelected = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// write lat and long, if latLng == null use Double.MIN_VALUE as marker
		if(latLng == null){
			// Both coordinates get the marker, but only the latitude is checked when reading.
			out.writeDouble(Double.MIN_VALUE);
			out.writeDouble(Double.MIN_VALUE);
		}else{
			out.writeDouble(latLng.latitude);
			out.writeDouble(latLng.longitude);
		}
		// Parcel has no boolean write here, so the flag travels as 1 or 0.
		out.writeInt(isSelected ? 1 : 0);
	}
	
	public static final Parcelable.Creator<GeoItem> CREATOR
		= new Parcelable.Creator<GeoItem>() {
		public GeoItem createFromParcel(Parcel in) {
		    return new GeoItem(in);
		}
		
		public GeoItem[] newArray(int size) {
		    return new GeoItem[size];
		}
	};

}
