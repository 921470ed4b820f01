/*
 * Shows one dive log record for viewing or editing, keeps every change in memory, and saves the
 * record or discards the changes when the user asks. onCreate reads the record index and mode from
 * the launching intent. onResume loads the LogData from Dao once and then redraws every cell
 * through showLogData. Each cell button carries its DataType ordinal as a tag; onClickNewCellBtn
 * opens an editor activity with that ordinal as the request code, onActivityResult writes the
 * answer back into mLogData, and the next onResume redraws. The progress overlay's visibility
 * works as a busy lock that every handler checks. It also draws cells into bitmaps to build PNGs
 * of the graph, the map or the whole log for sharing, and asks for storage permission and retries
 * when a write throws SecurityException.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jp.quarotia.divinglog.dcsolar.DCSolarDeviceConnectActivity;
import jp.quarotia.divinglog.entity.DCLinkData;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.graph.MyGraph;
import jp.quarotia.divinglog.map.MyMapFragment;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.ReadBitmapAsync;
import jp.quarotia.divinglog.tools.SaveLogBitmapAsync;

public class NewActivity extends Activity {
	/**
	 * Bundle key that onSaveInstanceState uses to keep mEditedFlag, so a recreated activity still
	 * asks before dropping unsaved changes.
	 */
	private final String EDITFLAG_KEY = "editflag_key";
//	リクエストコード
	public static final int DC_SOLAR_LINK_KEY = Type.DataType.values().length;
	/**
	 * Request codes placed just past the DataType range, so they never clash with an ordinal used
	 * as a request code. With N DataType constants, ordinals 0..N-1 belong to cell editors, N to
	 * the DC link screen and N+1 to the photo list. onActivityResult checks both before indexing
	 * DataType.values(), which has no entry at these values.
	 */
	public static final int PHOTO_LIST_CODE = Type.DataType.values().length + 1;

//	パーミッション要求の結果で分岐するためのリクエストコード
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_MAP = 0;
	/**
	 * Permission request codes 0, 1 and 2 tell onRequestPermissionsResult which export (map, graph
	 * or whole log) to run again once storage access is granted. Permission callbacks use a
	 * separate request-code channel from activity results, so overlapping the DataType ordinals
	 * does no harm.
	 */
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_GRAPH = 1;
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_LOG = 2;

	/**
	 * Alias of this, used as the Context and Activity inside anonymous callbacks and dialog
	 * listeners.
	 */
	private Activity mActivity = this;

	/**
	 * Set by every accepted editor result and every inline tap handler, and set at once in New
	 * mode. onKeyDown reads it to decide whether Back shows the discard dialog or just leaves.
	 */
	private boolean mEditedFlag=false;//編集があった場合true
	/**
	 * One-shot flag. onRequestPermissionsResult raises it, and the next onResume clears it and
	 * skips showLogData for that pass.
	 */
	private boolean filePermissionFlag = false;//パーミッションの許可をしている最中はtrue

	/**
	 * Key used both for saving mLogData across recreation and for handing the whole record to each
	 * editor activity as an extra.
	 */
	public static final String LOGDATA_KEY = "logdata_key";


	/**
	 * Read from the MODE_KEY ordinal. It decides the title text, whether the record starts as
	 * edited, and what the discard dialog removes: the database row in New mode, only the
	 * temporary files otherwise.
	 */
	private NewActivityMode mMode = NewActivityMode.New;
	/**
	 * Database index of the record, kept at -999 until ID_KEY is read. It feeds Dao.getLogData and
	 * the per-record directories made in onCreate.
	 */
	private int mIndex = LogData.BLANK_VALUE;
	private Dao mDao = null;
	private Setting mSetting=null;
	private DCFileHandler mFileHandler = null;
	/**
	 * The record being edited. It is null until onRestoreInstanceState restores it or onResume
	 * loads it. Handlers change only this object, and nothing reaches the database until save()
	 * runs.
	 */
	private LogData mLogData=null;
	/**
	 * While this overlay is VISIBLE, every click handler, save() and onKeyDown return early. Each
	 * path that shows it must hide it again, or the screen stays locked.
	 */
	private LinearLayout mProgressView = null;

	/**
	 * Found by fragment tag on first use in setMap, then reused.
	 */
	private MyMapFragment mMapFragment = null;
	/**
	 * Separate block views for the photo album and the instructor signature; setImage chooses one
	 * by DataType.
	 */
	private PhotoBlockView mAlbumBlockView = null;
	private PhotoBlockView mInstructorSignBlockView = null;

	/**
	 * The most recent whole-log save task, kept so onPause can cancel it.
	 */
	private SaveLogBitmapAsync mSaveLogBitmapAsync = null;


//	その他のアクテビティから値を受け取る時のキーワード
	public static final String VALUE_KEY        ="value_key";
	/**
	 * Extras shared with the editor activities. VALUE_KEY carries the current value out and the
	 * edited value back, and TYPE_KEY carries the DataType ordinal. ID_KEY and MODE_KEY are read
	 * from the intent that started this screen.
	 */
	public static final String TYPE_KEY			="type_key";
	public static final String ID_KEY       	="id_key";
	public static final String MODE_KEY     ="mode_key";

	/**
	 * Reads the index and mode before building the layout, because the title text depends on the
	 * mode. Loading the record is left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDao = new Dao(mActivity);
		mSetting = new Setting(getSharedPreferences("setting",MODE_PRIVATE));
		// DCFileHandler construction can throw. The error dialog is shown here, and mFileHandler
		// keeps its null value; the photo, signature and image steps then report the storage as
		// not mounted.
		try {
			mFileHandler = new DCFileHandler(mActivity);
		} catch (Exception e) {
			showOneButtonDialog(getString(R.string.error),getString(R.string.createdirError));
		}
		String logTitie ="";// the app title
		Intent intent = mActivity.getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			// With no extras, mIndex stays at -999, the mode stays New, the title stays empty and
			// mEditedFlag stays false.
			if(bundle != null){
				//index
				mIndex = bundle.getInt(ID_KEY);
				//mode
				mMode = NewActivityMode.values()[bundle.getInt(MODE_KEY)];
				// getInt returns 0 for a missing key, so a missing mode becomes the first constant
				// of NewActivityMode. In New mode the record counts as edited from the start, so
				// Back always asks first, and confirming deletes the row.
				if(mMode == NewActivityMode.New){
					mEditedFlag = true;
					logTitie = getString(R.string.home_new);// the app title
				}else{
					logTitie = getString(R.string.log);// the app title
				}
			}
		}

		// Android requires requestWindowFeature to be called before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new);

		TextView titleView = (TextView) findViewById((R.id.new_activity_title));
		titleView.setText(logTitie);
		mProgressView = (LinearLayout)findViewById(R.id.activity_new_progress_view);

		mAlbumBlockView =(PhotoBlockView)findViewById(R.id.new_cell_photo);
		mInstructorSignBlockView = (PhotoBlockView)findViewById(R.id.new_cell_instructorSign);

		// Creates the storage directories for this record index. Photos, signatures and exported
		// images are written under them.
		if(mFileHandler != null){
			mFileHandler.createDirectories(mIndex);
		}

	}


	/**
	 * Android calls this after onStart and before onResume, so a restored mLogData is non-null and
	 * onResume does not reload from the database. Unsaved edits therefore survive rotation or
	 * process recreation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mLogData = savedInstanceState.getParcelable(LOGDATA_KEY);
		mEditedFlag = savedInstanceState.getBoolean(EDITFLAG_KEY);
	}

	/**
	 * Android delivers onActivityResult before onResume. An editor's answer is therefore already
	 * in mLogData when this redraw runs, which is how edited values appear on screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mLogData==null){
			Log.e("log","データ読み出し");
			mLogData=mDao.getLogData(mIndex);
		}
		// After a permission round trip the flag is consumed and the full redraw is skipped once.
		// Every other resume redraws all cells.
		if(filePermissionFlag){
			filePermissionFlag =false;
		}else{
			//テキストビューにデータの格納
			showLogData();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(LOGDATA_KEY,mLogData);
		outState.putBoolean(EDITFLAG_KEY,mEditedFlag);
	}

	/**
	 * Cancels a running whole-log save with interruption and hides the overlay, so the busy lock
	 * is released when the user comes back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mSaveLogBitmapAsync != null){
			Log.e("tag","ストップ");
			mSaveLogBitmapAsync.cancel(true);
			mProgressView.setVisibility(View.INVISIBLE);
		}
	}

//	私用アクテビティからの返答を受け取る
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors and results without data leave the record untouched. Any accepted
		// result sets mEditedFlag, even when the value returned equals the old one.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if(data==null){
			return;
		}
		mEditedFlag = true;
		Bundle bundle = data.getExtras();
		//受け取ったコードによって処理を分岐
		//DCLinkDataのとき処理
		if(requestCode==DC_SOLAR_LINK_KEY){
			// The DC device data is merged into mLogData through setDCLinkData. The cells, the
			// link icons and the graph are redrawn by the onResume that follows.
			DCLinkData dcLinkData = (DCLinkData)bundle.getSerializable(VALUE_KEY);
			mLogData.setDCLinkData(dcLinkData);
			//dcLinkDataはlogDataと結合
			// view表示変更はonResumeで行う
			return;
		}
		//複数のファイル受取の処理
		if(requestCode==PHOTO_LIST_CODE){
			// PhotoListActivity returns the whole edited list of file names, so the record's list
			// is replaced rather than added to; removals made there take effect here.
			ArrayList fileNames = bundle.getParcelableArrayList("photolistactivity_file_key");
			mLogData.setPhotoFileNames(fileNames);
			return;
		}
		// ordinal で識別する型に変換
		DataType type = DataType.values()[requestCode];

		// The request code is turned back into a DataType by ordinal. Every editor must therefore
		// be started with type.ordinal() as its request code, and the cases below must match what
		// each editor puts under VALUE_KEY.
		switch (type){
			case Date:
				// The date editor returns an int array in the order that setDateWithYear takes:
				// year, then two further parts.
				int digits[] = bundle.getIntArray(VALUE_KEY);
				mLogData.setDateWithYear(digits[0],digits[1],digits[2]);
				break;
			case StartTime:
				// The time editors return a two-element array read as hour and minute; bottom time
				// uses the same form.
				int startTimeDigit[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setStartTimeWithHour(startTimeDigit[0],startTimeDigit[1]);
				break;
			case BottomTimeMinute:
				int bootomTimeDigit[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setBottomTimeWithHour(bootomTimeDigit[0],bootomTimeDigit[1]);
				break;
			case Location:
				String location = bundle.getString(VALUE_KEY);
				mLogData.location = location;
				break;
			case Point:
				String point = bundle.getString(VALUE_KEY);
				mLogData.point = point;
				break;
			case StartPressure:
				String startPressure = bundle.getString(VALUE_KEY);
				// Pressure arrives as text in the user's display unit and is converted with
				// mSetting. Tank size needs no unit setting.
				mLogData.setStartPressureFromString(startPressure, mSetting);
				break;
			case EndPressure:
				String endPressure = bundle.getString(VALUE_KEY);
				mLogData.setEndPressureFromString(endPressure, mSetting);
				break;
			case TankSize:
				String tankSize = bundle.getString(VALUE_KEY);
				mLogData.setTankSizeFromString(tankSize);
				break;
			case Instructor:
				String instructor = bundle.getString(VALUE_KEY);
				mLogData.instructorName = instructor;
				break;
			case Buddy:
				String buddy= bundle.getString(VALUE_KEY);
				mLogData.buddyNmae = buddy;
				break;
			case AveDepth:
				int aveDepthDigit[] =bundle.getIntArray(VALUE_KEY);
				// Number-picker results come back as digit arrays. Depth, temperature and weight
				// each turn digits into a value through mSetting, so the units match those sent
				// out by the get...Degits calls.
				mLogData.setAveDepthFromDegits(aveDepthDigit,mSetting);
				break;
			case MaxDepth:
				int maxDepthDigit[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setMaxDepthFromDegits(maxDepthDigit,mSetting);
				break;
			case Temp:
				int tempDegit[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setTempFromDegits(tempDegit,mSetting);
				break;
			case WaterTemp:
				int waterTempDegits[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setWaterTempFromDegits(waterTempDegits,mSetting);
				break;
			case Transparency:
				String transparency = bundle.getString(VALUE_KEY);
				mLogData.setTransparencyFromString(transparency,mSetting);
				break;
			case Weight:
				int weightDegits[] =bundle.getIntArray(VALUE_KEY);
				mLogData.setWeightFromDegits(weightDegits,mSetting);
				break;
			case Memo:
				String memo = bundle.getString(VALUE_KEY);
				mLogData.memo = memo;
				break;
			case AirType:
				int airTypeInt = bundle.getInt(VALUE_KEY);
				// Single-choice types travel as ordinals and are turned back into enums through
				// values().
				Type.AirType aiType = Type.AirType.values()[airTypeInt];
				mLogData.airType = aiType;
				break;
			case TankType:
				int tankTypeInt = bundle.getInt(VALUE_KEY);
				Type.TankType tankType = Type.TankType.values()[tankTypeInt];
				mLogData.tankType = tankType;
				break;
			case SuitType:
				// The multi-select editor returns a list of SuitType ordinals. The record's suit
				// list is rebuilt from it and fully replaced, so choices removed in the editor are
				// dropped.
				ArrayList<Integer> suitTypesInt = bundle.getIntegerArrayList(VALUE_KEY);
				ArrayList<Type.SuitType> suitTypes = new ArrayList<Type.SuitType>();
				for(int i=0;i<suitTypesInt.size();i++){
					suitTypes.add(Type.SuitType.values()[suitTypesInt.get(i)]);
				}
				mLogData.suitTypeArray = suitTypes;
				break;
			case Photo:
				// ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE returns several picks in ClipData
				// and can return a single pick only through getData(), so ClipData is checked
				// first.
				ClipData clipData = data.getClipData();
				if(clipData != null){

//					選択した写真の合計数を計算
					int selectedPhotoNum = clipData.getItemCount();// 今回が選択した写真の合計

					int previousPhotoNum = mLogData.photoFileNames.size();// すでに保存していたファイル数
					// The limit counts stored and newly picked photos together. With 7 stored,
					// picking 3 gives 10 and is accepted; picking 4 gives 11, the error dialog
					// shows and nothing from this pick is added.
					int totalSelectedPhotoNum = previousPhotoNum + selectedPhotoNum;// 過去のものも足して計算
//					合計10枚を超えるとエラーのダイアログ
					if(totalSelectedPhotoNum>10){
						showOneButtonDialog(getString(R.string.error),
								getString(R.string.NewLogView_selected_photo_over_eror));
						return;
					}
					ArrayList<Uri> uris = new ArrayList<Uri>();
					for(int i=0;i<clipData.getItemCount();i++){
						ClipData.Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						uris.add(uri);
					}
					// The picked content URIs are handed to LogData, which records them in its
					// photo file list.
					mLogData.addUriToPhotoFileNames(uris);

				}else if(data.getData() != null){
					Uri uri = data.getData();
					ArrayList<Uri> uris = new ArrayList<Uri>();
					uris.add(uri);
					mLogData.addUriToPhotoFileNames(uris);
				}else{
					// A result with neither ClipData nor a data URI has no image to add, so only
					// the error dialog is shown.
					showOneButtonDialog(getString(R.string.error),getString(R.string.image_error));
				}
				break;
			case InstructorSign:
				String fileName = bundle.getString(VALUE_KEY);
				// The signature editor returns a file name, stored through
				// setTmpInstructorSignFileName.
				mLogData.setTmpInstructorSignFileName(fileName);
				break;
			case Map:
				// The map editor returns a LogListData whose zoom and position are copied into the
				// record; the marker is redrawn when setMap runs on resume.
				LogListData logListData = bundle.getParcelable(VALUE_KEY);
				mLogData.setMapZoom(logListData.mapZoom);
				mLogData.setLatLng(logListData.getLatLng());
				break;
			case NitroxRatio:
				String nitroxRatioStr = bundle.getString(VALUE_KEY);
				mLogData.setNitroxRatioFromString(nitroxRatioStr);
				break;
			case SuitThickness:
				int[] suitThicknessDigits = bundle.getIntArray(VALUE_KEY);
				mLogData.setSuitThicknessFromDegits(suitThicknessDigits,mSetting);
				break;
		}
	}

	/**
	 * Returns at once while the overlay is visible, so repeated taps cannot start a second save.
	 * The screen size is passed to saveData. The callbacks hide the overlay again: success returns
	 * RESULT_OK and closes the screen, and failure keeps the screen and the unsaved edits.
	 */
	private void save(){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
		Point deviceSize = new Point();
		defaultDisplay.getSize(deviceSize);
		mProgressView.setVisibility(View.VISIBLE);
		mLogData.saveData(mDao, mFileHandler, deviceSize, new LogData.SaveCallBack() {
			@Override
			public void success() {
				mProgressView.setVisibility(View.INVISIBLE);
				setResult(Activity.RESULT_OK);
				mActivity.finish();
			}

			@Override
			public void fail() {
				mProgressView.setVisibility(View.INVISIBLE);
				showOneButtonDialog(getString(R.string.error),getString(R.string.save_error));
			}
		});

	}

