// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. This is a plain geographic point.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double pLatitude, double pLongitude){
		latitude = pLatitude;
		longitude = pLongitude;
	}
}
