package com.cysanex.common;

public class FastSunriseSunset {
	private double sunrise;
	private double sunset;
	private double deklination;
	private double timediff;
	private double timeequation;
	
	public FastSunriseSunset(){
	
	}
	

	
	/**
	 * Must run before setLatLongZone, which reads the declination and time equation set here.
	 */
	public void setDay(int dayOfYear){
	    deklination = 0.409526325277017 * Math.sin(.0169060504029192 * (dayOfYear - 80.0856919827619));
	    timeequation = - 0.170869921174742 * Math.sin(0.0336997028793971 * dayOfYear + 0.465419984181394) - 0.129890681040717 * Math.sin(0.0178674832556871 * dayOfYear - 0.167936777524864);
	}
	
	    
	public void setLatLongZone(double latitude, double longitude, double zone){
		// ******** BERECHNUNGEN **********
		    
		double zenit = -0.01454441043328608D; // -50 Bogenminunuten in rand 2*3,1415926535897932/360/60*50
		    
		double r_latitude = 2D * Math.PI * latitude / 360D;    // latitude in Bogenmass
		    
		double timehelp1 = ((Math.sin(zenit)) - (Math.sin(r_latitude) * Math.sin(deklination)));
		double timehelp2 = (Math.cos(r_latitude) * Math.cos(deklination));
		// Math.acos returns radians, and 12/pi turns that into hours, so acos = pi/2 gives a
		// 6-hour half-day. A ratio above 1 (polar night) is taken as 1, a half-day of zero; one
		// below -1 (midnight sun) makes it NaN, which dayWithHour reads as daylight.
		double arccos = Math.acos(Math.min(1, timehelp1 / timehelp2)) * 12;
		timediff = arccos / Math.PI;
		//now time diff calculated
		//calculate sunrise and sunset
		 
		sunrise = 12 - timediff - timeequation - longitude / 15.0D + zone;
		sunset = 12 + timediff - timeequation - longitude / 15.0D + zone;
	
	}
	
	/**
	 * Both ends are inclusive, and hours are in the given zone.
	 */
	public boolean dayWithHour(int hour){
		return !(hour < sunrise || hour > sunset);
	}
}
