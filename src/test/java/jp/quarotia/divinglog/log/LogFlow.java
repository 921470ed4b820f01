package jp.quarotia.divinglog.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the user (and the other apps) for the log tests: starts the app from HomeActivity, taps
 * the views the layouts wire to the handlers, follows the activities the app starts and hands
 * their results back the way Android does (pause, onActivityResult, resume).
 */
final class LogFlow {

	/** Home grid positions (HomeActivity adds New, Log, Map, ... in this order). */
	static final int HOME_NEW = 0;
	static final int HOME_LOG = 1;

	private LogFlow() {
	}

	/**
	 * A phone with mounted storage (DCFileHandler asks for the state of its own storage directory)
	 * whose user agreed before, with the given units. Each test gets a fresh application, so the
	 * database singleton is dropped, and background tasks run on the calling thread (their
	 * results still arrive through the main looper).
	 */
	static void phone(Setting.DepthUnit depth, Setting.PressureUnit pressure, Setting.TempUnit temp,
			Setting.WeightUnit weight, Setting.ThicknessUnit thickness) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File dir : app().getExternalFilesDirs(null)) {
			ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
		}
		Field helper = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SharedPreferences prefs = app().getSharedPreferences("setting", Context.MODE_PRIVATE);
		Setting setting = new Setting(prefs);
		setting.setAgreement(prefs, true);
		setting.depthUnit = depth;
		setting.pressureUnit = pressure;
		setting.tempUnit = temp;
		setting.weightUnit = weight;
		setting.thicknessUnit = thickness;
		setting.saveSeting(prefs);
	}

	static void metricPhone() throws Exception {
		phone(Setting.DepthUnit.M, Setting.PressureUnit.BAR, Setting.TempUnit.C, Setting.WeightUnit.KG,
				Setting.ThicknessUnit.MM);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Taps a cell of the home grid. */
	static void tapHome(HomeActivity home, int position) {
		GridView grid = home.findViewById(R.id.home_grid);
		idle();
		assertTrue(shadowOf(grid).performItemClick(position));
		idle();
	}

	/** Home, then its New cell: the log screen of a freshly inserted row. */
	static Log newLog() {
		HomeActivity home = home();
		tapHome(home, HOME_NEW);
		Log log = new Log(follow(NewActivity.class));
		log.home = home;
		return log;
	}

	/** Builds the activity the app started last, checking that it is of the expected class. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		// Older starts are forgotten, so the next request read is one made from here on.
		while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
		}
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return controller;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void click(Activity activity, String method) {
		click(activity, method, null);
	}

	/** Taps the shown view wired in XML to the given android:onClick handler (and tag, if given). */
	static void click(Activity activity, String method, String tag) {
		View view = find(activity.getWindow().getDecorView(), method, tag);
		assertNotNull("no view calls " + method + (tag == null ? "" : " with tag " + tag), view);
		assertTrue(view.performClick());
		idle();
	}

	private static View find(View view, String method, String tag) {
		if (!view.isShown()) {
			return null;
		}
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")
				&& method.equals(field(listener, "mMethodName"))
				&& (tag == null || tag.equals(String.valueOf(view.getTag())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), method, tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The Back key, as the hardware key reaches the activity. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static AlertDialog dialog() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("dialog not showing", dialog.isShowing());
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses one of the latest dialog's buttons (AlertDialog.BUTTON_POSITIVE / _NEGATIVE). */
	static void press(int button) {
		assertTrue(dialog().getButton(button).performClick());
		idle();
	}

	static String string(int id) {
		return app().getString(id);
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

	/** Waits (bounded) for work that runs on other threads and posts back to the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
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
			return requested();
		}

		/** The last activity the log screen started for a result (kept for its answer). */
		ShadowActivity.IntentForResult requested() {
			ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
			if (started != null) {
				request = started.intent;
			}
			return started;
		}

		/** Taps a cell and opens the editor it starts, checking the request code is the ordinal. */
		<T extends Activity> T open(Type.DataType type, Class<T> editor) {
			ShadowActivity.IntentForResult started = tap(type);
			assertNotNull(type + " started nothing", started);
			assertEquals(type.ordinal(), started.requestCode);
			assertEquals(editor.getName(), started.intent.getComponent().getClassName());
			T opened = Robolectric.buildActivity(editor, started.intent).setup().get();
			idle();
			return opened;
		}

		/** The editor closed: Android hands its result to the log screen, then resumes it. */
		void close(Activity editor) {
			assertTrue(editor.getClass().getSimpleName() + " did not finish", editor.isFinishing());
			answer(shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}

		/** The answer to the last request reaches the log screen between its pause and resume. */
		void answer(int resultCode, Intent data) {
			screen.pause();
			shadowOf(activity()).receiveResult(request, resultCode, data);
			screen.resume();
			idle();
		}

		/** Save button (onClickACNewDone): waits until the screen has closed. */
		void save() throws InterruptedException {
			click(activity(), "onClickACNewDone");
			await(() -> activity().isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity()).getResultCode());
		}
	}
}
