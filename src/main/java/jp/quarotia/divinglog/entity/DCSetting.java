/*
 * Holds a dive computer's settings as the fixed-width text codes it exchanges and converts them to
 * and from typed values for a settings screen. setValueFromCode picks a field layout from a line's
 * first two characters and slices fixed offsets into fields. Getters, setters and the
 * ItemType-keyed getSpinnerStrings, getSwichFlag and setSwichFlag let the screen read and edit
 * those fields. getSetCommand then joins the same fields, in the same order, behind a
 * three-character header. The Date command expects a Date line to have been parsed first, because
 * it advances that device time by the time elapsed since.
 */
package jp.quarotia.divinglog.entity;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.tools.StringTool;

/**
 * Every field starts at a placeholder of the width its code uses ("0000", "00", "0"), so the
 * slicing and parsing getters work before any line has been parsed.
 */
public class DCSetting {

	/**
	 * Six characters taken from a Version line; empty until one is parsed.
	 */
	private String version = "";
	/**
	 * Date parts are kept as the zero-padded digit strings sliced from the Date line; getDateItems
	 * parses them, so the placeholders yield {0, 0, 0}.
	 */
	private String year = "0000";
	private String month = "00";
	private String day = "00";
	private String hhmm = "0000";
	private String second = "00";
	/**
	 * Home-city code from the Date line; unknown codes become UTC in CityCode.getByCityCode.
	 */
	private CityCode cityCode = CityCode.UTC;
	/**
	 * dst, like buzzer, eco, mode, the alarm, snooze and time-report flags and wtDst, holds "0"
	 * for off and another character for on, as read by getBoolFromOnOffStr.
	 */
	private String dst = "0";
	private TimeFormat timeFormat = TimeFormat.h24;
	/**
	 * When true, getDateSetCommand sends the phone's current clock instead of the extrapolated
	 * device time; it is never written into any command string itself.
	 */
	private boolean dateSyncFlag = false;
	/**
	 * Device time from the last Date line, converted to milliseconds by StringTool; paired with
	 * dataGetTimeStamp to extrapolate the device clock.
	 */
	private long timeStamp = 0;
	private String buzzer = "0";
	private LightLength lightLength = LightLength.ms1500;
	private String eco = "0";
	private DCtempUnit tempUnit = DCtempUnit.c;
	private DCdepthUnit depthUnit = DCdepthUnit.m;
	private DisplayType displayType = DisplayType.NDL;
	private String mode = "0";
	private SamplingInterval samplingInterval = SamplingInterval.s10;
	/**
	 * intervalAlarm and depthAlarm hold two-digit entries of intervalArrayM, with "00" meaning
	 * OFF; picker positions are found by looking these codes up in that list.
	 */
	private String intervalAlarm = "00";
	private String depthAlarm ="00";
	private Profile profile = Profile.noO2;
	private String alarm1 = "0";
	private String alarmTime1 = "0000";
	private String alarm2 = "0";
	private String alarmTime2 = "0000";
	private String alarm3 = "0";
	private String alarmTime3 = "0000";
	private String alarm4 = "0";
	private String alarmTime4 = "0000";
	private String snooze = "0";
	private String snoozeTime = "0000";
	private String timeReport = "0";
	private String timer = "0000";
	private CityCode wtCityCode = CityCode.UTC;
	private String wtDst = "0";
	/**
	 * Phone clock in milliseconds when the Date line was parsed; stays 0 until then.
	 */
	private long dataGetTimeStamp = 0;

	// 水深アラームピッカーで表示する値と文字列のリスト
	private ArrayList<String> intervalArrayM = new ArrayList<String>();
	/**
	 * intervalArrayM holds two-digit codes and intervalStrArray the label at the same index, so
	 * one picker position indexes both; index 0 is "00"/"OFF" and index k for k of 1 or more is k
	 * + 2 metres.
	 */
	private ArrayList<String> intervalStrArray = new ArrayList<String>();

	public DCSetting(){
		//水深アラームピッカーで表示する値と文字列のリストを準備 開始 //
		intervalArrayM = new ArrayList<String>();
		intervalStrArray = new ArrayList<String>();
		intervalArrayM.add("00");
		intervalStrArray.add("OFF");
		// Adds 97 entries, "03" to "99", labelled "3m" to "99m"; 1 m and 2 m are absent, so
		// position 1 already means 3 m and the last position is 97.
		for (int i = 3; i < 100; i++) {
			intervalArrayM.add(String.format(Locale.ENGLISH,"%02d", i));
			intervalStrArray.add(String.valueOf(i) + "m");
		}
		// Relabels each metre entry that a multiple of 5 ft up to 325 ft rounds to: 10 / 3.28 =
		// 3.05 rounds to 3, giving "3m・10ft"; 15 ft gives 4.57, so "5m・15ft"; 325 ft gives 99.09,
		// so "99m・325ft". Integer.valueOf drops the leading zero of the stored code.
		for (int i = 5; i < 330; i+=5) {
			int iM = Math.round(i / 3.28f);
			int index = intervalArrayM.indexOf(String.format(Locale.ENGLISH, "%02d", iM));
			// 5 ft rounds to 2 m, which is not in the list, so indexOf gives -1 and that step is
			// skipped; remove(-1) would otherwise throw.
			if (index < 0) continue;
			String str = Integer.valueOf(intervalArrayM.get(index)) + "m・" + i + "ft";
			// Removing and then inserting at the same index replaces the label in place, so both
			// lists keep the same length and stay aligned.
			intervalStrArray.remove(index);
			intervalStrArray.add(index,str);
		}
		//水深アラームピッカーで表示する値と文字列のリスト 終了 //
	}

