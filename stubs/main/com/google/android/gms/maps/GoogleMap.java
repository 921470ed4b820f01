// Stand-in for the Google Maps Android API (play-services-maps), which cannot run here: it needs
// Google Play services and network map tiles. This map draws no tiles: its view is a plain
// sea-coloured FrameLayout on which markers are small round views and the info window is a
// framed view from the InfoWindowAdapter. Screen pixels map to LatLng by a Web-Mercator projection
// around the camera target (256 dp for the whole world at zoom 0, doubling with each zoom step).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.function.Consumer;

/**
 * The map of a MapFragment: keeps its camera and markers, turns a long press on its view into the
 * LatLng under it, shows one info window at a time and can draw itself into a Bitmap.
 * Tapping a marker shows its info window, and tapping the map elsewhere hides it.
 * The map counts as loaded after its view's first layout.
 */
public class GoogleMap {

	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;
	private static final int MARKER_DP = 20;

	private final MapSurface mView;
	private final float mDensity;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	// Each marker with the view that shows it, in the order they were added.
	private final LinkedHashMap<Marker, View> mMarkers = new LinkedHashMap<Marker, View>();
	private Marker mInfoMarker = null;
	private View mInfoWindow = null;
	private boolean mLoaded = false;
	private boolean mLoadPosted = false;

	private OnMapLoadedCallback mLoadedCallback = null;
	private OnMapLongClickListener mLongClickListener = null;
	private OnInfoWindowClickListener mInfoWindowClickListener = null;
	private InfoWindowAdapter mInfoWindowAdapter = null;

	private final Consumer<Marker> mRemover = new Consumer<Marker>() {
		@Override
		public void accept(Marker pMarker) {
			removeMarker(pMarker);
		}
	};

	private final Consumer<Marker> mInfoWindowShower = new Consumer<Marker>() {
		@Override
		public void accept(Marker pMarker) {
			showInfoWindow(pMarker);
		}
	};

	GoogleMap(Context pContext){
		mDensity = pContext.getResources().getDisplayMetrics().density;
		mView = new MapSurface(pContext);
	}

	/**
	 * The view MapFragment shows.
	 */
	View getView(){
		return mView;
	}

	/**
	 * Fires at once when the map is already loaded, otherwise after the view's first layout.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback pCallback){
		mLoadedCallback = pCallback;
		if (mLoaded && pCallback != null){
			pCallback.onMapLoaded();
		}
	}

	public void setOnMapLongClickListener(OnMapLongClickListener pListener){
		mLongClickListener = pListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener pListener){
		mInfoWindowClickListener = pListener;
	}

	/**
	 * A null adapter gives the default window (title and snippet).
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter pAdapter){
		mInfoWindowAdapter = pAdapter;
	}

	public Marker addMarker(MarkerOptions pOptions){
		final Marker marker = new Marker(pOptions, mRemover, mInfoWindowShower);
		View view = new View(mView.getContext());
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(marker.getColor());
		dot.setStroke(Math.round(mDensity), Color.DKGRAY);
		view.setBackground(dot);
		view.setTag(marker);
		view.setContentDescription(marker.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				showInfoWindow(marker);
			}
		});
		int size = Math.round(MARKER_DP * mDensity);
		mMarkers.put(marker, view);
		mView.addView(view, new FrameLayout.LayoutParams(size, size));
		return marker;
	}

	/**
	 * Moves at once (the stand-in does not animate).
	 */
	public void animateCamera(CameraUpdate pUpdate){
		moveCamera(pUpdate);
	}

