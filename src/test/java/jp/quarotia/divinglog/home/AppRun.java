package jp.quarotia.divinglog.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.quarotia.divinglog.BackupActivity;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.DatabaseHelper;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of this folder share: the phone's state, the app's start, the screens it opens,
 * its dialogs and background tasks, and a fresh install. Not a test.
 */
final class AppRun {

	private AppRun() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with its storage mounted; the app's database helper starts over as in a new process. */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newProcess();
	}

	/** A user who agreed to the terms before. */
	static void agreedBefore() {
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("agreement", true).commit();
	}

	/** The DatabaseHelper singleton keeps the first Context for the process: drop it as a process end would. */
	static void newProcess() {
		try {
			Field f = DatabaseHelper.class.getDeclaredField("mDatabaseHelper");
			f.setAccessible(true);
			DatabaseHelper helper = (DatabaseHelper) f.get(null);
			if (helper != null) {
				helper.close();
			}
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Uninstall and install again: database, files, caches and settings are gone. */
	static void freshInstall() {
		newProcess();
		Context c = app();
		delete(c.getDatabasePath(DatabaseHelper.DB_NAME).getParentFile());
		for (File f : c.getExternalFilesDirs(null)) {
			if (f != null) {
				delete(f.getParentFile());
			}
		}
		delete(c.getCacheDir());
		delete(c.getExternalCacheDir());
		c.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
		agreedBefore();
	}

	static void delete(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Launches the app's start screen. */
	static ActivityController<HomeActivity> launch() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return home;
	}

	/** The user comes back to a screen that another one covered. */
	static <T extends Activity> T back(ActivityController<T> controller) {
		controller.pause().stop().restart().resume();
		idle();
		return controller.get();
	}

	/** Taps the Home grid cell whose label is the given string. */
	static void tapCell(HomeActivity home, int labelId) {
		GridView grid = home.findViewById(R.id.home_grid);
		String label = home.getString(labelId);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			TextView text = cell.findViewById(R.id.home_cell_text);
			if (label.equals(text.getText().toString())) {
				int position = grid.getFirstVisiblePosition() + i;
				grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
				idle();
				return;
			}
		}
		fail("no Home cell " + label);
	}

	/** Taps the view of the screen whose android:onClick names the handler, as a finger would. */
	static void tap(Activity screen, String handler) {
		View v = withHandler(screen.getWindow().getDecorView(), handler);
		assertNotNull("no view calls " + handler, v);
		v.performClick();
		idle();
	}

	private static View withHandler(View v, String handler) {
		try {
			Field info = View.class.getDeclaredField("mListenerInfo");
			info.setAccessible(true);
			Object listeners = info.get(v);
			if (listeners != null) {
				Field click = listeners.getClass().getDeclaredField("mOnClickListener");
				click.setAccessible(true);
				Object l = click.get(listeners);
				if (l != null && l.getClass().getName().endsWith("DeclaredOnClickListener")) {
					Field name = l.getClass().getDeclaredField("mMethodName");
					name.setAccessible(true);
					if (handler.equals(name.get(l))) {
						return v;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withHandler(((ViewGroup) v).getChildAt(i), handler);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The intent the screen started last; it must open the given screen. */
	static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The intent the screen started for a result; it must open the given screen. */
	static Intent startedForResult(Activity from, Class<? extends Activity> screen) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing was started for a result", request);
		assertEquals(request.intent, shadowOf(from).getNextStartedActivity());
		if (screen != null) {
			assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		}
		return request.intent;
	}

	/** Opens the screen the intent names, as the system would. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return c;
	}

	/** Follows the next started intent to its screen. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return open(screen, started(from, screen)).get();
	}

	/** Idles the main looper until the condition holds, for at most 30 s of background work. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String message(AlertDialog dialog) {
		CharSequence m = shadowOf(dialog).getMessage();
		return m == null ? null : m.toString();
	}

	/** Waits for the dialog that shows the message (string id) and returns it. */
	static AlertDialog dialog(int messageId) {
		final String text = app().getString(messageId);
		waitUntil("dialog \"" + text + "\" (latest: " + latestMessage() + ")", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && text.equals(message(d));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : message(d);
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** A stored log with every field the user can fill. */
	static LogData storeLog(Dao dao, int n) {
		LogData log = dao.createNewLogData(app());
		assertNotNull(log);
		log.setDateWithYear(2023, 7, 10 + n);
		log.location = "Izu, Japan " + n;
		log.point = "Osezaki " + n;
		log.entryType = Type.EntryType.values()[1];
		log.setLatitude(35.0123456 + n);
		log.setLongitude(138.7987654);
		log.setMapZoom(12.5f);
		log.setStartTimeWithHour(9, 30 + n);
		log.setBottomTimeMinute(40 + n);
		log.depthCSVstr = "0.0,5.5,12.1,8.0";
		log.tempCSVstr = "22.0,21.5,21.0,21.5";
		log.setAveDepth(8.4);
		log.setMaxDepth(12.1 + n);
		log.setStartPressure(200);
		log.setEndPressure(50.5);
		log.weatherType = Type.WeatherType.values()[1];
		log.waveType = Type.WaveType.values()[2];
		log.currentType = Type.CurrentType.values()[1];
		log.windType = Type.WindType.values()[2];
		log.setTemp(28.5);
		log.setWaterTemp(-1.5);
		log.setTransparency(15);
		log.airType = Type.AirType.Nitrox;
		log.tankType = Type.TankType.values()[1];
		log.setTankSize(12);
		log.saftyFactor = Type.SaftyFactor.values()[1];
		log.n2Indicator = 3;
		log.o2Indicator = 2;
		log.ascentRateWarning = true;
		log.po2Warning = true;
		log.mValueWarning = true;
		log.setWeight(4.5);
		log.instructorName = "Sato";
		log.buddyNmae = "Suzuki, Tanaka";
		log.memo = "Turtle\nand a moray";
		log.setSuitCSVStr("1,4");
		log.setNitroxRatio(32);
		log.setSuitThickness(6.5);
		log.dcLogID = "IQ1204-" + n;
		log.setDataLinkFlag(true);
		assertEquals(true, dao.updateLogData(log));
		return log;
	}

	/**
	 * Every stored field of a log, one per line. For the text backup (the other platform's format),
	 * only what it carries: the creation time in seconds and no photos, signature or overflow flag.
	 */
	static String fields(LogData d, boolean textBackup) {
		StringBuilder s = new StringBuilder();
		s.append("createDate=").append(textBackup ? d.createDate / 1000 : d.createDate).append('\n');
		s.append("date=").append(d.date).append('\n');
		s.append("location=").append(d.location).append('\n');
		s.append("point=").append(d.point).append('\n');
		s.append("entryType=").append(d.entryType).append('\n');
		s.append("lat/lng/zoom=").append(d.pointLatitude).append(' ').append(d.pointLongitude).append(' ').append(d.mapZoom).append('\n');
		if (!textBackup) {
			s.append("photos=").append(d.photoFileNames).append('\n');
			s.append("sign=").append(d.instructorSignFileName).append('\n');
			s.append("overFlow=").append(d.overFlowWarning).append('\n');
		}
		s.append("start/bottom=").append(d.startTime).append(' ').append(d.bottomTimeMinute).append('\n');
		s.append("profile=").append(d.depthCSVstr).append(" / ").append(d.tempCSVstr).append('\n');
		s.append("depth=").append(d.aveDepth).append(' ').append(d.maxDepth).append('\n');
		s.append("pressure=").append(d.startPressure).append(' ').append(d.endPressure).append('\n');
		s.append("sea=").append(d.weatherType).append(' ').append(d.waveType).append(' ').append(d.currentType).append(' ').append(d.windType).append('\n');
		s.append("temp=").append(d.temp).append(' ').append(d.waterTemp).append(' ').append(d.transparency).append('\n');
		s.append("tank=").append(d.airType).append(' ').append(d.tankType).append(' ').append(d.tankSize).append(' ').append(d.saftyFactor).append('\n');
		s.append("indicators=").append(d.n2Indicator).append(' ').append(d.o2Indicator).append('\n');
		s.append("warnings=").append(d.ascentRateWarning).append(d.decoWarning).append(d.depthWarnig).append(d.po2Warning)
				.append(d.o2Warning).append(d.maxDepthWarning).append(d.mValueWarning).append('\n');
		s.append("weight=").append(d.weight).append('\n');
		s.append("people=").append(d.instructorName).append(" / ").append(d.buddyNmae).append('\n');
		s.append("memo=").append(d.memo).append('\n');
		s.append("suit=").append(d.getSuitCSVStr()).append(' ').append(d.suitThickness).append('\n');
		s.append("nitrox=").append(d.nitroxRatio).append('\n');
		s.append("dc=").append(d.dcLogID).append(' ').append(d.dataLinkFlag).append('\n');
		return s.toString();
	}

	/** The fields of all stored logs, in the app's list order. */
	static ArrayList<String> allFields(boolean textBackup) {
		ArrayList<String> list = new ArrayList<>();
		for (LogData d : new Dao(app()).getAllLogDatas()) {
			list.add(fields(d, textBackup));
		}
		return list;
	}

	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = i.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Home → Backup cell → the backup screen. */
	static BackupActivity openBackup() {
		HomeActivity home = launch().get();
		tapCell(home, R.string.BackupView_title);
		return follow(home, BackupActivity.class);
	}

	/** Taps the button of a row of the backup screen. */
	static void tapRow(BackupActivity backup, int row) {
		backup.findViewById(row).findViewById(R.id.setting_button_cell1_btn).performClick();
		idle();
	}

	/** The share target: waits for ACTION_SEND of the type and keeps the shared file's bytes. */
	static byte[] shared(BackupActivity backup, String type) throws Exception {
		waitUntil("the share", () -> shadowOf(backup).peekNextStartedActivity() != null);
		Intent send = shadowOf(backup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(type, send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		return read(app().getContentResolver().openInputStream(stream));
	}

	/** The document picker: hands back a document with the content. */
	static void pick(BackupActivity backup, String type, byte[] content, String name) {
		Intent open = startedForResult(backup, null);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
		assertEquals(type, open.getType());
		assertTrue(open.hasCategory(Intent.CATEGORY_OPENABLE));
		Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(content));
		shadowOf(backup).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
		idle();
	}

	/** Stores two logs, a photo and signature for the first, and a C-card; returns their file names. */
	static List<String> storeLogsAndImages() throws Exception {
		Dao dao = new Dao(app());
		LogData log = storeLog(dao, 0);
		storeLog(dao, 1);
		DCFileHandler files = new DCFileHandler(app());
		String photo = DCFileHandler.getPhotoFileNameFromID(log.dbIndex, 0);
		String sign = DCFileHandler.getSighFileNameFromID(log.dbIndex);
		assertTrue(files.writeImageFile(photo, picture(Color.RED)));
		assertTrue(files.writeImageFile(sign, picture(Color.BLACK)));
		assertTrue(files.writeImageFile("/img/c_card.jpg", picture(Color.GREEN)));
		log.setPhotoFileNames(new ArrayList<>(Arrays.asList(photo)));
		log.instructorSignFileName = sign;
		log.overFlowWarning = true;
		assertTrue(dao.updateLogData(log));
		return Arrays.asList(photo, sign, "/img/c_card.jpg");
	}
}