	/** 引数に渡したATコマンドからこのクラスの変数に値をセット
	 * @param command ATコマンド
	 */
	public void setValueFromCode(String command) {
		// A line shorter than two characters throws here. Each branch slices fixed offsets, so a
		// truncated line throws partway, after the fields before the failing slice have already
		// been updated. A prefix that matches no branch leaves every field unchanged.
		String commandType = command.substring(0,2);
		if (commandType.equals(Command.Version.header())) {
			// A Version line must be at least eight characters: two for the header, six for the
			// value.
			this.version = command.substring(2,8);
		} else if (commandType.equals(Command.Date.header())) {
			// Date layout after the two-letter header: four-digit year, two-digit month and day,
			// four-digit HHMM, two-digit seconds, a three-letter city code, one DST character and
			// one time-format character, 21 characters in all.
			this.year = command.substring(2,6);
			this.month = command.substring(6,8);
			this.day = command.substring(8,10);
			this.hhmm = command.substring(10,14);
			this.second = command.substring(14,16);
			// Unknown city codes and time-format characters fall back to UTC and h12 in their
			// lookup methods instead of failing.
			this.cityCode = CityCode.getByCityCode(command.substring(16,19));
			this.dst = command.substring(19,20);
			this.timeFormat = TimeFormat.getTimeFormat(command.substring(20,21));
			// The device time and the phone time of receipt are stored together, so
			// getDateSetCommand can later add the interval between them.
			this.timeStamp = StringTool.getTimeStampWithYYYYMMDDHHMMSS(this.year + this.month + this.day + this.hhmm + this.second);
			this.dataGetTimeStamp = System.currentTimeMillis();
		} else if (commandType.equals(Command.BasicInfo.header())) {
			// BasicInfo carries five single characters at offsets 2 to 6: buzzer, light length,
			// eco, temperature unit and depth unit.
			this.buzzer = command.substring(2,3);
			this.lightLength = LightLength.getLightLength(command.substring(3,4));
			this.eco = command.substring(4,5);
			this.tempUnit = DCtempUnit.getTempUnit(command.substring(5,6));
			this.depthUnit = DCdepthUnit.getDepth(command.substring(6,7));
		} else if (commandType.equals(Command.DiveInfo.header())) {
			// DiveInfo layout: display type at 2, mode at 3, sampling interval at 4, two-digit
			// interval alarm at 5–6, profile at 7, two-digit depth alarm at 8–9;
			// getDiveInfoSetCommand writes them back in that order.
			this.displayType = DisplayType.getDisplayType(command.substring(2,3));
			this.mode = command.substring(3,4);
			this.samplingInterval = SamplingInterval.getSamplingInterval(command.substring(4,5));
			this.intervalAlarm = command.substring(5,7);
			String profileStr = command.substring(7,8);
			this.depthAlarm = command.substring(8,10);
			this.profile = Profile.getProfile(profileStr);
		} else if (commandType.equals(Command.Alarm.header())) {
			// Alarm layout repeats a four-digit HHMM followed by its on/off flag for alarms 1 to
			// 4, then the snooze time and flag, then the time-report flag: 26 characters after the
			// header, ending at offset 28.
			this.alarmTime1 = command.substring(2,6);
			this.alarm1 = command.substring(6,7);
			this.alarmTime2 = command.substring(7,11);
			this.alarm2 = command.substring(11,12);
			this.alarmTime3 = command.substring(12,16);
			this.alarm3 = command.substring(16,17);
			this.alarmTime4 = command.substring(17,21);
			this.alarm4 = command.substring(21,22);
			this.snoozeTime = command.substring(22,26);
			this.snooze = command.substring(26,27);
			this.timeReport = command.substring(27,28);
		} else if (commandType.equals(Command.Timer.header())) {
			// Timer carries a single four-digit HHMM value at offsets 2 to 5.
			this.timer = command.substring(2,6);
		} else if (commandType.equals(Command.WorldTime.header())) {
			// WorldTime carries only a three-letter city code and its DST flag, kept apart from
			// the home-city fields set by the Date line.
			this.wtCityCode = CityCode.getByCityCode(command.substring(2,5));
			this.wtDst = command.substring(5,6);
		}
	}

	/** 設定用ATコマンドを取得メイン
	 * @param commandType 送信するコマンドタイプ
	 * @return 送信する設定用ATコマンド
	 */
	public String getSetCommand(Command commandType) {
		// Version has no case below, so it yields the empty string; each other type yields its
		// write header plus its fields.
		String command = "";
		switch (commandType) {
			case Date:
				command = getDateSetCommand();
				break;
			case BasicInfo:
				command = getBasicInfoSetCommand();
				break;
			case DiveInfo:
				command = getDiveInfoSetCommand();
				break;
			case Alarm:
				command = getAlarmSetCommand();
				break;
			case Timer:
				command = getTimerSetCommand();
				break;
			case WorldTime:
				command = getWorldTimeSetCommand();
		}
		// Every outgoing command, including an empty one, is logged at error level under the tag
		// "tag".
		Log.e("tag", "設定送信: " + command);
		return command;
	}

	/** 設定用ATコマンドを取得ー時刻
	 * @return 戻り値に値をセットして返す
	 */
	private String getDateSetCommand() {
		// The time sent is derived from millisecond stamps; hhmm, which setTime edits, is not used
		// here, so setTime changes only what getTimeStr and getTimeItems return.
		long nowTimeStamp = System.currentTimeMillis();
		String dateStr;
		// With sync on, the phone's clock goes out. Otherwise the device time read last is
		// advanced by the time since it was read: a Date line reading 09:00:00 and a call 90 s
		// later send 09:01:30. If no Date line was ever parsed both stamps are 0, so the sum
		// equals the current phone time.
		if (dateSyncFlag) {
			dateStr = StringTool.getYYYYMMDDHHMMSSFromTimeStamp(nowTimeStamp);
		} else {
			dateStr = StringTool.getYYYYMMDDHHMMSSFromTimeStamp(timeStamp + (nowTimeStamp - dataGetTimeStamp));
		}
		// The three-character write header moves every field one place right of where the parse
		// reads it: the city code starts at offset 17 here but at 16 in an incoming line.
		String command = Command.Date.setCommandHeader();
		command += dateStr;
		command += cityCode.code();
		command += dst;
		command += timeFormat.getValue();
		return command;
	}

	/** 設定用ATコマンドを取得
	 * @return 基本設定用のATコマンドをセットする
	 */
	private String getBasicInfoSetCommand() {
		// Same field order as the BasicInfo branch of setValueFromCode; buzzer and eco go out as
		// their stored "0"/"1" strings, the enums as their one-character codes.
		String command = Command.BasicInfo.setCommandHeader();
		command += buzzer;
		command += lightLength.getValue();
		command += eco;
		command += tempUnit.getValue();
		command += depthUnit.getValue();
		return command;
	}

	/** 設定用ATコマンドを取得
	 * @return ダイビング関係の設定用ATコマンドをセットして返す
	 */
	private String getDiveInfoSetCommand() {
		// Profile precedes depthAlarm, matching offsets 7 and 8–9 of the parsed DiveInfo line, so
		// the device sees the same layout it sent.
		String command = Command.DiveInfo.setCommandHeader();
		command += displayType.getValue();
		command += mode;
		command += samplingInterval.getValue();
		command += intervalAlarm;
		command += profile.getValue();
		command += depthAlarm;
		return command;
	}

	/** 設定用ATコマンドを取得
	 * @return アラーム関係の設定用ATコマンドをセットして返す
	 */
	private String getAlarmSetCommand() {
		// Each alarm time precedes its flag, mirroring the Alarm parse; the times come from
		// getHHMMStr, so they stay four characters only while hours and minutes are 0 to 99.
		String command = Command.Alarm.setCommandHeader();
		command += alarmTime1;
		command += alarm1;
		command += alarmTime2;
		command += alarm2;
		command += alarmTime3;
		command += alarm3;
		command += alarmTime4;
		command += alarm4;
		command += snoozeTime;
		command += snooze;
		command += timeReport;
		return command;
	}

	/** 設定用ATコマンドを取得
	 * @return タイマー設定用のATコマンドをセットして返す
	 */
	private String getTimerSetCommand() {
		// The only field is the four-character HHMM set by setTimer.
		String command = Command.Timer.setCommandHeader();
		command += timer;
		return command;
	}

