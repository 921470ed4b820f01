/*
 * Tests the log screen by opening it from Home's New cell through LogFlow.newLog and editing cells
 * through their editor activities. The helpers open an editor from a cell tap, set its widgets and
 * call its done handler by name through AppRun.click; LogFlow.Log.close then hands the editor's
 * result back to the log screen. typed and picked return the editor still open, so a test can
 * check a refusal dialog and then back out, while text and digits close it at once. Assertions
 * cover each cell's text, cells derived from other cells, inline buttons, help dialogs and that
 * nothing reaches the database before Save.
 */
package jp.quarotia.divinglog.log;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.DatePickerActivity;
import jp.quarotia.divinglog.MemoToolActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.NumberPickerActivity;
import jp.quarotia.divinglog.NumberPickerTimeActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.SelectMultipleToolActivity;
import jp.quarotia.divinglog.SelectToolActivity;
import jp.quarotia.divinglog.TextToolActivity;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.click;
import static jp.quarotia.divinglog.AppRun.dialog;
import static jp.quarotia.divinglog.AppRun.message;
import static jp.quarotia.divinglog.AppRun.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every editor's answer comes back into the log shown; inline choices and explanation
 * dialogs; the editors' checks refuse inconsistent values.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLogTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void everyEditorWritesItsFieldIntoTheLogShown() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();

		// The date editor is closed through its done handler and the log screen's result path,
		// like every other editor here.
		DatePickerActivity date = log.open(DataType.Date, DatePickerActivity.class);
		((DatePicker) date.findViewById(R.id.activity_date_picker)).updateDate(2023, Calendar.JULY, 5);
		click(date, "onClickACDatePickerDone");
		log.close(date);
		time(log, DataType.StartTime, 9, 30);
		time(log, DataType.BottomTimeMinute, 0, 45);
		assertEquals("2023/07/05 >", log.text(DataType.Date));
		assertEquals("09:30 >", log.text(DataType.StartTime));
		assertEquals("00:45 >", log.text(DataType.BottomTimeMinute));
		// EndTime is derived as 9:30 plus 45 minutes, giving 10:15. It carries no " >" suffix,
		// unlike the editable cells.
		assertEquals("10:15", log.text(DataType.EndTime));

		text(log, DataType.Location, "Okinawa");
		text(log, DataType.Point, "Blue Cave");
		text(log, DataType.Instructor, "Ken");
		text(log, DataType.Buddy, "Yui");
		text(log, DataType.StartPressure, "200");
		text(log, DataType.EndPressure, "50");
		text(log, DataType.TankSize, "12");
		text(log, DataType.Transparency, "20");
		assertEquals("Okinawa >", log.text(DataType.Location));
		assertEquals("Blue Cave >", log.text(DataType.Point));
		assertEquals("Ken >", log.text(DataType.Instructor));
		assertEquals("Yui >", log.text(DataType.Buddy));
		assertEquals("200 bar >", log.text(DataType.StartPressure));
		assertEquals("50 bar >", log.text(DataType.EndPressure));
		// UsedPressure is derived: 200 - 50 = 150 bar.
		assertEquals("150 bar", log.text(DataType.UsedPressure));
		assertEquals("12 l >", log.text(DataType.TankSize));
		assertEquals("20m >", log.text(DataType.Transparency));

		// Three pickers are set left to right, the last being the tenths digit. So 1,2,5 reads
		// 12.5; 1,8,0 reads 18.0; 0,2,5 with minus reads -2.5; and 5,0,0 reads 5.0 mm.
		digits(log, DataType.AveDepth, false, 1, 2, 5);
		digits(log, DataType.MaxDepth, false, 1, 8, 0);
		digits(log, DataType.Temp, true, 0, 2, 5);
		digits(log, DataType.WaterTemp, false, 2, 4, 0);
		digits(log, DataType.Weight, false, 0, 4, 0);
		digits(log, DataType.SuitThickness, false, 5, 0, 0);
		assertEquals("12.5m >", log.text(DataType.AveDepth));
		assertEquals("18.0m >", log.text(DataType.MaxDepth));
		assertEquals("-2.5℃ >", log.text(DataType.Temp));
		assertEquals("24.0℃ >", log.text(DataType.WaterTemp));
		assertEquals("4.0kg >", log.text(DataType.Weight));
		assertEquals("5.0mm >", log.text(DataType.SuitThickness));
		// (200-50) bar * 12 l / ((12.5/10+1) * 45 min)
		assertEquals("17.8 l/min >", log.text(DataType.SurfaceAirConsumption));

		MemoToolActivity memo = log.open(DataType.Memo, MemoToolActivity.class);
		((EditText) memo.findViewById(R.id.activity_memo_tool_editText)).setText("calm\nsea");
		click(memo, "onClickACMemoDone");
		log.close(memo);
		assertEquals("calm\nsea", ((TextView) log.activity().findViewById(R.id.new_memo_cell_memoText)).getText().toString());

		// The nitrox cell stays hidden until air type row 2, shown as Nitrox, is chosen.
		View nitroxCell = log.activity().findViewById(R.id.new_cell_nitroxRatio);
		assertEquals(View.GONE, nitroxCell.getVisibility());
		choose(log, DataType.AirType, 2);
		choose(log, DataType.TankType, 2);
		assertEquals(string(R.string.AirType_Nitrox) + " >", log.text(DataType.AirType));
		assertEquals(string(R.string.TankType_Steel) + " >", log.text(DataType.TankType));
		assertEquals(View.VISIBLE, nitroxCell.getVisibility());
		text(log, DataType.NitroxRatio, "32");
		assertEquals("32 % >", log.text(DataType.NitroxRatio));

		SelectMultipleToolActivity suits = log.open(DataType.SuitType, SelectMultipleToolActivity.class);
		ListView rows = suits.findViewById(R.id.activity_select_multiple_tool_list);
		// Row 3 is tapped twice and ends unselected, so the label lists the two remaining choices
		// joined by "/".
		for (int row : new int[]{11, 3, 1, 3}) {
			shadowOf(rows).performItemClick(row);
		}
		click(suits, "onClickDine");
		log.close(suits);
		assertEquals(string(R.string.SuitType_FullSuit) + "/" + string(R.string.SuitType_hood) + " >",
				log.text(DataType.SuitType));

		NewActivity screen = log.activity();
		// Each inline handler takes the chosen index as a string. The chosen button becomes
		// disabled while the others stay enabled; for example, weather index 3 disables icon04 but
		// not icon05.
		click(screen, "onClickEntryCell", "1");
		click(screen, "onClickWeatherBtn", "3");
		click(screen, "onClickWaveBtn", "0");
		click(screen, "onClickCurrentBtn", "2");
		click(screen, "onClickWindBtn", "1");
		assertFalse(screen.findViewById(R.id.new_entry_cell_btn2).isEnabled());
		assertTrue(screen.findViewById(R.id.new_entry_cell_btn1).isEnabled());
		assertFalse(screen.findViewById(R.id.new_weather_cell_icon04).isEnabled());
		assertTrue(screen.findViewById(R.id.new_weather_cell_icon05).isEnabled());
		assertFalse(screen.findViewById(R.id.new_wave_cell_icon01).isEnabled());
		assertFalse(screen.findViewById(R.id.new_current_cell_icon03).isEnabled());
		assertFalse(screen.findViewById(R.id.new_wind_cell_icon02).isEnabled());

		// These cells open a help dialog with the type's title and explanation instead of starting
		// an editor.
		log.tap(DataType.DecoWarning);
		AlertDialog help = dialog();
		assertEquals(string(R.string.DataType_DecoWarning), String.valueOf(shadowOf(help).getTitle()));
		assertEquals(string(R.string.DataType_DecoWarning_info), message(help));
		log.tap(DataType.N2Indicator);
		assertEquals(string(R.string.DataType_n2indicator_info), message(dialog()));

		// Nothing reaches the database before Save.
		int id = screen.getIntent().getIntExtra(NewActivity.ID_KEY, -1);
		assertEquals("", new Dao(app()).getLogData(id).location);
	}

	@Test
	public void editorsRefuseInconsistentValuesAndShowWhy() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();
		// The end pressure is set first, so a start pressure of 40 lies below it. The editor stays
		// open and the message quotes the end value, "50 bar".
		text(log, DataType.EndPressure, "50");
		TextToolActivity start = typed(log, DataType.StartPressure, "40");
		assertFalse(start.isFinishing());
		assertEquals(string(R.string.ToolView_startPressure_error) + "50 bar", message(dialog()));
		((EditText) start.findViewById(R.id.activity_text_tool_editText)).setText("");
		click(start, "onClickACTextToolDone");
		log.close(start);
		assertFalse(log.cell(DataType.StartPressure).isSelected());
		text(log, DataType.StartPressure, "200");

		// An end pressure of 210 is above the start value of 200 and is refused; backing out keeps
		// 50.
		TextToolActivity end = typed(log, DataType.EndPressure, "210");
		assertEquals(string(R.string.ToolView_endPressure_error) + "200 bar", message(dialog()));
		AppRun.pressBack(end);
		log.close(end);
		assertEquals("50 bar >", log.text(DataType.EndPressure));

		choose(log, DataType.AirType, 2);
		// A nitrox ratio of 101 is refused with its own message.
		TextToolActivity nitrox = typed(log, DataType.NitroxRatio, "101");
		assertEquals(string(R.string.ToolView_nitroxratio_error), message(dialog()));
		AppRun.pressBack(nitrox);
		log.close(nitrox);

		digits(log, DataType.MaxDepth, false, 1, 8, 0);
		// An average of 20.0 above the maximum of 18.0 is refused. Later a maximum of 10.0 below
		// the average of 12.5 is refused, and both cells keep their earlier values.
		NumberPickerActivity ave = picked(log, DataType.AveDepth, false, 2, 0, 0);
		assertFalse(ave.isFinishing());
		assertEquals(string(R.string.ToolView_aveDepth_error) + "18.0m", message(dialog()));
		AppRun.pressBack(ave);
		log.close(ave);
		digits(log, DataType.AveDepth, false, 1, 2, 5);
		NumberPickerActivity max = picked(log, DataType.MaxDepth, false, 1, 0, 0);
		assertEquals(string(R.string.ToolView_maxDepth_error) + "12.5m", message(dialog()));
		AppRun.pressBack(max);
		log.close(max);
		assertEquals("18.0m >", log.text(DataType.MaxDepth));
		assertEquals("12.5m >", log.text(DataType.AveDepth));
	}

	/** A system dialog covers the memo editor for a moment: the text typed so far stays. */
	@Test
	public void memoKeepsTypedTextWhenPausedAndResumed() {
		LogFlow.Log log = LogFlow.newLog();
		// The editor is opened here through AppRun.open with the tap's intent, giving a controller
		// whose pause and resume the test can drive.
		ActivityController<MemoToolActivity> memo = AppRun.open(MemoToolActivity.class, log.tap(DataType.Memo).intent);
		EditText text = memo.get().findViewById(R.id.activity_memo_tool_editText);
		text.setText("calm sea");
		memo.pause().resume();
		assertEquals("calm sea", text.getText().toString());
	}

	/**
	 * Returns the editor without closing it, so a refusal dialog can be checked while it is still
	 * open.
	 */
	private static TextToolActivity typed(LogFlow.Log log, DataType type, String value) {
		TextToolActivity tool = log.open(type, TextToolActivity.class);
		((EditText) tool.findViewById(R.id.activity_text_tool_editText)).setText(value);
		click(tool, "onClickACTextToolDone");
		return tool;
	}

	static void text(LogFlow.Log log, DataType type, String value) {
		log.close(typed(log, type, value));
	}

	/**
	 * `digits` needs at least three values, one per picker; any extra values are ignored. The
	 * minus sign is chosen through the sign handler before the pickers are set.
	 */
	private static NumberPickerActivity picked(LogFlow.Log log, DataType type, boolean minus, int... digits) {
		NumberPickerActivity picker = log.open(type, NumberPickerActivity.class);
		if (minus) {
			click(picker, "onClickSignSelect", "1");
		}
		int[] ids = {R.id.activity_number_picker_0, R.id.activity_number_picker_1, R.id.activity_number_picker_2};
		for (int i = 0; i < ids.length; i++) {
			((NumberPicker) picker.findViewById(ids[i])).setValue(digits[i]);
		}
		click(picker, "onClickACNumberPickerDone");
		return picker;
	}

	static void digits(LogFlow.Log log, DataType type, boolean minus, int... digits) {
		log.close(picked(log, type, minus, digits));
	}

	/**
	 * The first picker holds hours and the second minutes; BottomTimeMinute uses the same editor
	 * with 0 hours.
	 */
	private static void time(LogFlow.Log log, DataType type, int hour, int minute) {
		NumberPickerTimeActivity picker = log.open(type, NumberPickerTimeActivity.class);
		((NumberPicker) picker.findViewById(R.id.activity_number_picker_time_0)).setValue(hour);
		((NumberPicker) picker.findViewById(R.id.activity_number_picker_time_1)).setValue(minute);
		click(picker, "onClickACNumberTimePickerDone");
		log.close(picker);
	}

	/**
	 * `row` indexes the select list. The result then goes back through close, like the editors
	 * that have a done button.
	 */
	static void choose(LogFlow.Log log, DataType type, int row) {
		SelectToolActivity select = log.open(type, SelectToolActivity.class);
		shadowOf((ListView) select.findViewById(R.id.activity_select_tool_list)).performItemClick(row);
		log.close(select);
	}
}
