/*
 * Checks three parts of a log: its photos, its instructor signature, and its sharing as PNG. Each
 * test opens a new log through LogFlow in metric units and taps cells to start child screens, then
 * delivers their results back through the Log helper. Each test ends by checking stored state: a
 * Dao row and DCFileHandler image files after save, or the bytes handed to ACTION_SEND for
 * sharing. The static helpers build picker results and multi-pointer touch events, count the
 * thumbnails shown, and use reflection to reach the photo list's swipe and drag callback.
 */
package jp.quarotia.divinglog.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.ImageActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.PhotoListActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.SignActivity;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.click;
import static jp.quarotia.divinglog.AppRun.dialog;
import static jp.quarotia.divinglog.AppRun.message;
import static jp.quarotia.divinglog.AppRun.press;
import static jp.quarotia.divinglog.AppRun.string;
import static jp.quarotia.divinglog.log.LogFlow.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A log's photos, the instructor signature, and sharing as PNG. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSignShareTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	/**
	 * The photo cell has only these five thumbnail slots, so a sixth photo shows up as the "+1"
	 * count text and not as an image.
	 */
	private static final int[] THUMBNAILS = {R.id.new_image_cell_imageBtn0, R.id.new_image_cell_imageBtn1,
			R.id.new_image_cell_imageBtn2, R.id.new_image_cell_imageBtn3, R.id.new_image_cell_imageBtn4};

	@Test
	public void photosArePickedShownBrowsedEditedAndWrittenOnSave() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();
		NewActivity screen = log.activity();
		int id = screen.getIntent().getIntExtra(NewActivity.ID_KEY, -1);
		Uri[] picked = new Uri[6];
		for (int i = 0; i < picked.length; i++) {
			// Six distinct picture URIs: five fill the thumbnails and the sixth goes past them.
			picked[i] = picture("pick" + i + ".png");
		}

		// Tapping the photo cell opens a dialog, not a screen, so tap returns null; its negative
		// button then starts the document picker checked below.
		assertNull(log.tap(DataType.Photo));
		press(AlertDialog.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult picker = log.requested();
		assertEquals(DataType.Photo.ordinal(), picker.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// Several URIs come back as ClipData, the form a picker uses for a multiple selection.
		log.answer(Activity.RESULT_OK, clip(Arrays.copyOfRange(picked, 0, 5)));
		View album = screen.findViewById(R.id.new_cell_photo);
		assertEquals(5, shownThumbnails(album));
		assertEquals(View.GONE, album.findViewById(R.id.new_image_cell_count_text).getVisibility());
		assertEquals(canAdd(5), log.text(DataType.Photo));

		log.tap(DataType.Photo);
		// A single photo comes back through setData with no ClipData, so both result forms are
		// covered.
		log.answer(Activity.RESULT_OK, new Intent().setData(picked[5]));
		assertEquals("+1", ((TextView) album.findViewById(R.id.new_image_cell_count_text)).getText().toString());
		log.tap(DataType.Photo);
		// Picking five more on top of six goes over the limit, and the error dialog is shown.
		log.answer(Activity.RESULT_OK, clip(Arrays.copyOfRange(picked, 0, 5)));
		assertEquals(string(R.string.NewLogView_selected_photo_over_eror), message(dialog()));
		assertEquals(canAdd(4), log.text(DataType.Photo));

		// The argument "1" selects the second thumbnail, which the list is then asked to open at
		// via INDEX_KEY.
		click(screen, "onClickImage", "1");
		ShadowActivity.IntentForResult list = log.requested();
		assertEquals(NewActivity.PHOTO_LIST_CODE, list.requestCode);
		assertEquals(1, list.intent.getIntExtra(PhotoListActivity.INDEX_KEY, -1));
		PhotoListActivity photos = AppRun.open(PhotoListActivity.class, list.intent).get();
		RecyclerView rows = photos.findViewById(R.id.activity_photo_list_recycler_view);
		RecyclerView.ViewHolder second = rows.findViewHolderForAdapterPosition(1);
		assertNotNull(((ImageView) second.itemView.findViewById(R.id.view_holder_photolist_imageview)).getDrawable());
		second.itemView.performClick();
		Intent full = AppRun.started(photos, ImageActivity.class);
		assertEquals(picked[1], full.getParcelableExtra(ImageActivity.URI_KEY));
		zoomAndDrag(AppRun.open(ImageActivity.class, full).get());

		// Menu item 0 switches the list to edit mode, and edit mode attaches the ItemTouchHelper
		// used below.
		shadowOf(photos).clickMenuItem(0);
		AppRun.idle();
		ItemTouchHelper.Callback edit = touchCallback(rows);
		// Moving row 0 to row 2 turns picks 0,1,2,3,4,5 into 1,2,0,3,4,5.
		assertTrue(edit.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(2)));
		AppRun.idle();
		// Swiping row 3 away removes pick 3, which leaves 1,2,0,4,5, the order the result must
		// carry.
		edit.onSwiped(rows.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
		AppRun.pressBack(photos);
		List<Uri> kept = Arrays.asList(picked[1], picked[2], picked[0], picked[4], picked[5]);
		assertEquals(kept, shadowOf(photos).getResultIntent().getParcelableArrayListExtra(PhotoListActivity.FILE_KEY));
		log.close(photos);
		// The log shows the edited list of five, so the "+1" count no longer applies.
		assertEquals(canAdd(5), log.text(DataType.Photo));
		assertEquals(5, shownThumbnails(album));

		log.save();
		LogData row = new Dao(app()).getLogData(id);
		DCFileHandler files = new DCFileHandler(app());
		assertEquals(5, row.photoFileNames.size());
		// Each name stored in the row must refer to an image file that exists on disk.
		for (Object name : row.photoFileNames) {
			assertTrue(name + " not written", files.isImageFileExist((String) name));
		}
	}

	@Test
	public void signatureIsDrawnShownAndStoredOnSave() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();
		int id = log.activity().getIntent().getIntExtra(NewActivity.ID_KEY, -1);
		SignActivity sign = log.open(DataType.InstructorSign, SignActivity.class);
		// Pressing done before anything is drawn shows a notice and keeps the sign screen open.
		click(sign, "onClickACSignDone");
		assertEquals(string(R.string.ToolView_draw_noImage), message(dialog()));
		assertFalse(sign.isFinishing());

		ViewGroup pad = sign.findViewById(R.id.activity_sign_layout);
		// The stroke goes to the pad layout's last child.
		View note = pad.getChildAt(pad.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		note.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 60, 0));
		note.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160, 40, 0));
		click(sign, "onClickACSignDone");
		log.close(sign);
		DCFileHandler files = new DCFileHandler(app());
		String tmp = DCFileHandler.getTmpSighFileNameFromID(id);
		assertTrue(files.isImageFileExist(tmp));
		ImageView shown = log.activity().findViewById(R.id.new_cell_instructorSign).findViewById(R.id.new_image_cell_imageBtn0);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The signature thumbnail is visible and its tag is -1.
		assertEquals(-1, shown.getTag());

		log.save();
		String stored = new Dao(app()).getLogData(id).instructorSignFileName;
		assertEquals(DCFileHandler.getSighFileNameFromID(id), stored);
		assertTrue(files.isImageFileExist(stored));
		// Saving stores the signature under the ID-based name and deletes the temporary file.
		assertFalse(files.isImageFileExist(tmp));
	}

	/**
	 * Sets a depth, a gas choice and a buddy, then shares the graph, the map and the whole-log
	 * image in turn. Each share must name a PNG under img/ with its own prefix ("g", "m" or "l").
	 * The whole-log PNG must also be tall enough to hold its first column.
	 */
	@Test
	public void graphMapAndWholeLogAreWrittenAsPngAndSharedThroughTheFileProvider() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();
		EditLogTest.digits(log, DataType.MaxDepth, false, 1, 8, 0);
		EditLogTest.choose(log, DataType.AirType, 2);
		EditLogTest.text(log, DataType.Buddy, "Taro Yamada");
		NewActivity screen = log.activity();
		String root = new DCFileHandler(app()).getDirPath() + "/img/";

		log.tap(DataType.Graph);
		share(screen, R.string.NewLogView_graph_share_message, root + "g");
		click(screen, "onClickMakeMapImage");
		share(screen, R.string.NewLogView_map_share_message, root + "m");
		click(screen, "onClickLogImageBtn");
		// The log image is built in the background, and the hidden progress view marks that it is
		// finished.
		AppRun.waitUntil("the log image", () -> !screen.findViewById(R.id.activity_new_progress_view).isShown());
		byte[] png = share(screen, R.string.NewLogView_graph_share_message, root + "l");

		// every field shown, Nitrox chosen: the first column, down to Buddy, lies inside the image
		int bottom = screen.getWindow().getDecorView().getWidth() / 10;
		for (DataType type : FIRST_COLUMN) {
			View cell = screen.findViewById(Type.getDataTypeLayoutID(type));
			assertEquals(type.toString(), View.VISIBLE, cell.getVisibility());
			bottom += cell.getHeight();
		}
		// In a PNG, bytes 20 to 23 hold the image height as a big-endian int: 8 bytes of
		// signature, then the IHDR length, type and width, 4 bytes each.
		int height = ByteBuffer.wrap(png, 20, 4).getInt();
		assertTrue(height + " px tall, the first column needs " + bottom, height >= bottom);
	}

	/** The cells of the whole-log image's first column, top to bottom, as NewActivity.createImage draws them. */
	private static final DataType[] FIRST_COLUMN = {DataType.Date, DataType.Location, DataType.Point, DataType.EntryType,
			DataType.Temp, DataType.Transparency, DataType.WeatherType, DataType.WaveType, DataType.CurrentType,
			DataType.WindType, DataType.AirType, DataType.NitroxRatio, DataType.TankType, DataType.TankSize, DataType.Weight,
			DataType.SuitType, DataType.SuitThickness, DataType.SurfaceAirConsumption, DataType.SaftyFactor,
			DataType.N2Indicator, DataType.O2Indicator, DataType.AscentRateWarning, DataType.DecoWarning,
			DataType.DepthWarnig, DataType.Po2Warning, DataType.O2Warning, DataType.MaxDepthWarning,
			DataType.MValueWarning, DataType.Instructor, DataType.Buddy};

	/** The share dialog names the written PNG; OK offers a copy through ACTION_SEND, whose bytes this returns. */
	private static byte[] share(NewActivity screen, int messageId, String pathStart) throws Exception {
		String text = message(dialog());
		String lead = string(messageId);
		String tail = string(R.string.NewLogView_share_message);
		assertTrue(text, text.startsWith(lead) && text.endsWith(tail));
		// The dialog text is lead + path + tail, so cutting both ends off leaves the file path.
		String path = text.substring(lead.length(), text.length() - tail.length());
		assertTrue(path, path.startsWith(pathStart) && path.endsWith(".png"));
		assertTrue(path, new File(path).isFile());
		press(AlertDialog.BUTTON_POSITIVE);
		byte[] png = AppRun.shared(screen, "image/*");
		// Needs at least 8 bytes, or the signature check below would compare a padded copy.
		assertTrue(png.length >= 8);
		// These are the eight bytes of the standard PNG file signature.
		assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8));
		return png;
	}

	private static Intent clip(Uri... uris) {
		// Needs at least one URI, since the clip is built from uris[0]; the other URIs are then
		// added as items.
		ClipData clip = ClipData.newRawUri("", uris[0]);
		for (int i = 1; i < uris.length; i++) {
			clip.addItem(new ClipData.Item(uris[i]));
		}
		Intent data = new Intent();
		data.setClipData(clip);
		return data;
	}

	private static int shownThumbnails(View album) {
		int shown = 0;
		for (int id : THUMBNAILS) {
			ImageView image = album.findViewById(id);
			// A slot counts only if it is visible and shows a bitmap, so a hidden slot or one with
			// no bitmap is not counted.
			if (image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable) {
				shown++;
			}
		}
		return shown;
	}

	/** The photo cell's button: how many photos can still be added. */
	private static String canAdd(int count) {
		// The cell text is three resource strings with the count placed between the last two.
		return string(R.string.NewLogView_Select_Photo) + string(R.string.NewLogView_Select_Photo_1) + count
				+ string(R.string.NewLogView_Select_Photo_2);
	}

	/** Pinch out with two fingers, then drag with one: the full-screen photo zooms and moves. */
	private static void zoomAndDrag(ImageActivity image) {
		ImageView photo = image.findViewById(R.id.activity_image_imageview);
		AppRun.idle();
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		float[] start = values(photo.getImageMatrix());
		// Both gestures are centred on the view, so they land on the photo whatever size it is
		// laid out at.
		float cx = photo.getWidth() / 2f;
		float cy = photo.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx - 60, cy));
		// The shifted pointer index marks finger 1 as the one going down.
		photo.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - 60, cy, cx + 60, cy));
		for (int i = 1; i <= 5; i++) {
			// Each step spreads the fingers 30 px further on each side: they start 120 px apart
			// and end 420 px apart after five steps.
			photo.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 60 - 30 * i, cy, cx + 60 + 30 * i, cy));
		}
		photo.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - 210, cy, cx + 210, cy));
		photo.dispatchTouchEvent(touch(t, t + 150, MotionEvent.ACTION_UP, cx - 210, cy));
		float[] zoomed = values(photo.getImageMatrix());
		// The scale must grow by more than half; the spread alone went up 3.5 times.
		assertTrue("no zoom", zoomed[Matrix.MSCALE_X] > start[Matrix.MSCALE_X] * 1.5f);

		t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx, cy));
		photo.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, cx + 40, cy + 30));
		photo.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, cx + 40, cy + 30));
		// A drag of 40 px across must move the horizontal offset by more than 1 px.
		assertNotEquals(zoomed[Matrix.MTRANS_X], values(photo.getImageMatrix())[Matrix.MTRANS_X], 1f);
	}

	private static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent touch(long down, long time, int action, float... xy) {
		// xy holds x,y pairs, so an odd last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer IDs follow array order, which matches the pointer index given in the
			// POINTER_DOWN and POINTER_UP actions.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// One pointer per pair, no meta or button state, precision 1, and device, edge flags,
		// source and flags all 0.
		return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The callback of the ItemTouchHelper that edit mode attached to the list. */
	private static ItemTouchHelper.Callback touchCallback(RecyclerView rows) throws Exception {
		for (int i = 0; i < rows.getItemDecorationCount(); i++) {
			// The ItemTouchHelper is found among the item decorations, and its callback is read
			// from its private mCallback field by reflection.
			if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
				Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
				callback.setAccessible(true);
				return (ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(i));
			}
		}
		throw new AssertionError("edit mode attached no ItemTouchHelper");
	}
}