	/**
	 * Bounds are fitted into the view's current size less the padding; before the first layout
	 * only their centre is used.
	 */
	public void moveCamera(CameraUpdate pUpdate){
		LatLng target;
		float zoom = mCamera.zoom;
		if (pUpdate.bounds != null){
			LatLngBounds bounds = pUpdate.bounds;
			double west = mercatorX(bounds.southwest.longitude);
			double east = mercatorX(bounds.northeast.longitude);
			double north = mercatorY(bounds.northeast.latitude);
			double south = mercatorY(bounds.southwest.latitude);
			target = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
			if (mView.getWidth() > 0 && mView.getHeight() > 0){
				double base = 256 * mDensity;
				double fitX = (mView.getWidth() - 2 * pUpdate.padding) / ((east - west) * base);
				double fitY = (mView.getHeight() - 2 * pUpdate.padding) / ((south - north) * base);
				zoom = (float)(Math.log(Math.min(fitX, fitY)) / Math.log(2));
			}
		}
		else{
			target = pUpdate.target;
			if (pUpdate.zoom != null){
				zoom = pUpdate.zoom;
			}
		}
		if (Float.isNaN(zoom) || zoom < MIN_ZOOM){
			zoom = MIN_ZOOM;
		}
		zoom = Math.min(zoom, MAX_ZOOM);
		mCamera = new CameraPosition(target, zoom);
		mView.requestLayout();
		mView.invalidate();
	}

	public CameraPosition getCameraPosition(){
		return mCamera;
	}

	/**
	 * Draws the map view (with its markers and info window) into a new Bitmap and calls back at
	 * once.
	 */
	public void snapshot(SnapshotReadyCallback pCallback){
		Bitmap bitmap = Bitmap.createBitmap(
				Math.max(1, mView.getWidth()),
				Math.max(1, mView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mView.draw(new Canvas(bitmap));
		pCallback.onSnapshotReady(bitmap);
	}

	private void removeMarker(Marker pMarker){
		View view = mMarkers.remove(pMarker);
		if (view != null){
			mView.removeView(view);
		}
		if (pMarker == mInfoMarker){
			hideInfoWindow();
		}
	}

	/**
	 * Builds the window from the adapter: getInfoWindow's view as it is, else getInfoContents' view
	 * (or the title and snippet) in a white frame. It sits above its marker; clicking anywhere on
	 * it calls the OnInfoWindowClickListener.
	 */
	private void showInfoWindow(final Marker pMarker){
		hideInfoWindow();
		if (!mMarkers.containsKey(pMarker)){
			return;
		}
		View window = null;
		View contents = null;
		if (mInfoWindowAdapter != null){
			window = mInfoWindowAdapter.getInfoWindow(pMarker);
			if (window == null){
				contents = mInfoWindowAdapter.getInfoContents(pMarker);
			}
		}
		if (window == null && contents == null){
			if (pMarker.getTitle() == null){
				return;
			}
			TextView text = new TextView(mView.getContext());
			text.setTextColor(Color.BLACK);
			text.setText(pMarker.getSnippet() != null
					? pMarker.getTitle() + "\n" + pMarker.getSnippet()
					: pMarker.getTitle());
			contents = text;
		}

		// The frame takes every touch, so the window clicks as one piece.
		FrameLayout frame = new FrameLayout(mView.getContext()){
			@Override
			public boolean onInterceptTouchEvent(MotionEvent pEvent) {
				return true;
			}
		};
		View inner = window != null ? window : contents;
		// An adapter may hand back the same view each time.
		if (inner.getParent() instanceof ViewGroup){
			((ViewGroup)inner.getParent()).removeView(inner);
		}
		if (window == null){
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(Math.round(mDensity), Color.GRAY);
			background.setCornerRadius(4 * mDensity);
			frame.setBackground(background);
			int padding = Math.round(8 * mDensity);
			frame.setPadding(padding, padding, padding, padding);
		}
		frame.addView(inner);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (mInfoWindowClickListener != null){
					mInfoWindowClickListener.onInfoWindowClick(pMarker);
				}
			}
		});
		mInfoMarker = pMarker;
		mInfoWindow = frame;
		mView.addView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow(){
		if (mInfoWindow != null){
			mView.removeView(mInfoWindow);
		}
		mInfoWindow = null;
		mInfoMarker = null;
	}

