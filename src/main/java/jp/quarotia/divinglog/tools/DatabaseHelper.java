/*
 * Keeps one shared SQLiteOpenHelper for the app database, which holds a single dive-log table, and
 * wraps its writes in transactions. getInstance hands out the same helper, onCreate builds the
 * table, and onUpgrade adds the columns introduced at versions 2 and 3. insert and delete tie each
 * row to per-log directories handled by DCFileHandler and commit only when that directory step
 * succeeds, while update commits only when exactly one row changed. Each of those three opens the
 * database itself and closes it before returning, which leaves mSQLiteDatabase null between calls.
 * execSql and execSelect use that field as it stands, so the database must already be open when
 * they run.
 */
package jp.quarotia.divinglog.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	//===DB設定====
	public static final String DB_NAME = "app.db";
	/**
	 * The single instance handed out by getInstance; it is created on first use and never
	 * reassigned afterwards.
	 */
	private static DatabaseHelper mDatabaseHelper;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so onUpgrade
	 * must add any new columns; onCreate runs only for a database file that does not exist yet.
	 */
	private static final int DB_VERSION = 3;
	//=====DBカラム名=====
	protected static final String divingLogTB = "DIVING_LOG_TB"; //本テーブル
	/**
	 * Primary key column; update and delete build their WHERE clause from it.
	 */
	protected static final String id = "_ID";     //ID
	protected static final String createDate = "CREATE_DATE";
	protected static final String date = "DATE";
	protected static final String location = "LOCATION";
	protected static final String point = "POINT";
	protected static final String entryType = "ENTRY_TYPE";
	protected static final String pointLatitude = "POINT_LATITUDE";
	protected static final String pointLongitude = "POINT_LONGITUDE";
	protected static final String mapZoom = "MAP_ZOOM";
	protected static final String photoFileName = "PHOTO_FILE_NAME";
	protected static final String startTime = "START_TIME";
	protected static final String bottomTimeMinute = "BOTTOM_TIME_MINUTE";
	protected static final String depthCSVstr = "DEPTH_CSV_STR";
	protected static final String tempCSVstr = "TEMP_CSV_STR";
	protected static final String aveDepth = "AVE_DEPTH";
	protected static final String maxDepth = "MAX_DEPTH";
	protected static final String startPressure = "START_PRESSURE";
	protected static final String endPressure = "END_PRESSURE";
	protected static final String weatherType = "WEATHER_TYPE";
	protected static final String waveType = "WAVE_TYPE";
	protected static final String currentType = "CURRENT_TYPE";
	protected static final String windType = "WIND_TYPE";
	protected static final String temp = "TEMP";
	protected static final String waterTemp = "WATER_TEMP";
	protected static final String transparency = "TRANSPARENCY";
	protected static final String airType = "AIR_TYPE";
	protected static final String tankType = "TANK_TYPE";
	protected static final String tankSize = "TANK_SIZE";
	protected static final String saftyFactor = "SAFTY_FACTOR";
	protected static final String nitroxRatio = "NITROX_RATIO";
	protected static final String ascentRateWarning = "ASCENT_RATE_WARNING";
	protected static final String decoWarning = "DECO_WARNING";
	protected static final String overFlowWarning = "OVER_FLOW_WARNING";

	//WARNING系
	protected static final String o2Indicator = "O2_INDICATOR";
	protected static final String n2Indicator = "N2_INDICATOR";
	protected static final String po2Warning = "PO2_WARNING";
	protected static final String o2Warning = "O2_WARNING";
	protected static final String depthWarnig  = "DEPTH_WARNING";
	protected static final String mValueWarning = "M_VALUE_WARNING";
	protected static final String maxDepthWarning = "MAX_DEPTH_WARNING";

	protected static final String weight = "WEIGHT";
	protected static final String instructorName = "INSTRUCTOR_NAME";
	protected static final String instructorSignFileName = "INSTRUCTOR_SIGN_FILE_NAME";
	protected static final String buddyNmae = "BUDDY";
	protected static final String memo = "MEMO";
	protected static final String dataLinkFlag = "DATA_LINK_FLAG";//PCへのデータ取り込みに使用するフラグ
	protected static final String yearIndex = "YEAR_INDEX";
	protected static final String monthIndex = "MONTH_INDEX";

	protected static final String suitType = "SUIT_TYPE";
	protected static final String suitThickness = "SUIT_THICKNESS";

	protected static final String dcLogID = "DC_LOG_ID";//DiveComputerからの取り込み時に当該ログを一意に識別するためのキー

	//=====DBインスタンス=====
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * ===コンストラクタ===
	 *
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		// A null CursorFactory gives default cursors, and DB_VERSION is compared with the file's
		// stored version when the database is first opened.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * インスタンスが存在しない場合のみ生成する
	 */
	public static DatabaseHelper getInstance(Context context) {
		// The context passed on the first call is the one the helper keeps; contexts passed on
		// later calls are ignored.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(context);
		}
		return mDatabaseHelper;
	}
	//===データベース作成時===
    @Override
	public void onCreate(SQLiteDatabase db) {

		// onCreate runs inside getWritableDatabase before open has stored the handle, so the field
		// is set here for createTable to use.
		mSQLiteDatabase = db;

		//テーブルを作成
		createTable();

	}

	/**
	 * VERSION 1→2、2→3のカラム追加
	 * @param db
	 * @param oldVersion
	 * @param newVersion
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Upgrade VERSION
		if(oldVersion <= 1 && newVersion >= 2){
			// The two checks are independent, so a version-1 database opened as version 3 passes
			// both: SUIT_TYPE is added first, then the three version-3 columns.
			db.execSQL("ALTER TABLE "+divingLogTB+" ADD COLUMN "+suitType +" text");
		}
		if(oldVersion <= 2 && newVersion >= 3){
				Log.e("SQL","追加");
				db.execSQL("ALTER TABLE "+divingLogTB+" ADD COLUMN "+nitroxRatio +" integer");
				db.execSQL("ALTER TABLE "+divingLogTB+" ADD COLUMN "+suitThickness +" double");
				db.execSQL("ALTER TABLE "+divingLogTB+" ADD COLUMN "+dcLogID +" text");
		}
	}

	// データベースのオープンに成功したらtrue/失敗したらfalse
	public boolean open(){
	    boolean opened;
		try {
			// An already open handle is reused; otherwise getWritableDatabase may create or
			// upgrade the file, which runs onCreate or onUpgrade first.
			if ( (mSQLiteDatabase == null) || (!mSQLiteDatabase.isOpen()) ){
				mSQLiteDatabase = getWritableDatabase();
			}
			opened = true;
		}catch(Exception e){
			// Any failure, including one thrown during create or upgrade, is reported only as
			// false.
			opened = false;
		}

		return opened;
	}

	//===データベースをクローズ===
	@Override
	public void close(){
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
		// Clearing the field makes the next open call fetch a fresh handle instead of reusing the
		// closed one.
		mSQLiteDatabase = null;
	}

	//===テーブル作成===
    private boolean createTable() {

		StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS makes this a no-op when the table is already present; the literal name
		// must match divingLogTB.
		sql.append("CREATE TABLE IF NOT EXISTS DIVING_LOG_TB (");

		//ログID
		sql.append(id + " integer primary key autoincrement, ");

		sql.append(createDate + " double, "); //作成日
		sql.append(date + " double, "); //ダイビング日のミリ秒

		//位置系
		sql.append(location + " text, "); //エントリー場所
		sql.append(point + " text, ");    //ポイント
		sql.append(entryType + " integer, ");//ボートやビーチとか
		sql.append(pointLatitude+ " double, ");//位置情報緯度
		sql.append(pointLongitude+ " double, ");//位置情報経度
		sql.append(mapZoom + " double, "); //地図のズーム

		//写真1枚目の保存先とID
		sql.append(photoFileName + " text, ");

		//ダイビング情報
		sql.append(startTime + " double, ");//開始時間
		sql.append(bottomTimeMinute + " integer, ");//潜水時間
		sql.append(depthCSVstr + " text, ");//深度のCSV String
		sql.append(tempCSVstr + " text, ");//水温のCSV String
		sql.append(aveDepth+" double, ");//平均深度
		sql.append(maxDepth+" double, ");//最大深度
		sql.append(startPressure+ " double, "); //開始残圧
		sql.append(endPressure+ " double, ");//終了残圧
		sql.append(weatherType + " integer, "); //天気
		sql.append(waveType + " integer, "); //波
		sql.append(currentType + " integer, "); //海流
		sql.append(windType + " integer, "); //風
		sql.append(temp + " double, ");  // 気温
		sql.append(waterTemp + " double, ");  // 水温
		sql.append(transparency + " double, "); //透明度
		sql.append(airType + " integer, ");//エアーとかナイトロックスとか
		sql.append(tankType + " integer, ");//スチールとかアルとか
		sql.append(tankSize + " integer, ");//ボトル容量
		sql.append(saftyFactor + " integer, ");//SafetyFactor値

		//WARNINGs
		sql.append(n2Indicator+ " integer, ");
		sql.append(o2Indicator+ " integer, ");
		sql.append(ascentRateWarning + " integer, ");  //Mach W
		sql.append(decoWarning + " integer, ");  //Deco W
		sql.append(depthWarnig + " integer, ");  //90m W
		sql.append(po2Warning + " integer, ");  //PO2W
		sql.append(o2Warning + " integer, ");  //O2W
		sql.append(maxDepthWarning + " integer, ");  //MaxDepW
		sql.append(mValueWarning + " integer, ");  //NDLW
		sql.append(overFlowWarning + " integer, ");  //OverFlowW
		//ウエイト
		sql.append(weight + " double, ");
		//インストラクターの情報
		sql.append(instructorName + " text, ");//インストラクター名
		sql.append(instructorSignFileName  + " text, "); //サインのファイル名
		//メモ系
		sql.append(buddyNmae + " text, ");  //バディーの名前
		sql.append(memo + " text, ");  //メモ

		sql.append(dataLinkFlag+" integer, ");
		sql.append(yearIndex + " integer, ");
		sql.append(monthIndex + " integer, ");

		// These four columns are the same ones onUpgrade adds, with the same types, so a new
		// version-3 table and an upgraded one have the same columns.
		sql.append(suitType+ " text , ");
		sql.append(nitroxRatio+ " integer, ");
		sql.append(suitThickness+ " double, ");
		sql.append(dcLogID+ " text");

		sql.append(")");

		try {

			// Errors are logged and turned into false, but onCreate does not read that result.
			mSQLiteDatabase.execSQL(sql.toString());

			Log.e("SQL","テーブル作成成功");
			return true;

		} catch (Exception e) {
			Log.e("SQL",e.getMessage());
			return false;
		}
	}

	//=====インサート====
	public long insert(ContentValues values,Context context) {
		// The row is written inside the transaction before the directory step, and the outcome of
		// that step decides whether it stays. If DCFileHandler cannot be built, the directory
		// check fails, or directory creation fails, endTransaction runs without
		// setTransactionSuccessful, the insert is rolled back, and -1 is returned. Example: a new
		// row with id 12 and createDirectories(12) returning true commits, and 12 is returned.
		long rowNumber;
		//オープン
		this.open();
		// トランザクション開始
		mSQLiteDatabase.beginTransaction();

		// データの挿入
		rowNumber = mSQLiteDatabase.insert(divingLogTB, null, values);
		DCFileHandler dcFileHandler;
		try{
			dcFileHandler = new DCFileHandler(context);
		}catch (Exception e){
			// The insert is rolled back and the database closed, as on the other failures.
			mSQLiteDatabase.endTransaction();
			this.close();
			return -1;
		}
		if(dcFileHandler.isDirectoryExist()){
			// The new row id, narrowed to int, names the directories to create, so each log's
			// directories share the row's key.
			if(dcFileHandler.createDirectories((int)rowNumber)){
				// トランザクション成功
				mSQLiteDatabase.setTransactionSuccessful();
			}else{
				rowNumber = -1;
			}
		}else {
			rowNumber = -1;
		}
		// トランザクション終了
		mSQLiteDatabase.endTransaction();
		//クローズ
		this.close();

		return rowNumber;
	}

	//===アップデート===
	public boolean update(ContentValues values,int id){

		boolean successFlag = false;
		int rowNumber;
		//オープン
		this.open();
		mSQLiteDatabase.beginTransaction();

		// Because id is an int, the clause is a plain number comparison, e.g. "_ID = 7".
		String where = DatabaseHelper.id + " = " + id;
		rowNumber = mSQLiteDatabase.update(divingLogTB, values, where, null);
		// Commits only when exactly one row matched; with 0 (no such id) the transaction ends
		// uncommitted and false is returned.
		if(rowNumber == 1){
			mSQLiteDatabase.setTransactionSuccessful();
			successFlag = true;
		}
		mSQLiteDatabase.endTransaction();
		this.close();

		return successFlag;
	}

	//===デリート===
	public boolean delete(int id,Context context){

		boolean successFlag = false;
		this.open();
		mSQLiteDatabase.beginTransaction();
		String where = DatabaseHelper.id + " = " + id;
		// The row is removed first, and only a successful directory removal commits it. If the
		// count is not 1, the handler fails, or removal fails, endTransaction rolls the delete
		// back and false is returned.
		int rowNumber = mSQLiteDatabase.delete(divingLogTB, where, null);
		if(rowNumber == 1){
			DCFileHandler dcFileHandler;
			try{
				dcFileHandler = new DCFileHandler(context);
			}catch (Exception e){
				// The delete is rolled back and the database closed, as when removal fails.
				mSQLiteDatabase.endTransaction();
				this.close();
				return false;
			}
			if(dcFileHandler.isDirectoryExist()){
				// The same id used in the WHERE clause selects the directories to remove, matching
				// the key insert used to create them.
				if(dcFileHandler.removeDeirectories(id)){
					// トランザクション成功
					mSQLiteDatabase.setTransactionSuccessful();
					successFlag = true;
				}
			}
		}

		mSQLiteDatabase.endTransaction();
		this.close();

		return successFlag;
	}


	//ExecSql SQL文を直接実行する
    public boolean execSql ( String sql){

        // This runs on whatever handle open left in place. On success it commits and closes the
        // database; on an exception it ends the transaction, rolling the statement back, and
        // leaves the database open.
        boolean returnBool;

        mSQLiteDatabase.beginTransaction();

		try {
			mSQLiteDatabase.execSQL(sql);
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
			returnBool = true;
			this.close();

		} catch (Exception e ) {
			mSQLiteDatabase.endTransaction();
			returnBool = false;
		}

        return returnBool;
    }


	//ExecSelect SQL文を直接実行する
	public Cursor execSelect ( String sql ) {

		// If rawQuery throws, the exception is swallowed and null is returned, so callers must
		// handle a null cursor.
		Cursor c = null;

		try{
			c =  mSQLiteDatabase.rawQuery(sql.toString(), null);
		}catch(Exception e){}

		return c;
	}
}
