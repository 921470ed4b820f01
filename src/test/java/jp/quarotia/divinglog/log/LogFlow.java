package jp.quarotia.divinglog.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;

import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the log tests add to AppRun: the units the user chose, the log screen opened from Home's
 * New cell with its cells and editors, and pictures as the document picker hands them over.
 */
final class LogFlow {

	private LogFlow() {
	}

	/** The units the user chose. */
	static void units(Setting.DepthUnit depth, Setting.PressureUnit pressure, Setting.TempUnit temp,
			Setting.WeightUnit weight, Setting.ThicknessUnit thickness) {
		SharedPreferences prefs = app().getSharedPreferences("setting", Context.MODE_PRIVATE);
		Setting setting = new Setting(prefs);
		setting.depthUnit = depth;
		setting.pressureUnit = pressure;
		setting.tempUnit = temp;
		setting.weightUnit = weight;
		setting.thicknessUnit = thickness;
		setting.saveSeting(prefs);
	}

	static void metricUnits() {
		units(Setting.DepthUnit.M, Setting.PressureUnit.BAR, Setting.TempUnit.C, Setting.WeightUnit.KG,
				Setting.ThicknessUnit.MM);
	}

	/** Home, then its New cell: the log screen of a freshly inserted row. */
	static Log newLog() {
		HomeActivity home = AppRun.launch().get();
		AppRun.tapCell(home, R.string.home_new);
		Log log = new Log(AppRun.follow(home, NewActivity.class));
		log.home = home;
		return log;
	}

	/** A picture as the document picker would hand it over: a file Uri. */
	static Uri picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		File file = new File(app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The log screen (NewActivity) and the editor it has open. */
	static final class Log {
		final ActivityController<NewActivity> screen;
		/** The home screen the log was opened from, if it was. */
		HomeActivity home;
		private Intent request;

		Log(ActivityController<NewActivity> screen) {
			this.screen = screen;
		}

		NewActivity activity() {
			return screen.get();
		}

		/** The button of a cell: the view of the cell tagged with the type's ordinal. */
		TextView cell(Type.DataType type) {
			View cell = activity().findViewById(Type.getDataTypeLayoutID(type));
			assertNotNull("no cell for " + type, cell);
			TextView button = cell.findViewWithTag(type.ordinal());
			assertNotNull("no button in the cell of " + type, button);
			return button;
		}

		String text(Type.DataType type) {
			return cell(type).getText().toString();
		}

		/** Taps a cell's button and returns the request the log screen made, if it started one. */
		ShadowActivity.IntentForResult tap(Type.DataType type) {
			assertTrue(cell(type).performClick());
			idle();
			return shadowOf(activity()).peekNextStartedActivityForResult() == null ? null : requested();
		}

		/** The last activity the log screen started for a result (kept for its answer). */
		ShadowActivity.IntentForResult requested() {
			ShadowActivity.IntentForResult started = AppRun.requested(activity());
			request = started.intent;
			return started;
		}

		/** Taps a cell and opens the editor it starts, checking the request code is the ordinal. */
		<T extends Activity> T open(Type.DataType type, Class<T> editor) {
			ShadowActivity.IntentForResult started = tap(type);
			assertNotNull(type + " started nothing", started);
			assertEquals(type.ordinal(), started.requestCode);
			return AppRun.open(editor, started.intent).get();
		}

		/** The editor closed: its result reaches the log screen. */
		void close(Activity editor) {
			AppRun.answer(screen, request, editor);
		}

		/** The answer to the last request reaches the log screen. */
		void answer(int resultCode, Intent data) {
			AppRun.answer(screen, request, resultCode, data);
		}

		/** Save button (onClickACNewDone): waits until the screen has closed. */
		void save() {
			AppRun.click(activity(), "onClickACNewDone");
			AppRun.waitUntil("the log screen to close", () -> activity().isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity()).getResultCode());
		}
	}
}