	// Web-Mercator: x and y run 0..1 over the world, y growing southwards.
	private static double mercatorX(double pLongitude){
		return (pLongitude + 180) / 360;
	}

	private static double mercatorY(double pLatitude){
		double sin = Math.sin(Math.toRadians(pLatitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double longitude(double pX){
		double longitude = pX * 360 - 180;
		return ((longitude + 180) % 360 + 360) % 360 - 180;
	}

	private static double latitude(double pY){
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pY))));
	}

	private double worldSize(){
		return 256 * mDensity * Math.pow(2, mCamera.zoom);
	}

	private PointF toScreen(LatLng pPoint){
		double world = worldSize();
		float x = (float)(mView.getWidth() / 2.0
				+ (mercatorX(pPoint.longitude) - mercatorX(mCamera.target.longitude)) * world);
		float y = (float)(mView.getHeight() / 2.0
				+ (mercatorY(pPoint.latitude) - mercatorY(mCamera.target.latitude)) * world);
		return new PointF(x, y);
	}

	private LatLng fromScreen(float pX, float pY){
		double world = worldSize();
		double x = mercatorX(mCamera.target.longitude) + (pX - mView.getWidth() / 2.0) / world;
		double y = mercatorY(mCamera.target.latitude) + (pY - mView.getHeight() / 2.0) / world;
		return new LatLng(latitude(y), longitude(x));
	}

	/**
	 * The map's view: places the marker views on their points and the info window above its
	 * marker, and reads long presses and taps.
	 */
	private class MapSurface extends FrameLayout {

		private final GestureDetector mDetector;

		MapSurface(Context pContext){
			super(pContext);
			setBackgroundColor(Color.rgb(170, 211, 223));
			mDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener(){

				@Override
				public boolean onDown(MotionEvent pEvent) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent pEvent) {
					hideInfoWindow();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent pEvent) {
					if (mLongClickListener != null){
						mLongClickListener.onMapLongClick(fromScreen(pEvent.getX(), pEvent.getY()));
					}
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent pEvent) {
			return mDetector.onTouchEvent(pEvent);
		}

		@Override
		protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
			super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
			for (Marker marker : mMarkers.keySet()){
				View view = mMarkers.get(marker);
				PointF point = toScreen(marker.getPosition());
				int left = Math.round(point.x) - view.getMeasuredWidth() / 2;
				int top = Math.round(point.y) - view.getMeasuredHeight() / 2;
				view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
			}
			if (mInfoWindow != null){
				PointF point = toScreen(mInfoMarker.getPosition());
				int markerHalf = Math.round(MARKER_DP * mDensity / 2);
				int left = Math.round(point.x) - mInfoWindow.getMeasuredWidth() / 2;
				int bottom = Math.round(point.y) - markerHalf;
				mInfoWindow.layout(left, bottom - mInfoWindow.getMeasuredHeight(),
						left + mInfoWindow.getMeasuredWidth(), bottom);
			}
			// The load is reported from the queue, not from inside this layout pass.
			if (!mLoaded && !mLoadPosted){
				mLoadPosted = true;
				post(new Runnable() {
					@Override
					public void run() {
						mLoaded = true;
						if (mLoadedCallback != null){
							mLoadedCallback.onMapLoaded();
						}
					}
				});
			}
		}
	}

	public interface OnMapLoadedCallback {
		public void onMapLoaded();
	}

	public interface OnMapLongClickListener {
		public void onMapLongClick(LatLng pLatLng);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker pMarker);
	}

	public interface InfoWindowAdapter {
		public View getInfoWindow(Marker pMarker);
		public View getInfoContents(Marker pMarker);
	}

	public interface SnapshotReadyCallback {
		public void onSnapshotReady(Bitmap pSnapshot);
	}
}
