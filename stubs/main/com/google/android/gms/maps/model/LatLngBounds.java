// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. This is a plain latitude/longitude rectangle.
package com.google.android.gms.maps.model;

/**
 * The smallest rectangle holding every point given to its Builder (the antimeridian is not
 * handled).
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng pSouthwest, LatLng pNortheast){
		southwest = pSouthwest;
		northeast = pNortheast;
	}

	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng pPoint){
			mSouth = Math.min(mSouth, pPoint.latitude);
			mNorth = Math.max(mNorth, pPoint.latitude);
			mWest = Math.min(mWest, pPoint.longitude);
			mEast = Math.max(mEast, pPoint.longitude);
			return this;
		}

		public LatLngBounds build(){
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