// 表示メソッド　テキストviewに入れる
	private void showLogData(){
		// Redraws every cell from mLogData. Each setter writes the label and value, tags the
		// button with its DataType ordinal for onClickNewCellBtn, and reapplies the hidden flag
		// from Setting. EndTime and UsedPressure are passed clickEnabled false, so they get no
		// editor arrow. getDataLinkFlag decides whether the DC link icon shows on the cells that
		// support it.
		Log.e("tag","ログデータ表示");
		// 名前も変えた方がみやすいかも
		setDataToLayoutCell2(
				mLogData.getDateStr(), DataType.Date, mLogData.getDataLinkFlag(), true);
		setDataToLayoutCell1(
				mLogData.location, DataType.Location, true);
		setDataToLayoutCell1(
				mLogData.point, DataType.Point, true);
		// setEntry receives the ordinal of the stored entry type, and that choice decides which
		// entry button is disabled.
		setEntry(mLogData.entryType.ordinal());
		// Loads the map again on every redraw; the marker is placed from mMapCallback once the map
		// is ready.
		setMap();
		// The photo cell gets the full list; the signature cell further down passes a single file
		// name, which the String overload wraps into a list.
		setImage(DataType.Photo, mLogData.getPhotoFileNames());
		setDataToLayoutCell2(
				mLogData.getStartTimeStr(), DataType.StartTime, mLogData.getDataLinkFlag(), true);
		setDataToLayoutCell2(
				mLogData.getEndTimeStr(), DataType.EndTime, mLogData.getDataLinkFlag(), false);
		setDataToLayoutCell2(
				mLogData.getBottomTimeStr(), DataType.BottomTimeMinute, mLogData.getDataLinkFlag(), true);
		// Also rebuilds the depth and temperature graph from the record's CSV data.
		setGraph();
		setDataToLayoutCell2(
				mLogData.getAveDepthStr(mSetting), DataType.AveDepth, mLogData.getDataLinkFlag(), true);
		setDataToLayoutCell2(
				mLogData.getMaxDepthStr(mSetting), DataType.MaxDepth, mLogData.getDataLinkFlag(), true);
		setDataToLayoutCell1(
				mLogData.getStartPressureStr(mSetting), DataType.StartPressure, true);
		setDataToLayoutCell1(
				mLogData.getEndPressureStr(mSetting), DataType.EndPressure, true);
		setDataToLayoutCell1(
				mLogData.getUsedPressureStr(mSetting), DataType.UsedPressure, false);
		setWeather(mLogData.weatherType);
		setWave(mLogData.waveType);
		setCurrent(mLogData.currentType);
		setWind(mLogData.windType);
		setDataToLayoutCell1(
				mLogData.getTempStr(mSetting), DataType.Temp, true);
		setDataToLayoutCell2(
				mLogData.getWaterTempStr(mSetting), DataType.WaterTemp, mLogData.getDataLinkFlag(), true);
		setDataToLayoutCell1(
				mLogData.getTransparencyStr(mSetting), DataType.Transparency, true);
		setDataToLayoutCell1Type(
				mLogData.getAirTypeStr(mActivity), DataType.AirType,true, mLogData.airType.ordinal());
		setDataToLayoutCell1Type(
				mLogData.getTankTypeStr(mActivity), DataType.TankType,true, mLogData.tankType.ordinal());
		setDataToLayoutCell1(
				mLogData.getTankSizeStr(), DataType.TankSize, true);
		setDataToLayoutCell2Width(
				mLogData.getSaftyFactorStr(), DataType.SaftyFactor, mLogData.getDataLinkFlag(), true);
		// Indicator values are drawn as a count of visible images in setIndicator.
		setIndicator(mLogData.getN2Indicator(),
				DataType.N2Indicator, mLogData.getDataLinkFlag());
		setIndicator(mLogData.getO2Indicator(),
				DataType.O2Indicator, mLogData.getDataLinkFlag());
		// Warning cells take a boolean from the record and are always tappable, because a tap
		// shows an explanation, not an editor.
		setWarnDataToLayoutCell2(
				mLogData.ascentRateWarning, DataType.AscentRateWarning, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.decoWarning, DataType.DecoWarning, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.depthWarnig, DataType.DepthWarnig, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.po2Warning, DataType.Po2Warning, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.o2Warning, DataType.O2Warning, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.maxDepthWarning, DataType.MaxDepthWarning, mLogData.getDataLinkFlag());
		setWarnDataToLayoutCell2(
				mLogData.mValueWarning, DataType.MValueWarning, mLogData.getDataLinkFlag());
		setDataToLayoutCell1(
				mLogData.getWeightStr(mSetting), DataType.Weight, true);
		setDataToLayoutCell1(
				mLogData.getSuitTypeStr(this), DataType.SuitType, true);
		setDataToLayoutCell1Width(
				mLogData.instructorName, DataType.Instructor, true);
		setImage(DataType.InstructorSign, mLogData.instructorSignFileName);
		setDataToLayoutCell1Width(mLogData.buddyNmae, DataType.Buddy, true);
		setMemo(mLogData.memo);
		// setDataToLayoutCell1 also hides the NitroxRatio cell unless the air type is Nitrox, so
		// changing the air type shows or hides it on the next redraw.
		setDataToLayoutCell1(
				mLogData.getNitroxRatioStr(), DataType.NitroxRatio, true);
		setDataToLayoutCell1(
				mLogData.getSuitThicknessStr(mSetting), DataType.SuitThickness, true);
		setDataToLayoutCell1Width(mLogData.getSurfaceAirConsumptionStr(), DataType.SurfaceAirConsumption, true);
	}




	//	New画面の処理-----------------------------------------
	//	DCLinkのボタンクリック
	public void onClickDcLinkBtn(View v){
		// Sends the whole record to the device connection screen as BASE_LOG_DATA; its result
		// comes back under DC_SOLAR_LINK_KEY.
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		Intent intent =new Intent(mActivity, DCSolarDeviceConnectActivity.class);
		intent.putExtra("BASE_LOG_DATA",mLogData);
		startActivityForResult(intent,DC_SOLAR_LINK_KEY);
	}

	/**
	 * The tag was stored as an Integer by the cell setters and is read back through toString and
	 * parseInt to pick the DataType. Editor cases send the current value under VALUE_KEY, the
	 * ordinal under TYPE_KEY and the whole record under LOGDATA_KEY, then use the ordinal as the
	 * request code. Graph, warning and indicator cases export an image or show a help dialog
	 * instead.
	 */
	public void onClickNewCellBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		int tagInt = Integer.parseInt(v.getTag().toString());
		DataType type = DataType.values()[tagInt];
		// Reassigned by each number-picker case before it is sent.
		int digits[]={};
		String digitsStr;
		Intent intent;
		switch (type){
			case Date:
				intent = new Intent(this,DatePickerActivity.class);
				intent.putExtra(VALUE_KEY, mLogData.getDateDigitsyyyyMMdd());
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case StartTime:
				intent = new Intent(this,NumberPickerTimeActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.getStartTimeDigitHHmm());
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent,type.ordinal());//数字で返答を受け取れる
				break;
			case BottomTimeMinute:
				intent = new Intent(this,NumberPickerTimeActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.getBootomTimeDigitHHmm());
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent,type.ordinal());//数字で返答を受け取れる
				break;
			case Location:
				intent = new Intent(this,TextToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.location);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Point:
				intent = new Intent(this,TextToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.point);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;

			case StartPressure:
				intent = new Intent(this,TextToolActivity.class);
				digitsStr = mLogData.getStartPressureStrWithoutUnit(mSetting);
				intent.putExtra(VALUE_KEY,digitsStr);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case EndPressure:
				intent = new Intent(this,TextToolActivity.class);
				digitsStr = mLogData.getEndPressureStrWithoutUnit(mSetting);
				intent.putExtra(VALUE_KEY,digitsStr);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case TankSize:
				intent = new Intent(this,TextToolActivity.class);
				digitsStr = mLogData.getTankSizeStrWithoutUnit();
				intent.putExtra(VALUE_KEY,digitsStr);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Instructor:
				intent = new Intent(this,TextToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.instructorName);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Buddy:
				intent = new Intent(this,TextToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.buddyNmae);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case AveDepth:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getAveDepthDegits(mSetting);
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case MaxDepth:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getMaxDepthDegits(mSetting);
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Temp:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getTempDegits(mSetting);
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case WaterTemp:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getWaterTempDegits(mSetting);
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Transparency:
				intent = new Intent(this,TextToolActivity.class);
				digitsStr = mLogData.getTransparencyStrWithoutUnit(mSetting);//transparency
				intent.putExtra(VALUE_KEY,digitsStr);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent,type.ordinal());//数字で返答を受け取れる
				break;
			case Weight:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getWeightDegits(mSetting); // weight
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Memo:
				intent = new Intent(this,MemoToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.memo);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent,type.ordinal());//数字で返答を受け取れる
				break;
			case AirType:
				intent = new Intent(this,SelectToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.airType.ordinal());
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case TankType:
				intent = new Intent(this,SelectToolActivity.class);
				intent.putExtra(VALUE_KEY,mLogData.tankType.ordinal());
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case SuitType:
				ArrayList<Integer> values = new ArrayList<Integer>();
				for(int i=0;i<mLogData.suitTypeArray.size();i++){
					values.add(mLogData.suitTypeArray.get(i).ordinal());
				}
				intent = new Intent(this,SelectMultipleToolActivity.class);
				intent.putExtra(VALUE_KEY,values);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Photo:
				// 写真
				// メモリカードが使えない場合は選択の画面へ移行させない
				if(mFileHandler == null || !mFileHandler.isMounted()){
					// Photos need mounted external storage. Without it the picker is never opened,
					// so no file name is added that could not be stored.
					showOneButtonDialog(getString(R.string.check),getString(R.string.notmountsdcard_error));
					return;
				}

