/*
 * Checks how DC Solar replies are decoded and how setting commands are built. ReciveAnalize turns
 * framed replies into index date strings or a DCLinkData. DCLinkData is also built straight from
 * the raw record bytes in RECORD, which tests clone and patch byte by byte before merging dives
 * with integrate. DCSetting is filled from read replies, keyed by their two-letter header, and
 * then gives back write commands. assertThrows accepts any Exception as a pass.
 */
package jp.quarotia.divinglog.dcsolar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.quarotia.divinglog.entity.DCLinkData;
import jp.quarotia.divinglog.entity.DCSetting;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.StringTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules under the DC Solar screens: reply decoding (ReciveAnalize), DCLinkData and DCSetting.
 */
@RunWith(RobolectricTestRunner.class)
public class DCSolarDataTest {

	// two dives, 2024-07-15 10:30 and 2024-07-16 09:05
	private static final String INDEX = "i000B`A@'#PH>&`<0\"04`D9\r";
	// SF1, 45 min, max 18.3 m, 25.3 C, ave 9.5 m, warnings 0x05, samples 5/10/15 m at 26/25/24 C
	private static final String LOG = "l0025&!</\"AX`+3(A`+<!Q0!?%`4%`````P$``S+,`!!DP@`0EK@`$```73\r";
	// the same log decoded
	private static final byte[] RECORD = {24, 0x17, 15, 10, 30, 0, 45, 0x32, 0x21, 0, (byte) 183, 1, (byte) 197, 0, 95,
			20, 5, 5, 0, 0, 0, 3, 1, 0, 3, 50, (byte) 204, 0, 16, 100, (byte) 194, 0, 16, (byte) 150, (byte) 184, 0, 16};

	@Test
	public void logIndexDecoding() throws Exception {
		ReciveAnalize ra = new ReciveAnalize();
		// Each index entry comes back as a "yyyy/MM/dd - HH:mm" string, in the order the frame
		// lists them.
		assertEquals(Arrays.asList("2024/07/15 - 10:30", "2024/07/16 - 09:05"), ra.decodeLogIndex(INDEX));
		// A frame whose count is zero yields an empty list rather than an exception.
		assertTrue(ra.decodeLogIndex("i0001````80\r").isEmpty());
		// Only the two checksum hex digits differ, so the throw must come from checksum
		// verification.
		assertThrows(() -> ra.decodeLogIndex(INDEX.replace("D9\r", "D8\r")));
		assertThrows(() -> ra.decodeLogIndex("x000B"));

		// progress: bytes so far against the expected length
		assertEquals(9f / 24f, ReciveAnalize.getReceiveProgress(INDEX.substring(0, 9)), 1e-6);
		// A settings reply has no log header, so no length can be read from it.
		assertThrows(() -> ReciveAnalize.getReceiveProgress("fv001021"));
	}

