/*
 * Checks the Setting rules other code depends on: the SharedPreferences keys and stored forms that
 * saveSeting writes and the constructor reads back, one key per hidden flag, and the conversions
 * between display units and stored metric values. Every Setting here is built from the app's
 * "setting" preferences, so each save is seen by the next Setting made in the same test.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.entity.Type.DataType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the settings rest on: the keys they are saved under and the unit conversions. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private static SharedPreferences prefs() {
		return AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Values come back under the keys other screens read; every hidden flag has a key of its own. */
	@Test
	public void savedKeysComeBack() {
		Setting s = new Setting(prefs());
		s.depthUnit = Setting.DepthUnit.F;
		s.pressureUnit = Setting.PressureUnit.PSI;
		s.mapType = Setting.MapType.SATELLITE;
		s.setTotalDepthInit(100);
		s.setDiveCountInit(7);
		s.setDiveTimeInit(12);
		s.setStorageSetting(1);
		s.setDcsettingDateSyncFlag(true);
		s.saveSeting(prefs());
		// Enums are stored as their ordinal: feet 1, psi 2, satellite 1, and the default thickness
		// unit 0.
		assertEquals(1, prefs().getInt("DepthUnit", -1));
		assertEquals(2, prefs().getInt("PressureUnit", -1));
		assertEquals(1, prefs().getInt("MapType", -1));
		assertEquals(0, prefs().getInt("ThicknessUnit", -1));
		assertEquals(7, prefs().getInt("DiveCountInit", -1));
		assertEquals(12, prefs().getInt("DiveTimeInit", -1));
		assertEquals(1, prefs().getInt("StorageSetting", -1));
		assertTrue(prefs().getBoolean("DcsettingDateSyncFlag", false));
		// The total-depth start is stored as the raw bits of a double in metres: 100 ft gives
		// about 30.49 m, and reading it back in feet gives 100 again.
		double metres = Double.longBitsToDouble(prefs().getLong("TotalDepthInt", 0));
		assertTrue(String.valueOf(metres), metres >= 100 / 3.28 && metres < 100 / 3.28 + 0.1);
		Setting back = new Setting(prefs());
		assertEquals(100, back.getTotalDepthInit());
		assertEquals(Setting.PressureUnit.PSI, back.pressureUnit);

		for (DataType hidden : DataType.values()) {
			// Preferences are cleared on each pass so that only the one flag set in this pass can
			// be saved.
			prefs().edit().clear().commit();
			Setting one = new Setting(prefs());
			one.setHiddenFlag(true, hidden);
			boolean kept = one.getHiddenFlag(hidden);
			// DcLogID and Unknown do not keep a hidden flag; every other type keeps it, and after
			// a save and reload only that type reads as hidden.
			assertEquals(hidden.toString(), hidden != DataType.DcLogID && hidden != DataType.Unknown, kept);
			one.saveSeting(prefs());
			Setting read = new Setting(prefs());
			for (DataType other : DataType.values()) {
				assertEquals(hidden + " / " + other, kept && other == hidden, read.getHiddenFlag(other));
			}
		}
	}

	/** Display units to stored metric values and back; -999 (blank) is never converted. */
	@Test
	public void unitConversions() {
		Setting s = new Setting(prefs());
		// With default units, depth passes through unchanged.
		assertEquals(12.34, s.getConversionDepth(12.34), 0);
		s.depthUnit = Setting.DepthUnit.F;
		// 10 m gives 32.0 ft, so the display value is a whole number of feet; each whole foot from
		// 1 to 999 survives the trip to metres and back.
		assertEquals(32.0, s.getConversionDepth(10), 0);
		for (int feet = 1; feet <= 999; feet++) {
			assertEquals(feet, s.getConversionDepth(s.setConversionDepth(feet)), 0);
		}

		s.tempUnit = Setting.TempUnit.F;
		assertEquals(77.0, s.getConversionTemp(25), 1e-9);
		assertEquals(-5.0, s.setConversionTemp(23), 1e-9);

		s.weightUnit = Setting.WeightUnit.LB;
		assertEquals(22.046, s.getConversionWeight(10), 1e-9);
		assertEquals(10.0, s.setConversionWeight(22.046), 1e-9);

		s.pressureUnit = Setting.PressureUnit.MPA;
		// 205 bar shows as 21.0 MPa, so a half rounds up; 200 bar shows as 2901 psi (about 2900.76
		// rounded).
		assertEquals(21.0, s.getConversionPressure(205), 0);
		assertEquals(200.0, s.setConversionPressure(20), 0);
		s.pressureUnit = Setting.PressureUnit.PSI;
		assertEquals(2901.0, s.getConversionPressure(200), 0);
		assertEquals(200.0, s.setConversionPressure(2900.76), 1e-4);

		s.thicknessUnit = Setting.ThicknessUnit.INCH;
		assertEquals(0.25, s.getConversionThickness(6.35), 1e-9);
		for (int hundredths = 1; hundredths <= 999; hundredths++) {
			double inch = hundredths / 100.0;
			double mm = s.setConversionThickness(inch);
			// Inches to millimetres and back may gain up to half a hundredth but never lose: each
			// value from 0.01 to 9.99 in comes back in [inch, inch + 0.005).
			assertTrue(inch + " in", s.getConversionThickness(mm) >= inch && s.getConversionThickness(mm) < inch + 0.005);
		}

		// BLANK_VALUE is passed through every setter conversion unchanged, so a blank field stays
		// blank in any unit.
		double blank = LogData.BLANK_VALUE;
		assertEquals(blank, s.setConversionDepth(blank), 0);
		assertEquals(blank, s.setConversionTemp(blank), 0);
		assertEquals(blank, s.setConversionWeight(blank), 0);
		assertEquals(blank, s.setConversionPressure(blank), 0);
		assertEquals(blank, s.setConversionThickness(blank), 0);
	}
}
