package jp.quarotia.divinglog.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the map tests add to AppRun: stored logs with a position, the map's gestures (through the
 * map view of the Maps stand-in: markers are its children tagged with their Marker, the info
 * window is its other child) and location fixes. Not a test.
 */
final class MapFlow {

	private MapFlow() {
	}

	/** The user allowed the app to use the location. */
	static void allowLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static ShadowLocationManager location() {
		return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/**
	 * A log as the app stores it (Dao insert, then update): a position unless latitude is null, and
	 * a stored photo if asked.
	 */
	static LogData log(String point, int day, Double latitude, double longitude, float zoom, boolean photo) throws Exception {
		Dao dao = new Dao(app());
		LogData data = dao.createNewLogData(app());
		data.location = "Izu";
		data.point = point;
		data.setDateWithYear(2023, 7, day);
		data.setStartTimeWithHour(9, 0);
		data.setBottomTimeMinute(40);
		if (latitude != null) {
			data.setLatitude(latitude);
			data.setLongitude(longitude);
			data.setMapZoom(zoom);
		}
		if (photo) {
			String name = DCFileHandler.getPhotoFileNameFromID(data.dbIndex, 0);
			new DCFileHandler(app()).writeImageFile(name, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
			ArrayList<String> names = new ArrayList<>();
			names.add(name);
			data.setPhotoFileNames(names);
		}
		assertTrue(dao.updateLogData(data));
		return data;
	}

	/** The map's view in the fragment with the given tag. */
	static ViewGroup mapView(Activity activity, String tag) {
		View view = activity.getFragmentManager().findFragmentByTag(tag).getView();
		assertNotNull(view);
		return (ViewGroup) view;
	}

	static ArrayList<Marker> markers(ViewGroup map) {
		ArrayList<Marker> markers = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) {
				markers.add((Marker) map.getChildAt(i).getTag());
			}
		}
		return markers;
	}

	static View markerView(ViewGroup map, String title) {
		for (int i = 0; i < map.getChildCount(); i++) {
			Object tag = map.getChildAt(i).getTag();
			if (tag instanceof Marker && title.equals(((Marker) tag).getTitle())) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no marker " + title);
	}

	static View markerView(ViewGroup map, Marker marker) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() == marker) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no view of the marker");
	}

	/** The info window: the map view's child that is not a marker, or null. */
	static View infoWindow(ViewGroup map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (!(map.getChildAt(i).getTag() instanceof Marker)) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger held on the map for a second at (x, y) of its view. */
	static void longPress(View map, float x, float y) {
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		AppRun.idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	/** The centre of a view in its parent's coordinates. */
	static float[] centre(View view) {
		return new float[]{(view.getLeft() + view.getRight()) / 2f, (view.getTop() + view.getBottom()) / 2f};
	}
}
