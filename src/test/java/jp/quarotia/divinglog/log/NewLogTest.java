/*
 * Drives the Home screen's New cell through LogFlow and checks that the NewActivity it opens
 * already has a database row under the ID in its intent. It then checks Back: the confirmation's
 * negative button keeps both the screen and the row, and its positive button finishes the screen
 * and removes the row. A Dao built on the app reads the database directly, so each step is checked
 * against stored state.
 */
package jp.quarotia.divinglog.log;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.dialog;
import static jp.quarotia.divinglog.AppRun.message;
import static jp.quarotia.divinglog.AppRun.press;
import static jp.quarotia.divinglog.AppRun.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The New cell inserts a row and opens it; Back, confirmed, deletes the row again. */
@RunWith(RobolectricTestRunner.class)
public class NewLogTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void newCellInsertsARowThatConfirmedBackDeletes() throws Exception {
		LogFlow.metricUnits();
		LogFlow.Log log = LogFlow.newLog();
		NewActivity screen = log.activity();
		int id = screen.getIntent().getIntExtra(NewActivity.ID_KEY, LogData.BLANK_VALUE);
		assertEquals(0 /* NewActivityMode.New */, screen.getIntent().getIntExtra(NewActivity.MODE_KEY, -1));
		assertEquals(string(R.string.home_new), ((TextView) screen.findViewById(R.id.new_activity_title)).getText().toString());
		Dao dao = new Dao(app());
		// The row exists before anything is typed: looking it up by the intent's ID gives back
		// that same ID as dbIndex.
		assertEquals(id, dao.getLogData(id).dbIndex);

		AppRun.pressBack(screen);
		assertEquals(string(R.string.no_save_check), message(dialog()));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		// One dive is still counted, so cancelling the dialog must leave the unsaved row in place.
		assertEquals(1, dao.getDiveCount());

		AppRun.pressBack(screen);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(0, dao.getDiveCount());
		// Once the row is gone, a lookup by its ID returns data whose dbIndex is BLANK_VALUE.
		assertEquals(LogData.BLANK_VALUE, dao.getLogData(id).dbIndex);
	}
}
