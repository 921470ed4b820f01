// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. This fragment shows a plain map view (no tiles)
// that keeps markers and a camera; see GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A fragment holding one GoogleMap, whose view is this fragment's view.
 */
public class MapFragment extends Fragment {

	private GoogleMap mMap = null;
	// Callbacks asked for before the view exists; they run once it is created.
	private final ArrayList<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(
			LayoutInflater pInflater,
			ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		mMap = new GoogleMap(pInflater.getContext());
		return mMap.getView();
	}

	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);
		ArrayList<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(mPendingCallbacks);
		mPendingCallbacks.clear();
		for (OnMapReadyCallback callback : callbacks){
			callback.onMapReady(mMap);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap = null;
	}

	/**
	 * Calls back on every call: at once when the view exists, otherwise when it is created.
	 */
	public void getMapAsync(OnMapReadyCallback pCallback){
		if (mMap != null){
			pCallback.onMapReady(mMap);
		}
		else{
			mPendingCallbacks.add(pCallback);
		}
	}
}