//				選択できるのは１０枚までメッセージ
				if(mLogData.getPhotoFileNames().size()>=10){
					// At 10 photos the picker is not opened. At 9 it still opens, and
					// onActivityResult rejects a pick that would pass 10 in total.
					String message = getString(R.string.NewLogView_selected_photo_over_eror)
							+ getString(R.string.NewLogView_selected_photo_over_eror_message);
					showOneButtonDialog(getString(R.string.check),message);
					return;
				}

				SharedPreferences preferences = mActivity.getSharedPreferences("setting",MODE_PRIVATE);

				// The flag is stored before the explanation dialog appears, so the dialog shows
				// only once per install. That dialog's button opens the picker itself, so no
				// picker is started from this branch.
				if(!mSetting.getPhotoSelectMessageFlag(preferences)){
					// true にしておく 一回で良い
					mSetting.setPhotoSelectMessageFlag(preferences,true);
					showPhotoSelectMessageDialog();
				}else{
					// Uses the system document picker for images with multiple selection; the
					// answer comes back under the Photo ordinal.
					Intent photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
					photoIntent.setType("image/*");
					photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					startActivityForResult(photoIntent, type.ordinal());
				}
				break;
			case InstructorSign:
				// サイン
//				メモリカードが使えない場合は選択の画面へ移行させない
				if(mFileHandler == null || !mFileHandler.isMounted()){
					showOneButtonDialog(getString(R.string.check),getString(R.string.notmountsdcard_error));
					return;
				}
				// The signature screen gets the same storage check as photos, because it writes an
				// image file.
				intent =new Intent(mActivity,SignActivity.class);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());

				break;
			case Map:
				intent = new Intent(mActivity,MapEditActivity.class);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				// The current zoom is sent separately so the map editor opens at the saved level.
				intent.putExtra("map_zoom_value",mLogData.getMapZoom());
				startActivityForResult(intent, type.ordinal());
				break;
			case NitroxRatio:
				intent = new Intent(this,TextToolActivity.class);
				digitsStr = mLogData.getNitroxRatioStrWithoutUnit();
				intent.putExtra(VALUE_KEY,digitsStr);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case SuitThickness:
				intent = new Intent(this,NumberPickerActivity.class);
				digits = mLogData.getSuitThicknessDegits(mSetting);
				intent.putExtra(VALUE_KEY,digits);
				intent.putExtra(TYPE_KEY,type.ordinal());
				intent.putExtra(LOGDATA_KEY,mLogData);
				startActivityForResult(intent, type.ordinal());//数字で返答を受け取れる
				break;
			case Graph:
				// The graph cell's button exports the graph as an image rather than opening an
				// editor.
				createGraphImage();
				break;
//			警告の説明
			case AscentRateWarning:
				// Warning and indicator cells show a title and an explanation taken from string
				// resources; the record is left unchanged.
				showOneButtonDialog(getString(R.string.DataType_AscentRateWarning)
						,getString(R.string.DataType_AscentRateWarning_info));
				break;
			case DecoWarning:
				showOneButtonDialog(getString(R.string.DataType_DecoWarning)
						,getString(R.string.DataType_DecoWarning_info));
				break;
			case DepthWarnig:
				showOneButtonDialog(getString(R.string.DataType_DepthWarnig)
						,getString(R.string.DataType_DepthWarnig_info));
				break;
			case Po2Warning:
				showOneButtonDialog(getString(R.string.DataType_Po2Warning)
						,getString(R.string.DataType_Po2Warning_info));
				break;
			case O2Warning:
				showOneButtonDialog(getString(R.string.DataType_O2Warning)
						,getString(R.string.DataType_O2Warning_info));
				break;
			case MaxDepthWarning:
				showOneButtonDialog(getString(R.string.DataType_MaxDepthWarning)
						,getString(R.string.DataType_MaxDepthWarning_info));
				break;
			case MValueWarning:
				showOneButtonDialog(getString(R.string.DataType_MValueWarning)
						,getString(R.string.DataType_MValueWarning_info));
				break;
			case OverFlowWarning:
				showOneButtonDialog(getString(R.string.DataType_OverFlowWarning_info)
						,getString(R.string.DataType_OverFlowWarning_info));
				break;
//			インディケータの説明
			case SaftyFactor:
				showOneButtonDialog(getString(R.string.DataType_SaftyFactor)
						,getString(R.string.DataType_SaftyFactor_info));
				break;
			case O2Indicator:
				showOneButtonDialog(getString(R.string.DataType_O2Indicator)
						,getString(R.string.DataType_o2indicator_info));
				break;
			case N2Indicator:
				showOneButtonDialog(getString(R.string.DataType_N2Indicator)
						,getString(R.string.DataType_n2indicator_info));
				break;
			case SurfaceAirConsumption:
				showOneButtonDialog(getString(R.string.DataType_surface_air_consumption)
						,getString(R.string.DataType_surface_air_consumption_info));
				break;
		}
	}
	//	エントリーの種類
	public void onClickEntryCell(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// The tag is an EntryType ordinal. The cell is redrawn directly here, because no activity
		// round trip and no onResume follows a tap like this.
		int tagInt = Integer.parseInt(v.getTag().toString());
		mLogData.entryType = Type.EntryType.values()[tagInt];
		setEntry(tagInt);
		mEditedFlag = true;
	}

//天気
	public void onClickWeatherBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// The tag is a WeatherType ordinal. setWeather disables the chosen icon, which marks the
		// selection.
		int tagInt = Integer.parseInt(v.getTag().toString());
		Type.WeatherType type = Type.WeatherType.values()[tagInt];
		mLogData.weatherType = type;
		setWeather(mLogData.weatherType);
		mEditedFlag = true;
	}
