// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. A marker placed on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.function.Consumer;

/**
 * A marker on the map. Removing it and showing its info window are handed back to the map that
 * made it.
 */
public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final int mColor;
	private final Consumer<Marker> mRemover;
	private final Consumer<Marker> mInfoWindowShower;

	/**
	 * Made by the stand-in GoogleMap.addMarker, which passes its own remove and show-info-window
	 * actions.
	 */
	public Marker(MarkerOptions pOptions,
			Consumer<Marker> pRemover,
			Consumer<Marker> pInfoWindowShower){
		mPosition = pOptions.position;
		mTitle = pOptions.title;
		mSnippet = pOptions.snippet;
		// Without an icon the default marker is red (hue 0).
		float hue = pOptions.icon != null ? pOptions.icon.hue : 0.0f;
		mColor = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
		mRemover = pRemover;
		mInfoWindowShower = pInfoWindowShower;
	}

	public LatLng getPosition(){
		return mPosition;
	}

	public String getTitle(){
		return mTitle;
	}

	public String getSnippet(){
		return mSnippet;
	}

	/**
	 * The colour the stand-in GoogleMap draws this marker in.
	 */
	public int getColor(){
		return mColor;
	}

	public void remove(){
		mRemover.accept(this);
	}

	public void showInfoWindow(){
		mInfoWindowShower.accept(this);
	}
}
