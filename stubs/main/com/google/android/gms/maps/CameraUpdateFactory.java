// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes the camera moves GoogleMap.moveCamera and animateCamera take.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory(){
	}

	public static CameraUpdate newLatLng(LatLng pTarget){
		return new CameraUpdate(pTarget, null, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng pTarget, float pZoom){
		return new CameraUpdate(pTarget, pZoom, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds pBounds, int pPadding){
		return new CameraUpdate(null, null, pBounds, pPadding);
	}

	public static CameraUpdate newCameraPosition(CameraPosition pPosition){
		return new CameraUpdate(pPosition.target, pPosition.zoom, null, 0);
	}
}
