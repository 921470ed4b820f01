/*
 * Tests BackupActivity's text export and import. Export is read back as the shared text file
 * through AppRun.shared, and import feeds bytes through HomeFlow.pick. importText chains the row
 * tap, the pick and, when one is expected, the confirm dialog. The first test exports two stored
 * logs, imports them again and then tries a file with no header; the second imports hand-written
 * files to check how each line is parsed and which files are refused.
 */
package jp.quarotia.divinglog.home;

import android.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.BackupActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.StringTool;

import static org.junit.Assert.assertEquals;

/** The text backup in the other platform's format, exported, shared and imported again. */
@RunWith(RobolectricTestRunner.class)
public class TextBackupTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	/** Picks a text file for import; the confirm dialog is answered OK when it comes. */
	private static void importText(ActivityController<BackupActivity> backup, String content, boolean confirm) throws Exception {
		HomeFlow.tapRow(backup.get(), R.id.activity_backup_ios_restore);
		HomeFlow.pick(backup, "text/*", content.getBytes("UTF-8"), "backup.txt");
		// Pass false for files that are refused before any confirm dialog appears, as with the
		// file lacking the header line.
		if (confirm) {
			AppRun.press(AppRun.dialog(R.string.HomeView_backup_message), AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void exportedLogsImportAgainAsAddedLogs() throws Exception {
		Dao dao = new Dao(AppRun.app());
		HomeFlow.storeLog(dao, 0);
		HomeFlow.storeLog(dao, 1);
		// Each log is compared as one string of its fields taken from HomeFlow.allFields, so
		// duplicates can be counted.
		List<String> logs = HomeFlow.allFields(true);

		ActivityController<BackupActivity> backup = AppRun.fromHome(R.string.BackupView_title, BackupActivity.class);
		HomeFlow.tapRow(backup.get(), R.id.activity_backup_ios_backup);
		AppRun.press(AppRun.dialog(R.string.BackupView_iso_notice), AlertDialog.BUTTON_POSITIVE);
		String text = new String(AppRun.shared(backup.get(), "text/*"), "UTF-8");
		// The file starts with the package line, the log count (2) and the first log's BCD line.
		String head = "jp.quarotia.divinglog.backup\n2\nBCD";
		assertEquals(head, text.substring(0, head.length()));

		importText(backup, text, true);
		AppRun.dialog(R.string.HomeView_backup_seccess).dismiss();
		// Import adds rather than replaces: 2 stored plus 2 imported gives 4, and every original
		// log appears twice.
		List<String> all = HomeFlow.allFields(true);
		assertEquals(4, all.size());
		for (String log : logs) {
			assertEquals(log, 2, Collections.frequency(all, log));
		}

		// Without the header line the file is refused at once with the illegal-file dialog, and
		// the count stays at 4.
		importText(backup, "Dive notes\nBCD1\n", false);
		AppRun.dialog(R.string.HomeView_backup_elegal).dismiss();
		assertEquals(4, HomeFlow.allFields(true).size());
	}

	/**
	 * Lines as the other platform writes them: fractional seconds, a blank line, <br> in the memo,
	 * absent fields left at their defaults; a file that announces 0 logs, or no number of logs, is
	 * refused.
	 */
	@Test
	public void readerRules() throws Exception {
		ActivityController<BackupActivity> backup = AppRun.fromHome(R.string.BackupView_title, BackupActivity.class);
		// Traced through the reader: BCD 1500000000.25 s becomes createDate 1500000000250 ms, the
		// blank line is skipped, and <br> becomes a newline. There is no BLA line, so the latitude
		// stays BLANK_VALUE, and BDL0 gives a false link flag.
		importText(backup, "jp.quarotia.divinglog.backup\n1\nBCD1500000000.25\nBDA2016,2,29\n\n"
				+ "BLO-70.5\nBMMfirst<br>second\nBSU2,3\nBDL0\n", true);
		AppRun.dialog(R.string.HomeView_backup_seccess).dismiss();
		ArrayList<LogData> read = new Dao(AppRun.app()).getAllLogDatas();
		assertEquals(1, read.size());
		LogData log = read.get(0);
		assertEquals(1500000000250L, log.createDate);
		assertEquals(StringTool.getTimeStampWithYear(2016, 2, 29), log.date);
		assertEquals(-70.5, log.pointLongitude, 0);
		assertEquals(LogData.BLANK_VALUE, log.pointLatitude, 0);
		assertEquals("first\nsecond", log.memo);
		assertEquals("2,3", log.getSuitCSVStr());
		assertEquals(false, log.dataLinkFlag);
		assertEquals(LogData.BLANK_VALUE, log.maxDepth, 0);

		// A count of 0 is refused only after the confirm, and the database still holds the one
		// earlier log.
		importText(backup, "jp.quarotia.divinglog.backup\n0\nBCD1500000000\nBDL1\n", true);
		AppRun.dialog(R.string.HomeView_backup_elegal).dismiss();
		assertEquals(1, new Dao(AppRun.app()).getAllLogDatas().size());
		// A count that is not a number is refused the same way.
		importText(backup, "jp.quarotia.divinglog.backup\none\nBCD1500000000\nBDL1\n", true);
		AppRun.dialog(R.string.HomeView_backup_elegal).dismiss();
		assertEquals(1, new Dao(AppRun.app()).getAllLogDatas().size());
	}
}