	@Test
	public void logDataDecoding() throws Exception {
		DCLinkData d = new ReciveAnalize().getDecodeDCLinkData(LOG);
		assertEquals("2024/07/15 - 10:30", d.getDcLogID());
		// Byte 1 = 0x17 holds the safety factor in its high nibble (1) and the month in its low
		// nibble (7).
		assertEquals(Type.SaftyFactor.SF1, d.saftyFactor);
		assertEquals(7, d.monthMM);
		assertEquals(45, d.bottomTimeMinute);
		// Byte 7 = 0x32 splits into N2 = 3 (high nibble) and O2 = 2 (low nibble).
		assertEquals(3, d.n2Indicator);
		assertEquals(2, d.o2Indicator);
		assertEquals(0.3, d.maxPo2, 1e-9);
		// Bytes 9-10 = 0, 183 read as 183 tenths, which is 18.3 m.
		assertEquals(18.3, d.maxDepth, 1e-9);
		// Bytes 11-12 = 1, 197 give 453; the asserted 25.3 shows an offset of 200 tenths.
		assertEquals(25.3, d.waterTemp, 1e-9);
		assertEquals(9.5, d.aveDepth, 1e-9);
		assertEquals(20, d.sampleInterval);
		assertEquals(5, d.warningByte);
		// Bytes 23-24 = 0, 3 give the sample count.
		assertEquals(3, d.profCount);
		assertEquals("5.0,10.0,15.0", d.depthCSVstr);
		// A sample's temperature takes its low byte from the sample's second byte and two more
		// bits from bits 4-5 of its fourth byte. For the first sample, 204 + 256 × 1 = 460, less
		// 200, is 260, which is 26.0.
		assertEquals("26.0,25.0,24.0", d.tempCSVstr);

		// one character changed in transit: the checksum catches it
		assertThrows(() -> new ReciveAnalize().getDecodeDCLinkData(LOG.replace("DP@", "DQ@")));
		// A valid log body under the index header 'i' must still be refused.
		assertThrows(() -> new ReciveAnalize().getDecodeDCLinkData("i" + LOG.substring(1)));

		// gauge mode (0xFF in byte 18): no safety factor, PO2 or M-value
		byte[] gauge = RECORD.clone();
		gauge[18] = (byte) 0xFF;
		DCLinkData g = new DCLinkData(gauge);
		assertTrue(g.gageModeFlag);
		assertEquals(Type.SaftyFactor.NoneSpecified, g.saftyFactor);
		assertEquals(-999, g.maxPo2, 0);
		// -999 marks a value that is absent, as with maxPo2 above.
		assertEquals(-999, g.maxMvalue);
		// The month still comes from byte 1's low nibble when the safety factor is dropped.
		assertEquals(7, g.monthMM);
	}

	@Test
	public void logDataTextShowsHighNibblesAsFourBits() throws Exception {
		// the same log with N2 9 / O2 2 and a first sample carrying the N2/O2 pair 8 and 1
		String text = new ReciveAnalize().decodeLogData("l0025&!</\"AX`+9(A`+<!Q0!?%`4%`````P$``S+,@5!DP@`0EK@`$```6D\r");
		// 0x92 shifted as a signed Java byte gives -7, so this holds only if the high nibble is
		// read as unsigned 4 bits.
		assertTrue(text, text.contains("N2:  9\nO2:  2\n"));
		assertTrue(text, text.contains("[5.0m,26.0℃,(N2O2)=(8,1)]\n"));
	}

	@Test
	public void integrateMergesTwoDives() throws Exception {
		DCLinkData first = new DCLinkData(RECORD);
		byte[] second = RECORD.clone();
		second[2] = 16;								// the next day
		second[6] = 30;								// 30 min
		second[10] = (byte) 200;					// 20.0 m
		second[12] = (byte) 164;					// 22.0 C
		second[17] = 0x40;							// M-value warning
		second[25] = (byte) 200;					// first sample at 20.0 m
		first.integrate(new DCLinkData(second));

		// Bottom times add: 45 + 30 = 75.
		assertEquals(75, first.bottomTimeMinute);
		// Max depth takes the larger, water temperature the smaller, and the warning bytes are
		// ORed: 0x05 | 0x40 = 0x45.
		assertEquals(20.0, first.maxDepth, 1e-9);
		assertEquals(22.0, first.waterTemp, 1e-9);
		assertEquals(0x45, first.warningByte);
		assertEquals(6, first.profCount);
		// The second dive's samples are appended after the first's.
		assertEquals("5.0,10.0,15.0,20.0,10.0,15.0", first.depthCSVstr);
		assertEquals("26.0,25.0,24.0,26.0,25.0,24.0", first.tempCSVstr);
		// The average is recomputed over the six merged samples: (5 + 10 + 15 + 20 + 10 + 15) / 6
		// = 12.5. The stored 9.5 is not used.
		assertEquals(12.5, first.aveDepth, 1e-9);
		// Merged log IDs are joined with a comma.
		assertEquals("2024/07/15 - 10:30,2024/07/16 - 10:30", first.getDcLogID());

		// another safety factor: refused, nothing changed
		DCLinkData base = new DCLinkData(RECORD);
		byte[] sf2 = RECORD.clone();
		// 0x27 changes only the safety factor nibble (to 2); the month stays 7.
		sf2[1] = 0x27;
		assertThrows(() -> base.integrate(new DCLinkData(sf2)));
		// After the refusal, the first dive's fields must be untouched.
		assertEquals(45, base.bottomTimeMinute);
		assertEquals("5.0,10.0,15.0", base.depthCSVstr);
	}

