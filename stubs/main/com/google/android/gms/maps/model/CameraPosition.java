// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. A camera is only a target and a zoom here (no tilt
// or bearing).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the stand-in map looks: its centre and its zoom level. Parcelable so it can be kept in a
 * Bundle.
 */
public final class CameraPosition implements Parcelable {

	public final LatLng target;
	public final float zoom;

	/**
	 * Made by the stand-in GoogleMap; the app only reads positions back.
	 */
	public CameraPosition(LatLng pTarget, float pZoom){
		target = pTarget;
		zoom = pZoom;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
		pDest.writeDouble(target.latitude);
		pDest.writeDouble(target.longitude);
		pDest.writeFloat(zoom);
	}

	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {

		@Override
		public CameraPosition createFromParcel(Parcel pIn) {
			double latitude = pIn.readDouble();
			double longitude = pIn.readDouble();
			return new CameraPosition(new LatLng(latitude, longitude), pIn.readFloat());
		}

		@Override
		public CameraPosition[] newArray(int pSize) {
			return new CameraPosition[pSize];
		}
	};
}
