/*
 * Map fragment that places orange markers for dive log entries, centres the camera on the device
 * location, and reports map events to a MymapFragmentCallback. loadMap must come first: it stores
 * the callback and requests the map, and onMapReady keeps the GoogleMap and wires the listeners.
 * The marker and camera methods dereference mMap, so they only work after onMapReady. Location
 * lookups arm a 30-second timeout on mHandler. The first fix, in onLocationChanged, cancels it and
 * stops updates; otherwise the timeout stops the updates and reports onLocationTimeout. mZoom is
 * shared state: the zoom applied when centring on a single marker or a location fix.
 */
package jp.quarotia.divinglog.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;

public class MyMapFragment extends MapFragment implements OnMapReadyCallback , LocationListener{
	
	/**
	 * Set by loadMap. The map listeners null-check it, but moveCurrentPoint, getCurrentPoint and
	 * startLocation call it directly, so those need loadMap to have run.
	 */
	private MymapFragmentCallback mCallback = null;
	
	private LocationManager mLocationManager = null;
	/**
	 * 30,000 ms: the longest wait for a location fix.
	 */
	private final int delayMillis = 1000 * 30;
	private Handler mHandler = new Handler();
	private GoogleMap mMap = null;
	private Marker mMarker = null;
	private ArrayList<Marker> mMarkerArray = null;
	/**
	 * Overwritten by createMarkerWithZoom, by createMarkerArray with exactly one entry, and by
	 * getCurrentPoint, which keeps the current zoom.
	 */
	private float mZoom = LogData.MAP_ZOOM_DEFAULT;
	/**
	 * True only from getCurrentPoint until the next fix, so that fix animates the camera instead
	 * of jumping.
	 */
	private boolean mCurrentAnimateFlag = false;
	/**
	 * Runs only if no fix cancels it within delayMillis; it unregisters the listener before
	 * telling the callback.
	 */
	private Runnable gpsTimeOutRun = new Runnable(){

		@Override
		public void run() {
			removeUpdate();
			if (mCallback != null){
				mCallback.onLocationTimeout();
			}
		}
		
	};

	@Override
	public View onCreateView(
			LayoutInflater pInflater, 
			ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		View v = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
		// Fetched here, so the location methods need the view to have been created.
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen cancels any pending timeout and location listener.
		stopGPS();
	}
	
