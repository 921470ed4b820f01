/*
 * Tests Dao directly against the app's database, with AppRun's rule running tasks on the calling
 * thread. The first test fills every LogData field, saves it and compares the reloaded row's
 * backup lines with the original's. The second adds three logs through `add` and checks keyword
 * search and deletion, with `ids` reducing result rows to dbIndex lists so order can be compared.
 * The third saves the SD card as the storage choice to make an insert and a delete fail, then
 * checks that a later save is still present after a new process.
 */
package jp.quarotia.divinglog.log;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The database side of the logs: every field survives a save and reload; keyword search. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed().tasksOnCallingThread();

	@Test
	public void everyFieldSurvivesUpdateAndReload() throws Exception {
		LogFlow.metricUnits();
		Dao dao = new Dao(app());
		LogData log = dao.createNewLogData(app());
		log.setDateWithYear(2023, 7, 5);
		log.location = "Okinawa";
		log.point = "Ken's Reef";
		log.entryType = Type.EntryType.Beach;
		log.setLatLng(new LatLng(26.5, 127.9));
		log.setMapZoom(12.5f);
		log.setPhotoFileNames(new ArrayList<Object>(Arrays.asList("/img/1/a.jpg", "/img/1/b.jpg")));
		log.setStartTimeWithHour(9, 30);
		log.setBottomTimeMinute(45);
		log.depthCSVstr = "1.5,3.0";
		log.tempCSVstr = "24.0,23.5";
		log.setAveDepth(12.5);
		log.setMaxDepth(18.25);
		log.setStartPressure(206.84);
		log.setEndPressure(34.47);
		log.weatherType = Type.WeatherType.Rain;
		log.waveType = Type.WaveType.High;
		log.currentType = Type.CurrentType.Strong;
		log.windType = Type.WindType.Weak;
		log.setTemp(-2.5);
		log.setWaterTemp(24.0);
		log.setTransparency(20);
		log.airType = Type.AirType.Nitrox;
		log.tankType = Type.TankType.Steel;
		log.setTankSize(12);
		log.saftyFactor = Type.SaftyFactor.values()[1];
		log.n2Indicator = 3;
		log.o2Indicator = 2;
		log.decoWarning = true;
		log.mValueWarning = true;
		log.setWeight(5.44);
		log.instructorName = "Ken";
		// The sign file name is derived from the row's own dbIndex, so this needs the index
		// createNewLogData assigned.
		log.instructorSignFileName = DCFileHandler.getSighFileNameFromID(log.dbIndex);
		log.buddyNmae = "Yui";
		log.memo = "calm\nsea";
		log.suitTypeArray = new ArrayList<>(Arrays.asList(Type.SuitType.FullSuit, Type.SuitType.Hood));
		log.setDataLinkFlag(true);
		log.setNitroxRatio(32);
		log.setSuitThickness(6.35);
		log.dcLogID = "IQ1204-7";
		// updateLogData reports success as true.
		assertTrue(dao.updateLogData(log));

		// The backup lines list every field of a log, each with its own header.
		assertEquals(log.getBackupStrArray(), dao.getLogData(log.dbIndex).getBackupStrArray());
		// The row id is checked separately from the backup lines.
		assertEquals(log.dbIndex, dao.getLogData(log.dbIndex).dbIndex);
	}

	@Test
	public void keywordSearchMatchesLocationOrPointNewestFirst() throws Exception {
		LogFlow.metricUnits();
		Dao dao = new Dao(app());
		// Days 5, 6 and 7 make newest-first order corner, cave, reef.
		int reef = add(dao, "Okinawa", "Ken's Reef", 5);
		int cave = add(dao, "Okinawa", "Blue Cave", 6);
		int corner = add(dao, "Palau", "Blue Corner", 7);

		// "Okinawa" matches two locations and "Blue" two points. "Ken's" shows an apostrophe in
		// the keyword still matches. An empty keyword returns every log, in the same order as
		// getLogListDatas.
		assertEquals(Arrays.asList(cave, reef), ids(dao.searchLogListDatas("Okinawa", 0, 0)));
		assertEquals(Arrays.asList(corner, cave), ids(dao.searchLogListDatas("Blue", 0, 0)));
		assertEquals(Arrays.asList(reef), ids(dao.searchLogListDatas("Ken's", 0, 0)));
		assertEquals(Arrays.asList(), ids(dao.searchLogListDatas("Izu", 0, 0)));
		assertEquals(Arrays.asList(corner, cave, reef), ids(dao.searchLogListDatas("", 0, 0)));
		assertEquals(Arrays.asList(corner, cave, reef), ids(dao.getLogListDatas()));

		// The first delete succeeds; the second returns false because the row is gone.
		assertTrue(dao.deleteLogData(cave, app()));
		assertEquals(Arrays.asList(corner), ids(dao.searchLogListDatas("Blue", 0, 0)));
		assertFalse(dao.deleteLogData(cave, app()));
	}

	/** The chosen SD card is out while a log is added and another deleted: later saves still commit. */
	@Test
	public void savesAfterAFailedInsertAndDeleteStillCommit() throws Exception {
		Dao dao = new Dao(app());
		int reef = add(dao, "Okinawa", "Ken's Reef", 5);
		// With setting 1 saved, createNewLogData returns null and deleting reef fails. Switching
		// back to 0 lets the next add go through.
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("StorageSetting", 1).commit();
		assertNull(dao.createNewLogData(app()));
		assertFalse(dao.deleteLogData(reef, app()));
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("StorageSetting", 0).commit();
		int corner = add(dao, "Palau", "Blue Corner", 7);

		// After a new process a fresh Dao reads the database, so corner is listed only if its save
		// was committed; reef remains because its delete failed.
		AppRun.newProcess();
		assertEquals(Arrays.asList(corner, reef), ids(new Dao(app()).getLogListDatas()));
	}

	/**
	 * The update result is ignored here; the caller only gets the id assigned at creation.
	 */
	private static int add(Dao dao, String location, String point, int day) {
		LogData log = dao.createNewLogData(app());
		log.location = location;
		log.point = point;
		log.setDateWithYear(2023, 7, day);
		dao.updateLogData(log);
		return log.dbIndex;
	}

	/**
	 * Keeps the rows' order, so assertions check both the matches and their newest-first ordering.
	 */
	private static ArrayList<Integer> ids(ArrayList<LogListData> rows) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (LogListData row : rows) {
			ids.add(row.dbIndex);
		}
		return ids;
	}
}