//波
	public void onClickWaveBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// Works like the weather handler, with WaveType ordinals as tags.
		int tagInt = Integer.parseInt(v.getTag().toString());
		Type.WaveType type = Type.WaveType.values()[tagInt];
		mLogData.waveType = type;
		setWave(mLogData.waveType);
		mEditedFlag = true;
	}
	//海流
	public void onClickCurrentBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// Works like the weather handler, with CurrentType ordinals as tags.
		int tagInt = Integer.parseInt(v.getTag().toString());
		Type.CurrentType type = Type.CurrentType.values()[tagInt];
		mLogData.currentType = type;
		setCurrent(mLogData.currentType);
		mEditedFlag = true;
	}
	//風
	public void onClickWindBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// Works like the weather handler, with WindType ordinals as tags.
		int tagInt = Integer.parseInt(v.getTag().toString());
		Type.WindType type = Type.WindType.values()[tagInt];
		mLogData.windType = type;
		setWind(mLogData.windType);
		mEditedFlag = true;
	}
	//画像タップクリック
	public void onClickImage(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// The tag is an index into the photo list. Negative tags do nothing; a valid index opens
		// PhotoListActivity at that photo, with the full list.
		int index = Integer.parseInt(v.getTag().toString());
		if(index >= 0){
//			写真のリストを表示させる
			Intent intent = new Intent(mActivity,PhotoListActivity.class);
			intent.putExtra("photolistactivity_index_key", index);
			intent.putExtra("photolistactivity_file_key", mLogData.getPhotoFileNames());
			mActivity.startActivityForResult(intent, PHOTO_LIST_CODE);
		}
	}
//マップの画像を作る
	public void onClickMakeMapImage(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// The map export first needs a map snapshot; see createMapImage.
		createMapImage();
	}

	public void onClickLogImageBtn(View v){
		if(mProgressView.getVisibility() == View.VISIBLE){
			return;
		}
		// Builds one tall image from all visible cells; see createLogImage and createImage.
		createLogImage();
	}
//	New画面の処理ここまで-----------------------------------------------------

	private void setDataToLayoutCell1(String mainValue, DataType type, boolean clickEnabled ){
		// Fills a one-line cell. Non-empty values are shown and marked selected. An empty value
		// shows the Type placeholder, unselected. Editable cells get a " >" suffix; an empty tank
		// size on an editable cell reads as the placeholder followed by " >". mainValue must not
		// be null, because its length is read. The cell is first made VISIBLE, so a cell hidden on
		// an earlier pass, such as NitroxRatio, comes back once its condition changes.
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = Type.getPlaceHolderStr(mActivity,type,mSetting);

		View layoutView = findViewById(ID);
		// 多分大丈夫だけど一旦表示させる
		layoutView.setVisibility(View.VISIBLE);

		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_cell1_text);
		textView.setText(getString(strID));
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_cell1_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		// 空ならプレースフォルダを表示　空でなければプレイスフォルダの表示を変える
		if(mainValue.length() != 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}else{
			mainBtn.setText(placeholder + endStr);
			mainBtn.setSelected(false);
		}

		// SuitThicknessの文字だけ小さく
		if(type == Type.DataType.SuitThickness){
			// The SuitThickness label uses a smaller text size.
			textView.setTextSize(15);
		}

		// Hiddenにする場合
		if(mSetting.getHiddenFlag(type)){
			layoutView.setVisibility(View.GONE);
		}

		// airTypeがNitroxでなければ表示させないように
		if(type == Type.DataType.NitroxRatio){
			// The Nitrox rule runs after the hidden-flag check, so either one can hide the cell.
			// For NitroxRatio it shows only when the air type is Nitrox and the setting does not
			// hide it.
			if(mLogData.airType != Type.AirType.Nitrox){
				layoutView.setVisibility(View.GONE);
			}
		}



	}

	private void setDataToLayoutCell1Width(String mainValue, Type.DataType type, boolean clickEnabled ){
		// Same value and placeholder rules as setDataToLayoutCell1, for full-width cells with
		// their own child ids.
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = Type.getPlaceHolderStr(mActivity,type,mSetting);

		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_width_cell1_text);
		textView.setText(getString(strID));
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_width_cell1_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		// 空ならプレースフォルダを表示　空でなければプレイスフォルダの表示を変える
		if(mainValue.length() != 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}else{
			mainBtn.setText(placeholder + endStr);
			mainBtn.setSelected(false);
		}

//		 Hiddenにする場合
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}

//	写真ように文字とボタンをセット
	private void setDataToLayoutCell1ForImage(String mainValue, DataType type, boolean clickEnabled ){
		// Used only while the whole-log image is built. Empty values show the nonespecified text
		// instead of the input placeholder. createImage calls this, takes a snapshot, then calls
		// setDataToLayoutCell1 to bring back the on-screen text.
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = getString(R.string.nonespecified);

		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_cell1_text);
		textView.setText(getString(strID));
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_cell1_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		// 空ならプレースフォルダを表示　空でなければプレイスフォルダの表示を変える
		if(mainValue.length() != 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}else{
			mainBtn.setText(placeholder + endStr);
			mainBtn.setSelected(false);
		}

		// Hiddenにする場合
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}

	}

	//エアータイプに関するセット
	private void setDataToLayoutCell1Type(String mainValue, DataType type, boolean clickEnabled, int idx ){
		// Cell for single-choice enums such as air and tank type, which always have a text value,
		// so no placeholder is used. idx is the enum ordinal. Ordinal 0 is shown unselected and
		// any other ordinal selected, so the first constant looks like an unset value.
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);

		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_cell1_text);
		textView.setText(getString(strID));
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_cell1_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		if(idx == 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(false);
		}else{
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}

		// hiddenにする場合　 ViewをreturnするメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}


	/**
	 * Two-line cell with a link icon. showLinkIcon shows the icon, and it is given the record's DC
	 * link flag. Text and placeholder follow the same rules as setDataToLayoutCell1.
	 */
	private void setDataToLayoutCell2(String mainValue, DataType type, boolean showLinkIcon, boolean clickEnabled ){
		//int用の定義
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = Type.getPlaceHolderStr(mActivity,type,mSetting);
		//値のセット
		// テキストをセット
		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_cell2_text);
		textView.setText(getString(strID));
		//値をセット　mainBtn
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_cell2_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		//リンクイメージ
		ImageView linkImage = (ImageView)findViewById(ID).findViewById(R.id.new_button_cell2_image);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		if(mainValue.length() != 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}else{
			mainBtn.setText(placeholder + endStr);
			mainBtn.setSelected(false);
		}
		//リンクがあるならそれ用の画像を追加
		if(showLinkIcon){
			// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
			// link data appears.
			linkImage.setVisibility(View.VISIBLE);
		}else{
			linkImage.setVisibility(View.INVISIBLE);
		}

		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}

//	警告項目はこのメソッドで対応!!把握することtrueのときだけ赤の文字表示
	private void setWarnDataToLayoutCell2(boolean warning, DataType type, boolean showLinkIcon ){
		// The text comes from getWarningStrID for the boolean plus " >". The button is always
		// enabled, because tapping it opens the explanation dialog in onClickNewCellBtn.
		int typeInt = type.ordinal();
		int ID = Type.getDataTypeLayoutID(type);
		int strID = Type.getDataTypeStrID(type);
		String mainValue = getString(Type.getWarningStrID(warning)) + " >";
		//テキストをセット
		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_width_cell2_text);
		textView.setText(getString(strID));
		//値をセット
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_width_cell2_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(true);
		//リンクイメージ
		ImageView linkImage = (ImageView)findViewById(ID).findViewById(R.id.new_button_width_cell2_image);
		// 文字の色を変えるだけ
		if(warning){
			// Only the text colour changes: red when the warning is set, light gray otherwise.
			mainBtn.setTextColor(getResources().getColor(R.color.red));
		} else{
			mainBtn.setTextColor(getResources().getColor(R.color.lightGray));
		}
		mainBtn.setText(mainValue);
		//リンクがあるならそれ用の画像を追加
		if(showLinkIcon){
			linkImage.setVisibility(View.VISIBLE);
		}else{
			linkImage.setVisibility(View.INVISIBLE);
		}