	public void loadMap(MymapFragmentCallback pCallback){
		mCallback = pCallback;

		// onMapReady is called later with the map; until then mMap is null.
		getMapAsync(this);	
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		mMap = googleMap;
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				if (mCallback != null){
					mCallback.onMapLoaded();
				}
			}
		});
		
		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener(){

			@Override
			public void onMapLongClick(LatLng pLatLng) {
				if (mCallback != null){
					mCallback.onMapLongClick(pLatLng);
				}
			}
			
		});
		
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick(Marker pMarker) {
				if (mCallback != null){
					mCallback.onInfoWindowClick(pMarker);
				}
			}});
		
		// Notified last, so that its handler can already use the marker methods.
		if (mCallback != null){
			mCallback.onMapReady();
		}
	}
	
	//マーカーの消去
	private void clearMarker(){
		
		// Before the map is ready there are no markers to remove.
		if (mMap == null){
			return;
		}
		
		if (mMarkerArray != null){
			for (Marker marker : mMarkerArray){
				marker.remove();
			}
			mMarkerArray = null;
		}
		
		if (mMarker != null){
			mMarker.remove();
			mMarker = null;
		}
		
		// Drops the adapter so it cannot index into a list whose markers are gone.
		mMap.setInfoWindowAdapter(null);
	}
	
	//単一のマーカーを置く
	public void createMarker(
			LogListData pLogData,boolean pCameraMoveFlag){
		
		// Only one set of markers is kept at a time; earlier ones are removed first.
		clearMarker();
		
		ArrayList<LogListData> array = new ArrayList<LogListData>();
		array.add(pLogData);

		MyInfoWindow adapter = new MyInfoWindow(
				getActivity(), 
				array);
		mMap.setInfoWindowAdapter(adapter);

		MarkerOptions options = new MarkerOptions();
		options.position(pLogData.getLatLng());
		options.title(pLogData.point);
		// "0" is the index into the one-element list given to MyInfoWindow.
		options.snippet("0");
		options.draggable(false);
		options.icon(BitmapDescriptorFactory.defaultMarker(
				BitmapDescriptorFactory.HUE_ORANGE));
		mMarker = mMap.addMarker(options);
		mMarker.showInfoWindow();
		
		if (pCameraMoveFlag == true){
			CameraUpdate update =  CameraUpdateFactory.newLatLng(pLogData.getLatLng());
			mMap.moveCamera(update);
		}
	}

	/**
	 * Stores the zoom first so that later centring, for example by showAllMarker, reuses it.
	 */
	public void createMarkerWithZoom(
			LogListData pLogData,float pZoom){
		
		mZoom = pZoom;
		
		// false, because the camera is moved below with the explicit zoom.
		createMarker(pLogData,false);
		
		CameraUpdate update =  CameraUpdateFactory.newLatLngZoom(
				pLogData.getLatLng(), mZoom);
		mMap.moveCamera(update);
	}
	
	//複数のマーカーを置く
	public void createMarkerArray(
			ArrayList<LogListData> pLogDataArray){
		
		clearMarker();

		MyInfoWindow adapter = new MyInfoWindow(
				getActivity(), 
				pLogDataArray);
		mMap.setInfoWindowAdapter(adapter);

		mMarkerArray = new ArrayList<Marker>();
		for (int i=0;i < pLogDataArray.size();i++){
			LogListData data = pLogDataArray.get(i);
			LatLng latlng = data.getLatLng();
			MarkerOptions options = new MarkerOptions();
			options.position(latlng);
			options.title(data.point);
			// The snippet carries i, matching the entry's position in pLogDataArray that
			// MyInfoWindow parses back.
			options.snippet(String.valueOf(i));
			options.draggable(false);
			options.icon(BitmapDescriptorFactory.defaultMarker(
					BitmapDescriptorFactory.HUE_ORANGE));
			Marker mark = mMap.addMarker(options);
			mMarkerArray.add(mark);
		}
		
		// With a single entry, its saved zoom becomes mZoom, which showAllMarker uses to centre on
		// it.
		if (pLogDataArray.size() == 1){
			LogListData data = pLogDataArray.get(0);
			mZoom = data.mapZoom;
		}
	}
	
	public void showAllMarker(){
		
		if (mMarkerArray == null){
			return;
		}
		
		if (mMarkerArray.size() == 0){
			return;
		}
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : mMarkerArray){
			builder.include(marker.getPosition());
		}

		// One marker is centred at mZoom instead of being fitted to bounds; two or more are framed
		// by the bounds with 100 px padding.
		if (mMarkerArray.size() == 1){
			Marker marker = mMarkerArray.get(0);
			CameraUpdate update =  CameraUpdateFactory.newLatLngZoom(
					marker.getPosition(), mZoom);
			mMap.moveCamera(update);
		}
		else{
			LatLngBounds latlngBounds = builder.build();
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latlngBounds, 100);
			mMap.moveCamera(update);
		}
	}
	
	//地図表示の縮尺の取得
	public float getMapZoom(){
		return mMap.getCameraPosition().zoom;
	}
	
	//地図のポジションの取得、設定
	public CameraPosition getCameraPosition(){
		return mMap.getCameraPosition();
	}
	
	public void setCameraPositon(
			CameraPosition pPosition,
			boolean pAnimationFlag){
		if (pAnimationFlag){
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pPosition));
		}
		else{
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pPosition));
		}
	}

	public void moveCurrentPoint(){
		
		if (!checkLocationPermission()){
			mCallback.locationPermissionNone();
			return;
		}
		
		// Armed before the lookup. If a last-known location exists, onLocationChanged cancels it
		// at once.
		mHandler.postDelayed(gpsTimeOutRun, delayMillis);
		
		//現在位置取得
		Criteria criteria = new Criteria();
		// Only enabled providers are considered. A null name or no cached fix falls through to
		// network updates.
		String providerName = mLocationManager.getBestProvider(criteria, true);
		Location location = null;
		if (providerName != null){
			location = mLocationManager.getLastKnownLocation(providerName);
		}
		
		if (location != null){
			onLocationChanged(location);
		}
		else{
			// Network updates with a minimum distance of 1000 m. The timeout stays armed until a
			// fix arrives.
			startLocation(LocationManager.NETWORK_PROVIDER,1000);
		}
	}

	public void getCurrentPoint(){
		//GPSが有効がどうかチェック
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// Keeps the current zoom so the fix only pans the camera, animated because of the
			// flag.
			mZoom = mMap.getCameraPosition().zoom;
			mCurrentAnimateFlag = true;
			mHandler.postDelayed(gpsTimeOutRun, delayMillis);
			// GPS updates with a minimum distance of 10 m; reached only when GPS is enabled.
			startLocation(LocationManager.GPS_PROVIDER,10);
		}
		else{
			mCallback.gpsDisable();
		}
	}

	public void stopGPS(){
		mHandler.removeCallbacks(gpsTimeOutRun);
		removeUpdate();		
	}

	private void startLocation(String pProvider,int pDistance){

		if (!checkLocationPermission()){
			// Nothing will be requested, so the armed timeout and the animation are dropped.
			mHandler.removeCallbacks(gpsTimeOutRun);
			mCurrentAnimateFlag = false;
			mCallback.locationPermissionNone();
			return;
		}

		// A minimum interval of 3000 ms between updates.
		mLocationManager.requestLocationUpdates(
				pProvider,
				3000,
				pDistance,
				this);
	}
	
	private void removeUpdate(){
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		
		// The lookup is one-shot: the first fix cancels the timeout and unregisters the listener.
		mHandler.removeCallbacks(gpsTimeOutRun);
		removeUpdate();

		CameraUpdate update =  CameraUpdateFactory.newLatLngZoom(
				new LatLng(pLocation.getLatitude(), pLocation.getLongitude()), 
				mZoom);
		if (mCurrentAnimateFlag){
			mMap.animateCamera(update);
			mCurrentAnimateFlag = false;
		}
		else{
			mMap.moveCamera(update);
		}

		if (mCallback != null){
			mCallback.onLocationComplete(pLocation);
		}
	}

	public void createMapImage(GoogleMap.SnapshotReadyCallback pCallback){
		mMap.snapshot(pCallback);
	}

	private boolean checkLocationPermission(){

		// Below API 23, permissions are granted at install time, so no runtime check is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		
		if (ActivityCompat.checkSelfPermission(
				getActivity(), 
				Manifest.permission.ACCESS_FINE_LOCATION) 
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	/**
	 * Provider changes are ignored; the timeout covers a provider that never delivers.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Implemented by the host to receive map, marker and location events from this fragment.
	 */
	public interface MymapFragmentCallback{
		public void onMapReady();
		public void onMapLoaded();
		public void onMapLongClick(LatLng pLatLng);
		public void onInfoWindowClick(Marker pMarker);
		public void onLocationComplete(Location pLocation);
		public void onLocationTimeout();
		public void gpsDisable();
		public void locationPermissionNone();
	}
}
