/*
 * Reads and writes dive log rows in the DIVING_LOG_TB table through DatabaseHelper, converting
 * between LogData or LogListData objects and table columns. Insert and update build a
 * ContentValues from a LogData, storing enums by ordinal, the photo list as one comma-joined
 * string, and year and month indexes taken from the date for searching. Each read method opens the
 * helper, runs SQL through execSelect, walks the cursor by column position, then closes the cursor
 * before closing the helper. Insert, update and delete pass straight to the helper without that
 * open and close pair. Aggregate queries return a count, sums and a maximum, and isAcquired checks
 * whether a dive computer log ID is already stored.
 */
package jp.quarotia.divinglog.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Type;

/**
 * ダイビングログデータを操作するデータアクセスオブジェクトクラスです。
 *
 */
public class Dao {

	// データベースコントロール
	private DatabaseHelper mDatabaseHelper;

/**
 * コンストラクタです。
 * @param context コンテキスト
 */
public Dao(Context context) {

	// データベースオブジェクトを作成
	mDatabaseHelper = DatabaseHelper.getInstance(context);
	// One open and close cycle runs here and no connection is kept; every read method below opens
	// and closes the helper itself.
	mDatabaseHelper.open();
	mDatabaseHelper.close();

}

/**
 * ダイビングログデータを新規登録します。
 * @param context コンテキスト
 */
public LogData createNewLogData(Context context){

	// The new row is filled from a fresh LogData's defaults, and the same object is returned with
	// dbIndex set once the insert succeeds.
	LogData result = new LogData();

	// 日付から検索用インデックスを生成
	int[] dateDigits = result.getDateDigitsyyyyMMdd();
	// Elements 0 and 1 of getDateDigitsyyyyMMdd become YEAR_INDEX and MONTH_INDEX, the columns
	// that searchLogListDatas filters on.
	int yearIndex = dateDigits[0];
	int monthIndex = dateDigits[1];

	// These column names must match the positions read back in getLogData and getAllLogDatas,
	// which read by index and not by name.
	ContentValues targetData = new ContentValues();
	targetData.put("CREATE_DATE", result.createDate);
	targetData.put("DATE", result.date);
	targetData.put("LOCATION", result.location);
	targetData.put("POINT", result.point);
	// Enums are stored by ordinal and restored with values()[n], so reordering or inserting
	// constants in a Type enum changes what existing rows mean.
	targetData.put("ENTRY_TYPE", result.entryType.ordinal());
	targetData.put("POINT_LATITUDE", result.pointLatitude);
	targetData.put("POINT_LONGITUDE", result.pointLongitude);
	targetData.put("MAP_ZOOM", result.mapZoom);
	// A new record always starts with no photos; the readers treat an empty PHOTO_FILE_NAME as an
	// empty list and skip the split.
	targetData.put("PHOTO_FILE_NAME", "");
	targetData.put("START_TIME", result.startTime);
	targetData.put("BOTTOM_TIME_MINUTE", result.bottomTimeMinute);
	targetData.put("DEPTH_CSV_STR", result.depthCSVstr);
	targetData.put("TEMP_CSV_STR", result.tempCSVstr);
	targetData.put("AVE_DEPTH", result.aveDepth);
	targetData.put("MAX_DEPTH", result.maxDepth);
	targetData.put("START_PRESSURE", result.startPressure);
	targetData.put("END_PRESSURE", result.endPressure);
	targetData.put("WEATHER_TYPE", result.weatherType.ordinal());
	targetData.put("WAVE_TYPE", result.waveType.ordinal());
	targetData.put("CURRENT_TYPE", result.currentType.ordinal());
	targetData.put("WIND_TYPE", result.windType.ordinal());
	targetData.put("TEMP", result.temp);
	targetData.put("WATER_TEMP", result.waterTemp);
	targetData.put("TRANSPARENCY", result.transparency);
	targetData.put("AIR_TYPE", result.airType.ordinal());
	targetData.put("TANK_TYPE", result.tankType.ordinal());
	targetData.put("TANK_SIZE", result.tankSize);
	targetData.put("SAFTY_FACTOR", result.saftyFactor.ordinal());
	targetData.put("N2_INDICATOR", result.n2Indicator);
	targetData.put("O2_INDICATOR", result.o2Indicator);
	targetData.put("ASCENT_RATE_WARNING", result.ascentRateWarning);
	targetData.put("DECO_WARNING", result.decoWarning);
	targetData.put("DEPTH_WARNING", result.depthWarnig);
	targetData.put("PO2_WARNING", result.po2Warning);
	targetData.put("O2_WARNING", result.o2Warning);
	targetData.put("MAX_DEPTH_WARNING", result.maxDepthWarning);
	targetData.put("M_VALUE_WARNING", result.mValueWarning);
	targetData.put("OVER_FLOW_WARNING", result.overFlowWarning);
	targetData.put("WEIGHT", result.weight);
	targetData.put("INSTRUCTOR_NAME", result.instructorName);
	targetData.put("INSTRUCTOR_SIGN_FILE_NAME", result.instructorSignFileName);
	targetData.put("BUDDY", result.buddyNmae);
	targetData.put("MEMO", result.memo);
	targetData.put("DATA_LINK_FLAG", result.dataLinkFlag);

	targetData.put("YEAR_INDEX", yearIndex);
	targetData.put("MONTH_INDEX", monthIndex);

	targetData.put("SUIT_TYPE", result.getSuitCSVStr());
	targetData.put("NITROX_RATIO", result.nitroxRatio);
	targetData.put("SUIT_THICKNESS", result.suitThickness);

	targetData.put("DC_LOG_ID", result.dcLogID);

	// The return value is the new row's ID, or -1 when the insert fails.
	long ret = mDatabaseHelper.insert(targetData, context);

	// On failure the method returns null instead of a LogData, so callers must check for null
	// before using the result.
	if (ret == -1){
		// 登録エラー
		result = null;
	} else {
		// The long row ID is narrowed to int to fit dbIndex, which the update and getLogData later
		// use to find this row.
		result.dbIndex = (int)ret;
	}

	return result;
}

/**
 * ダイビングログデータを更新します。
 * @param logData ダイビングログデータ
 */
public boolean updateLogData(LogData logData){

	// The indexes are computed again from the current date, so changing a log's date also moves it
	// in year and month searches.
	int[] dateDigits = logData.getDateDigitsyyyyMMdd();
	int yearIndex = dateDigits[0];
	int monthIndex = dateDigits[1];

	// The photo names are joined with commas. For example ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg"
	// with no trailing comma, because the last index gets no separator.
	String photoFileNameStr = "";
	for (int i = 0; i < logData.photoFileNames.size(); i++){
		// Entries that are not Strings are skipped and add nothing to the joined string.
		if (logData.photoFileNames.get(i) instanceof String){
			String photoFileName = (String)logData.photoFileNames.get(i);
			// Names must not contain commas, because the readers split this column on "," to
			// rebuild the list.
			if (i == (logData.photoFileNames.size() - 1)){
				photoFileNameStr += photoFileName;
			} else {
				photoFileNameStr += photoFileName + ",";
			}
		}
	}

	// The same set of columns as createNewLogData is written, except that PHOTO_FILE_NAME holds
	// the joined photo list instead of an empty string.
	ContentValues values = new ContentValues();

	values.put("CREATE_DATE", logData.createDate);
	values.put("DATE", logData.date);
	values.put("LOCATION", logData.location);
	values.put("POINT", logData.point);
	values.put("ENTRY_TYPE", logData.entryType.ordinal());
	values.put("POINT_LATITUDE", logData.pointLatitude);
	values.put("POINT_LONGITUDE", logData.pointLongitude);
	values.put("MAP_ZOOM", logData.mapZoom);
	values.put("PHOTO_FILE_NAME", photoFileNameStr);
	values.put("START_TIME", logData.startTime);
	values.put("BOTTOM_TIME_MINUTE", logData.bottomTimeMinute);
	values.put("DEPTH_CSV_STR", logData.depthCSVstr);
	values.put("TEMP_CSV_STR", logData.tempCSVstr);
	values.put("AVE_DEPTH", logData.aveDepth);
	values.put("MAX_DEPTH", logData.maxDepth);
	values.put("START_PRESSURE", logData.startPressure);
	values.put("END_PRESSURE", logData.endPressure);
	values.put("WEATHER_TYPE", logData.weatherType.ordinal());
	values.put("WAVE_TYPE", logData.waveType.ordinal());
	values.put("CURRENT_TYPE", logData.currentType.ordinal());
	values.put("WIND_TYPE", logData.windType.ordinal());
	values.put("TEMP", logData.temp);
	values.put("WATER_TEMP", logData.waterTemp);
	values.put("TRANSPARENCY", logData.transparency);
	values.put("AIR_TYPE", logData.airType.ordinal());
	values.put("TANK_TYPE", logData.tankType.ordinal());
	values.put("TANK_SIZE", logData.tankSize);
	values.put("SAFTY_FACTOR", logData.saftyFactor.ordinal());
	values.put("N2_INDICATOR", logData.n2Indicator);
	values.put("O2_INDICATOR", logData.o2Indicator);
	values.put("ASCENT_RATE_WARNING", logData.ascentRateWarning);
	values.put("DECO_WARNING", logData.decoWarning);
	values.put("DEPTH_WARNING", logData.depthWarnig);
	values.put("PO2_WARNING", logData.po2Warning);
	values.put("O2_WARNING", logData.o2Warning);
	values.put("MAX_DEPTH_WARNING", logData.maxDepthWarning);
	values.put("M_VALUE_WARNING", logData.mValueWarning);
	values.put("OVER_FLOW_WARNING", logData.overFlowWarning);
	values.put("WEIGHT", logData.weight);
	values.put("INSTRUCTOR_NAME", logData.instructorName);
	values.put("INSTRUCTOR_SIGN_FILE_NAME", logData.instructorSignFileName);
	values.put("BUDDY", logData.buddyNmae);
	values.put("MEMO", logData.memo);
	values.put("DATA_LINK_FLAG", logData.dataLinkFlag);

	values.put("YEAR_INDEX", yearIndex);
	values.put("MONTH_INDEX", monthIndex);

	values.put("SUIT_TYPE", logData.getSuitCSVStr());
	values.put("NITROX_RATIO", logData.nitroxRatio);
	values.put("SUIT_THICKNESS", logData.suitThickness);

	values.put("DC_LOG_ID", logData.dcLogID);

	// The row is chosen by logData.dbIndex, so the LogData must come from createNewLogData or a
	// read method that set that ID.
	return mDatabaseHelper.update(values, logData.dbIndex);
}

/**
 * ダイビングログデータを削除します。
 * @param deleteId 対象ログデータのID
 * @param context コンテキスト
 */
public boolean deleteLogData(int deleteId, Context context){

	// The delete goes straight to the helper, which takes the context; this method does no open or
	// close of its own.
	return mDatabaseHelper.delete(deleteId, context);
}

/**
 * 指定したダイビングログデータを取得します。
 * @param targetId 対象ログデータのID
 */
public LogData getLogData(int targetId){

	// The helper is opened before execSelect and closed only after the cursor is closed at the
	// end.
	mDatabaseHelper.open();

	// If no row matches targetId, this default LogData is returned unchanged, not null, so callers
	// cannot detect a missing ID from null.
	LogData result = new LogData();

	String sql = "SELECT * FROM DIVING_LOG_TB" +
				" WHERE _ID = " + targetId;
	// _ID is fixed by the WHERE clause, so this ordering only matters if more than one row
	// matched.
	sql += " ORDER BY DATE desc, START_TIME desc, _ID desc";

	// A null cursor skips all reading, and the default LogData is returned.
	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		// Each pass writes into the same result object, so if several rows matched, the last one
		// read would win.
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {

			// SELECT * returns columns in table order, and position 0 is read as the row ID.
			result.dbIndex = cursor.getInt(0);
			result.setCreateDate(cursor.getLong(1)); // CREATE_DATE
			result.setDate(cursor.getLong(2)); // DATE
			result.location = cursor.getString(3); // LOCATION
			result.point = cursor.getString(4); // POINT
			// An ordinal outside the enum's range makes values()[n] throw
			// ArrayIndexOutOfBoundsException.
			result.entryType = Type.EntryType.values()[cursor.getInt(5)]; // ENTRY_TYPE
			result.setLatitude(cursor.getDouble(6)); // POINT_LATITUDE
			result.setLongitude(cursor.getDouble(7)); // POINT_LONGITUDE
			result.setMapZoom(cursor.getFloat(8)); // MAP_ZOOM

			String photoFileNamesStr = cursor.getString(9);
			// Only a non-empty string is split. For example "a.jpg,b.jpg" gives a two-item list,
			// while "" leaves photoFileNames as LogData created it.
			if (photoFileNamesStr.length() != 0){
				String[] photoFileNames = photoFileNamesStr.split(",");
				result.photoFileNames = new ArrayList<>(Arrays.asList(photoFileNames));
			}

			result.setStartTime(cursor.getLong(10)); // START_TIME
			result.setBottomTimeMinute(cursor.getInt(11)); // BOTTOM_TIME_MINUTE
			result.depthCSVstr = cursor.getString(12); // DEPTH_CSV_STR
			result.tempCSVstr = cursor.getString(13); // TEMP_CSV_STR
			result.setAveDepth(cursor.getDouble(14)); // AVE_DEPTH
			result.setMaxDepth(cursor.getDouble(15)); // MAX_DEPTH
			result.setStartPressure(cursor.getDouble(16)); // START_PRESSURE
			result.setEndPressure(cursor.getDouble(17)); // END_PRESSURE
			result.weatherType = Type.WeatherType.values()[cursor.getInt(18)]; // WEATHER_TYPE
			result.waveType = Type.WaveType.values()[cursor.getInt(19)]; // WAVE_TYPE
			result.currentType = Type.CurrentType.values()[cursor.getInt(20)]; // CURRENT_TYPE
			result.windType = Type.WindType.values()[cursor.getInt(21)]; // WIND_TYPE
			result.setTemp(cursor.getDouble(22)); // TEMP
			result.setWaterTemp(cursor.getDouble(23)); // WATER_TEMP
			result.setTransparency(cursor.getDouble(24)); // TRANSPARENCY
			result.airType = Type.AirType.values()[cursor.getInt(25)]; // AIR_TYPE
			result.tankType = Type.TankType.values()[cursor.getInt(26)]; // TANK_TYPE
			result.setTankSize(cursor.getInt(27));  // TANK_SIZE
			result.saftyFactor = Type.SaftyFactor.values()[cursor.getInt(28)]; // SAFTY_FACTOR
			result.n2Indicator = cursor.getInt(29); // N2_INDICATOR
			result.o2Indicator = cursor.getInt(30); // O2_INDICATOR
			// Flags are stored as integers, and any nonzero value reads back as true.
			result.ascentRateWarning = (cursor.getInt(31) != 0) ? true : false; // ASCENT_RATE_WARNING
			result.decoWarning = (cursor.getInt(32) != 0) ? true : false; // DECO_WARNING
			result.depthWarnig = (cursor.getInt(33) != 0) ? true : false; // DEPTH_WARNING
			result.po2Warning = (cursor.getInt(34) != 0) ? true : false; // PO2_WARNING
			result.o2Warning = (cursor.getInt(35) != 0) ? true : false; // O2_WARNING
			result.maxDepthWarning = (cursor.getInt(36) != 0) ? true : false; // MAX_DEPTH_WARNING
			result.mValueWarning = (cursor.getInt(37) != 0) ? true : false; // M_VALUE_WARNING
			result.overFlowWarning = (cursor.getInt(38) != 0) ? true : false; // OVER_FLOW_WARNING
			result.setWeight(cursor.getDouble(39)); // WEIGHT
			result.instructorName = cursor.getString(40); // INSTRUCTOR_NAME
			result.instructorSignFileName = cursor.getString(41); // INSTRUCTOR_SIGN_FILE_NAME
			result.buddyNmae = cursor.getString(42); // BUDDY
			result.memo = cursor.getString(43); // MEMO
			result.setDataLinkFlag((cursor.getInt(44) != 0) ? true : false); // DATA_LINK_FLAG
			// Positions 45 and 46 are not read here; reading resumes at 47 for SUIT_TYPE.
			result.setSuitCSVStr(cursor.getString(47)); // SUIT_TYPE
			result.nitroxRatio = cursor.getInt(48); // NITROX_RATIO
			result.suitThickness = cursor.getDouble(49); // SUIT_THICKNESS
			result.dcLogID = cursor.getString(50); // DC_LOG_ID

			hasRow = cursor.moveToNext();

		}
		// The cursor is closed before the helper, in the same order as every other read method.
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * すべてのログデータを取得します。
 * @return ダイビングログリスト
 */
public ArrayList<LogData> getAllLogDatas(){

	// If the table is empty or execSelect returns null, an empty list is returned rather than
	// null.
	ArrayList<LogData> result = new ArrayList<LogData>();

	mDatabaseHelper.open();

	String sql = "SELECT * FROM DIVING_LOG_TB";
	// Newest dives come first: ordered by DATE, then START_TIME, with _ID breaking ties so the
	// order is fully determined.
	sql += " ORDER BY DATE desc, START_TIME desc, _ID desc";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {

			// A fresh LogData is made for each row, unlike getLogData, which reuses a single
			// object.
			LogData data = new LogData();
			data.dbIndex = cursor.getInt(0);

			data.setCreateDate(cursor.getLong(1)); // CREATE_DATE
			data.setDate(cursor.getLong(2)); // DATE
			data.location = cursor.getString(3); // LOCATION
			data.point = cursor.getString(4); // POINT
			data.entryType = Type.EntryType.values()[cursor.getInt(5)]; // ENTRY_TYPE
			data.setLatitude(cursor.getDouble(6)); // POINT_LATITUDE
			data.setLongitude(cursor.getDouble(7)); // POINT_LONGITUDE
			data.setMapZoom(cursor.getFloat(8)); // MAP_ZOOM

			String photoFileNamesStr = cursor.getString(9);
			// As in getLogData, an empty column leaves photoFileNames empty.
			if (photoFileNamesStr.length() != 0){
				String[] photoFileNames = photoFileNamesStr.split(",");
				data.photoFileNames = new ArrayList<>(Arrays.asList(photoFileNames));
			}

			data.setStartTime(cursor.getLong(10)); // START_TIME
			data.setBottomTimeMinute(cursor.getInt(11)); // BOTTOM_TIME_MINUTE
			data.depthCSVstr = cursor.getString(12); // DEPTH_CSV_STR
			data.tempCSVstr = cursor.getString(13); // TEMP_CSV_STR
			data.setAveDepth(cursor.getDouble(14)); // AVE_DEPTH
			data.setMaxDepth(cursor.getDouble(15)); // MAX_DEPTH
			data.setStartPressure(cursor.getDouble(16)); // START_PRESSURE
			data.setEndPressure(cursor.getDouble(17)); // END_PRESSURE
			data.weatherType = Type.WeatherType.values()[cursor.getInt(18)]; // WEATHER_TYPE
			data.waveType = Type.WaveType.values()[cursor.getInt(19)]; // WAVE_TYPE
			data.currentType = Type.CurrentType.values()[cursor.getInt(20)]; // CURRENT_TYPE
			data.windType = Type.WindType.values()[cursor.getInt(21)]; // WIND_TYPE
			data.setTemp(cursor.getDouble(22)); // TEMP
			data.setWaterTemp(cursor.getDouble(23)); // WATER_TEMP
			data.setTransparency(cursor.getDouble(24)); // TRANSPARENCY
			data.airType = Type.AirType.values()[cursor.getInt(25)]; // AIR_TYPE
			data.tankType = Type.TankType.values()[cursor.getInt(26)]; // TANK_TYPE
			data.setTankSize(cursor.getInt(27));  // TANK_SIZE
			data.saftyFactor = Type.SaftyFactor.values()[cursor.getInt(28)]; // SAFTY_FACTOR
			data.n2Indicator = cursor.getInt(29); // N2_INDICATOR
			data.o2Indicator = cursor.getInt(30); // O2_INDICATOR
			data.ascentRateWarning = (cursor.getInt(31) != 0) ? true : false; // ASCENT_RATE_WARNING
			data.decoWarning = (cursor.getInt(32) != 0) ? true : false; // DECO_WARNING
			data.depthWarnig = (cursor.getInt(33) != 0) ? true : false; // DEPTH_WARNING
			data.po2Warning = (cursor.getInt(34) != 0) ? true : false; // PO2_WARNING
			data.o2Warning = (cursor.getInt(35) != 0) ? true : false; // O2_WARNING
			data.maxDepthWarning = (cursor.getInt(36) != 0) ? true : false; // MAX_DEPTH_WARNING
			data.mValueWarning = (cursor.getInt(37) != 0) ? true : false; // M_VALUE_WARNING
			data.overFlowWarning = (cursor.getInt(38) != 0) ? true : false; // OVER_FLOW_WARNING
			data.setWeight(cursor.getDouble(39)); // WEIGHT
			data.instructorName = cursor.getString(40); // INSTRUCTOR_NAME
			data.instructorSignFileName = cursor.getString(41); // INSTRUCTOR_SIGN_FILE_NAME
			data.buddyNmae = cursor.getString(42); // BUDDY
			data.memo = cursor.getString(43); // MEMO
			data.setDataLinkFlag((cursor.getInt(44) != 0) ? true : false); // DATA_LINK_FLAG

			data.setSuitCSVStr(cursor.getString(47)); // SUIT_TYPE
			data.nitroxRatio = cursor.getInt(48); // NITROX_RATIO
			data.suitThickness = cursor.getDouble(49); // SUIT_THICKNESS

			data.dcLogID = cursor.getString(50); // DC_LOG_ID

			// Rows are appended in the order the query returned them, so the list keeps the
			// newest-first order.
			result.add(data);

			hasRow = cursor.moveToNext();

		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * ダイビングログリストを取得します。
 * 中に含まれるログデータは簡易的なデータでログリスト表示に用います。
 * @return ダイビングログリストを取得します。
 */
public ArrayList<LogListData> getLogListDatas(){

	mDatabaseHelper.open();

	ArrayList<LogListData> result = new ArrayList<LogListData>();

	// Only ten columns are selected, so the cursor positions here differ from SELECT *. For
	// example, PHOTO_FILE_NAME is position 7 here but position 9 in getLogData.
	String sql = "SELECT _ID, ";
	sql += "DATE, ";
	sql += "LOCATION, ";
	sql += "POINT, ";
	sql += "POINT_LATITUDE, ";
	sql += "POINT_LONGITUDE, ";
	sql += "MAP_ZOOM, ";
	sql += "PHOTO_FILE_NAME, ";
	sql += "START_TIME, ";
	sql += "BOTTOM_TIME_MINUTE ";
	sql += "FROM DIVING_LOG_TB ";
	sql += "ORDER BY DATE desc, START_TIME desc, _ID desc";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {

			LogListData data = new LogListData();
			data.dbIndex = cursor.getInt(0);
			data.date = cursor.getLong(1); // DATE
			data.location = cursor.getString(2); // LOCATION
			data.point = cursor.getString(3); // POINT
			data.pointLatitude = cursor.getDouble(4); // POINT_LATITUDE
			data.pointLongitude = cursor.getDouble(5); // POINT_LONGITUDE
			data.mapZoom = cursor.getFloat(6); // MAP_ZOOM

			String photoFileNamesStr = cursor.getString(7);
			// A list entry keeps only the first photo name, not the whole list.
			if (photoFileNamesStr.length() != 0){
				String[] photoFileNames = photoFileNamesStr.split(",");
				// A string made only of commas, such as ",", splits to an empty array, so this
				// check prevents reading index 0 of a zero-length array.
				if (photoFileNames.length != 0){
					data.photoFileName = photoFileNames[0];
				}
			}

			data.startTime = cursor.getLong(8); // START_TIME
			data.bottomTimeMinute = cursor.getInt(9); // BOTTOM_TIME_MINUTE

			result.add(data);

			hasRow = cursor.moveToNext();

		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * マップに表示するダイビングログリストを取得します。
 * @return ダイビングログリスト
 */
public ArrayList<LogListData> getLogListDatasForMap(){

	mDatabaseHelper.open();

	ArrayList<LogListData> result = new ArrayList<LogListData>();

	String sql = "SELECT _ID, ";
	sql += "DATE, ";
	sql += "LOCATION, ";
	sql += "POINT, ";
	sql += "POINT_LATITUDE, ";
	sql += "POINT_LONGITUDE, ";
	sql += "MAP_ZOOM, ";
	sql += "PHOTO_FILE_NAME, ";
	sql += "START_TIME, ";
	sql += "BOTTOM_TIME_MINUTE ";
	sql += "FROM DIVING_LOG_TB ";
	// Rows whose POINT_LATITUDE equals -999 are left out, so only logs with that column set to
	// another value reach the map.
	sql += "WHERE NOT POINT_LATITUDE = -999 ";
	sql += "ORDER BY DATE desc, START_TIME desc, _ID desc";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {

			LogListData data = new LogListData();
			data.dbIndex = cursor.getInt(0);
			data.date = cursor.getLong(1); // DATE
			data.location = cursor.getString(2); // LOCATION
			data.point = cursor.getString(3); // POINT
			data.pointLatitude = cursor.getDouble(4); // POINT_LATITUDE
			data.pointLongitude = cursor.getDouble(5); // POINT_LONGITUDE
			data.mapZoom = cursor.getFloat(6); // MAP_ZOOM

			String photoFileNamesStr = cursor.getString(7);
			if (photoFileNamesStr.length() != 0){
				String[] photoFileNames = photoFileNamesStr.split(",");
				if (photoFileNames.length != 0){
					data.photoFileName = photoFileNames[0];
				}
			}

			data.startTime = cursor.getLong(8); // START_TIME
			data.bottomTimeMinute = cursor.getInt(9); // BOTTOM_TIME_MINUTE

			result.add(data);

			hasRow = cursor.moveToNext();

		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * 検索条件OKのデータを取得します。
 * @param keyword 地点とエリアの検索語句
 * @param yearIndex 年情報
 * @param monthIndex 月情報
 * @return ダイビングログリスト
 */
public ArrayList<LogListData> searchLogListDatas(String keyword, int yearIndex, int monthIndex){

	mDatabaseHelper.open();

	ArrayList<LogListData> result = new ArrayList<LogListData>();

	String whereStr = "";
	// An empty keyword adds no text condition, and only the year and month filters can then apply.
	if (keyword.length() != 0){
		whereStr += "(";
		// 単一引用符をエスケープしてSQLリテラルに埋め込む
		String targetStr = "'%" + keyword.replace("'", "''") + "%'";
		whereStr += "LOCATION LIKE " + targetStr + " ";
		whereStr += " OR ";
		whereStr += "POINT LIKE " + targetStr + "";
		whereStr += ")";
	}

	// A yearIndex or monthIndex of zero means no filter on that column.
	if (yearIndex != 0){
		if (whereStr.length() != 0){
			whereStr += " AND ";
		}
		whereStr += "YEAR_INDEX = " + yearIndex;
	}

	// " AND " is added only when an earlier condition exists, so the clause never starts with AND.
	if (monthIndex != 0){
		if (whereStr.length() != 0){
			whereStr += " AND ";
		}
		whereStr += "MONTH_INDEX = " + monthIndex;
	}

	// WHERE is prefixed only when some condition was built. For example, keyword "reef", year 0
	// and month 7 give " WHERE (LOCATION LIKE '%reef%'  OR POINT LIKE '%reef%') AND MONTH_INDEX =
	// 7".
	if (whereStr.length() != 0){
		whereStr = " WHERE " + whereStr;
	}

	String sql = "SELECT _ID, ";
	sql += "DATE, ";
	sql += "LOCATION, ";
	sql += "POINT, ";
	sql += "POINT_LATITUDE, ";
	sql += "POINT_LONGITUDE, ";
	sql += "MAP_ZOOM, ";
	sql += "PHOTO_FILE_NAME, ";
	sql += "START_TIME, ";
	sql += "BOTTOM_TIME_MINUTE ";
	sql += "FROM DIVING_LOG_TB";
	// whereStr is either empty or starts with a space, so it joins cleanly after the table name.
	sql += whereStr;
	sql += " ORDER BY DATE desc, START_TIME desc, _ID desc";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {

			LogListData data = new LogListData();
			data.dbIndex = cursor.getInt(0);
			data.date = cursor.getLong(1); // DATE
			data.location = cursor.getString(2); // LOCATION
			data.point = cursor.getString(3); // POINT
			data.pointLatitude = cursor.getDouble(4); // POINT_LATITUDE
			data.pointLongitude = cursor.getDouble(5); // POINT_LONGITUDE
			data.mapZoom = cursor.getFloat(6); // MAP_ZOOM

			String photoFileNamesStr = cursor.getString(7);
			if (photoFileNamesStr.length() != 0){
				String[] photoFileNames = photoFileNamesStr.split(",");
				if (photoFileNames.length != 0){
					data.photoFileName = photoFileNames[0];
				}
			}

			data.startTime = cursor.getLong(8); // START_TIME
			data.bottomTimeMinute = cursor.getInt(9); // BOTTOM_TIME_MINUTE

			result.add(data);

			hasRow = cursor.moveToNext();

		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}


/**
 * ダイビング本数合計を取得します。
 * @return 本数
 */
public int getDiveCount(){

	mDatabaseHelper.open();

	int result = 0;

	// COUNT returns exactly one row, so the loop runs once; the result stays 0 only if execSelect
	// returns null.
	String sql = "SELECT COUNT(_ID) FROM DIVING_LOG_TB";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			result = cursor.getInt(0);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * 最大水深の合計を取得します。
 * @return 最大水深合計
 */
public double getMaxDepthSum(){

	mDatabaseHelper.open();

	double result = 0;

	// SQLite's TOTAL returns 0.0 rather than NULL when no rows match, and rows whose MAX_DEPTH is
	// -999 are left out of the sum.
	String sql = "SELECT TOTAL(MAX_DEPTH) FROM DIVING_LOG_TB WHERE NOT MAX_DEPTH = -999";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			result = cursor.getDouble(0);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
	}

	// The sum is rounded down to a whole number. For example, depths 57.6 and 30.2 total 87.8,
	// which returns 87.0.
	result = Math.floor(result);

	mDatabaseHelper.close();

	return result;

}

/**
 * 底地時間の合計を取得します。
 * @return 底地時間合計
 */
public int getBottomMinuteSum(){

	mDatabaseHelper.open();

	int result = 0;

	// Rows whose BOTTOM_TIME_MINUTE is -999 are excluded, and TOTAL gives 0.0 when nothing
	// remains.
	String sql = "SELECT TOTAL(BOTTOM_TIME_MINUTE) FROM DIVING_LOG_TB WHERE NOT BOTTOM_TIME_MINUTE = -999";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			// TOTAL yields a floating value that is read as an int here, so a sum of 95.0 minutes
			// returns 95.
			result = cursor.getInt(0);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

/**
 * 登録されたログデータのうち、一番深いところを取得します。
 * @return 最大水深
 */
public double getMaxDepthFromAll(){

	mDatabaseHelper.open();

	double result = 0;

	// Sorting descending with LIMIT 1 gives at most one row, the largest MAX_DEPTH.
	String sql = "SELECT MAX_DEPTH FROM DIVING_LOG_TB ORDER BY MAX_DEPTH DESC LIMIT 1";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			result = cursor.getDouble(0);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
	}

	// If the largest stored depth equals LogData.BLANK_VALUE, 0 is returned instead; an empty
	// table also leaves the result at 0.
	if (result == LogData.BLANK_VALUE){
		result = 0;
	}

	mDatabaseHelper.close();

	return result;

}

/**
 * 指定したシリアルナンバーのログデータがすでに登録されているかを判定します。
 * @param serialNumber シリアルナンバー
 * @return 判定結果
 */
public boolean isAcquired(String serialNumber){

	boolean result = false;

	mDatabaseHelper.open();

	// LIKE with % on both sides is a substring match, so serial "123" also matches a stored ID
	// such as "A123B". Quotes are doubled to keep the literal intact.
	String sql = "SELECT _ID FROM DIVING_LOG_TB WHERE DC_LOG_ID LIKE '%" + serialNumber.replace("'", "''") + "%'";

	Cursor cursor = mDatabaseHelper.execSelect(sql);
	if (cursor != null) {
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			// One matching row is enough, so the loop stops at the first row found.
			result = true;
			break;
		}
		cursor.close();
	}

	mDatabaseHelper.close();

	return result;
}

}
