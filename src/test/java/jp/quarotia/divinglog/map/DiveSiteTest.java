/*
 * Checks the dive site set in a log's map editor, reached from the New log's map cell. The first
 * test gives both providers a last-known fix and long-presses the map to place the one marker. It
 * then follows the latitude, longitude and zoom from the editor's result intent into the log's map
 * cell and on into the saved Dao row. The second test walks through "Current": asking for location
 * permission, the GPS fix, the progress view, the 30-second timeout and the disabled-GPS path. It
 * also checks the notice shown when done is pressed before any site is set. MapFlow supplies the
 * shadowed location service, the map views and the marker lookups.
 */
package jp.quarotia.divinglog.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.MapEditActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dive site, set in the log's map editor and kept by the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DiveSiteTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void longPressSetsTheSiteThatTheLogKeeps() throws Exception {
		MapFlow.allowLocation();
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			// Both providers report the same last-known fix, so the editor's start position does
			// not depend on which provider is read.
			MapFlow.location().setLastKnownLocation(provider, MapFlow.fix(provider, 34.67, 138.94));
		}

		ActivityController<NewActivity> logScreen = AppRun.fromHome(R.string.home_new, NewActivity.class);
		NewActivity log = logScreen.get();
		int id = log.getIntent().getIntExtra(NewActivity.ID_KEY, -1);
		log.findViewById(R.id.new_map_cell_btn).performClick();
		ShadowActivity.IntentForResult request = AppRun.requested(log);
		// The map editor is requested with the Map type's ordinal as request code, the same value
		// the result carries back under "type_key".
		assertEquals(Type.DataType.Map.ordinal(), request.requestCode);
		MapEditActivity editor = AppRun.open(MapEditActivity.class, request.intent).get();

		// The editor opens where the phone is; a long press there marks the site.
		ViewGroup map = MapFlow.mapView(editor, "activity_map_edit_fragment");
		assertEquals(0, MapFlow.markers(map).size());
		// The press is offset from the centre by (+40, −30) px, so the marker's position has to
		// come from the press point and not the map centre.
		float x = map.getWidth() / 2f + 40;
		float y = map.getHeight() / 2f - 30;
		MapFlow.longPress(map, x, y);
		ArrayList<Marker> markers = MapFlow.markers(map);
		assertEquals(1, markers.size());
		Marker site = markers.get(0);
		// The marker is drawn within 1.5 px of the press point.
		assertArrayEquals(new float[]{x, y}, MapFlow.centre(MapFlow.markerView(map, site)), 1.5f);
		// The map opened at the last-known fix, and a press this close to its centre stays within
		// a degree of it.
		assertEquals(34.67, site.getPosition().latitude, 1.0);
		assertEquals(138.94, site.getPosition().longitude, 1.0);
		float zoom = ((MyMapFragment) editor.getFragmentManager().findFragmentByTag("activity_map_edit_fragment")).getMapZoom();
		// The editor's map zoom is 6.
		assertEquals(6.0f, zoom, 1e-6f);

		AppRun.click(editor, "onClickACMapEditDone");
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(Type.DataType.Map.ordinal(), result.getIntExtra("type_key", -1));
		LogListData value = result.getParcelableExtra("value_key");
		assertEquals(site.getPosition().latitude, value.pointLatitude, 1e-9);
		assertEquals(site.getPosition().longitude, value.pointLongitude, 1e-9);
		assertEquals(zoom, value.mapZoom, 1e-6f);

		// Back in the log, its map cell marks the site at the editor's zoom, and saving stores both.
		AppRun.answer(logScreen, request.intent, editor);
		ViewGroup cell = MapFlow.mapView(log, "new_map_cell_map_fragment");
		assertEquals(1, MapFlow.markers(cell).size());
		assertEquals(site.getPosition().latitude, MapFlow.markers(cell).get(0).getPosition().latitude, 1e-9);
		CameraPosition camera = ((MyMapFragment) log.getFragmentManager().findFragmentByTag("new_map_cell_map_fragment")).getCameraPosition();
		// The log cell's camera uses the zoom chosen in the editor.
		assertEquals(zoom, camera.zoom, 1e-6f);
		AppRun.click(log, "onClickACNewDone");
		assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
		LogData row = new Dao(AppRun.app()).getLogData(id);
		assertEquals(site.getPosition().latitude, row.pointLatitude, 1e-9);
		assertEquals(site.getPosition().longitude, row.pointLongitude, 1e-9);
		assertEquals(zoom, row.mapZoom, 1e-6f);
	}

	/**
	 * "Current" with no permission asks for it (denied: its message; granted: GPS is asked), a GPS
	 * fix marks the site, a long press during the fetch is ignored, no fix within 30 s and a
	 * disabled GPS give their messages, and saving before any site is set gives a notice.
	 */
	@Test
	public void currentLocationUsesTheGpsFixAndReportsWhatStopsIt() throws Exception {
		// GPS is enabled but no permission is granted yet, so the first "Current" has to ask for
		// one.
		MapFlow.location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NewActivity log = AppRun.fromHome(R.string.home_new, NewActivity.class).get();
		log.findViewById(R.id.new_map_cell_btn).performClick();
		MapEditActivity editor = AppRun.open(MapEditActivity.class, AppRun.requested(log).intent).get();
		ViewGroup map = MapFlow.mapView(editor, "activity_map_edit_fragment");
		View progress = editor.findViewById(R.id.activity_map_edit_progress_view);

		AppRun.click(editor, "onClickACMapEditDone");
		// Pressing done with no site shows this notice and leaves the editor open.
		assertEquals(AppRun.string(R.string.ToolView_map_no_location), AppRun.message(AppRun.dialog()));
		assertFalse(editor.isFinishing());
		AppRun.press(AlertDialog.BUTTON_NEGATIVE);

		AppRun.click(editor, "onClickCurrent");
		ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
		editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(AppRun.string(R.string.location_permission_denied), AppRun.message(AppRun.dialog()));
		AppRun.press(AlertDialog.BUTTON_NEGATIVE);

		AppRun.click(editor, "onClickCurrent");
		asked = shadowOf(editor).getLastRequestedPermission();
		MapFlow.allowLocation();
		// Granting starts a fetch, shown by the progress view.
		editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		AppRun.idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		MapFlow.longPress(map, map.getWidth() / 3f, map.getHeight() / 3f);
		// While a fetch is running, a long press places no marker.
		assertEquals(0, MapFlow.markers(map).size());
		MapFlow.location().simulateLocation(MapFlow.fix(LocationManager.GPS_PROVIDER, 26.21, 127.68));
		AppRun.idle();
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(1, MapFlow.markers(map).size());
		assertEquals(26.21, MapFlow.markers(map).get(0).getPosition().latitude, 1e-9);
		assertEquals(127.68, MapFlow.markers(map).get(0).getPosition().longitude, 1e-9);

		AppRun.click(editor, "onClickCurrent");
		assertEquals(View.VISIBLE, progress.getVisibility());
		// No fix arrives in this call, so after 30 s the editor gives up with an error.
		AppRun.idleFor(Duration.ofSeconds(30));
		assertEquals(AppRun.string(R.string.ToolView_map_location_error), AppRun.message(AppRun.dialog()));
		assertEquals(View.INVISIBLE, progress.getVisibility());
		AppRun.press(AlertDialog.BUTTON_NEGATIVE);

		MapFlow.location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppRun.click(editor, "onClickCurrent");
		assertEquals(AppRun.string(R.string.ToolView_map_gps_disable), AppRun.message(AppRun.dialog()));
		// With GPS off, the dialog's positive button opens the system location-source settings.
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
		// The site from the GPS fix is still the one saved.
		AppRun.click(editor, "onClickACMapEditDone");
		assertTrue(editor.isFinishing());
		LogListData value = shadowOf(editor).getResultIntent().getParcelableExtra("value_key");
		// Neither the timeout nor the disabled GPS removed the marker set from the earlier fix.
		assertEquals(26.21, value.pointLatitude, 1e-9);
	}
}
