/*
 * Tests the app's storage choice under Robolectric, using a shadow of the context implementation
 * that builds the external files directories inside a temp folder. That folder has an internal
 * volume and, while the static flag is set, an SD card volume. setUp gives each test a fresh
 * folder with the card in, and tearDown calls AppRun.newProcess. The tests drive BackupActivity's
 * storage row through `choose`: an explanation dialog, a permission grant, then the list of
 * storages. They then check the saved "StorageSetting" preference, DCFileHandler's root directory
 * and which image files exist on each volume, including after the card is taken out before launch
 * or while Home is showing.
 */
package jp.quarotia.divinglog.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.BackupActivity;
import jp.quarotia.divinglog.CcardActivity;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.LogListActivity;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing another storage for the app's files, with or without moving them there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.PhoneWithSdCard.class)
public class StorageTest {

	/** The phone's part: internal storage plus an SD card, which can be taken out. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class PhoneWithSdCard extends ShadowContextImpl {
		/**
		 * Temp root under which both volumes' directories are built. setUp replaces it for each
		 * test, so files never carry over from an earlier test.
		 */
		static File storage;
		/**
		 * Read on every getExternalFilesDirs call, so setting it to false mid-test makes the card
		 * disappear on the next lookup without restarting any screen.
		 */
		static boolean sdCardIn;

		/**
		 * Builds the app's files path on a volume. For example, "emulated/0" gives
		 * <storage>/emulated/0/Android/data/jp.quarotia.divinglog/files; root() takes the parent
		 * of this path and adds AppData.
		 */
		static File files(String volume) {
			return new File(storage, volume + "/Android/data/jp.quarotia.divinglog/files");
		}

		/**
		 * Answers with the internal volume whatever the flag says, or its type subdirectory when a
		 * type is given. The directory is created first so callers find it existing; the mkdirs
		 * result is ignored.
		 */
		@Implementation
		@Override
		protected File getExternalFilesDir(String type) {
			File dir = type == null ? files("emulated/0") : new File(files("emulated/0"), type);
			dir.mkdirs();
			return dir;
		}

