package jp.quarotia.divinglog.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the user and the phone for the map tests: mounted storage, the app's start, taps on its
 * views, the map's gestures (through the map view of the Maps stand-in: markers are its children
 * tagged with their Marker, the info window is its other child) and location fixes. Not a test.
 */
final class MapFlow {

	private MapFlow() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A phone with mounted storage whose user agreed before; a new process (no database helper
	 * kept), and background tasks run on the calling thread.
	 */
	static void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File dir : app().getExternalFilesDirs(null)) {
			ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
		}
		Field helper = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("agreement", true).commit();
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	/** Taps the Home grid cell with the given label. */
	static void tapHome(HomeActivity home, int labelId) {
		GridView grid = home.findViewById(R.id.home_grid);
		String label = home.getString(labelId);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = grid.getChildAt(i).findViewById(R.id.home_cell_text);
			if (label.contentEquals(text.getText())) {
				assertTrue(shadowOf(grid).performItemClick(grid.getFirstVisiblePosition() + i));
				idle();
				return;
			}
		}
		fail("no Home cell " + label);
	}

	/** Builds the activity the screen started last, checking its class. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return open(type, intent);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** The request the screen made last with startActivityForResult. */
	static ShadowActivity.IntentForResult requested(Activity from) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing was started for a result", request);
		return request;
	}

	/** The closed screen's result reaches the screen that asked for it, between pause and resume. */
	static void answer(ActivityController<? extends Activity> to, ShadowActivity.IntentForResult request, Activity closed) {
		assertTrue(closed.isFinishing());
		to.pause();
		shadowOf(to.get()).receiveResult(request.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		to.resume();
		idle();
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
		idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The centre of a view in its parent's coordinates. */
	static float[] centre(View view) {
		return new float[]{(view.getLeft() + view.getRight()) / 2f, (view.getTop() + view.getBottom()) / 2f};
	}

	/** Taps the view wired in XML to the handler (android:onClick). */
	static void click(Activity activity, String handler) {
		View view = withHandler(activity.getWindow().getDecorView(), handler);
		assertNotNull("no view calls " + handler, view);
		assertTrue(view.performClick());
		idle();
	}

	private static View withHandler(View view, String handler) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")) {
			try {
				Field name = listener.getClass().getDeclaredField("mMethodName");
				name.setAccessible(true);
				if (handler.equals(name.get(listener))) {
					return view;
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withHandler(((ViewGroup) view).getChildAt(i), handler);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The message of the dialog showing now. */
	static String notice() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("dialog not showing", dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses a button of the dialog showing now. */
	static void press(int button) {
		notice();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
		idle();
	}

	static String string(int id) {
		return app().getString(id);
	}

	/** All texts under a view. */
	static String texts(View view) {
		StringBuilder s = new StringBuilder();
		if (view instanceof TextView) {
			s.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
