// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. Holds what GoogleMap.addMarker needs.
package com.google.android.gms.maps.model;

/**
 * The settings of a marker to add; each setter returns this options object.
 */
public final class MarkerOptions {

	LatLng position = null;
	String title = null;
	String snippet = null;
	boolean draggable = false;	// kept only; the stand-in never drags markers
	BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng pPosition){
		position = pPosition;
		return this;
	}

	public MarkerOptions title(String pTitle){
		title = pTitle;
		return this;
	}

	public MarkerOptions snippet(String pSnippet){
		snippet = pSnippet;
		return this;
	}

	public MarkerOptions draggable(boolean pDraggable){
		draggable = pDraggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor pIcon){
		icon = pIcon;
		return this;
	}
}
