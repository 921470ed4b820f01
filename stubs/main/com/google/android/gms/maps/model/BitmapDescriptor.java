// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. A marker icon is only a colour here.
package com.google.android.gms.maps.model;

/**
 * A marker icon: the hue (0..360) of a plain round marker.
 */
public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float pHue){
		hue = pHue;
	}
}
