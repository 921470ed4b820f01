/*
 * Helpers for the tests of this folder. storeLog fills and saves a log with fixed values shifted
 * by n. storeLogsAndImages adds two such logs and image files, and links the photo and signature
 * to the first log. fields and allFields turn stored logs into one text per log, so a backup round
 * trip is checked by comparing lists of strings. tapRow and pick drive the backup screen: the
 * button of a row, and an ACTION_OPEN_DOCUMENT request answered with a content Uri whose stream
 * gives the given bytes.
 */
package jp.quarotia.divinglog.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.quarotia.divinglog.BackupActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

import static jp.quarotia.divinglog.AppRun.answer;
import static jp.quarotia.divinglog.AppRun.app;
import static jp.quarotia.divinglog.AppRun.idle;
import static jp.quarotia.divinglog.AppRun.picture;
import static jp.quarotia.divinglog.AppRun.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of this folder add to AppRun: stored logs and images and their fields as the
 * backups carry them, and the backup screen's rows and its document picker. Not a test.
 */
final class HomeFlow {

	private HomeFlow() {
	}

	/** A stored log with every field the user can fill. */
	static LogData storeLog(Dao dao, int n) {
		// createNewLogData already stores a blank log; the fields set below are saved with
		// updateLogData at the end.
		LogData log = dao.createNewLogData(app());
		assertNotNull(log);
		// n shifts the date, location, point, latitude, start time, bottom time, max depth and dc
		// id, so logs made with n 0 and 1 differ and their order can be seen.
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
		// Max depth is 12.1 + n, so n 0 and 1 give 12.1 m and 13.1 m, the figures HomeTest works
		// with.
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
		// The text backup holds the creation time in seconds, so the time is cut to whole seconds
		// here: 1690000000123 ms becomes 1690000000.
		s.append("createDate=").append(textBackup ? d.createDate / 1000 : d.createDate).append('\n');
		s.append("date=").append(d.date).append('\n');
		s.append("location=").append(d.location).append('\n');
		s.append("point=").append(d.point).append('\n');
		s.append("entryType=").append(d.entryType).append('\n');
		s.append("lat/lng/zoom=").append(d.pointLatitude).append(' ').append(d.pointLongitude).append(' ').append(d.mapZoom).append('\n');
		// Photos, signature and overflow flag are left out for the text backup, so logs restored
		// from it compare equal without them.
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
		// The seven warning flags are appended with no separator, as in 'truefalsefalsetrue…';
		// only their fixed order tells them apart.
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
		// The order follows getAllLogDatas, so list comparisons also check that a restore keeps
		// the order.
		for (LogData d : new Dao(app()).getAllLogDatas()) {
			list.add(fields(d, textBackup));
		}
		return list;
	}

	/** Taps the button of a row of the backup screen. */
	static void tapRow(BackupActivity backup, int row) {
		// Idles after the click so work posted by the button, such as starting an activity, is
		// done before the caller looks for it.
		backup.findViewById(row).findViewById(R.id.setting_button_cell1_btn).performClick();
		idle();
	}

	/** The document picker: hands back a document with the content. */
	static void pick(ActivityController<BackupActivity> backup, String type, byte[] content, String name) {
		// The request must be the document picker for the given type, limited to openable
		// documents.
		Intent open = started(backup.get(), null);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
		assertEquals(type, open.getType());
		assertTrue(open.hasCategory(Intent.CATEGORY_OPENABLE));
		// The Uri has the form of a Downloads document; name is only the end of the path.
		Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
		// Registers the bytes on the shadow content resolver; the supplier gives a new stream over
		// content each time the Uri is opened.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(content));
		// Answers RESULT_OK with the Uri as data, as a picker would.
		answer(backup, open, Activity.RESULT_OK, new Intent().setData(document));
	}

	/** Stores two logs, a photo and signature for the first, and a C-card; returns their file names. */
	static List<String> storeLogsAndImages() throws Exception {
		Dao dao = new Dao(app());
		LogData log = storeLog(dao, 0);
		storeLog(dao, 1);
		DCFileHandler files = new DCFileHandler(app());
		// The names are built from the log's dbIndex, so they can only be made once the log is
		// stored.
		String photo = DCFileHandler.getPhotoFileNameFromID(log.dbIndex, 0);
		String sign = DCFileHandler.getSighFileNameFromID(log.dbIndex);
		assertTrue(files.writeImageFile(photo, picture(Color.RED)));
		assertTrue(files.writeImageFile(sign, picture(Color.BLACK)));
		assertTrue(files.writeImageFile("/img/c_card.jpg", picture(Color.GREEN)));
		// The first log is saved again with the photo list, signature and overflow flag, the
		// fields that only the Android backup carries.
		log.setPhotoFileNames(new ArrayList<>(Arrays.asList(photo)));
		log.instructorSignFileName = sign;
		log.overFlowWarning = true;
		assertTrue(dao.updateLogData(log));
		// The order is photo, signature, C-card; BackupZipTest pairs images, pictures and restored
		// files by this index.
		return Arrays.asList(photo, sign, "/img/c_card.jpg");
	}
}