//		Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}
//	横幅いっぱいの
	private void setDataToLayoutCell2Width(String mainValue,DataType type, boolean showLinkIcon, boolean clickEnabled ){
		//int用の定義
		int typeInt = type.ordinal();
		// Full-width two-line cell, used for the safety factor. Same value, placeholder and
		// link-icon rules as setDataToLayoutCell2, with different child ids.
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = Type.getPlaceHolderStr(mActivity,type,mSetting);
		//値のセット
		// テキストをセット
		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_button_width_cell2_text);
		textView.setText(getString(strID));
		//値をセット　mainBtn
		Button mainBtn = (Button)findViewById(ID).findViewById(R.id.new_button_width_cell2_btn);
		mainBtn.setTag(typeInt);
		mainBtn.setEnabled(clickEnabled);
		//リンクイメージ
		ImageView linkImage = (ImageView)findViewById(ID).findViewById(R.id.new_button_width_cell2_image);
		String endStr = "";
		if(clickEnabled){
			endStr = " >";
		}
		if(mainValue.length() != 0){
			mainBtn.setText(mainValue + endStr);
			mainBtn.setSelected(true);
		}else{
			mainBtn.setText(placeholder + endStr);
			mainBtn.setSelected(false);
		}
		//リンクがあるならそれ用の画像を追加
		if(showLinkIcon){
			linkImage.setVisibility(View.VISIBLE);
		}else{
			linkImage.setVisibility(View.INVISIBLE);
		}

		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}


	/**
	 * i is the EntryType ordinal. The button for the current choice is disabled to show the
	 * selection and prevent picking it again. Ordinals other than 0 and 1 leave both buttons
	 * enabled. The hidden text view gets the entry name so the image export can show text instead
	 * of buttons.
	 */
	private void setEntry(int i) {
		int entryLayoutID = Type.getDataTypeLayoutID(DataType.EntryType);
		Button entrybtn1 = (Button)findViewById(entryLayoutID).findViewById(R.id.new_entry_cell_btn1);
		Button entrybtn2 = (Button)findViewById(entryLayoutID).findViewById(R.id.new_entry_cell_btn2);

		// アウトプット用の文字も表示させる
		// 現在のエントリーのOrdina地を取得して変換すればいい
		TextView textView= (TextView)findViewById(R.id.new_entry_cell_text_for_image);
		int typeStrID = Type.getEntryTypeStrID(mLogData.entryType);
		textView.setText(typeStrID);
		// clickEnabledは変える
		entrybtn1.setEnabled(true);
		// Both buttons are re-enabled first, so the button disabled on an earlier pass does not
		// stay disabled after the choice changes.
		entrybtn2.setEnabled(true);
		switch (i){
			case 0:
				entrybtn1.setEnabled(false);
				break;
			case 1:
				entrybtn2.setEnabled(false);
				break;
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでも良い
		DataType type = DataType.EntryType;
		if(mSetting.getHiddenFlag(type)){
			findViewById(Type.getDataTypeLayoutID(type)).setVisibility(View.GONE);
		}
	}

	/**
	 * All six icons are enabled, then the one for the current WeatherType is disabled to show the
	 * selection. A type with no case leaves all icons enabled.
	 */
	private void setWeather(Type.WeatherType type) {
		ImageButton weatherImage01 =(ImageButton)findViewById(R.id.new_weather_cell_icon01);
		ImageButton weatherImage02 =(ImageButton)findViewById(R.id.new_weather_cell_icon02);
		ImageButton weatherImage03 =(ImageButton)findViewById(R.id.new_weather_cell_icon03);
		ImageButton weatherImage04 =(ImageButton)findViewById(R.id.new_weather_cell_icon04);
		ImageButton weatherImage05 =(ImageButton)findViewById(R.id.new_weather_cell_icon05);
		ImageButton weatherImage06 =(ImageButton)findViewById(R.id.new_weather_cell_icon06);
		weatherImage01.setEnabled(true);
		weatherImage02.setEnabled(true);
		weatherImage03.setEnabled(true);
		weatherImage04.setEnabled(true);
		weatherImage05.setEnabled(true);
		weatherImage06.setEnabled(true);
		switch (type){
			case Sunny:
				weatherImage01.setEnabled(false);
				break;
			case PartiallyCloudy:
				weatherImage02.setEnabled(false);
				break;
			case Cloudy:
				weatherImage03.setEnabled(false);
				break;
			case Rain:
				weatherImage04.setEnabled(false);
				break;
			case Unknown:
				weatherImage05.setEnabled(false);
				break;
			case Snow:
				weatherImage06.setEnabled(false);
				break;
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.WeatherType;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern with four wave icons: enable all, then disable the one for the current
	 * WaveType.
	 */
	private void setWave(Type.WaveType type){
		ImageButton waveImage01 =(ImageButton)findViewById(R.id.new_wave_cell_icon01);
		ImageButton waveImage02 =(ImageButton)findViewById(R.id.new_wave_cell_icon02);
		ImageButton waveImage03 =(ImageButton)findViewById(R.id.new_wave_cell_icon03);
		ImageButton waveImage04 =(ImageButton)findViewById(R.id.new_wave_cell_icon04);
		waveImage01.setEnabled(true);
		waveImage02.setEnabled(true);
		waveImage03.setEnabled(true);
		waveImage04.setEnabled(true);
		switch (type){
			case Low:
				waveImage01.setEnabled(false);
				break;
			case Mid:
				waveImage02.setEnabled(false);
				break;
			case High:
				waveImage03.setEnabled(false);
				break;
			case Unknown:
				waveImage04.setEnabled(false);
				break;
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.WaveType;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same pattern with four current icons, selected by CurrentType.
	 */
	private void setCurrent(Type.CurrentType type){
		ImageButton currentImage01 =(ImageButton)findViewById(R.id.new_current_cell_icon01);
		ImageButton currentImage02=(ImageButton)findViewById(R.id.new_current_cell_icon02);
		ImageButton currentImage03 =(ImageButton)findViewById(R.id.new_current_cell_icon03);
		ImageButton currentImage04 =(ImageButton)findViewById(R.id.new_current_cell_icon04);
		currentImage01.setEnabled(true);
		currentImage02.setEnabled(true);
		currentImage03.setEnabled(true);
		currentImage04.setEnabled(true);
		switch (type){
			case Weak:
				currentImage01.setEnabled(false);
				break;
			case Mid:
				currentImage02.setEnabled(false);
				break;
			case Strong:
				currentImage03.setEnabled(false);
				break;
			case Unknown:
				currentImage04.setEnabled(false);
				break;
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.CurrentType;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same pattern with four wind icons, selected by WindType.
	 */
	private void setWind(Type.WindType type){
		ImageButton windImage01 =(ImageButton)findViewById(R.id.new_wind_cell_icon01);
		ImageButton windImage02=(ImageButton)findViewById(R.id.new_wind_cell_icon02);
		ImageButton windImage03 =(ImageButton)findViewById(R.id.new_wind_cell_icon03);
		ImageButton windImage04 =(ImageButton)findViewById(R.id.new_wind_cell_icon04);
		windImage01.setEnabled(true);
		windImage02.setEnabled(true);
		windImage03.setEnabled(true);
		windImage04.setEnabled(true);
		switch (type){
			case Weak:
				windImage01.setEnabled(false);
				break;
			case Mid:
				windImage02.setEnabled(false);
				break;
			case Strong:
				windImage03.setEnabled(false);
				break;
			case Unknown:
				windImage04.setEnabled(false);
				break;
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.WindType;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}


	/**
	 * Tags the map button with the Map ordinal for the editor. loadMap is handed mMapCallback,
	 * whose onMapReady moves to the current location or places the stored marker. The marker is
	 * therefore set after the map is ready, never before.
	 */
	private void setMap(){
		Button mapBtn =(Button)findViewById(R.id.new_map_cell_btn);
		mapBtn.setTag(DataType.Map.ordinal());
		if(mMapFragment == null){
			mMapFragment = (MyMapFragment) getFragmentManager()
					.findFragmentByTag("new_map_cell_map_fragment");
		}
		// マップ準備完了してそのあとでpinを立てるので順番がそのように

		// コールバックはデータが挿入されたタイミングでわかるので　	表示はここでいい
		mMapFragment.loadMap(mMapCallback);

		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.Map;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the four summary values shown beside the graph and rebuilds the graph itself. Depth
	 * uses one decimal in metres and none in other units: 12.34 m shows as "12.3", and 40.6 in
	 * another unit shows as "41". Max depth uses the same format. Units come from mSetting.
	 */
	private void setGraph(){
		Button graphBtn =(Button)findViewById(R.id.new_graph_cell_btn);
		graphBtn.setTag(DataType.Graph.ordinal());

		//temp
		View tempView = findViewById(R.id.new_graph_cell_temp);
		TextView tempTitle = (TextView)tempView.findViewById(R.id.new_graph_cell_value_title);
		tempTitle.setText("Min. Water Temp.");
		tempTitle.setTextColor(Color.rgb(255,241,0));
		TextView tempValue = (TextView)tempView.findViewById(R.id.new_graph_cell_value_value);
		tempValue.setText(String.format("%.1f", mLogData.getWaterTempDouble(mSetting)));
		tempValue.setTextColor(Color.rgb(255,241,0));
		TextView tempUnit = (TextView)tempView.findViewById(R.id.new_graph_cell_value_unit);
		tempUnit.setText(mSetting.tempUnit.toString());
		tempUnit.setTextColor(Color.rgb(255, 241, 0));

		//aveDepth
		String aveDepthFormatStr;
		if(mSetting.depthUnit == Setting.DepthUnit.M) {
			aveDepthFormatStr = "%.1f";
		}else{
			aveDepthFormatStr = "%.0f";
		}

		View aveDepthView = findViewById(R.id.new_graph_cell_ave_depth);
		TextView aveDepthTitle = (TextView)aveDepthView.findViewById(R.id.new_graph_cell_value_title);
		aveDepthTitle.setText("Avg. Depth");
		aveDepthTitle.setTextColor(Color.rgb(255,162,199));
		TextView aveDepthValue = (TextView)aveDepthView.findViewById(R.id.new_graph_cell_value_value);
		aveDepthValue.setText(String.format(aveDepthFormatStr,mLogData.getAveDepthDouble(mSetting)));
		aveDepthValue.setTextColor(Color.rgb(255,162,199));
		TextView aveDepthUnit = (TextView)aveDepthView.findViewById(R.id.new_graph_cell_value_unit);
		aveDepthUnit.setText(mSetting.depthUnit.toString());
		aveDepthUnit.setTextColor(Color.rgb(255,162,199));
		//BottomTime
		View bottomTimeView = findViewById(R.id.new_graph_cell_bottom_time);
		TextView bottomTimeTitle = (TextView)bottomTimeView.findViewById(R.id.new_graph_cell_value_title);
		bottomTimeTitle.setText("Bottom Time");
		TextView bottomTimeValue = (TextView)bottomTimeView.findViewById(R.id.new_graph_cell_value_value);
		bottomTimeValue.setText(String.valueOf(mLogData.getBottomTimeMinuteInt()));
		TextView bottomTimeUnit = (TextView)bottomTimeView.findViewById(R.id.new_graph_cell_value_unit);
		bottomTimeUnit.setText("Minutes");

		//MaxDpth
		View maxDepthView = findViewById(R.id.new_graph_cell_max_depth);
		TextView maxDepthTitle = (TextView)maxDepthView.findViewById(R.id.new_graph_cell_value_title);
		maxDepthTitle.setText("Max. Depth");
		TextView maxDepthValue = (TextView)maxDepthView.findViewById(R.id.new_graph_cell_value_value);
		maxDepthValue.setText(String.format(aveDepthFormatStr,mLogData.getMaxDepthDouble(mSetting)));
		TextView maxDepthUnit = (TextView)maxDepthView.findViewById(R.id.new_graph_cell_value_unit);
		maxDepthUnit.setText(mSetting.depthUnit.toString());

		// グラフはここで挿入　データがなかったら表示させない
		if(mLogData.depthCSVstr.length()==0 || mLogData.tempCSVstr.length()==0){
		}else{
			// The graph is built only when both the depth and the temperature CSV are non-empty;
			// otherwise the existing graph area is left as it is.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.new_graph_cell_graphView);
			// addGraph
			MyGraph graph = new MyGraph();
			// Old views are removed first, because this runs on every resume and would otherwise
			// stack one graph view on another.
			layout.removeAllViews();// グラフの再作成のために消す
			double[]	depthDoubles = mLogData.getDepthArray();
			double[] tempDoeles = mLogData.getWaterTempArray();
			View graphView = graph.createGraphView(depthDoubles, tempDoeles, mActivity);
			layout.addView(graphView);
		}

		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType = DataType.Graph;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}

	}


// 本番の方はArrayList(写真などのファイルを受け取る)
	private void setImage(Type.DataType type, String fileNames){
		// Wraps a single file name, used for the signature, into a list. A null or empty name
		// gives an empty list, which ends in noImage.
		ArrayList<String> fileNameArray = new ArrayList<String>();
		if(fileNames != null){
			if(fileNames.length()!=0){
				fileNameArray.add(fileNames);
			}
		}
		setImage(type,fileNameArray);
	}
	// 選択した写真の数を表示させる　==写真の上限を表示させる
	private void setImage(Type.DataType type, ArrayList fileNames){

// AlbumViewの作成
		PhotoBlockView blockView =mAlbumBlockView;
		// インストラクターサインの場合
		if(type == DataType.InstructorSign){
			blockView = mInstructorSignBlockView;
		}

		// Serves both the photo album and the signature block. The text, the button tag and the
		// DataType are set on the block before any bitmaps are loaded.
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		String placeholder = Type.getPlaceHolderStr(mActivity,type,mSetting);
		// 写真の場合 of 枚数を選択可能　の表示
		if(type == Type.DataType.Photo){
			// The placeholder states how many photos can still be added. With 3 stored, 10 - 3 = 7
			// appears between the two string parts.
			int canSelectedPhotoNum = 10 - fileNames.size();
			placeholder = placeholder
					+ mActivity.getString(R.string.NewLogView_Select_Photo_1)
					+canSelectedPhotoNum
					+mActivity.getString(R.string.NewLogView_Select_Photo_2);
		}

		// テキストとボタン
		blockView.setTextView(getString(strID));
		blockView.setButtonText(placeholder);
		// イメージのにタッチ用のindexを教えてあげる
		blockView.setButtonTag(type.ordinal());
		// データにリンクするために必要
		blockView.setDataType(type);

// 複数の画像をbacLayoutにまとめといて選択した時にほぞんすればいいのだけど、Cardviewとつなぐことを考えると今のままがいいのかな
		if(fileNames.size()!= 0){
			// Album images are laid out as a square one screen width wide. The signature keeps the
			// screen width and uses a height of 250 scaled units, so density 3 gives 750 px.
			Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			defaultDisplay.getSize(point);
			Point imageSize = new Point(point.x,point.x);// 画像のサイズを指定
			//ピクセルに変換
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density  = metrics.scaledDensity;
			// Sign
			if(type == DataType.InstructorSign){
				// 250は指定値
				imageSize = new Point(point.x, Math.round(250 * density));
			}
			// The layout size is set before loading, so the block has its final size when the
			// bitmaps arrive.
			blockView.setlayout(imageSize,density);
			final PhotoBlockView targetBlockView = blockView;
			// Decodes the files off the UI thread. A null or empty result shows the error dialog
			// and clears the block. Otherwise the bitmaps are shown together with the total file
			// count, which can be larger than the number decoded.
			new ReadBitmapAsync(fileNames, mActivity, new ReadBitmapAsync.ReadBitmapAsyncTaskCallback() {
				@Override
				public void postExecute(ArrayList<Bitmap> bitmaps) {
					if(bitmaps==null||bitmaps.size()==0){
						showOneButtonDialog(getString(R.string.error),getString(R.string.image_error));
						targetBlockView.noImage();
					}else{
						targetBlockView.setBitmaps(bitmaps,fileNames.size());
					}
				}
			}).execute();
		}else{
			blockView.noImage();
		}
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}
	/**
	 * The memo text is shown as is; the button only opens the editor through its Memo ordinal tag.
	 */
	private void setMemo(String memo){
		Button memoBtn = (Button)findViewById(R.id.new_memo_cell_btn);
		memoBtn.setTag(DataType.Memo.ordinal());
		TextView memoText = (TextView)findViewById(R.id.new_memo_cell_memoText);
		memoText.setText(memo);
		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		DataType dataType =DataType.Memo;
		if(mSetting.getHiddenFlag(dataType)){
			findViewById(Type.getDataTypeLayoutID(dataType)).setVisibility(View.GONE);
		}
	}
	/**
	 * Shows value as a row of images. The first value ImageViews from getIndicatorCellLayoutIDs
	 * are visible and the rest are invisible, so 3 with five ids shows three. Zero or less shows
	 * none, and a value at or above the id count shows all. showLinkIcon shows the DC link icon.
	 */
	private void setIndicator(int value, DataType type, boolean showLinkIcon ){
		int ID = Type.getDataTypeLayoutID(type);// IDはtypeintで取得できる
		int strID = Type.getDataTypeStrID(type);
		TextView textView = (TextView)findViewById(ID).findViewById(R.id.new_indicator_cell_text);
		textView.setText(getString(strID));
		Button btn = (Button)findViewById(ID).findViewById(R.id.new_indicator_cell1_btn);
		btn.setTag(type.ordinal());
		ImageView imageView = (ImageView)findViewById(ID).findViewById(R.id.new_indicator_cell_image);

		int idArray[] = Type.getIndicatorCellLayoutIDs();
		for (int i = 0; i < idArray.length; i++) {
			ImageView targetImage = (ImageView)findViewById(ID).findViewById(idArray[i]);
			if(i<value){
				targetImage.setVisibility(View.VISIBLE);
			}else{
				targetImage.setVisibility(View.INVISIBLE);
			}
		}
		//リンクがあるならそれ用の画像を追加
		if(showLinkIcon){
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.INVISIBLE);
		}

		// Hiddenにする場合　 Viewを return するメソッドにするかIndxをメソッドのに入れるのでどちらでもいい
		if(mSetting.getHiddenFlag(type)){
			findViewById(ID).setVisibility(View.GONE);
		}
	}


	/**
	 * Plain message dialog with only a negative "OK" button and no listener.
	 */
	private void showOneButtonDialog(String title , String message){
		FragmentManager manager = getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeBtn("OK");
		dialog.show(manager,"");
	}
	//確認ダイヤログを出す
	private void showNoSaveCheckDialog() {
		// Asks before leaving with unsaved edits; Cancel just closes the dialog.
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment myDialogFragment = MyDialogFragment.newInstance();
		myDialogFragment.setTitle(getString(R.string.check));// タイトル
		myDialogFragment.setMessage(getString(R.string.no_save_check));// メッセージ
		myDialogFragment.setPositiveBtn("OK");
		myDialogFragment.setNegativeBtn(getString(R.string.cancel));//　キャンセルボタン
		myDialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						//ホームに戻る前にNewモードだった場合は保存せずに終了の場合DataBaseからも消す
						if (mMode == NewActivityMode.New) {
							// In New mode, discarding deletes the row at mLogData.dbIndex. In
							// other modes only the temporary files for that index are deleted, so
							// the saved record keeps its stored content. Both paths then close the
							// screen without setting a result.
							mDao.deleteLogData(mLogData.dbIndex,mActivity);
						}else if(mFileHandler != null){
							//編集を保存しない場合tmpのファイルを消す
							mFileHandler.deleteTmpFiles(mLogData.dbIndex);
						}
						mActivity.finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// キャンセルボタンが押された場合
						break;
				}
			}
		});
		myDialogFragment.show(manager, "");
	}
//	シェアの確認ダイヤログを出す
	private void showShareDialog(String shareFilePath, String messsage){
		// Copies the exported PNG to share_image.png in the cache directory, replacing any earlier
		// copy. The FileProvider URI for sharing is built from that copy.
		final File savedFile = new File(shareFilePath);
		final File tmpFile = new File(mFileHandler.getCasheDir().toString() + "/share_image.png");// tmpfileはcasheにも保存しておく
		boolean copy=false;
		try {
			copy = mFileHandler.copyFile(savedFile,tmpFile);
		}catch (FileNotFoundException e) {//ファイルが見つからないときのエラー
			showOneButtonDialog(getString(R.string.error), getString(R.string.image_error));
		} catch (IOException e) {//コピーの中で問題があった場合のエラー
			showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
		}
		// Missing files and failed copies have already shown their error dialog, so no share
		// dialog follows.
		if(!copy){
			return;
		}



		// The message is the given text, then the saved file path, then the share suffix string.
		String shareMessage;
		shareMessage = messsage + shareFilePath;
		shareMessage = shareMessage + getString(R.string.NewLogView_share_message);
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment myDialogFragment = MyDialogFragment.newInstance();
		myDialogFragment.setTitle(getString(R.string.check));// タイトル
		myDialogFragment.setMessage(shareMessage);// メッセージ
		myDialogFragment.setPositiveBtn("OK");
		myDialogFragment.setNegativeBtn(getString(R.string.later));//　キャンセルボタン
		myDialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Uri uri = FileProvider.getUriForFile(mActivity,"jp.quarotia.divinglog.fileprovider", tmpFile);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM,uri);
						startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// キャンセルボタンが押された場合
						break;
				}
			}
		});
		myDialogFragment.show(manager, "");
	}

	/**
	 * The dialog's only button is a negative one labelled open. The listener ignores which button
	 * was pressed and always starts the photo picker with the Photo ordinal as its request code.
	 */
	private void showPhotoSelectMessageDialog(){
		String message;
		message = getString(R.string.NewLogView_selected_photo_message);
		message += "\n\n＊"+getString(R.string.NewLogView_selected_photo_over_eror);
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment myDialogFragment = MyDialogFragment.newInstance();
		myDialogFragment.setTitle(getString(R.string.check));// タイトル
		myDialogFragment.setMessage(message);// メッセージ
		myDialogFragment.setNegativeBtn(getString(R.string.open));//　開くボタン
		myDialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
//				写真のダイヤログを開く
				Intent photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
				photoIntent.setType("image/*");
				//ここを Trueにすると複数選択可能　コンテンットを読み取るようになる
				photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(photoIntent, Type.DataType.Photo.ordinal());
			}
		});
		myDialogFragment.show(manager, "");
	}

