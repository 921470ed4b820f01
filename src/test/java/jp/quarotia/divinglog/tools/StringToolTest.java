/*
 * Plain JUnit tests of StringTool, run without Robolectric. Timestamps built from a date or a time
 * of day must round-trip to int arrays. Three-digit picker arrays must convert to and from
 * doubles, including the rounding and the upper limit.
 */
package jp.quarotia.divinglog.tools;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The conversions behind the date, time and three-digit pickers of the log screen. */
public class StringToolTest {

	@Test
	public void datesUseOneBasedMonthsAtLocalMidnight() {
		// Months are one-based here (January is 1), unlike Calendar.MONTH; 29 February 2024 checks
		// a leap day.
		assertArrayEquals(new int[]{2023, 1, 31}, StringTool.getDateIntsyyyyMMdd(StringTool.getTimeStampWithYear(2023, 1, 31)));
		assertArrayEquals(new int[]{2023, 12, 31}, StringTool.getDateIntsyyyyMMdd(StringTool.getTimeStampWithYear(2023, 12, 31)));
		assertArrayEquals(new int[]{2024, 2, 29}, StringTool.getDateIntsyyyyMMdd(StringTool.getTimeStampWithYear(2024, 2, 29)));
		// A date's timestamp falls at 00:00.
		assertArrayEquals(new int[]{0, 0}, StringTool.getTimeIntsHHmm(StringTool.getTimeStampWithYear(2023, 7, 5)));

		Calendar today = Calendar.getInstance();
		long init = StringTool.getInitDateTimeStamp();
		// Calendar.MONTH counts from 0, hence the +1 to match StringTool.
		assertArrayEquals(new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)},
				StringTool.getDateIntsyyyyMMdd(init));
		assertEquals(StringTool.getTimeStampWithYear(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)), init);
	}

	@Test
	public void timesOfDayKeepOrderAndAddMinutes() {
		long start = StringTool.getTimeStampWithHour(9, 30);
		assertArrayEquals(new int[]{9, 30}, StringTool.getTimeIntsHHmm(start));
		assertArrayEquals(new int[]{23, 59}, StringTool.getTimeIntsHHmm(StringTool.getTimeStampWithHour(23, 59)));
		assertTrue(start < StringTool.getTimeStampWithHour(10, 0));
		// 45 minutes is 2,700,000 ms, and 9:30 plus that is 10:15.
		assertArrayEquals(new int[]{10, 15}, StringTool.getTimeIntsHHmm(start + 45 * 60 * 1000));
		// 135 minutes is 2 × 60 + 15.
		assertArrayEquals(new int[]{2, 15}, StringTool.getTimeIntsHHmmFromMinute(135));
		assertArrayEquals(new int[]{0, 45}, StringTool.getTimeIntsHHmmFromMinute(45));
	}

	@Test
	public void threeDigitPickerEncodingsCarryTheSignOnEveryDigit() {
		// The digits are tens, units and tenths: 1 × 10 + 2 + 5 × 0.1 = 12.5.
		assertEquals(12.5, StringTool.getDoubleFrom3Degits(new int[]{1, 2, 5}), 1e-9);
		// A negative value carries the sign on each digit, so {0, -2, -5} is -2.5.
		assertEquals(-2.5, StringTool.getDoubleFrom3Degits(new int[]{0, -2, -5}), 1e-9);
		assertArrayEquals(new int[]{0, -2, -5}, StringTool.get3DigitsFromDouble(-2.5));
		// 12.46 rounds to the nearest tenth, 12.5.
		assertArrayEquals(new int[]{1, 2, 5}, StringTool.get3DigitsFromDouble(12.46));
		// 123.4 is above the largest value three digits can hold, so it becomes {9, 9, 9}.
		assertArrayEquals(new int[]{9, 9, 9}, StringTool.get3DigitsFromDouble(123.4));

		// In feet the digits are hundreds, tens and units: 6 × 10 = 60, and 59.6 rounds to 60.
		assertEquals(60, StringTool.getDoubleFrom3DegitsFt(new int[]{0, 6, 0}), 1e-9);
		assertArrayEquals(new int[]{0, 6, 0}, StringTool.get3DigitsFromDoubleFt(59.6));

		// Here the digits are units, tenths and hundredths: 0.2 + 0.05 = 0.25.
		assertEquals(0.25, StringTool.getDoubleFrom3DegitsSecondDecimal(new int[]{0, 2, 5}), 1e-9);
		assertArrayEquals(new int[]{6, 5, 0}, StringTool.get3DigitsSecondDecimalFromDouble(6.5));
		assertArrayEquals(new int[]{0, 0, 0}, StringTool.get3DigitsFromDouble(0));
	}
}