		/**
		 * Returns exactly two entries: index 0 is internal and index 1 is the card, or null while
		 * the card is out, as Android reports an unavailable volume. The tests expect the saved
		 * setting 1 to lead to the card's AppData.
		 */
		@Implementation
		@Override
		protected File[] getExternalFilesDirs(String type) {
			File sd = null;
			if (sdCardIn) {
				sd = files("1A2B-3C4D");
				sd.mkdirs();
			}
			return new File[]{getExternalFilesDir(type), sd};
		}
	}

	@Before
	public void setUp() throws Exception {
		PhoneWithSdCard.storage = RuntimeEnvironment.getTempDirectory().create("storage").toFile();
		PhoneWithSdCard.sdCardIn = true;
		AppRun.phone();
		// Lets Environment's state lookup for the temp folder report it as mounted.
		ShadowEnvironment.setExternalStorageState(PhoneWithSdCard.storage, Environment.MEDIA_MOUNTED);
		AppRun.agreedBefore();
	}

	@After
	public void tearDown() {
		AppRun.newProcess();
	}

	/**
	 * Reads the text on the storage row's button, which the tests compare with a storage name
	 * followed by " >".
	 */
	private static String storageRow(BackupActivity backup) {
		return ((TextView) backup.findViewById(R.id.activity_backup_storage).findViewById(R.id.setting_button_cell1_btn)).getText().toString();
	}

	/** Storage row → change → picks the storage from the list; returns the list shown. */
	private static List<CharSequence> choose(BackupActivity backup, int storage) {
		// The first dialog must be the storage explanation, checked by the start of its message;
		// pressing OK is what makes the activity request the permission.
		HomeFlow.tapRow(backup, R.id.activity_backup_storage);
		AlertDialog ask = AppRun.dialog();
		assertTrue(AppRun.message(ask), AppRun.message(ask).startsWith(backup.getString(R.string.SettingView_storage_dialog_message1)));
		AppRun.press(ask, AlertDialog.BUTTON_POSITIVE);
		// The system asks for the storage permission; the user allows it.
		ShadowActivity.PermissionsRequest request = shadowOf(backup).getLastRequestedPermission();
		// The grant goes directly into onRequestPermissionsResult with the request's own code and
		// permissions, so the activity's request-code check matches; the idle that follows lets
		// the storage list appear.
		backup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		AppRun.idle();
		AlertDialog list = AppRun.dialog();
		// The entries are read before the click so the returned list shows what was offered. Index
		// 0 is the internal storage and index 1 the card, as the assertions on this list show.
		List<CharSequence> items = Arrays.asList(shadowOf(list).getItems());
		shadowOf(list).clickOnItem(storage);
		AppRun.idle();
		return items;
	}

	private static int savedStorage() {
		// -1 when the key was never written, so an unsaved choice can be told apart from 0.
		return AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("StorageSetting", -1);
	}

	private static File root(String volume) {
		return new File(PhoneWithSdCard.files(volume).getParent(), "AppData");
	}

	@Test
	public void filesMoveToTheChosenStorageOrStay() throws Exception {
		// The logs and images are stored on the default internal storage; their names are later
		// looked up on both volumes.
		List<String> images = HomeFlow.storeLogsAndImages();
		BackupActivity backup = AppRun.fromHome(R.string.BackupView_title, BackupActivity.class).get();
		String internal = backup.getString(R.string.internal_storage);
		String sdCard = backup.getString(R.string.sdcard);
		assertEquals(internal + " >", storageRow(backup));

		// The current storage carries the using-storage suffix in the list; the card has none.
		List<CharSequence> items = choose(backup, 1);
		assertEquals(Arrays.asList(internal + backup.getString(R.string.BackupView_using_storage), sdCard), items);
		// OK on the move dialog starts the move, which finishes later, so the test waits until the
		// row shows the card's name.
		AppRun.press(AppRun.dialog(R.string.BackupView_show_data_move_dialog_message), AlertDialog.BUTTON_POSITIVE);
		AppRun.waitUntil("the move", () -> storageRow(backup).equals(sdCard + " >"));
		assertEquals(1, savedStorage());
		assertEquals(root("1A2B-3C4D").getPath(), new DCFileHandler(AppRun.app()).getDirPath());
		// After the move, each image is found through the handler (now rooted on the card) and is
		// gone from the internal AppData.
		for (String image : images) {
			assertTrue(image, new DCFileHandler(AppRun.app()).isImageFileExist(image));
			assertFalse(image, new File(root("emulated/0"), image).exists());
		}

		choose(backup, 0);
		// Refusing the move still switches the setting and root to internal. The images stay on
		// the card, where the handler no longer looks, so the first image is not found.
		AppRun.press(AppRun.dialog(R.string.BackupView_show_data_move_dialog_message), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(internal + " >", storageRow(backup));
		assertEquals(0, savedStorage());
		assertEquals(root("emulated/0").getPath(), new DCFileHandler(AppRun.app()).getDirPath());
		assertTrue(new File(root("1A2B-3C4D"), images.get(0)).isFile());
		assertFalse(new DCFileHandler(AppRun.app()).isImageFileExist(images.get(0)));
	}

	/** The chosen SD card was taken out: Home allows only Backup, where another storage can be chosen. */
	@Test
	public void lostStorageLeavesOnlyTheStorageChoice() {
		// The card is saved as the choice before launch and then removed, so every screen opened
		// afterwards finds the chosen volume missing.
		AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("StorageSetting", 1).commit();
		PhoneWithSdCard.sdCardIn = false;
		HomeActivity home = AppRun.launch().get();
		// Home reports that the directory could not be made.
		AppRun.dialog(R.string.createdirError).dismiss();
		AppRun.tapCell(home, R.string.home_log);
		// Home refuses the Log cell with the not-mounted error.
		AppRun.dialog(R.string.notmountsdcard_error).dismiss();
		AppRun.tapCell(home, R.string.BackupView_title);
		BackupActivity backup = AppRun.follow(home, BackupActivity.class).get();
		AppRun.dialog(R.string.createdirError).dismiss();
		// The row names no storage and shows the no-mounted label.
		assertEquals(backup.getString(R.string.no_mounted) + " >", storageRow(backup));
		// The Android backup row is refused with the same error as Home's Log cell.
		HomeFlow.tapRow(backup, R.id.activity_backup_android_backup);
		AppRun.dialog(R.string.notmountsdcard_error).dismiss();

		List<CharSequence> items = choose(backup, 0);
		// In the list the card's place shows the no-mounted label, and neither entry carries the
		// using-storage suffix.
		assertEquals(Arrays.asList(backup.getString(R.string.internal_storage), backup.getString(R.string.no_mounted)), items);
		assertEquals(0, savedStorage());
		assertEquals(backup.getString(R.string.internal_storage) + " >", storageRow(backup));
		// Choosing internal saves 0 and creates AppData on the internal volume.
		assertTrue(root("emulated/0").isDirectory());
	}

	/** The chosen SD card is taken out while Home shows: the logs, a log with a photo and the C-card still open. */
	@Test
	public void screensOpenWithoutTheStorageTakenOut() throws Exception {
		// Logs and images are stored with the card chosen and present; the card is removed only
		// after Home is up, so no error shows at launch.
		AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("StorageSetting", 1).commit();
		HomeFlow.storeLogsAndImages();
		HomeActivity home = AppRun.launch().get();
		PhoneWithSdCard.sdCardIn = false;
		AppRun.tapCell(home, R.string.home_log);
		LogListActivity list = AppRun.follow(home, LogListActivity.class).get();
		// The log list reports the directory error but still lists both stored logs.
		AppRun.dialog(R.string.createdirError).dismiss();
		ListView rows = list.findViewById(R.id.activity_log_listview);
		assertEquals(2, rows.getChildCount());
		shadowOf(rows).performItemClick(1);
		NewActivity log = AppRun.follow(list, NewActivity.class).get();
		// Tapping the photo cell of the second log is refused with the not-mounted error instead
		// of showing photos.
		log.findViewById(Type.getDataTypeLayoutID(Type.DataType.Photo)).findViewWithTag(Type.DataType.Photo.ordinal()).performClick();
		AppRun.dialog(R.string.notmountsdcard_error).dismiss();

		AppRun.tapCell(home, R.string.HomeView_c_card);
		CcardActivity ccard = AppRun.follow(home, CcardActivity.class).get();
		AppRun.dialog(R.string.createdirError).dismiss();
		// The C-card screen opens after the directory error with its image view hidden.
		assertEquals(View.GONE, ccard.findViewById(R.id.activity_ccard_imageview).getVisibility());
	}
}
