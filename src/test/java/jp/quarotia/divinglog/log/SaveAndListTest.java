/*
 * Saves a log entered in imperial units, then reopens it from the log list and checks the same
 * text in every cell. The stored values are in metric units. The second test seeds three logs
 * straight through Dao. It then checks the list: row numbers and text, thumbnails, opening a row,
 * delete after confirmation, and keyword search. The shown text is recorded before saving and
 * compared cell by cell after reopening, so the screen's formatting is checked in both directions.
 */
package jp.quarotia.divinglog.log;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.LogListActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.click;
import static jp.quarotia.divinglog.AppRun.dialog;
import static jp.quarotia.divinglog.AppRun.message;
import static jp.quarotia.divinglog.AppRun.press;
import static jp.quarotia.divinglog.AppRun.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Saving a log and reopening it from the list in the chosen units, and the log list. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndListTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void savedLogReopensFromTheListWithTheSameValuesInTheChosenUnits() throws Exception {
		// Every unit is set to its non-metric choice, so each cell's text must be converted for
		// display and back again for storage.
		LogFlow.units(Setting.DepthUnit.F, Setting.PressureUnit.PSI, Setting.TempUnit.F, Setting.WeightUnit.LB,
				Setting.ThicknessUnit.INCH);
		LogFlow.Log log = LogFlow.newLog();
		int id = log.activity().getIntent().getIntExtra(NewActivity.ID_KEY, -1);
		EditLogTest.text(log, DataType.Point, "Blue Cave");
		EditLogTest.text(log, DataType.StartPressure, "3000");
		EditLogTest.text(log, DataType.EndPressure, "500");
		EditLogTest.digits(log, DataType.MaxDepth, false, 0, 6, 0);
		EditLogTest.digits(log, DataType.WaterTemp, false, 7, 7, 0);
		EditLogTest.digits(log, DataType.Weight, false, 1, 2, 0);
		EditLogTest.digits(log, DataType.SuitThickness, false, 0, 2, 5);
		click(log.activity(), "onClickWeatherBtn", "0");
		Map<DataType, String> shown = new LinkedHashMap<>();
		for (DataType type : new DataType[]{DataType.Date, DataType.Point, DataType.StartPressure, DataType.EndPressure,
				DataType.UsedPressure, DataType.MaxDepth, DataType.WaterTemp, DataType.Weight, DataType.SuitThickness}) {
			shown.put(type, log.text(type));
		}
		// These asserts pin the formatting: 6 then 0 give "60ft", 7,7,0 give "77.0℉", 1,2,0 give
		// "12.0lb", and 0,2,5 give "0.25in".
		assertEquals("3000 psi >", shown.get(DataType.StartPressure));
		assertEquals("60ft >", shown.get(DataType.MaxDepth));
		assertEquals("77.0℉ >", shown.get(DataType.WaterTemp));
		assertEquals("12.0lb >", shown.get(DataType.Weight));
		assertEquals("0.25in >", shown.get(DataType.SuitThickness));

		log.save();
		LogData row = new Dao(app()).getLogData(id);
		// Storage is metric: 3000 psi / 14.5038 is about 206.8 bar, 77°F is (77 − 32) × 5 / 9 = 25
		// °C, and 12 lb / 2.2046 is about 5.44 kg.
		assertEquals(3000 / 14.5038, row.startPressure, 0.01);
		assertEquals(25.0, row.waterTemp, 0.01);
		assertEquals(12.0 / 2.2046, row.weight, 0.01);

		AppRun.tapCell(log.home, R.string.home_log);
		LogListActivity list = AppRun.follow(log.home, LogListActivity.class).get();
		shadowOf((ListView) list.findViewById(R.id.activity_log_listview)).performItemClick(0);
		LogFlow.Log reopened = new LogFlow.Log(AppRun.follow(list, NewActivity.class));
		assertEquals(id, reopened.activity().getIntent().getIntExtra(NewActivity.ID_KEY, -1));
		assertEquals(string(R.string.log),
				((TextView) reopened.activity().findViewById(R.id.new_activity_title)).getText().toString());
		for (Map.Entry<DataType, String> cell : shown.entrySet()) {
			assertEquals(cell.getKey().toString(), cell.getValue(), reopened.text(cell.getKey()));
		}
		// Weather button 0 was tapped before saving, and after reopening it shows as disabled.
		assertEquals(false, reopened.activity().findViewById(R.id.new_weather_cell_icon01).isEnabled());
	}

	@Test
	public void listNumbersRowsOpensDeletesAfterConfirmAndSearches() throws Exception {
		LogFlow.metricUnits();
		Dao dao = new Dao(app());
		int okinawa = seed(dao, "Okinawa", "Blue Cave", 5, true);
		int izu = seed(dao, "Izu", "Osezaki", 6, false);
		seed(dao, "Palau", "Blue Corner", 7, false);

		HomeActivity home = AppRun.launch().get();
		AppRun.tapCell(home, R.string.home_log);
		LogListActivity list = AppRun.follow(home, LogListActivity.class).get();
		ListView rows = list.findViewById(R.id.activity_log_listview);
		assertEquals(3, rows.getChildCount());
		// Newest dive first: the Palau log (day 7) is numbered 00003 and shows 40 + 7 = 47 minutes
		// as 0h47m.
		assertEquals("00003  2023/07/07  09:00  0h47m\nBlue Corner", row(rows, 0));
		assertEquals("00001  2023/07/05  09:00  0h45m\nBlue Cave", row(rows, 2));
		// Only the Okinawa log was seeded with a photo, so only its row shows a bitmap other than
		// no_image.
		assertEquals(R.drawable.no_image, thumbnail(rows, 0));
		assertNotEquals(R.drawable.no_image, thumbnail(rows, 2));

		shadowOf(rows).performItemClick(2);
		assertEquals(okinawa, AppRun.follow(list, NewActivity.class).get().getIntent().getIntExtra(NewActivity.ID_KEY, -1));

		// Row 1 is the middle log, Izu, dated 2023/07/06, and its date and location are what the
		// delete message names.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		assertEquals(string(R.string.LogListView_delete_check) + "2023/07/06 Izu", message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		AppRun.idle();
		assertEquals(2, rows.getChildCount());
		assertEquals(LogData.BLANK_VALUE, dao.getLogData(izu).dbIndex);

		shadowOf(list).clickMenuItem(0);
		EditText keyword = list.findViewById(R.id.loglist_search_tool_edittext);
		keyword.setText("Okinawa ");
		click(list, "onClickSearch", "1");
		assertEquals(1, rows.getChildCount());
		// The keyword has a trailing space and still matches the one Okinawa log.
		assertEquals("00001  2023/07/05  09:00  0h45m\nBlue Cave", row(rows, 0));
		keyword.setText("Palau");
		click(list, "onClickSearch", "1");
		// With Izu deleted, Palau is numbered 00002, not 00003, so the numbers follow the rows now
		// listed.
		assertEquals("00002  2023/07/07  09:00  0h47m\nBlue Corner", row(rows, 0));
		keyword.setText("Blue");
		click(list, "onClickSearch", "1");
		// "Blue" matches the point names Blue Cave and Blue Corner.
		assertEquals(2, rows.getChildCount());
		keyword.setText("Nowhere");
		click(list, "onClickSearch", "1");
		assertEquals(string(R.string.LogListView_no_search_result), message(dialog()));
		press(AlertDialog.BUTTON_NEGATIVE);
		// Argument "0" clears the keyword and brings back every remaining row.
		click(list, "onClickSearch", "0");
		assertEquals("", keyword.getText().toString());
		assertEquals(2, rows.getChildCount());
	}

	/** A saved log dated 2023-07-day, 09:00, bottom time 40+day minutes; optionally a photo. */
	private static int seed(Dao dao, String location, String point, int day, boolean photo) throws Exception {
		// createNewLogData already assigns dbIndex, which the photo file name needs before
		// updateLogData writes the fields.
		LogData data = dao.createNewLogData(app());
		data.location = location;
		data.point = point;
		data.setDateWithYear(2023, 7, day);
		data.setStartTimeWithHour(9, 0);
		data.setBottomTimeMinute(40 + day);
		if (photo) {
			String name = DCFileHandler.getPhotoFileNameFromID(data.dbIndex, 0);
			new DCFileHandler(app()).writeImageFile(name, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
			ArrayList<String> names = new ArrayList<>();
			names.add(name);
			data.setPhotoFileNames(names);
		}
		dao.updateLogData(data);
		return data.dbIndex;
	}

	private static String row(ListView rows, int position) {
		return ((TextView) rows.getChildAt(position).findViewById(R.id.loglist_cell_textview)).getText().toString();
	}

	private static int thumbnail(ListView rows, int position) {
		ImageView image = rows.getChildAt(position).findViewById(R.id.loglist_cell_imageview);
		// The shadow bitmap keeps the resource ID it was decoded from, so the placeholder can be
		// told apart from a file photo.
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