	/** 設定用ATコマンドを取得
	 * @return ワールドタイム設定用のATコマンドをセットして返す
	 */
	private String getWorldTimeSetCommand() {
	 	// wtCityCode.code() gives the same three letters that getByCityCode matched on the way in.
	 	String command = Command.WorldTime.setCommandHeader();
		command += wtCityCode.code();
		command += wtDst;
		return command;
	}

	/**
	 * Setting groups exchanged with the device; header gives each group's two-letter prefix, which
	 * getCommand and setCommandHeader extend with "r" and "w".
	 */
	public enum Command {
		Version,
		Date,
		BasicInfo,
		DiveInfo,
		Alarm,
		Timer,
		WorldTime,;

		/**
		 * Localized label for the group, read from the app's string resources through the given
		 * Context.
		 */
		public String text(Context context) {
			String text;
			switch (this) {
				case Version:
					text = context.getString(R.string.DCSetting_command_version);
					break;
				case Date:
					text = context.getString(R.string.DCSetting_command_date);
					break;
				case BasicInfo:
					text = context.getString(R.string.DCSetting_command_basic_info);
					break;
				case DiveInfo:
					text = context.getString(R.string.DCSetting_command_dive_info);
					break;
				case Alarm:
					text = context.getString(R.string.DCSetting_command_alarm);
					break;
				case Timer:
					text = context.getString(R.string.DCSetting_command_timer);
					break;
				case WorldTime:
					text = context.getString(R.string.DCSetting_command_world_time);
					break;
				default:
					text = context.getString(R.string.DataType_unknown);
					break;
			}
			return text;
		}

		/**
		 * These prefixes are what setValueFromCode and getCommandTypeFromCommand compare against a
		 * line's first two characters.
		 */
		public String header() {
			String command;
			switch (this) {
				case Version:
					command = "fv";
					break;
				case Date:
					command = "pr";
					break;
				case BasicInfo:
					command = "fb";
					break;
				case DiveInfo:
					command = "fd";
					break;
				case Alarm:
					command = "fa";
					break;
				case Timer:
					command = "ft";
					break;
				case WorldTime:
					command = "fw";
					break;
				default:
					command = "fv";
					break;
			}
			return command;
		}

		public String getCommand() {
			// For DiveInfo this gives "fdr".
			return header() + "r";
		}

		public String setCommandHeader() {
			// For DiveInfo this gives "fdw", which the private set builders extend with field
			// values.
			return header() + "w";
		}

		public static Command getCommandTypeFromCommand(String command) {
			Command commandType;
			// A line shorter than two characters throws here; any unrecognized prefix maps to
			// Version rather than failing.
			String commandHeader = command.substring(0,2);
			if (commandHeader.equals(Command.Version.header())) {
				commandType = Command.Version;
			} else if (commandHeader.equals(Command.Date.header())) {
				commandType = Command.Date;
			} else if (commandHeader.equals(Command.BasicInfo.header())) {
				commandType = Command.BasicInfo;
			} else if (commandHeader.equals(Command.DiveInfo.header())) {
				commandType = Command.DiveInfo;
			} else if (commandHeader.equals(Command.Alarm.header())) {
				commandType = Command.Alarm;
			} else if (commandHeader.equals(Command.Timer.header())) {
				commandType = Command.Timer;
			} else if (commandHeader.equals(Command.WorldTime.header())) {
				commandType = Command.WorldTime;
			} else {
				commandType = Command.Version;
			}
			return commandType;
		}
	}

	// 日付関係のセッター/ゲッター 開始 //
	public String getVersion() {
		return version;
	}

	public String getDateStr() {
		// Slash-joined view of the stored strings, "0000/00/00" before any Date line is parsed.
		return year + "/" + month + "/" + day;
	}

	public int[] getDateItems() {
		int[] dateItems = new int[3];
		// Integer.valueOf drops leading zeros ("03" becomes 3); a non-digit character throws
		// NumberFormatException.
		dateItems[0] = Integer.valueOf(year);
		dateItems[1] = Integer.valueOf(month);
		dateItems[2] = Integer.valueOf(day);
		return dateItems;
	}

	public void setTime(int hour, int minute) {
		// Changes only hhmm; the Date command takes its time from the stored stamps instead.
		hhmm = getHHMMStr(hour, minute);
	}

	public String getTimeStr() {
		return getTimeFormatStr(hhmm);
	}

	public int[] getTimeItems() {
		return getHourMinuteItems(hhmm);
	}