//	投稿用写真の作成
	private void createGraphImage(){
		//グラフのレイアウト以外の透明の部分もなくす
		//まずメモリカードの使えない場合は出来ない+ストレージ保存の許可が必要
		if(mFileHandler == null || !mFileHandler.isMounted()){
			showOneButtonDialog(getString(R.string.check),getString(R.string.notmountsdcard_error));
			return;
		}

		// Takes a bitmap of the graph layout from its drawing cache, copying it before the file is
		// written. The file gets a "g" prefix and the current time in milliseconds, so each export
		// gets its own name.
		RelativeLayout baceView = (RelativeLayout)findViewById(R.id.new_cell_graph).findViewById(R.id.new_graph_cell_baceLayout);
		baceView.setDrawingCacheEnabled(true);
		Bitmap shareBitmap = Bitmap.createBitmap(baceView.getDrawingCache());
		String imageDir = mFileHandler.getDirPath() + "/img/";
		String imagePath = imageDir+"g"+System.currentTimeMillis()+".png";

		try{
			boolean isSaved = mFileHandler.writeImageFileToPNG(imagePath, shareBitmap, mActivity);
			if(isSaved){
				showShareDialog(imagePath,getString(R.string.NewLogView_graph_share_message));
			}else{
				showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
			}

		}catch (SecurityException e){
			// A SecurityException while writing asks for storage permission with the GRAPH code;
			// onRequestPermissionsResult runs this method again once permission is granted.
			e.printStackTrace();
			showExternalStragePermissionDialog(PERMISSION_WRITE_EXTERNAL_STORAGE_GRAPH);
		}catch (Exception e) {
			e.printStackTrace();
			showOneButtonDialog(getString(R.string.error),getString(R.string.save_error));
		}

	}

	/**
	 * The map snapshot arrives asynchronously. File naming and error handling follow
	 * createGraphImage, with an "m" prefix and the MAP permission code.
	 */
	private void createMapImage(){
		if(mFileHandler == null || !mFileHandler.isMounted()){
			showOneButtonDialog(getString(R.string.check),getString(R.string.notmountsdcard_error));
			return;
		}
		mMapFragment.createMapImage(new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				String imageDir = mFileHandler.getDirPath() + "/img/";
				String imagePath = imageDir+"m"+System.currentTimeMillis()+".png";
				try{
					boolean isSaved = mFileHandler.writeImageFileToPNG(imagePath, bitmap, mActivity);
					if(isSaved){
						showShareDialog(imagePath,getString(R.string.NewLogView_map_share_message));
					}else{
						showOneButtonDialog(getString(R.string.error),getString(R.string.save_error));
					}
				}catch (SecurityException e){
					e.printStackTrace();
					showExternalStragePermissionDialog(PERMISSION_WRITE_EXTERNAL_STORAGE_MAP);
				}catch (Exception e) {
					e.printStackTrace();
					showOneButtonDialog(getString(R.string.error),getString(R.string.save_error));

				}
			}
		});
	}

