/*
 * Tests that open the map from Home's Map cell after storing logs through MapFlow, then read the
 * map fragment's view, where each marker is a child tagged with its Marker and the one untagged
 * child is the info window. The first test checks that only logs with a position are marked, that
 * every marker lies inside the view, and that the info window shows a thumbnail and opens the log
 * for update. The second checks the notice shown when no log has a position. The third passes
 * results back by hand from the map editor to the log and from the log to the map, in that order,
 * and checks that the map re-marks the moved log.
 */
package jp.quarotia.divinglog.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.MapActivity;
import jp.quarotia.divinglog.MapEditActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of logs (Home's Map cell).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapOfLogsTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void mapMarksLocatedLogsAndTheirInfoWindowOpensTheLog() throws Exception {
		// Osezaki is the one log with a stored photo, so the thumbnail checks at the info window
		// depend on it.
		LogData osezaki = MapFlow.log("Osezaki", 3, 35.02, 138.79, 12f, true);
		// A null latitude stores no position, so Harbour must not appear among the titles below.
		MapFlow.log("Harbour", 4, null, 0, 0, false);
		MapFlow.log("Blue Cave", 5, 26.44, 127.77, 10f, false);

		MapActivity map = AppRun.fromHome(R.string.home_map, MapActivity.class).get();
		ViewGroup view = MapFlow.mapView(map, "map_fragment");
		// Blue Cave, dated the 5th, comes before Osezaki, dated the 3rd, although Osezaki was
		// stored first.
		assertEquals(Arrays.asList("Blue Cave", "Osezaki"), titles(view));
		for (Marker marker : MapFlow.markers(view)) {
			float[] at = MapFlow.centre(MapFlow.markerView(view, marker.getTitle()));
			// The two positions are several degrees apart, so both centres fall strictly inside
			// the view only if the camera frames both logs.
			assertTrue(marker.getTitle() + " off the map", at[0] > 0 && at[0] < view.getWidth() && at[1] > 0 && at[1] < view.getHeight());
		}

		// Clicking a marker's view is what brings up the info window as the map view's untagged
		// child.
		MapFlow.markerView(view, "Osezaki").performClick();
		View window = MapFlow.infoWindow(view);
		assertTrue(AppRun.texts(window).contains("Osezaki"));
		// The casts assume the info window's image holds a BitmapDrawable.
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) window.findViewById(R.id.my_info_window_image)).getDrawable()).getBitmap();
		// A bitmap not created from the fallback icon resource must come from the stored photo.
		assertNotEquals(R.drawable.homeview_log_icon, shadowOf(thumbnail).getCreatedFromResId());
		// The stored 400 by 300 photo has to be shrunk to fit a 100 by 100 box.
		assertTrue(thumbnail.getWidth() <= 100 && thumbnail.getHeight() <= 100);

		window.performClick();
		// The map only asks for the log screen, so the test opens that screen itself from the
		// captured intent.
		ShadowActivity.IntentForResult request = AppRun.requested(map);
		// The default of -1 makes the check fail when the ID extra is missing.
		assertEquals(osezaki.dbIndex, request.intent.getIntExtra(NewActivity.ID_KEY, -1));
		NewActivity log = AppRun.open(NewActivity.class, request.intent).get();
		// Opened to update the log, not as a new one.
		assertEquals(AppRun.string(R.string.log), ((TextView) log.findViewById(R.id.new_activity_title)).getText().toString());
		assertTrue(AppRun.texts(log.getWindow().getDecorView()).contains("Osezaki"));
	}

	@Test
	public void noLocatedLogGivesANoticeWhoseOkClosesTheMap() throws Exception {
		// The single stored log has no position, so the map has nothing to mark.
		MapFlow.log("Harbour", 4, null, 0, 0, false);

		MapActivity map = AppRun.fromHome(R.string.home_map, MapActivity.class).get();
		assertEquals(AppRun.string(R.string.LogListView_no_map_log), AppRun.message(AppRun.dialog()));
		assertEquals(0, MapFlow.markers(MapFlow.mapView(map, "map_fragment")).size());
		// The map stays open while the notice is up and starts finishing only after the dialog's
		// negative button is pressed.
		assertFalse(map.isFinishing());
		AppRun.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(map.isFinishing());
	}

	/**
	 * One located log is shown at its own zoom with the fallback icon (no photo); after it is moved
	 * in the map editor and saved, the map back in front marks its new position.
	 */
	@Test
	public void oneLogIsShownAtItsZoomAndAnEditedLogIsMarkedAgain() throws Exception {
		// A zoom of 12.5 differs from the other tests' zooms, so the camera check proves the log's
		// own zoom is used.
		LogData cave = MapFlow.log("Blue Cave", 5, 26.44, 127.77, 12.5f, false);
		MapFlow.log("Harbour", 4, null, 0, 0, false);

		ActivityController<MapActivity> mapScreen = AppRun.fromHome(R.string.home_map, MapActivity.class);
		MapActivity map = mapScreen.get();
		ViewGroup view = MapFlow.mapView(map, "map_fragment");
		assertEquals(Arrays.asList("Blue Cave"), titles(view));
		// The camera is read from MyMapFragment, and with a single log it is centred on that log's
		// position.
		CameraPosition camera = ((MyMapFragment) map.getFragmentManager().findFragmentByTag("map_fragment")).getCameraPosition();
		assertEquals(26.44, camera.target.latitude, 1e-6);
		assertEquals(127.77, camera.target.longitude, 1e-6);
		assertEquals(12.5f, camera.zoom, 1e-6f);
		MapFlow.markerView(view, "Blue Cave").performClick();
		ImageView icon = MapFlow.infoWindow(view).findViewById(R.id.my_info_window_image);
		// With no stored photo, the info window falls back to the log icon resource.
		assertEquals(R.drawable.homeview_log_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		MapFlow.infoWindow(view).performClick();
		// This request is kept so the log's result can be returned to the map at the end.
		ShadowActivity.IntentForResult logRequest = AppRun.requested(map);
		ActivityController<NewActivity> logScreen = AppRun.open(NewActivity.class, logRequest.intent);
		NewActivity log = logScreen.get();
		log.findViewById(R.id.new_map_cell_btn).performClick();
		ShadowActivity.IntentForResult editRequest = AppRun.requested(log);
		// The editor is requested with the ordinal of Type.DataType.Map as its request code.
		assertEquals(Type.DataType.Map.ordinal(), editRequest.requestCode);
		MapEditActivity editor = AppRun.open(MapEditActivity.class, editRequest.intent).get();
		ViewGroup editMap = MapFlow.mapView(editor, "activity_map_edit_fragment");
		// The press lands a quarter of the way into the view, away from the centre where the log
		// sits, so the new position differs from the old one.
		MapFlow.longPress(editMap, editMap.getWidth() / 4f, editMap.getHeight() / 4f);
		// The editor shows the single marker at the pressed spot, and its position is the expected
		// new one.
		Marker moved = MapFlow.markers(editMap).get(0);
		AppRun.click(editor, "onClickACMapEditDone");
		// The editor's result must reach the log screen before the log's done handler runs, or the
		// log would be saved with its old position.
		AppRun.answer(logScreen, editRequest.intent, editor);
		AppRun.click(log, "onClickACNewDone");
		assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
		// The log's result is handed back to the map only after the save, so the map re-marks the
		// logs from the updated store.
		AppRun.answer(mapScreen, logRequest.intent, log);

		ArrayList<Marker> markers = MapFlow.markers(view);
		assertEquals(1, markers.size());
		assertEquals(moved.getPosition().latitude, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(moved.getPosition().longitude, markers.get(0).getPosition().longitude, 1e-9);
		// The new position must be both on the map and in the stored log.
		assertEquals(moved.getPosition().latitude, new Dao(AppRun.app()).getLogData(cave.dbIndex).pointLatitude, 1e-9);
	}

	/**
	 * Titles come back in the order of the map view's children.
	 */
	private static ArrayList<String> titles(ViewGroup map) {
		ArrayList<String> titles = new ArrayList<>();
		for (Marker marker : MapFlow.markers(map)) {
			titles.add(marker.getTitle());
		}
		return titles;
	}
}
