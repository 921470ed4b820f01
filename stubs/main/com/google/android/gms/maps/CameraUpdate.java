// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. A camera move, made by CameraUpdateFactory and
// applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Either a new target with an optional zoom (null keeps the current zoom), or bounds to fit into
 * the map view with a padding in pixels.
 */
public final class CameraUpdate {

	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng pTarget, Float pZoom, LatLngBounds pBounds, int pPadding){
		target = pTarget;
		zoom = pZoom;
		bounds = pBounds;
		padding = pPadding;
	}
}