//	ログ全体の画像を作る
	private void createLogImage(){
//		ちゃんと保存可能かどうかチェックする
		if(mFileHandler == null || !mFileHandler.isMounted()){
			showOneButtonDialog(getString(R.string.check),getString(R.string.notmountsdcard_error));
			return;
		}
		//全体のレイアウトを作る

		if(mSetting.getHiddenFlag(DataType.Map) || mLogData.getLatLng()==null){
			createImage(null);

		}else {
			mMapFragment.createMapImage(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					createImage(bitmap);
				}

			});
		}

	}

	/**
	 * Draws the visible cells in two columns, each one screen width wide. padding is width/10, the
	 * second column starts at width + padding + 10, and the total width is 2·width + 2·padding +
	 * 10. With width 1080: padding 108, columns at 108 and 1198, total 2386, leaving 108 px on the
	 * right. Each column keeps its own running bottom y, and every cell snapshot is drawn there
	 * before the bottom moves down by its height.
	 */
	private void createImage(Bitmap mapBitmap){
		// 端末の dpを取得 画像を作るときに均等に割り当てた方がよさそう
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density  = metrics.scaledDensity;

		//基準となる　パディングとか、セルの幅とマージンを揃えること
		Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getSize(point);
		int padding =point.x / 10;// 横幅を10分割して１の部分をパディングに
		int firstColumnX = padding;// セルのx座標
		int secondColumnX = point.x + firstColumnX + 10;// セルのx座標　２列目
		int totalWidth = point.x * 2 + (padding * 2) + 10;

		//高さを計算する マージンの分を足しておく
		int hight = (int)(1650*density + padding*2);
		// The first height estimate is 1650 scaled units plus two paddings, and Nitrox adds 50
		// more for its extra row. With density 3 and padding 108 that is 4950 + 216 = 5166 px, or
		// 5316 px for Nitrox. Content below the estimate falls outside the bitmap.
		if(mLogData.airType == Type.AirType.Nitrox){
			hight += (int)(50 * density);
		}
		Log.e("tag",""+hight);
		Point finalOutputSize = new Point(totalWidth,hight);//画像サイズ
		// ARGB_8888 bitmap that holds the whole log image; it is cropped later to the used height.
		Bitmap outputbmp = Bitmap.createBitmap(finalOutputSize.x, finalOutputSize.y, Bitmap.Config.ARGB_8888);



		// Running y of the first column, starting at the top padding.
		int firstLayoutBottom = padding;
		// 1列目
		Canvas canvas = new Canvas(outputbmp);
		//backGrand
		canvas.drawColor(Color.WHITE);
		// Date is drawn at (padding, padding), which is the same x as firstColumnX.
		if(!mSetting.getHiddenFlag(DataType.Date)){
			Bitmap dateMap = getBitmapfromView(DataType.Date);
			canvas.drawBitmap(dateMap,padding,padding,null);
			firstLayoutBottom = firstLayoutBottom + dateMap.getHeight();
		}
		//Location
		if(!mSetting.getHiddenFlag(DataType.Location)){
			Bitmap locationMap = getBitmapfromView(DataType.Location);
			canvas.drawBitmap(locationMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + locationMap.getHeight();
		}

		// Point
		if(!mSetting.getHiddenFlag(DataType.Point)){
			Bitmap pointMap = getBitmapfromView(DataType.Point);
			canvas.drawBitmap(pointMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + pointMap.getHeight();
		}

		//エントリータイプだけ分配する
		if(!mSetting.getHiddenFlag(DataType.EntryType)){
			//テキスト表示　ボタン非表示
			TextView entryTextView = (TextView)findViewById(R.id.new_entry_cell_text_for_image);
			// For the snapshot, the entry buttons are swapped for the text view that names the
			// chosen type, then swapped back. The screen ends as before.
			Button entryBtn1 = (Button) findViewById(R.id.new_entry_cell_btn1);
			Button entryBtn2 = (Button) findViewById(R.id.new_entry_cell_btn2);
			entryTextView.setVisibility(View.VISIBLE);
			entryBtn1.setVisibility(View.INVISIBLE);
			entryBtn2.setVisibility(View.INVISIBLE);
			Bitmap entryMap = getBitmapfromView(DataType.EntryType);
			canvas.drawBitmap(entryMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + entryMap.getHeight();
			entryTextView.setVisibility(View.INVISIBLE);
			entryBtn1.setVisibility(View.VISIBLE);
			entryBtn2.setVisibility(View.VISIBLE);
		}

		//一部の文字列をわかりやすいように変換させる
		//ウォーターテンプは値を転換しなくてもわかりやすい
		if(!mSetting.getHiddenFlag(DataType.Temp)){
			// Temperature, transparency, tank size, weight and the pressures are drawn twice:
			// first with the image text to take the snapshot, then with the normal text to restore
			// the screen.
			setDataToLayoutCell1ForImage(mLogData.getTempStr(mSetting),DataType.Temp,true);
			Bitmap tempMap = getBitmapfromView(DataType.Temp);
			setDataToLayoutCell1(mLogData.getTempStr(mSetting),DataType.Temp ,true);
			canvas.drawBitmap(tempMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + tempMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.Transparency)){
			setDataToLayoutCell1ForImage(mLogData.getTransparencyStr(mSetting),DataType.Transparency,true);
			Bitmap transparencyMap = getBitmapfromView(DataType.Transparency);
			setDataToLayoutCell1(mLogData.getTransparencyStr(mSetting),DataType.Transparency ,true);
			canvas.drawBitmap(transparencyMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + transparencyMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.WeatherType)){
			Bitmap weatherMap = getBitmapfromView(DataType.WeatherType);
			canvas.drawBitmap(weatherMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + weatherMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.WaveType)){
			Bitmap waveMap = getBitmapfromView(DataType.WaveType);
			canvas.drawBitmap(waveMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + waveMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.CurrentType)){
			Bitmap currentMap = getBitmapfromView(DataType.CurrentType);
			canvas.drawBitmap(currentMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + currentMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.WindType)){
			Bitmap windMap = getBitmapfromView(DataType.WindType);
			canvas.drawBitmap(windMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + windMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.AirType)){
			Bitmap airTypeMap = getBitmapfromView(DataType.AirType);
			canvas.drawBitmap(airTypeMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + airTypeMap.getHeight();
		}
		// NitroxRatio is drawn only for the Nitrox air type, matching the on-screen rule and the
		// extra 50 units added to the height.
		if(!mSetting.getHiddenFlag(DataType.NitroxRatio) && mLogData.airType == Type.AirType.Nitrox){
			Bitmap nitroxRatioMap = getBitmapfromView(DataType.NitroxRatio);
			canvas.drawBitmap(nitroxRatioMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + nitroxRatioMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.TankType)){
			Bitmap tankTypeMap = getBitmapfromView(DataType.TankType);
			canvas.drawBitmap(tankTypeMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + tankTypeMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.TankSize)){
			setDataToLayoutCell1ForImage(mLogData.getTankSizeStr(),DataType.TankSize,true);
			Bitmap tankSizeMap = getBitmapfromView(DataType.TankSize);
			setDataToLayoutCell1(mLogData.getTankSizeStr(),DataType.TankSize ,true);
			canvas.drawBitmap(tankSizeMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + tankSizeMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.Weight)){
			setDataToLayoutCell1ForImage(mLogData.getWeightStr(mSetting),DataType.Weight,true);
			Bitmap weightMap = getBitmapfromView(DataType.Weight);
			setDataToLayoutCell1(mLogData.getWeightStr(mSetting),DataType.Weight ,true);
			canvas.drawBitmap(weightMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + weightMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.SuitType)){
			Bitmap suitTypeMap = getBitmapfromView(DataType.SuitType);
			canvas.drawBitmap(suitTypeMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + suitTypeMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.SuitThickness)){
			Bitmap suitThicknessMap = getBitmapfromView(DataType.SuitThickness);
			canvas.drawBitmap(suitThicknessMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + suitThicknessMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.SurfaceAirConsumption)){
			Bitmap surfaceAirConsumptionMap = getBitmapfromView(DataType.SurfaceAirConsumption);
			canvas.drawBitmap(surfaceAirConsumptionMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + surfaceAirConsumptionMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.SaftyFactor)){
			Bitmap saftyFactorMap = getBitmapfromView(DataType.SaftyFactor);
			canvas.drawBitmap(saftyFactorMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + saftyFactorMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.N2Indicator)){
			Bitmap n2IndicatorMap = getBitmapfromView(DataType.N2Indicator);
			canvas.drawBitmap(n2IndicatorMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + n2IndicatorMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.O2Indicator)){
			Bitmap o2IndicatorMap = getBitmapfromView(DataType.O2Indicator);
			canvas.drawBitmap(o2IndicatorMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + o2IndicatorMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.AscentRateWarning)){
			Bitmap ascentRateWarningMap = getBitmapfromView(DataType.AscentRateWarning);
			canvas.drawBitmap(ascentRateWarningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + ascentRateWarningMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.DecoWarning)){
			Bitmap decoWarningMap = getBitmapfromView(DataType.DecoWarning);
			canvas.drawBitmap(decoWarningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + decoWarningMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.DepthWarnig)){
			Bitmap depthWarnigMap = getBitmapfromView(DataType.DepthWarnig);
			canvas.drawBitmap(depthWarnigMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + depthWarnigMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.Po2Warning)){
			Bitmap po2WarningMap = getBitmapfromView(DataType.Po2Warning);
			canvas.drawBitmap(po2WarningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + po2WarningMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.O2Warning)){
			Bitmap o2WaningMap = getBitmapfromView(DataType.O2Warning);
			canvas.drawBitmap(o2WaningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + o2WaningMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.MaxDepthWarning)){
			Bitmap maxDephWarningMap = getBitmapfromView(DataType.MaxDepthWarning);
			canvas.drawBitmap(maxDephWarningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + maxDephWarningMap.getHeight();
		}
		if(!mSetting.getHiddenFlag(DataType.MValueWarning)){
			Bitmap mvalueWarningMap = getBitmapfromView(DataType.MValueWarning);
			canvas.drawBitmap(mvalueWarningMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + mvalueWarningMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.Instructor)){
			Bitmap instructorMap = getBitmapfromView(DataType.Instructor);
			canvas.drawBitmap(instructorMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + instructorMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.Buddy)){
			Bitmap buddyMap = getBitmapfromView(DataType.Buddy);
			canvas.drawBitmap(buddyMap,firstColumnX,firstLayoutBottom,null);// rect=桁のはみ出しリスク
			firstLayoutBottom = firstLayoutBottom + buddyMap.getHeight();
		}

		// The second column starts again at the top padding, beginning with start time, with its
		// own running bottom.
		int secondLayoutBottom = padding;
		if(!mSetting.getHiddenFlag(DataType.StartTime)){
			Bitmap startTimeMap = getBitmapfromView(DataType.StartTime);
			canvas.drawBitmap(startTimeMap,secondColumnX,padding,null);// rect=桁のはみ出しリスク

			secondLayoutBottom = secondLayoutBottom + startTimeMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.EndTime)){
			Bitmap endTimeMap = getBitmapfromView(DataType.EndTime);
			canvas.drawBitmap(endTimeMap,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + endTimeMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.BottomTimeMinute)){
			Bitmap bottomTimeMap = getBitmapfromView(DataType.BottomTimeMinute);
			canvas.drawBitmap(bottomTimeMap,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + bottomTimeMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.StartPressure)){
			setDataToLayoutCell1ForImage(mLogData.getStartPressureStr(mSetting),DataType.StartPressure,true);
			Bitmap startPressureMap = getBitmapfromView(DataType.StartPressure);
			setDataToLayoutCell1(mLogData.getStartPressureStr(mSetting),DataType.StartPressure ,true);
			canvas.drawBitmap(startPressureMap,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + startPressureMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.EndPressure)){
			setDataToLayoutCell1ForImage(mLogData.getEndPressureStr(mSetting),DataType.EndPressure,true);
			Bitmap endPressureMap = getBitmapfromView(DataType.EndPressure);
			setDataToLayoutCell1(mLogData.getEndPressureStr(mSetting),DataType.EndPressure ,true);
			canvas.drawBitmap(endPressureMap,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + endPressureMap.getHeight();
		}

		if(!mSetting.getHiddenFlag(DataType.UsedPressure)){
			setDataToLayoutCell1ForImage(mLogData.getUsedPressureStr(mSetting),DataType.UsedPressure,false);
			Bitmap usedPressureMap = getBitmapfromView(DataType.UsedPressure);
			setDataToLayoutCell1(mLogData.getUsedPressureStr(mSetting),DataType.UsedPressure ,false);
			canvas.drawBitmap(usedPressureMap,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + usedPressureMap.getHeight();
		}

//		グラフなどの画像の間の隙間
		int graphPadding = 10;
		// Graph, map, photos and signature are offset 10 px right and down from the column
		// position, and each moves the bottom by its height plus 10.
		if(!mSetting.getHiddenFlag(DataType.Graph)){
			RelativeLayout baceView = (RelativeLayout) findViewById(R.id.new_cell_graph).findViewById(R.id.new_graph_cell_baceLayout);

			baceView.setDrawingCacheEnabled(true);
			Bitmap graphBitmap = Bitmap.createBitmap(baceView.getDrawingCache());
			// The cache is switched off again after copying, so the on-screen view does not keep a
			// cached bitmap.
			baceView.setDrawingCacheEnabled(false);
			canvas.drawBitmap(graphBitmap,secondColumnX + graphPadding,secondLayoutBottom + graphPadding,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + graphBitmap.getHeight() + graphPadding;// 下に合わせた 2列目の場合は調整
		}

		// The map snapshot is drawn only when createLogImage supplied one.
		if(mapBitmap != null){
			canvas.drawBitmap(mapBitmap,secondColumnX + graphPadding,secondLayoutBottom + graphPadding,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + mapBitmap.getHeight() + graphPadding;// 下に合わせた 2列目の場合は調整
		}


		// The album is drawn only when the record has photo files and the cell is not hidden. Its
		// block layout is captured as it is currently drawn on screen.
		if(mLogData.photoFileNames.size() != 0){
			if(!mSetting.getHiddenFlag(DataType.Photo)){
				// 最大で横幅いっぱい
				RelativeLayout albumLayout = mAlbumBlockView.getLayoutForBitmap();
				albumLayout.setDrawingCacheEnabled(true);
				Bitmap layoutBitmap = Bitmap.createBitmap(albumLayout.getDrawingCache());
				albumLayout.setDrawingCacheEnabled(false);
				//桁のはみ出しリスク
				canvas.drawBitmap(layoutBitmap,secondColumnX+graphPadding,secondLayoutBottom+ graphPadding,null);
				secondLayoutBottom = secondLayoutBottom + layoutBitmap.getHeight() + graphPadding;// 下に合わせた
			}
		}

		// The signature is drawn only when a file name is set and the cell is not hidden.
		if(mLogData.instructorSignFileName.length() != 0){
			if(!mSetting.getHiddenFlag(DataType.InstructorSign)){
				RelativeLayout signLayout = mInstructorSignBlockView.getLayoutForBitmap();
				signLayout.setDrawingCacheEnabled(true);
				Bitmap layoutBitmap = Bitmap.createBitmap(signLayout.getDrawingCache());
				signLayout.setDrawingCacheEnabled(false);
				//桁のはみ出しリスク
				canvas.drawBitmap(layoutBitmap,secondColumnX+graphPadding,secondLayoutBottom+ graphPadding,null);
				secondLayoutBottom = secondLayoutBottom + layoutBitmap.getHeight() + graphPadding;// 下に合わせた
			}
		}

		// For the snapshot the memo gets a white background and its button is hidden. Both are
		// restored afterwards, with the light gray background set back explicitly.
		if(!mSetting.getHiddenFlag(DataType.Memo)){
			RelativeLayout memoLayout = (RelativeLayout)findViewById(Type.getDataTypeLayoutID(DataType.Memo));
			memoLayout.setBackgroundColor(getResources().getColor(R.color.white));
			Button memoBtn = (Button)findViewById(R.id.new_memo_cell_btn);
			memoBtn.setVisibility(View.INVISIBLE);
			Bitmap memoMapImage = getBitmapfromView(DataType.Memo);
			canvas.drawBitmap(memoMapImage,secondColumnX,secondLayoutBottom,null);// rect=桁のはみ出しリスク
			secondLayoutBottom = secondLayoutBottom + memoMapImage.getHeight();

			memoLayout.setBackgroundColor(getResources().getColor(R.color.lightGray));
			memoBtn.setVisibility(View.VISIBLE);

		}

		//		2列目と1列目が違う場合は大きい方の高さにあったものにする
		int firstColumnHeight = firstLayoutBottom + padding;
		// The used height is the taller column bottom plus padding. If the first column ends at
		// 3000, the second at 3400 and padding is 108, the height is 3508. Below the estimate, the
		// bitmap is cut to that height from the top; otherwise it keeps the estimated size.
		secondLayoutBottom = secondLayoutBottom + padding;
		int finalCanvasHeight = firstColumnHeight;
		if(secondLayoutBottom > firstColumnHeight){
			finalCanvasHeight = secondLayoutBottom;
		}

		if(finalCanvasHeight < finalOutputSize.y){//大きい値の時はカットは起きないはず
			Log.e("tag","カット");
			outputbmp = Bitmap.createBitmap(outputbmp,0,0,finalOutputSize.x,finalCanvasHeight,null,true);
		}

		// 保存中はプログレスを表示
		mProgressView.setVisibility(View.VISIBLE);


		// The overlay is shown before the async save so taps and Back are blocked until
		// postExecute. The file gets an "l" prefix and a millisecond timestamp.
		String imageDir = mFileHandler.getDirPath() + "/img/";
		final String imagePath = imageDir+"l"+System.currentTimeMillis()+".png";
		mSaveLogBitmapAsync = new SaveLogBitmapAsync(outputbmp, imagePath, mActivity, new SaveLogBitmapAsync.SaveLogBitmapAsyncTaskCallback() {
			@Override
			public void postExecute(Integer result) {
				// Result 0 opens the share dialog, 1 and 2 show the save error, and 3 asks for
				// storage permission with the LOG code. The overlay is hidden after every result.
				switch (result){
					case 0:
						showShareDialog(imagePath,getString(R.string.NewLogView_graph_share_message));
						break;
					case 1:
						showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
						break;
					case 2:
						showOneButtonDialog(getString(R.string.error),getString(R.string.save_error));
						break;
					case 3:
						showExternalStragePermissionDialog(PERMISSION_WRITE_EXTERNAL_STORAGE_LOG);
						break;
				}
				mProgressView.setVisibility(View.INVISIBLE);

			}
		});
		mSaveLogBitmapAsync.execute();

	}

//	ストレージの許可をダイヤルログを開かないでリクエストする
	private void showExternalStragePermissionDialog(int requestCode){
		// Asks the system for write access directly. The code chooses which export
		// onRequestPermissionsResult repeats.
		ActivityCompat.requestPermissions(mActivity,
				new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				requestCode);

	}
	/**
	 * Only one permission is requested, so only grantResults[0] is read. The flag lets the next
	 * onResume skip the full redraw. When permission is granted, the export matching the request
	 * code runs again; when it is denied, an explanation dialog is shown. An interrupted request
	 * brings no result and changes nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 許可を要求しようとしてダイヤルログがでたすぐ後は　一時的に?あるいはすぐに？onResumeが呼ばれる。その後に当たり前だが、このメソッドが呼ばれる
		filePermissionFlag=true;
		// An empty result means the request was interrupted, with nothing granted or denied.
		if(grantResults.length == 0){
			return;
		}
		if(grantResults[0] != PackageManager.PERMISSION_DENIED){
			if(requestCode==PERMISSION_WRITE_EXTERNAL_STORAGE_GRAPH){
				createGraphImage();
			}else if(requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_MAP){
				createMapImage();
			}else if(requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_LOG){
				createLogImage();
			}
		}else{
			showOneButtonDialog(getString(R.string.check),getString(R.string.write_external_storage_permission_denied));
		}
	}



	/**
	 * Takes a copy of the cell's drawing cache, then turns the cache off. The copy is made first,
	 * so the returned bitmap does not depend on the cache.
	 */
	private Bitmap getBitmapfromView(Type.DataType type){
		Bitmap b;
		View view = findViewById(Type.getDataTypeLayoutID(type));
		// キャッシュを許可する
		view.setDrawingCacheEnabled(true);
		b = Bitmap.createBitmap(view.getDrawingCache());
		// キャッシュ処理を中断する
		view.setDrawingCacheEnabled(false);
		return b;
	}

//	ハードウェアの戻るボタンを呼ばれたときのイベント
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 保存中はバックボタンも効かないようにする
		if(mProgressView.getVisibility() == View.VISIBLE){
			return false;
		}

		// While the overlay shows, every key is swallowed. Back with edits opens the discard
		// dialog and is not passed on, so the screen stays open. Other keys, and Back with no
		// edits, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && mEditedFlag){
			showNoSaveCheckDialog();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	//save処理をここで行う
	public void onClickACNewDone(View v){
		// Layout click handler for the done button; it shares save() with the menu item.
		save();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save menu item has id 0, which onOptionsItemSelected matches.
		MenuItem item = menu.add(Menu.NONE,0,Menu.NONE,getString(R.string.save));
		item.setIcon(android.R.drawable.ic_menu_save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, and only id 0 starts save().
		switch (item.getItemId()) {
			case 0:
				save();
				break;
		}
		return true;
	}

	/**
	 * The map fragment's listener. onMapReady either moves to the current location when the record
	 * has no coordinates, or places the record's marker at its stored zoom. The other callbacks do
	 * nothing, apart from logging a missing location permission.
	 */
	MyMapFragment.MymapFragmentCallback mMapCallback = new MyMapFragment.MymapFragmentCallback() {
		@Override
		public void onMapReady() { // if no already latlng data
			if (mLogData.getLatLng() == null) {
//				位置がない場合は現在地へ移動だけ
				mMapFragment.moveCurrentPoint();
			} else {
				mMapFragment.createMarkerWithZoom(mLogData.createLogListdata(), mLogData.mapZoom);
			}
		}

		@Override
		public void locationPermissionNone() {
			Log.e("tag","位置情報許可なし");

		}

		@Override
		public void onLocationComplete(Location location) {

		}

		@Override
		public void onLocationTimeout() {

		}

		@Override
		public void gpsDisable() {
		}

		@Override
		public void onInfoWindowClick(Marker marker) {

		}

		@Override
		public void onMapLongClick(LatLng latLng) {

		}

		@Override
		public void onMapLoaded() {

		}
	};


}
