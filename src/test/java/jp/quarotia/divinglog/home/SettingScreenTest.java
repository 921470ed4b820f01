/*
 * Exercises the settings screen opened from Home. Each unit spinner is set to its second item,
 * three initial values are entered through SettingTextToolActivity, and the memo switch is turned
 * off before Done. The saved Setting, Home's figures and the new-log screen then show the effect.
 * A second test opens each of three licence rows and compares the shown text with its string
 * resource.
 */
package jp.quarotia.divinglog.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.LicenseActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.SettingActivity;
import jp.quarotia.divinglog.SettingTextToolActivity;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen, its initial values, units, show/hide switches, Done, and the licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	/**
	 * Rows share one cell layout, so the button id is looked up inside the given row.
	 */
	private static Button cellButton(Activity screen, int row) {
		return screen.findViewById(row).findViewById(R.id.setting_button_cell1_btn);
	}

	/** Enters a value in SettingTextTool for the row and hands the answer back to the settings screen. */
	private static void enter(ActivityController<SettingActivity> screen, int row, String typed, String title) {
		SettingActivity setting = screen.get();
		cellButton(setting, row).performClick();
		Intent request = AppRun.started(setting, SettingTextToolActivity.class);
		SettingTextToolActivity tool = AppRun.open(SettingTextToolActivity.class, request).get();
		assertEquals(title, ((TextView) tool.findViewById(R.id.activity_setting_text_tool_title)).getText().toString());
		((EditText) tool.findViewById(R.id.activity_setting_text_tool_editText)).setText(typed);
		AppRun.click(tool, "onClickACSettingTextToolDone");
		AppRun.answer(screen, request, tool);
		assertEquals(typed + " >", cellButton(setting, row).getText().toString());
	}

	@Test
	public void initialValuesUnitsAndHiddenFieldsAreSavedAndUsed() {
		HomeFlow.storeLog(new Dao(AppRun.app()), 0);
		ActivityController<HomeActivity> homeScreen = AppRun.launch();
		HomeActivity home = homeScreen.get();
		AppRun.tapCell(home, R.string.home_setting);
		ActivityController<SettingActivity> screen = AppRun.follow(home, SettingActivity.class);
		SettingActivity setting = screen.get();

		int[] units = {R.id.activity_setting_dive_depth_unit, R.id.activity_setting_dive_weight_unit, R.id.activity_setting_dive_temp_unit,
				R.id.activity_setting_dive_pressure_unit, R.id.activity_setting_dive_thickness_unit};
		for (int i = 0; i < units.length; i++) {
			((Spinner) setting.findViewById(units[i]).findViewById(R.id.setting_spinner_cell1_spinner)).setSelection(1);
			AppRun.idle();
		}
		String depthLabel = setting.getString(R.string.SettingView_dive_total_depth);
		// The depth row's label gains the unit chosen just above, here '(ft)'.
		assertEquals(depthLabel + "(ft)", ((TextView) setting.findViewById(R.id.activity_setting_total_depth)
				.findViewById(R.id.setting_button_cell1_text)).getText().toString());
		enter(screen, R.id.activity_setting_total_depth, "100", depthLabel);
		enter(screen, R.id.activity_setting_dive_count, "25", setting.getString(R.string.SettingView_dive_count));
		enter(screen, R.id.activity_setting_dive_total_time, "3", setting.getString(R.string.SettingView_dive_time));

		Switch memo = setting.findViewById(R.id.activity_setting_memo).findViewById(R.id.setting_switch_cell_switch);
		assertTrue(memo.isChecked());
		// The memo switch starts on; turning it off hides the memo section of a new log, checked
		// at the end.
		memo.performClick();
		AppRun.click(setting, "onClickACSettingDone");
		assertTrue(setting.isFinishing());
		Setting saved = new Setting(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE));
		assertEquals("ft lb ℉ MPa in", saved.depthUnit + " " + saved.weightUnit + " " + saved.tempUnit + " "
				+ saved.pressureUnit + " " + saved.thicknessUnit);

		home = AppRun.returnTo(homeScreen);
		// The stored log's max of 12.1 m is about 39.7 ft, below the initial 100 ft, so Home shows
		// 100.
		assertEquals("100", ((TextView) home.findViewById(R.id.home_value_text)).getText().toString());
		assertEquals("ft", ((TextView) home.findViewById(R.id.home_unit_text)).getText().toString());
		home.findViewById(R.id.home_segbtn1).performClick();
		// 25 initial dives plus the one stored log gives 26.
		assertEquals("26", ((TextView) home.findViewById(R.id.home_value_text)).getText().toString());
		home.findViewById(R.id.home_segbtn2).performClick();
		// 3 h initial plus the log's 40 minutes gives 3 h 40 m.
		assertEquals("3 h 40 m", ((TextView) home.findViewById(R.id.home_value_text2)).getText() + " h "
				+ ((TextView) home.findViewById(R.id.home_value_text)).getText() + " m");

		AppRun.tapCell(home, R.string.home_new);
		NewActivity log = AppRun.follow(home, NewActivity.class).get();
		// Memo is hidden because its switch was turned off, while Buddy, left untouched, stays
		// visible.
		assertEquals(View.GONE, log.findViewById(Type.getDataTypeLayoutID(Type.DataType.Memo)).getVisibility());
		assertEquals(View.VISIBLE, log.findViewById(Type.getDataTypeLayoutID(Type.DataType.Buddy)).getVisibility());
	}

	@Test
	public void licenceScreensShowTheirTexts() {
		HomeActivity home = AppRun.launch().get();
		AppRun.tapCell(home, R.string.home_setting);
		SettingActivity setting = AppRun.follow(home, SettingActivity.class).get();
		// Rows and texts are paired by index.
		int[] rows = {R.id.activity_setting_achartengine, R.id.activity_setting_gesture, R.id.activity_setting_ztzip};
		int[] texts = {R.string.achartengine_license, R.string.GestureTransformableView_Licence, R.string.ztzip_license};
		for (int i = 0; i < rows.length; i++) {
			cellButton(setting, rows[i]).performClick();
			LicenseActivity licence = AppRun.follow(setting, LicenseActivity.class).get();
			assertEquals(setting.getString(texts[i]),
					((TextView) licence.findViewById(R.id.activity_license_text)).getText().toString());
		}
	}
}
