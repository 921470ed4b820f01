// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. Only the default marker in a given hue is offered.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

	public static final float HUE_ORANGE = 30.0f;

	private BitmapDescriptorFactory(){
	}

	public static BitmapDescriptor defaultMarker(float pHue){
		return new BitmapDescriptor(pHue);
	}
}
