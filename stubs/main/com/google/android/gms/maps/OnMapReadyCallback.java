// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles.
package com.google.android.gms.maps;

/**
 * Receives the map from MapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
	public void onMapReady(GoogleMap googleMap);
}