	@Test
	public void integrateDivesWithoutProfileSamples() throws Exception {
		byte[] none = RECORD.clone();
		// Byte 24 is the low byte of the sample count, so setting it to 0 gives a record without
		// samples.
		none[24] = 0;								// no profile samples
		DCLinkData first = new DCLinkData(none);
		first.integrate(new DCLinkData(RECORD));
		assertEquals("5.0,10.0,15.0", first.depthCSVstr);
		assertEquals("26.0,25.0,24.0", first.tempCSVstr);
		// Only the dive with samples counts: (5 + 10 + 15) / 3 = 10.0. The sample-less dive's 9.5
		// is left out.
		assertEquals(10.0, first.aveDepth, 1e-9);

		DCLinkData both = new DCLinkData(none);
		both.integrate(new DCLinkData(none));
		assertEquals("", both.depthCSVstr);
		// With no samples on either side, the first dive's stored average is kept.
		assertEquals(9.5, both.aveDepth, 1e-9);
	}

	@Test
	public void settingReadLayouts() {
		DCSetting s = new DCSetting();
		for (String reply : new String[]{"fv001021", "pr20240715103000TYO02", "fb130fm", "fdd1200130",
				"fa07001080000900010000000511", "ft0130", "fwLON1"}) {
			// Replies end with CR, as the device sends them.
			s.setValueFromCode(reply + "\r");
		}
		assertEquals("001021", s.getVersion());
		assertEquals("2024/07/15", s.getDateStr());
		assertEquals("10:30", s.getTimeStr());
		assertEquals(DCSetting.CityCode.TYO, s.getCityCode());
		assertFalse(s.getDst());
		assertEquals(DCSetting.TimeFormat.h24, s.getTimeFormat());
		assertTrue(s.getBuzzer());
		assertEquals(DCSetting.LightLength.ms3000, s.getLightLength());
		assertFalse(s.getEco());
		assertEquals(DCSetting.DCtempUnit.f, s.getTempUnit());
		assertEquals(DCSetting.DCdepthUnit.m, s.getDepthUnit());
		assertEquals(DCSetting.DisplayType.DEP, s.getDisplayType());
		assertTrue(s.getMode());
		assertEquals(DCSetting.SamplingInterval.s20, s.getSamplingInterval());
		assertEquals(0, s.getIntervalAlarmPosition());
		assertEquals(DCSetting.Profile.use02, s.getProfile());
		// Only the leading "30m" of the array entry is compared.
		assertEquals("30m", s.getDepthAlarmStrArray()[s.getDepthAlarmPosition()].substring(0, 3));
		// The fa layout is five HHMM-plus-flag groups (alarms 1 to 4, then snooze) followed by the
		// time-report flag.
		assertEquals("07:00", s.getAlermTime1Str());
		assertTrue(s.getAlerm1());
		assertEquals("10:00", s.getAlermTime4Str());
		assertFalse(s.getAlerm4());
		assertEquals("00:05", s.getSnoozeTimeStr());
		assertTrue(s.getSnooze());
		assertTrue(s.getTimeReort());
		assertEquals("01:30", s.getTimerStr());
		assertEquals(DCSetting.CityCode.LON, s.getWTCityCode());
		assertTrue(s.getWTDst());

		// codes the app does not know fall back to the first or default value; other headers change nothing
		s.setValueFromCode("pr20240715103000XYZ09\r");
		s.setValueFromCode("fbx9xzz\r");
		s.setValueFromCode("OK\r");
		assertEquals(DCSetting.CityCode.UTC, s.getCityCode());
		assertEquals(DCSetting.TimeFormat.h12, s.getTimeFormat());
		assertTrue(s.getBuzzer());
		assertEquals(DCSetting.LightLength.ms1500, s.getLightLength());
		assertEquals(DCSetting.DCtempUnit.c, s.getTempUnit());
		assertEquals("001021", s.getVersion());
	}

