/*
 * Checks the zip backup of the Android app under Robolectric. The first test stores logs and
 * images, shares a zip from the backup screen and restores it on a fresh install; the log fields
 * and the image bytes must then match what was stored before. The second test opens the zip built
 * by DCFileHandler directly and checks which entries it holds. It then hands a zip without the
 * database to the restore, which must throw and leave the logs unchanged. Both tests rely on
 * HomeFlow for stored data, the backup screen's rows and its picker, and on AppRun for screens and
 * dialogs.
 */
package jp.quarotia.divinglog.home;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.BackupActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.tools.DCFileHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Android zip backup, shared through ACTION_SEND and restored from a picked file. */
@RunWith(RobolectricTestRunner.class)
public class BackupZipTest {

	/**
	 * The rule is built with agreed(), unlike FirstLaunchTest's plain Phone, and these tests go
	 * straight to Home's cells.
	 */
	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	/**
	 * Runs one restore through the screen: tap the restore row, answer the picker with the bytes
	 * as a zip document, confirm the restore question, then dismiss the dialog that carries
	 * resultMessage. The last step is where the outcome, success or refusal, is checked.
	 */
	private static void restoreZip(ActivityController<BackupActivity> backup, byte[] content, int resultMessage) {
		HomeFlow.tapRow(backup.get(), R.id.activity_backup_android_restore);
		HomeFlow.pick(backup, "application/zip", content, "backup.zip");
		AppRun.press(AppRun.dialog(R.string.SettingView_restore_message), AlertDialog.BUTTON_POSITIVE);
		AppRun.dialog(resultMessage).dismiss();
	}

	/**
	 * Reads each named file under the handler's directory path in the order of names, so index i
	 * of the result belongs to names.get(i). The names from storeLogsAndImages start with '/'.
	 */
	private static List<byte[]> contents(List<String> names) throws Exception {
		DCFileHandler files = new DCFileHandler(AppRun.app());
		List<byte[]> list = new ArrayList<>();
		for (String name : names) {
			list.add(AppRun.read(new FileInputStream(new File(files.getDirPath(), name))));
		}
		return list;
	}

	@Test
	public void zipBackupRestoresIntoFreshInstall() throws Exception {
		// Stores first, then reads the fields and picture bytes, so the expected values include
		// the photo and signature names that storeLogsAndImages writes into the first log.
		List<String> images = HomeFlow.storeLogsAndImages();
		List<String> logs = HomeFlow.allFields(false);
		List<byte[]> pictures = contents(images);

		ActivityController<BackupActivity> backup = AppRun.fromHome(R.string.BackupView_title, BackupActivity.class);
		HomeFlow.tapRow(backup.get(), R.id.activity_backup_android_backup);
		// The zip bytes are taken from the ACTION_SEND share that the backup row starts.
		byte[] zip = AppRun.shared(backup.get(), "application/zip");

		// After the fresh install the list must be empty, so a matching list after the restore can
		// only come from the zip.
		AppRun.freshInstall();
		backup = AppRun.fromHome(R.string.BackupView_title, BackupActivity.class);
		assertEquals(0, HomeFlow.allFields(false).size());
		restoreZip(backup, zip, R.string.SettingView_success_restore);
		assertEquals(logs, HomeFlow.allFields(false));
		List<byte[]> restored = contents(images);
		// Each image is compared by its bytes, with its name as the assertion message.
		for (int i = 0; i < images.size(); i++) {
			assertArrayEquals(images.get(i), pictures.get(i), restored.get(i));
		}

		// A payload that is not a zip must end on the refusal message and leave the restored logs
		// as they were.
		restoreZip(backup, "jp.quarotia.divinglog.backup\n2\n".getBytes("UTF-8"), R.string.BackupView_backup_android_elegal);
		assertEquals(logs, HomeFlow.allFields(false));
	}

	/** The zip holds the database and the image tree but no temporary files or old backups; one without the database is refused. */
	@Test
	public void zipContentRules() throws Exception {
		List<String> images = HomeFlow.storeLogsAndImages();
		DCFileHandler files = new DCFileHandler(AppRun.app());
		// A temporary signature is written and the database backed up beforehand, so tmp/ and
		// backup/ content exists when the zip is built; the loop below checks that neither went
		// in.
		assertTrue(files.writeImageFile(DCFileHandler.getTmpSighFileNameFromID(1), AppRun.picture(Color.GRAY)));
		files.backupDatabase(AppRun.app());

		File zip = files.createAndroidBackupFile();
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(z.entries())) {
				names.add(e.getName());
			}
		}
		assertTrue(names.toString(), names.contains("app.db"));
		for (String image : images) {
			// Stored names begin with '/' and zip entry names do not, so '/img/c_card.jpg' is
			// looked for as 'img/c_card.jpg'.
			assertTrue(names + " " + image, names.contains(image.substring(1)));
		}
		for (String name : names) {
			assertTrue(name, !name.startsWith("tmp/") && !name.startsWith("backup/"));
		}

		// Packs the C-card file alone into a zip in the cache dir, giving a valid zip that lacks
		// app.db.
		File noDatabase = new File(AppRun.app().getCacheDir(), "images.zip");
		ZipUtil.packEntry(new File(files.getCcardFilePath()), noDatabase);
		Uri picked = Uri.fromFile(noDatabase);
		// Checks that the file Uri can be read through the content resolver before it is handed to
		// the restore.
		assertTrue(AppRun.read(AppRun.app().getContentResolver().openInputStream(picked)).length > 0);
		List<String> logs = HomeFlow.allFields(false);
		// Any exception counts as the refusal; the logs compared afterwards show that nothing was
		// replaced.
		try {
			files.restoreAndroidBackupFile(picked);
			fail("a zip without app.db was restored");
		} catch (Exception expected) {
			// refused: the screen shows BackupView_backup_android_elegal
		}
		assertEquals(logs, HomeFlow.allFields(false));
	}
}
