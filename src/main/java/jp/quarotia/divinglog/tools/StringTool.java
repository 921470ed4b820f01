package jp.quarotia.divinglog.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付・時刻・数値ピッカー用の変換をまとめたクラス。
 * Dates and times use the device's default time zone; months are 1-based (1 = January).
 * The three-digit picker values are signed digit by digit: a negative value has every digit
 * negative, e.g. -5.3 is {0, -5, -3}.
 */
public final class StringTool {

	private static final String FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

	private StringTool() {
	}

	/***********************************************************************************************
	 * 日付と時刻
	 ***********************************************************************************************/
	/**
	 * 今日の0時のタイムスタンプ
	 */
	public static long getInitDateTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		return getTimeStampWithYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 年月日（月は1〜12）の0時のタイムスタンプ
	 */
	public static long getTimeStampWithYear(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * タイムスタンプから {年, 月(1〜12), 日}
	 */
	public static int[] getDateIntsyyyyMMdd(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
	}

	/**
	 * 時分のタイムスタンプ。The day is always 1970-01-01 (local), so start times sort by the time
	 * of day alone.
	 */
	public static long getTimeStampWithHour(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(1970, Calendar.JANUARY, 1, hour, minute, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * タイムスタンプから {時(0〜23), 分}
	 */
	public static int[] getTimeIntsHHmm(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
	}

	/**
	 * 分から {時, 分}。例: 135 -> {2, 15}
	 */
	public static int[] getTimeIntsHHmmFromMinute(int minutes) {
		return new int[]{minutes / 60, minutes % 60};
	}

	/**
	 * "yyyyMMddHHmmss" をタイムスタンプにする。読めない場合は0。
	 */
	public static long getTimeStampWithYYYYMMDDHHMMSS(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_YYYYMMDDHHMMSS, Locale.ENGLISH);
		try {
			return format.parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * タイムスタンプを "yyyyMMddHHmmss" にする
	 */
	public static String getYYYYMMDDHHMMSSFromTimeStamp(long timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_YYYYMMDDHHMMSS, Locale.ENGLISH);
		return format.format(new Date(timeStamp));
	}

	/***********************************************************************************************
	 * 3桁のピッカー
	 ***********************************************************************************************/
	/**
	 * {d0, d1, d2} -> d0d1.d2 （例: {1, 2, 5} -> 12.5）
	 */
	public static double getDoubleFrom3Degits(int[] digits) {
		return (digits[0] * 100 + digits[1] * 10 + digits[2]) / 10.0;
	}

	/**
	 * {d0, d1, d2} -> d0d1d2 （フィート、小数なし。例: {1, 2, 5} -> 125）
	 */
	public static double getDoubleFrom3DegitsFt(int[] digits) {
		return digits[0] * 100 + digits[1] * 10 + digits[2];
	}

	/**
	 * {d0, d1, d2} -> d0.d1d2 （例: {6, 5, 0} -> 6.50）
	 */
	public static double getDoubleFrom3DegitsSecondDecimal(int[] digits) {
		return (digits[0] * 100 + digits[1] * 10 + digits[2]) / 100.0;
	}

	/**
	 * getDoubleFrom3Degits の逆（0.1単位で丸め、99.9まで）
	 */
	public static int[] get3DigitsFromDouble(double value) {
		return get3DigitsFromCount(value, Math.round(Math.abs(value) * 10));
	}

	/**
	 * getDoubleFrom3DegitsFt の逆（1単位で丸め、999まで）
	 */
	public static int[] get3DigitsFromDoubleFt(double value) {
		return get3DigitsFromCount(value, Math.round(Math.abs(value)));
	}

	/**
	 * getDoubleFrom3DegitsSecondDecimal の逆（0.01単位で丸め、9.99まで）
	 */
	public static int[] get3DigitsSecondDecimalFromDouble(double value) {
		return get3DigitsFromCount(value, Math.round(Math.abs(value) * 100));
	}

	/**
	 * 0〜999 の数を3桁に分け、value が負なら全桁を負にする
	 */
	private static int[] get3DigitsFromCount(double value, long count) {
		int n = (int) Math.min(count, 999);
		int[] digits = new int[]{n / 100, (n / 10) % 10, n % 10};
		if (value < 0) {
			for (int i = 0; i < digits.length; i++) {
				digits[i] = -digits[i];
			}
		}
		return digits;
	}

	/***********************************************************************************************
	 * その他
	 ***********************************************************************************************/
	/**
	 * 2桁の大文字16進数（例: 10 -> "0A"）
	 */
	public static String getHexLarge2String(int value) {
		return String.format(Locale.ENGLISH, "%02X", value);
	}
}