	public void setCityCide(CityCode cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCodeName() {
		// Returns the constant's name, which equals its three-letter code for every constant.
		return this.cityCode.name();
	}

	public CityCode getCityCode() {
		return this.cityCode;
	}

	public void setDst(boolean dst) {
		// true is stored as "1" and false as "0".
		this.dst = getOnOffStrFromBool(dst);
	}

	public boolean getDst() {
		return getBoolFromOnOffStr(dst);
	}

	public void setTimeFormat(TimeFormat timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimeFormatStr() {
		// Gives "12Hour" or "24Hour".
		return this.timeFormat.text();
	}

	public TimeFormat getTimeFormat() {
		return this.timeFormat;
	}

	// 日付関係のセッター/ゲッター 終了 //

	//=====================================//

	// 時刻の自動同期関係のセッター/ゲッター 開始 //
	public void setDateSyncFlag(boolean flag) {
		this.dateSyncFlag = flag;
	}

	public boolean getDateSyncFlag() {
		return this.dateSyncFlag;
	}
	// 時刻の自動同期関係のセッター/ゲッター 終了 //

	//=====================================//

	public void setBuzzer(boolean buzzer) {
		// Kept as "1" or "0" so getBasicInfoSetCommand can append it directly.
		this.buzzer = getOnOffStrFromBool(buzzer);
	}

	public boolean getBuzzer() {
		return this.getBoolFromOnOffStr(buzzer);
	}

	public void setLightLength(LightLength lightLength) {
		this.lightLength = lightLength;
	}

	public String getLightLengthStr() {
		return this.lightLength.text();
	}

	public LightLength getLightLength() {
		return this.lightLength;
	}

	public void setEco(boolean eco) {
		this.eco = getOnOffStrFromBool(eco);
	}

	public boolean getEco() {
		return getBoolFromOnOffStr(eco);
	}

	public void setTempUnit(DCtempUnit tempUnit) {
		this.tempUnit = tempUnit;
	}

	public String getTempUnitStr() {
		return this.tempUnit.text();
	}

	public DCtempUnit getTempUnit() {
		return this.tempUnit;
	}

	public void setDepthUnit(DCdepthUnit depthUnit) {
		this.depthUnit = depthUnit;
	}

	public String getDepthUnitStr() {
		return this.depthUnit.text();
	}

	public DCdepthUnit getDepthUnit() {
		return this.depthUnit;
	}

	public void setDisplayType(DisplayType displayType) {
		this.displayType = displayType;
	}

	public String getDisplayTypeStr() {
		return displayType.text();
	}

	public DisplayType getDisplayType() {
		return this.displayType;
	}

	//=====================================//

	public void setMode(boolean mode) {
		this.mode = getOnOffStrFromBool(mode);
	}

	public boolean getMode() {
		return getBoolFromOnOffStr(mode);
	}

	public void setSamplingInterval(SamplingInterval interval) {
		this.samplingInterval = interval;
	}

	public String getSamplingIntervalStr() {
		return this.samplingInterval.text();
	}

	public SamplingInterval getSamplingInterval() {
		return this.samplingInterval;
	}

	public void setIntervalAlarmPosition(int position) {
		// The position indexes the constructor's list: 0 stores "00" (OFF), 1 stores "03", 97
		// stores "99"; a position outside 0–97 throws IndexOutOfBoundsException.
		intervalAlarm = intervalArrayM.get(position);
	}

	public int getIntervalAlarmPosition() {
		// Returns -1 when the stored code is not in the list, as for "01" or "02" read from the
		// device.
		return intervalArrayM.indexOf(intervalAlarm);
	}

	public String[] getIntervalAlarmStrArray() {
		// toArray copies into a new array on each call, so callers cannot alter the stored labels.
		return intervalStrArray.toArray(new String[intervalStrArray.size()]);
	}

	public void setdepthAlarmPosition(int position) {
		// The depth alarm uses the same code list, so the same position maps to the same code as
		// for the interval alarm.
		depthAlarm = intervalArrayM.get(position);
	}

	public int getDepthAlarmPosition() {
		return intervalArrayM.indexOf(depthAlarm);
	}

	public String[] getDepthAlarmStrArray() {
		// Same labels as getIntervalAlarmStrArray, since both pickers share one list.
		return intervalStrArray.toArray(new String[intervalStrArray.size()]);
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getProfileStr() {
		return this.profile.text();
	}

	public Profile getProfile() {
		return this.profile;
	}

	//=====================================//

	public void setAlarm1(boolean alerm1) {
		// Each alarm flag is stored as "1" or "0" next to its HHMM time in the Alarm command.
		this.alarm1 = getOnOffStrFromBool(alerm1);
	}

	public boolean getAlerm1() {
		return getBoolFromOnOffStr(alarm1);
	}

	public void setAlermTime1(int hour, int minute) {
		// Hour 7 and minute 5 store "0705".
		alarmTime1 = getHHMMStr(hour, minute);
	}

	public String getAlermTime1Str() {
		// "0705" is shown as "07:05".
		return getTimeFormatStr(alarmTime1);
	}

	public int[] getAlermTime1Items() {
		// "0705" becomes {7, 5}.
		return getHourMinuteItems(alarmTime1);
	}

	public void setAlarm2(boolean alerm2) {
		this.alarm2 = getOnOffStrFromBool(alerm2);
	}

	public boolean getAlerm2() {
		return getBoolFromOnOffStr(alarm2);
	}

	public void setAlermTime2(int hour, int minute) {
		alarmTime2 = getHHMMStr(hour, minute);
	}

	public String getAlermTime2Str() {
		return getTimeFormatStr(alarmTime2);
	}

	public int[] getAlermTime2Items() {
		return getHourMinuteItems(alarmTime2);
	}

	public void setAlarm3(boolean alerm3) {
		this.alarm3 = getOnOffStrFromBool(alerm3);
	}

	public boolean getAlerm3() {
		return getBoolFromOnOffStr(alarm3);
	}

	public void setAlermTime3(int hour, int minute) {
		alarmTime3 = getHHMMStr(hour, minute);
	}

	public String getAlermTime3Str() {
		return getTimeFormatStr(alarmTime3);
	}

	public int[] getAlermTime3Items() {
		return getHourMinuteItems(alarmTime3);
	}

	public void setAlarm4(boolean alerm4) {
		this.alarm4 = getOnOffStrFromBool(alerm4);
	}

	public boolean getAlerm4() {
		return getBoolFromOnOffStr(alarm4);
	}

	public void setAlermTime4(int hour, int minute) {
		alarmTime4 = getHHMMStr(hour, minute);
	}

	public String getAlermTime4Str() {
		return getTimeFormatStr(alarmTime4);
	}

	public int[] getAlermTime4Items() {
		return getHourMinuteItems(alarmTime4);
	}

	public void setSnooze(boolean snooze) {
		// The snooze flag and time use the same "0"/"1" and HHMM helpers as the alarms.
		this.snooze = getOnOffStrFromBool(snooze);
	}

	public boolean getSnooze() {
		return getBoolFromOnOffStr(snooze);
	}

	public void setSnoozeTime(int hour, int minute) {
		snoozeTime = getHHMMStr(hour, minute);
	}

	public String getSnoozeTimeStr() {
		return getTimeFormatStr(snoozeTime);
	}

	public int[] getSnoozeTimeItems() {
		return getHourMinuteItems(snoozeTime);
	}

	public void setTimeReport(boolean timeReport) {
		this.timeReport = getOnOffStrFromBool(timeReport);
	}

	public boolean getTimeReort() {
		return getBoolFromOnOffStr(timeReport);
	}

	//================================//

	public void setTimer(int hour, int minute) {
		// The timer uses the HHMM helpers too: 1 and 30 store "0130".
		timer = getHHMMStr(hour, minute);
	}

	public String getTimerStr() {
		return getTimeFormatStr(timer);
	}

	public int[] getTimerItems() {
		return getHourMinuteItems(timer);
	}

	//================================//

	public void setWTCityCide(CityCode wtCityCode) {
		// Independent of cityCode; only getWorldTimeSetCommand sends it.
		this.wtCityCode = wtCityCode;
	}

	public String getWTCityCodeName() {
		return this.wtCityCode.name();
	}

	public CityCode getWTCityCode() {
		return this.wtCityCode;
	}

	//================================//

	public void setWTDst(boolean wtDst) {
		this.wtDst = getOnOffStrFromBool(wtDst);
	}

	public boolean getWTDst() {
		return getBoolFromOnOffStr(wtDst);
	}

	//================================//

	public enum CityCode {
		PPG,
		HNL,
		ANC,
		YVR,
		LAX,
		YEA,
		DEN,
		MEX,
		CHI,
		NYC,
		SCL,
		YHZ,
		YYT,
		RIO,
		FEN,
		RAI,
		UTC,
		LIS,
		LON,
		MAD,
		PAR,
		ROM,
		BER,
		STO,
		ATH,
		CAI,
		JRS,
		MOW,
		JED,
		THR,
		DXB,
		KBL,
		KHI,
		DEL,
		KTM,
		DAC,
		RGN,
		BKK,
		SIN,
		HKG,
		BJS,
		TPE,
		SEL,
		TYO,
		ADL,
		GUM,
		SYD,
		NOU,
		WLG,
		;

		public String code () {
			// Delegates to the private switch; each listed constant maps to its own name, and UTC
			// falls to the default branch, which also gives "UTC".
			return this.code(this);
		}

		public String cityName () {
			// Upper-case English city names for the picker; UTC again comes from the default
			// branch.
			return this.cityName(this);
		}

		public static CityCode getByCityCode(String commandCode) {
			// Linear search over values() comparing three-letter codes; a code that matches no
			// constant returns UTC.
			for (int i = 0; i < CityCode.values().length; i++) {
				CityCode cityCode = CityCode.values()[i];
				if (cityCode.code().equals(commandCode)) {
					return CityCode.values()[i];
				}
			}
			return CityCode.UTC;
		}

		public static String[] getTextArray() {
			// Follows declaration order, so a spinner position equals the constant's ordinal and
			// values()[position] gives the constant back.
			String[] array = new String[CityCode.values().length];
			for (int i = 0; i < CityCode.values().length; i++) {
				array[i] = CityCode.values()[i].cityName();
			}
			return array;
		}

		// コマンド用コード 開始 //
		private String code (CityCode cityCode) {
			String code;
			switch (cityCode) {
				case PPG:
					code = "PPG";
					break;
				case HNL:
					code = "HNL";
					break;
				case ANC:
					code = "ANC";
					break;
				case YVR:
					code = "YVR";
					break;
				case LAX:
					code = "LAX";
					break;
				case YEA:
					code = "YEA";
					break;
				case DEN:
					code = "DEN";
					break;
				case MEX:
					code = "MEX";
					break;
				case CHI:
					code = "CHI";
					break;
				case NYC:
					code = "NYC";
					break;
				case SCL:
					code = "SCL";
					break;
				case YHZ:
					code = "YHZ";
					break;
				case YYT:
					code = "YYT";
					break;
				case RIO:
					code = "RIO";
					break;
				case FEN:
					code = "FEN";
					break;
				case RAI:
					code = "RAI";
					break;
				case LIS:
					code = "LIS";
					break;
				case LON:
					code = "LON";
					break;
				case MAD:
					code = "MAD";
					break;
				case PAR:
					code = "PAR";
					break;
				case ROM:
					code = "ROM";
					break;
				case BER:
					code = "BER";
					break;
				case STO:
					code = "STO";
					break;
				case ATH:
					code = "ATH";
					break;
				case CAI:
					code = "CAI";
					break;
				case JRS:
					code = "JRS";
					break;
				case MOW:
					code = "MOW";
					break;
				case JED:
					code = "JED";
					break;
				case THR:
					code = "THR";
					break;
				case DXB:
					code = "DXB";
					break;
				case KBL:
					code = "KBL";
					break;
				case KHI:
					code = "KHI";
					break;
				case DEL:
					code = "DEL";
					break;
				case KTM:
					code = "KTM";
					break;
				case DAC:
					code = "DAC";
					break;
				case RGN:
					code = "RGN";
					break;
				case BKK:
					code = "BKK";
					break;
				case SIN:
					code = "SIN";
					break;
				case HKG:
					code = "HKG";
					break;
				case BJS:
					code = "BJS";
					break;
				case TPE:
					code = "TPE";
					break;
				case SEL:
					code = "SEL";
					break;
				case TYO:
					code = "TYO";
					break;
				case ADL:
					code = "ADL";
					break;
				case GUM:
					code = "GUM";
					break;
				case SYD:
					code = "SYD";
					break;
				case NOU:
					code = "NOU";
					break;
				case WLG:
					code = "WLG";
					break;
				default:
					code = "UTC";
					break;
			}
			return code;
		}
		// コマンド用コード 終了 //

		// 表示用都市名 開始 //
		private String cityName(CityCode cityCode) {
			String name;
			switch (cityCode) {
				case PPG:
					name = "PAGO PAGO";
					break;
				case HNL:
					name = "HONOLULU";
					break;
				case ANC:
					name = "ANCHORAGE";
					break;
				case YVR:
					name = "VANCOUVER";
					break;
				case LAX:
					name = "LOS ANGELES";
					break;
				case YEA:
					name = "EDMONTON";
					break;
				case DEN:
					name = "DENVER";
					break;
				case MEX:
					name = "MEXICO CITY";
					break;
				case CHI:
					name = "CHICAGO";
					break;
				case NYC:
					name = "NEW YORK";
					break;
				case SCL:
					name = "SANTIAGO";
					break;
				case YHZ:
					name = "HALIFAX";
					break;
				case YYT:
					name = "ST.JOHN'S";
					break;
				case RIO:
					name = "RIO DE JANEIRO";
					break;
				case FEN:
					name = "F.DE NORONHA";
					break;
				case RAI:
					name = "PRAIA";
					break;
				case LIS:
					name = "LISBON";
					break;
				case LON:
					name = "LONDON";
					break;
				case MAD:
					name = "MADRID";
					break;
				case PAR:
					name = "PARIS";
					break;
				case ROM:
					name = "ROME";
					break;
				case BER:
					name = "BERLIN";
					break;
				case STO:
					name = "STOCKHOLM";
					break;
				case ATH:
					name = "ATHENS";
					break;
				case CAI:
					name = "CAIRO";
					break;
				case JRS:
					name = "JERUSALEM";
					break;
				case MOW:
					name = "MOSCOW";
					break;
				case JED:
					name = "JEDDAH";
					break;
				case THR:
					name = "TEHRAN";
					break;
				case DXB:
					name = "DUBAI";
					break;
				case KBL:
					name = "KABUL";
					break;
				case KHI:
					name = "KARACHI";
					break;
				case DEL:
					name = "DELHI";
					break;
				case KTM:
					name = "KATHMANDU";
					break;
				case DAC:
					name = "DHAKA";
					break;
				case RGN:
					name = "YANGON";
					break;
				case BKK:
					name = "BANGKOK";
					break;
				case SIN:
					name = "SINGAPORE";
					break;
				case HKG:
					name = "HONG KONG";
					break;
				case BJS:
					name = "BEIJING";
					break;
				case TPE:
					name = "TAIPEI";
					break;
				case SEL:
					name = "SEOUL";
					break;
				case TYO:
					name = "TOKYO";
					break;
				case ADL:
					name = "ADELAIDE";
					break;
				case GUM:
					name = "GUAM";
					break;
				case SYD:
					name = "SYDNEY";
					break;
				case NOU:
					name = "NOUMEA";
					break;
				case WLG:
					name = "WELLINGTON";
					break;
				default:
					name = "UTC";
					break;
			}
			return name;
		}
		// 表示用都市名 終了 //
	}

	//================================//

	/** 時刻表示の 12Hour または 24Hour
	 */
	public enum TimeFormat {
		h12("1"),
		h24("2");
		/**
		 * One-character wire code, written last in the Date command.
		 */
		private final String value;

		TimeFormat(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static TimeFormat getTimeFormat(String value) {
			// An unknown character falls back to h12, although the field itself starts as h24.
			TimeFormat timeFormat = TimeFormat.h12;
			for (TimeFormat format : TimeFormat.values()) {
				if (format.getValue().equals(value)) {
					timeFormat = format;
					break;
				}
			}
			return timeFormat;
		}

		public static String[] getTextArray() {
			// Index 0 is "12Hour" and index 1 "24Hour", following values() order.
			String[] array = new String[TimeFormat.values().length];
			for (int i = 0; i < TimeFormat.values().length; i++) {
				array[i] = TimeFormat.values()[i].text();
			}
			return array;
		}

		private String text(TimeFormat format) {
			String str;
			switch (format) {
				case h12:
					str = "12Hour";
					break;
				case h24:
					str = "24Hour";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** ライトの自動点灯長さ 1.5s または 3.0s
	 */
	public enum LightLength {
		ms1500("1"),
		ms3000("3");
		/**
		 * The wire codes are "1" and "3", so ms3000 goes out as "3".
		 */
		private final String value;

		LightLength(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static LightLength getLightLength(String lightLength) {
			// Unknown codes fall back to ms1500.
			LightLength length = LightLength.ms1500;
			for (LightLength candidate : LightLength.values()) {
				if (candidate.getValue().equals(lightLength)) {
					length = candidate;
					break;
				}
			}
			return length;
		}

		public static String[] getTextArray() {
			String[] array = new String[LightLength.values().length];
			for (int i = 0; i < LightLength.values().length; i++) {
				array[i] = LightLength.values()[i].text();
			}
			return array;
		}

		private String text(LightLength length) {
			String str;
			switch (length) {
				case ms1500:
					str = "1.5s";
					break;
				case ms3000:
					str = "3.0s";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** 温度単位 °C または ℉
	 */
	public enum DCtempUnit {
		c("c"),
		f("f");
		private final String value;

		DCtempUnit(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static DCtempUnit getTempUnit(String tempUnit) {
			// Unknown characters fall back to Celsius.
			DCtempUnit unit = DCtempUnit.c;
			for (DCtempUnit candidate : DCtempUnit.values()) {
				if (candidate.getValue().equals(tempUnit)) {
					unit = candidate;
					break;
				}
			}
			return unit;
		}

		public static String[] getTextArray() {
			String[] array = new String[DCtempUnit.values().length];
			for (int i = 0; i < DCtempUnit.values().length; i++) {
				array[i] = DCtempUnit.values()[i].text();
			}
			return array;
		}


		private String text(DCtempUnit unit) {
			String str;
			switch (unit) {
				case c:
					str = "℃";
					break;
				case f:
					str = "℉";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** 深度単位 m または ft
	 */
	public enum DCdepthUnit {
		m("m"),
		/**
		 * Feet goes over the wire as "f" but text() shows "ft".
		 */
		ft("f");
		private final String value;

		DCdepthUnit(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static DCdepthUnit getDepth(String code) {
			// Unknown codes fall back to metres.
			DCdepthUnit unit = DCdepthUnit.m;
			for (DCdepthUnit depthUnit : DCdepthUnit.values()) {
				if (depthUnit.getValue().equals(code)) {
					unit = depthUnit;
					break;
				}
			}
			return unit;
		}

		public static String[] getTextArray() {
			String[] array = new String[DCdepthUnit.values().length];
			for (int i = 0; i < DCdepthUnit.values().length; i++) {
				array[i] = DCdepthUnit.values()[i].text();
			}
			return array;
		}

		private String text(DCdepthUnit unit) {
			String str;
			switch (unit) {
				case m:
					str = "m";
					break;
				case ft:
					str = "ft";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** ディスプレイ表示のタイプ
	 */
	public enum DisplayType {
		/**
		 * Wire codes are the lower-case letters "n", "d" and "a".
		 */
		NDL("n"),
		DEP("d"),
		ALT("a")
		;

		private final String value;

		DisplayType(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static DisplayType getDisplayType(String displayType) {
			// Unknown codes fall back to NDL.
			DisplayType type = DisplayType.NDL;
			for (DisplayType candidate : DisplayType.values()) {
				if (candidate.getValue().equals(displayType)) {
					type = candidate;
					break;
				}
			}
			return type;
		}

		public static String[] getTextArray() {
			String[] array = new String[DisplayType.values().length];
			for (int i = 0; i < DisplayType.values().length; i++) {
				array[i] = DisplayType.values()[i].text();
			}
			return array;
		}

		private String text(DisplayType type) {
			String str;
			switch (type) {
				case NDL:
					str = "NDL";
					break;
				case DEP:
					str = "DEP";
					break;
				case ALT:
					str = "ALT";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** サンプリング間隔 10, 20, 30, 60秒 の4パターン
	 */
	public enum SamplingInterval {
		s10("1"),
		s20("2"),
		s30("3"),
		/**
		 * Each wire code is the first digit of the seconds value, so 60 s goes out as "6".
		 */
		s60("6");
		private final String value;

		SamplingInterval(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text() {
			return this.text(this);
		}

		public static SamplingInterval getSamplingInterval(String code) {
			// Unknown codes fall back to s10.
			SamplingInterval samplingInterval = SamplingInterval.s10;
			for (SamplingInterval interval : SamplingInterval.values()) {
				if (interval.getValue().equals(code)) {
					samplingInterval = interval;
					break;
				}
			}
			return samplingInterval;
		}

		public static String[] getTextArray() {
			String[] array = new String[SamplingInterval.values().length];
			for (int i = 0; i < SamplingInterval.values().length; i++) {
				array[i] = SamplingInterval.values()[i].text();
			}
			return array;
		}

		private String text(SamplingInterval interval) {
			String str;
			switch (interval) {
				case s10:
					str = "10s";
					break;
				case s20:
					str = "20s";
					break;
				case s30:
					str = "30s";
					break;
				case s60:
					str = "60s";
					break;
				default:
					str = "";
			}
			return str;
		}
	}

	//================================//

	/** ダイブプロファイル 酸素を使うか使わないたの選択
	 */
	public enum Profile {
		/**
		 * Wire codes "0" and "1", sent at offset 8 of the DiveInfo write command.
		 */
		noO2("0"),
		use02("1")
		;
		private final String value;

		Profile(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String text () {
			return this.text(this);
		}

		public static Profile getProfile(String code) {
			// Unknown codes fall back to noO2.
			Profile profile = Profile.noO2;
			for (Profile candidate : Profile.values()) {
				if (candidate.getValue().equals(code)) {
					profile = candidate;
					break;
				}
			}
			return profile;
		}

		public static String[] getTextArray() {
			String[] array = new String[Profile.values().length];
			for (int i = 0; i < Profile.values().length; i++) {
				array[i] = Profile.values()[i].text();
			}
			return array;
		}

		private String text (Profile profile) {
			String text;
			switch (profile) {
				case noO2:
					text = "No 02";
					break;
				case use02:
					text = "Use 02";
					break;
				default:
					text = "";
			}
			return text;
		}
	}

	//================================//

	public enum ItemType {
		/**
		 * One constant per row of the settings screen; text gives its label, layoutID its view,
		 * and getSpinnerStrings, getSwichFlag and setSwichFlag dispatch on it.
		 */
		Date,
		Time,
		CityCode,
		Dst,
		TimeFormat,
		Buzzer,
		LightLength,
		Eco,
		TempUnit,
		DepthUnit,
		DisplayType,
		Mode,
		SamplingInterval,
		IntervalAlarm,
		Profile,
		DepthAlarm,
		Alarm1,
		AlarmTime1,
		Alarm2,
		AlarmTime2,
		Alarm3,
		AlarmTime3,
		Alarm4,
		AlarmTime4,
		Snooze,
		SnoozeTime,
		TimeReport,
		Timer,
		WTCityCode,
		WTDst,
		DateSync,
		;

		public String text(Context context) {
			return this.text(context, this);
		}

		public int layoutID() {
			return this.layoutID(this);
		}

		// 文字列 開始 //
		private String text(Context context, ItemType type) {
			// Alarm rows append the alarm number and, for time rows, the time label; WTCityCode
			// and WTDst reuse the city and DST labels of the home-city rows.
			String str;
			switch (type) {
				case Date:
					str = context.getString(R.string.DataType_Date);
					break;
				case Time:
					str = context.getString(R.string.DCSetting_time);
					break;
				case CityCode:
					str = context.getString(R.string.DCSetting_city);
					break;
				case Dst:
					str = context.getString(R.string.DCSetting_dst);
					break;
				case TimeFormat:
					str = context.getString(R.string.DCSetting_time_format);
					break;
				case Buzzer:
					str = context.getString(R.string.DCSetting_buzzer);
					break;
				case LightLength:
					str = context.getString(R.string.DCSetting_light_length);
					break;
				case Eco:
					str = context.getString(R.string.DCSetting_eco);
					break;
				case TempUnit:
					str = context.getString(R.string.SettingView_tempUnit);
					break;
				case DepthUnit:
					str = context.getString(R.string.SettingView_depthUnit);
					break;
				case DisplayType:
					str = context.getString(R.string.DCSetting_display_type);
					break;
				case Mode:
					str = context.getString(R.string.DCSetting_mode);
					break;
				case SamplingInterval:
					str = context.getString(R.string.DCSetting_sampling_interval);
					break;
				case IntervalAlarm:
					str = context.getString(R.string.DCSetting_interval_alarm);
					break;
				case Profile:
					str = context.getString(R.string.DCSetting_profile);
					break;
				case DepthAlarm:
					str = context.getString(R.string.DCSetting_depth_alarm);
					break;
				case Alarm1:
					str = context.getString(R.string.DCSetting_alarm) + "1";
					break;
				case AlarmTime1:
					str = context.getString(R.string.DCSetting_alarm) + "1 " + context.getString(R.string.DCSetting_time);
					break;
				case Alarm2:
					str = context.getString(R.string.DCSetting_alarm) + "2";
					break;
				case AlarmTime2:
					str = context.getString(R.string.DCSetting_alarm) + "2 " + context.getString(R.string.DCSetting_time);
					break;
				case Alarm3:
					str = context.getString(R.string.DCSetting_alarm) + "3";
					break;
				case AlarmTime3:
					str = context.getString(R.string.DCSetting_alarm) + "3 " + context.getString(R.string.DCSetting_time);
					break;
				case Alarm4:
					str = context.getString(R.string.DCSetting_alarm) + "4";
					break;
				case AlarmTime4:
					str = context.getString(R.string.DCSetting_alarm) + "4 " + context.getString(R.string.DCSetting_time);
					break;
				case Snooze:
					str = context.getString(R.string.DCSetting_snooze);
					break;
				case SnoozeTime:
					str = context.getString(R.string.DCSetting_snooze) + " " + context.getString(R.string.DCSetting_time);
					break;
				case TimeReport:
					str = context.getString(R.string.DCSetting_time_report);
					break;
				case Timer:
					str = context.getString(R.string.DCSetting_timer);
					break;
				case WTCityCode:
					str = context.getString(R.string.DCSetting_city);
					break;
				case WTDst:
					str = context.getString(R.string.DCSetting_dst);
					break;
				case DateSync:
					str = context.getString(R.string.DCSetting_date_sync);
					break;
				default:
					str = context.getString(R.string.DataType_unknown);
					break;
			}
			return str;
		}
		// 文字列 終了 //

		// レイアウトID 開始 //
		private int layoutID(ItemType type) {
			// Date and Time have no case and get -1, the value Android uses as View.NO_ID.
			int layoutID;
			switch (type) {
				case CityCode:
					layoutID = R.id.activity_dcsetting_citycode;
					break;
				case Dst:
					layoutID = R.id.activity_dcsetting_dst;
					break;
				case TimeFormat:
					layoutID = R.id.activity_dcsetting_timeformat;
					break;
				case Buzzer:
					layoutID = R.id.activity_dcsetting_buzzer;
					break;
				case LightLength:
					layoutID = R.id.activity_dcsetting_lightlength;
					break;
				case Eco:
					layoutID = R.id.activity_dcsetting_eco;
					break;
				case TempUnit:
					layoutID = R.id.activity_dcsetting_tempunit;
					break;
				case DepthUnit:
					layoutID = R.id.activity_dcsetting_depthunit;
					break;
				case DisplayType:
					layoutID = R.id.activity_dcsetting_display;
					break;
				case Mode:
					layoutID = R.id.activity_dcsetting_mode;
					break;
				case SamplingInterval:
					layoutID = R.id.activity_dcsetting_samplinginterval;
					break;
				case IntervalAlarm:
					layoutID = R.id.activity_dcsetting_intervalalarm;
					break;
				case Profile:
					layoutID = R.id.activity_dcsetting_profile;
					break;
				case DepthAlarm:
					layoutID = R.id.activity_dcsetting_depthalarm;
					break;
				case Alarm1:
					layoutID = R.id.activity_dcsetting_alarm1;
					break;
				case AlarmTime1:
					layoutID = R.id.activity_dcsetting_alarm1_time;
					break;
				case Alarm2:
					layoutID = R.id.activity_dcsetting_alarm2;
					break;
				case AlarmTime2:
					layoutID = R.id.activity_dcsetting_alarm2_time;
					break;
				case Alarm3:
					layoutID = R.id.activity_dcsetting_alarm3;
					break;
				case AlarmTime3:
					layoutID = R.id.activity_dcsetting_alarm3_time;
					break;
				case Alarm4:
					layoutID = R.id.activity_dcsetting_alarm4;
					break;
				case AlarmTime4:
					layoutID = R.id.activity_dcsetting_alarm4_time;
					break;
				case Snooze:
					layoutID = R.id.activity_dcsetting_snooze;
					break;
				case SnoozeTime:
					layoutID = R.id.activity_dcsetting_snooze_time;
					break;
				case TimeReport:
					layoutID = R.id.activity_dcsetting_timereport;
					break;
				case Timer:
					layoutID = R.id.activity_dcsetting_timer;
					break;
				case WTCityCode:
					layoutID = R.id.activity_dcsetting_worldtime_citycode;
					break;
				case WTDst:
					layoutID = R.id.activity_dcsetting_worldtime_dst;
					break;
				case DateSync:
					layoutID = R.id.activity_dcsetting_datesync;
					break;
				default:
					layoutID = -1;
					break;
			}
			return layoutID;
		}
		// レイアウトID 終了 //
	}

	//================================//

	// スピナー用配列などを取得 開始 //
	public String[] getSpinnerStrings(ItemType type) {
		// Only spinner rows get entries; switch, time and date rows return an empty array, not
		// null.
		String[] strArray = new String[0];
		switch (type) {
			case Time:
				break;
			case CityCode:
				strArray = CityCode.getTextArray();
				break;
			case Dst:
				break;
			case TimeFormat:
				strArray = TimeFormat.getTextArray();
				break;
			case Buzzer:
				break;
			case LightLength:
				strArray = LightLength.getTextArray();
				break;
			case Eco:
				break;
			case TempUnit:
				strArray = DCtempUnit.getTextArray();
				break;
			case DepthUnit:
				strArray = DCdepthUnit.getTextArray();
				break;
			case DisplayType:
				strArray = DisplayType.getTextArray();
				break;
			case Mode:
				break;
			case SamplingInterval:
				strArray = SamplingInterval.getTextArray();
				break;
			case IntervalAlarm:
				// Interval and depth alarm rows use the metre/feet labels built in the constructor
				// instead of an enum's text array.
				strArray = getIntervalAlarmStrArray();
				break;
			case Profile:
				strArray = Profile.getTextArray();
				break;
			case DepthAlarm:
				strArray = getDepthAlarmStrArray();
				break;
			case Alarm1:
				break;
			case AlarmTime1:
				break;
			case Alarm2:
				break;
			case AlarmTime2:
				break;
			case Alarm3:
				break;
			case AlarmTime3:
				break;
			case Alarm4:
				break;
			case AlarmTime4:
				break;
			case Snooze:
				break;
			case SnoozeTime:
				break;
			case TimeReport:
				break;
			case Timer:
				break;
			case WTCityCode:
				strArray = CityCode.getTextArray();
				break;
			case WTDst:
				break;
			case DateSync:
				break;
		}
		return strArray;
	}
	// スピナー用配列などを取得 終了 //

	//================================//

	// スイッチの状態の値を取得 開始 //
	public boolean getSwichFlag(ItemType type){
		// Rows that are not switches report false.
		boolean flag = false;
		switch (type) {
			case Date:
				break;
			case Time:
				break;
			case CityCode:
				break;
			case Dst:
				flag = this.getDst();
				break;
			case TimeFormat:
				break;
			case Buzzer:
				flag = this.getBuzzer();
				break;
			case LightLength:
				break;
			case Eco:
				flag = this.getEco();
				break;
			case TempUnit:
				break;
			case DepthUnit:
				break;
			case DisplayType:
				break;
			case Mode:
				flag = this.getMode();
				break;
			case SamplingInterval:
				break;
			case IntervalAlarm:
				break;
			case Profile:
				break;
			case DepthAlarm:
				break;
			case Alarm1:
				flag = this.getAlerm1();
				break;
			case AlarmTime1:
				break;
			case Alarm2:
				flag = this.getAlerm2();
				break;
			case AlarmTime2:
				break;
			case Alarm3:
				flag = this.getAlerm3();
				break;
			case AlarmTime3:
				break;
			case Alarm4:
				flag = this.getAlerm4();
				break;
			case AlarmTime4:
				break;
			case Snooze:
				flag = this.getSnooze();
				break;
			case SnoozeTime:
				break;
			case TimeReport:
				flag = this.getTimeReort();
				break;
			case Timer:
				break;
			case WTCityCode:
				break;
			case WTDst:
				flag = this.getWTDst();
				break;
			case DateSync:
				flag = this.getDateSyncFlag();
				break;
		}
		return flag;
	}
	// スイッチの状態の値を取得 終了 //

	//================================//

	// スイッチの状態の値をセット 開始 //
	public void setSwichFlag(boolean flag, ItemType type) {
		// Rows that are not switches ignore the flag; DateSync changes only the local sync flag,
		// not any command field.
		switch (type) {
			case Date:
				break;
			case Time:
				break;
			case CityCode:
				break;
			case Dst:
				this.setDst(flag);
				break;
			case TimeFormat:
				break;
			case Buzzer:
				this.setBuzzer(flag);
				break;
			case LightLength:
				break;
			case Eco:
				this.setEco(flag);
				break;
			case TempUnit:
				break;
			case DepthUnit:
				break;
			case DisplayType:
				break;
			case Mode:
				this.setMode(flag);
				break;
			case SamplingInterval:
				break;
			case IntervalAlarm:
				break;
			case Profile:
				break;
			case DepthAlarm:
				break;
			case Alarm1:
				this.setAlarm1(flag);
				break;
			case AlarmTime1:
				break;
			case Alarm2:
				this.setAlarm2(flag);
				break;
			case AlarmTime2:
				break;
			case Alarm3:
				this.setAlarm3(flag);
				break;
			case AlarmTime3:
				break;
			case Alarm4:
				this.setAlarm4(flag);
				break;
			case AlarmTime4:
				break;
			case Snooze:
				this.setSnooze(flag);
				break;
			case SnoozeTime:
				break;
			case TimeReport:
				this.setTimeReport(flag);
				break;
			case Timer:
				break;
			case WTCityCode:
				break;
			case WTDst:
				this.setWTDst(flag);
				break;
			case DateSync:
				this.setDateSyncFlag(flag);
				break;
		}
	}
	// スイッチの状態の値をセット 終了 //

	//================================//

	/** onOffのString or booleanを変換
	 */
	public String getOnOffStrFromBool(boolean on) {
		String onOffStr = "0";
		if (on != false) {
			onOffStr = "1";
		}
		return onOffStr;
	}

	public boolean getBoolFromOnOffStr (String onOffStr) {
		// Only the exact string "0" reads as off; "1", "2" or any other value reads as on, and a
		// null argument throws NullPointerException.
		boolean on = true;
		if (onOffStr.equals("0")) {
			on = false;
		}
		return on;
	}

	/** 時分の値を「0000」のようなATコマンド用の形に変換
	 * @param hour 時
	 * @param minute 分
	 * @return ATコマンド用の形式
	 */
	public String getHHMMStr(int hour, int minute) {
		// Each part is padded to two digits: 9 and 5 give "0905". Values of 100 or more, or
		// negative ones, change the length and shift every later field in a command.
		return String.format(Locale.ENGLISH, "%02d", hour) + String.format(Locale.ENGLISH, "%02d", minute);
	}

	/** 時分の値を「00:00」にフォマット
	 * @param hhmm 「0000」の形式
	 * @return 戻り値に値をセットして返す
	 */
	public String getTimeFormatStr(String hhmm) {
		// Expects at least four characters; shorter input throws StringIndexOutOfBoundsException.
		return hhmm.substring(0,2) + ":" + hhmm.substring(2,4);
	}

	/** 時分の値を「0000」から[時、分]に変換
	 * @param hhmm 「0000」の形式
	 * @return [時、分]の形式で返す
	 */
	public int[] getHourMinuteItems(String hhmm) {
		String strHour = hhmm.substring(0,2);
		String strMinute = hhmm.substring(2,4);
		// Integer.valueOf turns "09" and "05" into 9 and 5; non-digit characters throw
		// NumberFormatException.
		return new int[]{Integer.valueOf(strHour), Integer.valueOf(strMinute)};
	}

}
