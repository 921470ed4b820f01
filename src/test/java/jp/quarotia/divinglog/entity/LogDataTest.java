/*
 * Checks LogData on its own: values entered through the editors in imperial or metric units are
 * stored metric and shown in either, blank fields show as empty text, end time and air consumption
 * are derived from other fields, and a Parcel round trip keeps its fields. setUp builds two
 * Setting objects from the same "setting" preferences and turns one to imperial in memory only, so
 * the metric one keeps the preference defaults.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import jp.quarotia.divinglog.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LogData's unit conversions between what the editors show and what is stored, and its blanks. */
@RunWith(RobolectricTestRunner.class)
public class LogDataTest {

	private Setting metric;
	private Setting imperial;

	@Before
	public void units() {
		Context app = AppRun.app();
		metric = new Setting(app.getSharedPreferences("setting", Context.MODE_PRIVATE));
		imperial = new Setting(app.getSharedPreferences("setting", Context.MODE_PRIVATE));
		imperial.depthUnit = Setting.DepthUnit.F;
		imperial.pressureUnit = Setting.PressureUnit.PSI;
		imperial.tempUnit = Setting.TempUnit.F;
		imperial.weightUnit = Setting.WeightUnit.LB;
		imperial.thicknessUnit = Setting.ThicknessUnit.INCH;
	}

	@Test
	public void valuesEnteredInOneUnitAreStoredMetricAndShownInEither() {
		LogData log = new LogData();
		// Digit arrays are the editor wheels: {0, 6, 0} in feet is 60 ft, stored as metres and
		// shown as 18.3 m.
		log.setMaxDepthFromDegits(new int[]{0, 6, 0}, imperial);
		assertEquals("60ft", log.getMaxDepthStr(imperial));
		assertArrayEquals(new int[]{0, 6, 0}, log.getMaxDepthDegits(imperial));
		assertEquals("18.3m", log.getMaxDepthStr(metric));

		log.setStartPressureFromString("3000", imperial);
		log.setEndPressureFromString("500", imperial);
		// 3000 psi is stored as 206.84 bar; with the end at 500 psi (about 34.5 bar), used
		// pressure is about 172.4, shown as 172 bar.
		assertEquals(206.84, log.startPressure, 0.01);
		assertEquals("3000 psi", log.getStartPressureStr(imperial));
		assertEquals("3000", log.getStartPressureStrWithoutUnit(imperial));
		assertEquals("172 bar", log.getUsedPressureStr(metric));
		// 20 MPa entered is stored and shown as 200 bar.
		log.setStartPressureFromString("20", metricWith(Setting.PressureUnit.MPA));
		assertEquals("200 bar", log.getStartPressureStr(metric));

		log.setWaterTempFromDegits(new int[]{7, 7, 0}, imperial);
		assertEquals(25.0, log.waterTemp, 0.01);
		assertEquals("77.0℉", log.getWaterTempStr(imperial));
		// Negative digits give a value below zero: {0, −2, −5} is −2.5 ℃, and reading the digits
		// back returns the same array.
		log.setTempFromDegits(new int[]{0, -2, -5}, metric);
		assertEquals("-2.5℃", log.getTempStr(metric));
		assertArrayEquals(new int[]{0, -2, -5}, log.getTempDegits(metric));

		log.setWeightFromDegits(new int[]{1, 2, 0}, imperial);
		assertEquals("12.0lb", log.getWeightStr(imperial));
		// 12 lb shows as 5.4 kg (12 / 2.2046 ≈ 5.44).
		assertEquals("5.4kg", log.getWeightStr(metric));
		log.setSuitThicknessFromDegits(new int[]{0, 2, 5}, imperial);
		assertEquals("0.25in", log.getSuitThicknessStr(imperial));
		assertArrayEquals(new int[]{0, 2, 5}, log.getSuitThicknessDegits(imperial));
		log.setTransparencyFromString("66", imperial);
		assertEquals("66ft", log.getTransparencyStr(imperial));
	}