	@Test
	public void settingSetCommands() {
		DCSetting s = new DCSetting();
		for (String reply : new String[]{"pr20240715103000TYO02", "fb130fm", "fdd1200130",
				"fa07001080000900010000000511", "ft0130", "fwLON1"}) {
			s.setValueFromCode(reply + "\r");
		}
		// Write commands are the header, then 'w', then the fields in the same layout they were
		// read in.
		assertEquals("fbw130fm", s.getSetCommand(DCSetting.Command.BasicInfo));
		assertEquals("fdwd1200130", s.getSetCommand(DCSetting.Command.DiveInfo));
		assertEquals("faw07001080000900010000000511", s.getSetCommand(DCSetting.Command.Alarm));
		assertEquals("ftw0130", s.getSetCommand(DCSetting.Command.Timer));
		assertEquals("fwwLON1", s.getSetCommand(DCSetting.Command.WorldTime));
		// date sync off: the device's own time, gone on since it was read
		assertTrue(s.getSetCommand(DCSetting.Command.Date).matches("prw2024071510300[0-9]TYO02"));

		s.setSwichFlag(false, DCSetting.ItemType.Buzzer);
		s.setTempUnit(DCSetting.DCtempUnit.c);
		s.setDepthUnit(DCSetting.DCdepthUnit.ft);
		s.setIntervalAlarmPosition(1);
		s.setdepthAlarmPosition(0);
		s.setSamplingInterval(DCSetting.SamplingInterval.s60);
		s.setAlermTime2(6, 45);
		s.setSwichFlag(true, DCSetting.ItemType.Alarm2);
		s.setTimer(0, 5);
		s.setWTCityCide(DCSetting.CityCode.HNL);
		s.setSwichFlag(false, DCSetting.ItemType.WTDst);
		// The fb fields are buzzer, light length, eco, temperature unit and depth unit, so this
		// shows buzzer 0 and the units c, f.
		assertEquals("fbw030cf", s.getSetCommand(DCSetting.Command.BasicInfo));
		assertEquals("fdwd1603100", s.getSetCommand(DCSetting.Command.DiveInfo));
		// Only alarm 2's group changes, to 0645 with its flag set.
		assertEquals("faw07001064510900010000000511", s.getSetCommand(DCSetting.Command.Alarm));
		assertEquals("ftw0005", s.getSetCommand(DCSetting.Command.Timer));
		assertEquals("fwwHNL0", s.getSetCommand(DCSetting.Command.WorldTime));

		// date sync on: the phone's clock
		s.setSwichFlag(true, DCSetting.ItemType.DateSync);
		String date = s.getSetCommand(DCSetting.Command.Date);
		assertTrue(date.startsWith("prw") && date.endsWith("TYO02"));
		// Characters 3 to 16 are the 14-digit yyyyMMddHHmmss time after "prw"; it must lie within
		// 2 s of now.
		assertEquals(System.currentTimeMillis(), StringTool.getTimeStampWithYYYYMMDDHHMMSS(date.substring(3, 17)), 2000);
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Only Exception is caught, so an AssertionError raised inside the call still fails the test.
	 */
	private static void assertThrows(Call call) {
		try {
			call.run();
		} catch (Exception expected) {
			return;
		}
		fail("no exception");
	}
}