	@Test
	public void blanksShowNothingAndEmptiedFieldsBecomeBlankAgain() {
		LogData log = new LogData();
		// A new LogData has every field blank, and each getter returns empty text rather than a
		// number.
		for (String shown : new String[]{log.getStartTimeStr(), log.getEndTimeStr(), log.getBottomTimeStr(),
				log.getAveDepthStr(metric), log.getMaxDepthStr(metric), log.getStartPressureStr(metric),
				log.getUsedPressureStr(metric), log.getTempStr(metric), log.getWaterTempStr(metric),
				log.getTransparencyStr(metric), log.getTankSizeStr(), log.getWeightStr(metric),
				log.getNitroxRatioStr(), log.getSuitThicknessStr(metric), log.getSurfaceAirConsumptionStr()}) {
			assertEquals("", shown);
		}
		assertArrayEquals(new int[]{0, 0}, log.getStartTimeDigitHHmm());
		// Digit getters give zeros for a blank field, so an editor opens on 0.
		assertArrayEquals(new int[]{0, 0, 0}, log.getMaxDepthDegits(metric));

		log.setStartPressureFromString("200", metric);
		// Used pressure needs both ends; with only the start set, it stays empty.
		assertEquals("", log.getUsedPressureStr(metric));
		// Entering −999 in any unit stores BLANK_VALUE, so a field the editor empties becomes
		// blank again.
		log.setStartPressureFromString("-999", imperial);
		log.setTankSizeFromString("-999");
		log.setNitroxRatioFromString("-999");
		assertEquals(LogData.BLANK_VALUE, log.startPressure, 0);
		assertEquals("", log.getStartPressureStr(imperial));
		assertEquals("", log.getTankSizeStr());
		assertEquals("", log.getNitroxRatioStr());
		// With the start pressure blank, any end pressure passes the check.
		assertTrue(log.validateEndPressure(50, metric));
	}

	@Test
	public void derivedValuesFollowFromTheEnteredOnes() {
		LogData log = new LogData();
		log.setStartTimeWithHour(23, 30);
		log.setBottomTimeWithHour(0, 45);
		// End time wraps past midnight: 23:30 plus 0:45 is 00:15.
		assertEquals("00:15", log.getEndTimeStr());
		log.setStartPressure(200);
		log.setEndPressure(50);
		log.setTankSize(10);
		log.setAveDepth(15);
		log.setBottomTimeMinute(50);
		// 150 bar × 10 l over 50 min is 30 l/min at depth; at 15 m the pressure is 2.5 bar, so 30
		// / 2.5 = 12.0 l/min.
		assertEquals("12.0 l/min", log.getSurfaceAirConsumptionStr());
	}

	@Test
	public void parcelledLogKeepsPickedUrisAndTheTemporarySignature() {
		LogData log = new LogData();
		log.dbIndex = 4;
		log.location = "Izu";
		// The photo list mixes a stored path String with a picked Uri, which is why it holds
		// Objects.
		log.setPhotoFileNames(new ArrayList<Object>(Arrays.asList("/img/4/a.jpg")));
		log.addUriToPhotoFileNames(new ArrayList<>(Arrays.asList(Uri.parse("content://picker/1"))));
		log.setTmpInstructorSignFileName("/tmp/4/4_sign.png");
		log.suitTypeArray.add(Type.SuitType.Hood);
		log.setMaxDepth(18.2);

		Parcel parcel = Parcel.obtain();
		log.writeToParcel(parcel, 0);
		// The read must start at the beginning of the Parcel, or the creator would read from where
		// writing ended.
		parcel.setDataPosition(0);
		LogData copy = LogData.CREATOR.createFromParcel(parcel);
		assertEquals(4, copy.dbIndex);
		assertEquals("Izu", copy.location);
		assertEquals(log.photoFileNames, copy.photoFileNames);
		// The picked entry comes back as a Uri and the temporary flag is kept, so unsaved photo
		// picks survive the trip.
		assertTrue(copy.photoFileNames.get(1) instanceof Uri);
		assertTrue(copy.getPhotoTmpFlag());
		assertEquals("/tmp/4/4_sign.png", copy.instructorSignFileName);
		assertEquals(Arrays.asList(Type.SuitType.Hood), copy.suitTypeArray);
		assertEquals(18.2, copy.maxDepth, 0);
		assertEquals(log.date, copy.date);
	}

	/** Metric units with another pressure unit. */
	private static Setting metricWith(Setting.PressureUnit pressure) {
		Setting setting = new Setting(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE));
		setting.pressureUnit = pressure;
		return setting;
	}
}
