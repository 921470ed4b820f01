/*
 * Shows and edits the app's settings screen, then writes them back to the "setting" shared
 * preferences when the user saves. A single Setting object, loaded in onCreate and carried across
 * recreation through the instance-state bundle, is the state that every handler shares. Spinners,
 * switches and results from SettingTextToolActivity all change that object in memory, and save()
 * persists it and closes the screen. Cell buttons carry a SettingType ordinal as their tag.
 * onClickSettingCellBtn turns that tag back into a type and opens a text editor, a license page,
 * or backup, restore or storage dialogs, which go through DCFileHandler.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Setting.DepthUnit;
import jp.quarotia.divinglog.entity.Setting.PressureUnit;
import jp.quarotia.divinglog.entity.Setting.SettingType;
import jp.quarotia.divinglog.entity.Setting.TempUnit;
import jp.quarotia.divinglog.entity.Setting.ThicknessUnit;
import jp.quarotia.divinglog.entity.Setting.WeightUnit;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.entity.Type.DataType;
import jp.quarotia.divinglog.tools.DCFileHandler;

public class SettingActivity extends Activity {
	/**
	 * Extra keys shared with SettingTextToolActivity: the type key holds a SettingType ordinal and
	 * the value key holds an int setting value, in both directions.
	 */
	public final static String SETTING_TYPE_KEY = "setting_type_key";
	public final static String SETTING_VALUE_KEY = "setting_value_key";
	
	/**
	 * Menu item id for the save action, matched in onOptionsItemSelected.
	 */
	private final int OPTION_SAVE = 0; 
	/**
	 * Bundle key under which the whole Setting object is serialized across activity recreation.
	 */
	private final String SETTING_VALUE = "setting_value";
	
	private Activity mActivity;

	/**
	 * In-memory settings edited by every control on this screen; only save() writes them to
	 * preferences.
	 */
	private Setting mSetting;
	/**
	 * Stays null if DCFileHandler construction fails in onCreate, so every file operation checks
	 * it for null first.
	 */
	private DCFileHandler mFileHandler;

	public SettingActivity(){
		mActivity = this;

		mSetting = null;
		
		mFileHandler = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loads the stored values first; onRestoreInstanceState, which runs later, may replace
		// them with the unsaved edits of a previous instance.
		mSetting = new Setting(mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE));
		
		try {
			mFileHandler = new DCFileHandler(mActivity);
		} catch (Exception e) {
			// The error is only reported; the screen still opens, and backup, restore and storage
			// actions later see a null handler.
			this.showOneButtonDialog(mActivity.getString(R.string.error), mActivity.getString(R.string.createdirError));
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and before onResume, so the edits that were not yet saved replace
		// the freshly loaded preferences before onResume draws the controls.
		mSetting = (Setting) savedInstanceState.getSerializable(SETTING_VALUE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//各設定項目の値をboxに入力
		showSettingData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
			
		// Keeps unsaved edits alive when the activity is recreated; the preferences are not
		// touched here.
		outState.putSerializable(SETTING_VALUE, mSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK){
			return;
		}else if(intent == null){
			return;
		}

		Bundle extras = intent.getExtras();
		// The request code is the SettingType ordinal passed to startActivityForResult in
		// onClickSettingCellBtn, so it maps straight back to the edited item; for example, a
		// DiveCountInit request returns DiveCountInit's ordinal.
		SettingType type = SettingType.values()[requestCode];
		switch (type) {
		case TotalDepthInt:
			int depth = extras.getInt(SETTING_VALUE_KEY);
			// Only the in-memory value changes here; it is persisted when the user saves.
			mSetting.setTotalDepthInit(depth);
			break;
		case DiveCountInit:
			int num = extras.getInt(SETTING_VALUE_KEY);
			mSetting.setDiveCountInit(num);
			break;
		case DiveTimeInit:
			int time = extras.getInt(SETTING_VALUE_KEY);
			mSetting.setDiveTimeInit(time);
			break;			
		default:
			break;
		}	
	}

	/**
	 * Persists every in-memory change in one write and then closes the screen; the menu item and
	 * the done button both use this path.
	 */
	private void save() {
		//設定値を保存する
		mSetting.saveSeting(mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE));
		
		//自画面を終了する
		mActivity.finish();
	}

	private void showSettingData(){
		//初期積算深度
	   	this.setDataToLayoutCell1(String.valueOf(mSetting.getTotalDepthInit()), SettingType.TotalDepthInt);
	   	//初期ダイブ回数
	   	this.setDataToLayoutCell1(String.valueOf(mSetting.getDiveCountInit()), SettingType.DiveCountInit);
	   	//初期ダイブタイム
	   	this.setDataToLayoutCell1(String.valueOf(mSetting.getDiveTimeInit()), SettingType.DiveTimeInit);

	   	//単位
	   	this.setDataToLayoutSpinner(mSetting.depthUnit.ordinal(), SettingType.DepthUnit);
	   	this.setDataToLayoutSpinner(mSetting.weightUnit.ordinal(), SettingType.WeightUnit);
	   	this.setDataToLayoutSpinner(mSetting.tempUnit.ordinal(), SettingType.TempUnit);
	   	this.setDataToLayoutSpinner(mSetting.pressureUnit.ordinal(), SettingType.PressureUnit);
	   	this.setDataToLayoutSpinner(mSetting.thicknessUnit.ordinal(), SettingType.ThicknessUnit);
	   	
	   	//ダイブプロフィール設定項目
	   	this.setDataToLayoutSwicth(DataType.Point);
	   	this.setDataToLayoutSwicth(DataType.EntryType);
	   	this.setDataToLayoutSwicth(DataType.Map);
	   	this.setDataToLayoutSwicth(DataType.Photo);
	   	this.setDataToLayoutSwicth(DataType.Graph);
	   	this.setDataToLayoutSwicth(DataType.StartPressure);
	   	this.setDataToLayoutSwicth(DataType.EndPressure);
	   	this.setDataToLayoutSwicth(DataType.UsedPressure);
	   	this.setDataToLayoutSwicth(DataType.WeatherType);
	   	this.setDataToLayoutSwicth(DataType.WaveType);
	   	this.setDataToLayoutSwicth(DataType.CurrentType);
	   	this.setDataToLayoutSwicth(DataType.WindType);
	   	this.setDataToLayoutSwicth(DataType.Temp);
	   	this.setDataToLayoutSwicth(DataType.WaterTemp);
	   	this.setDataToLayoutSwicth(DataType.Transparency);
	   	this.setDataToLayoutSwicth(DataType.AirType);
	   	this.setDataToLayoutSwicth(DataType.TankType);
	   	this.setDataToLayoutSwicth(DataType.TankSize);
	   	this.setDataToLayoutSwicth(DataType.SaftyFactor);
	   	this.setDataToLayoutSwicth(DataType.N2Indicator);
	   	this.setDataToLayoutSwicth(DataType.O2Indicator);
	   	this.setDataToLayoutSwicth(DataType.AscentRateWarning);
	   	this.setDataToLayoutSwicth(DataType.DecoWarning);
	   	this.setDataToLayoutSwicth(DataType.DepthWarnig);
	   	this.setDataToLayoutSwicth(DataType.Po2Warning);
	   	this.setDataToLayoutSwicth(DataType.O2Warning);
	   	this.setDataToLayoutSwicth(DataType.MaxDepthWarning);
	   	this.setDataToLayoutSwicth(DataType.MValueWarning);
	   	this.setDataToLayoutSwicth(DataType.Weight);
	   	this.setDataToLayoutSwicth(DataType.SuitType);
	   	this.setDataToLayoutSwicth(DataType.Instructor);
	   	this.setDataToLayoutSwicth(DataType.InstructorSign);
	   	this.setDataToLayoutSwicth(DataType.Buddy);
	   	this.setDataToLayoutSwicth(DataType.Memo);
	   	this.setDataToLayoutSwicth(DataType.NitroxRatio);
	   	this.setDataToLayoutSwicth(DataType.SuitThickness);
	   	this.setDataToLayoutSwicth(DataType.SurfaceAirConsumption);
	   	
	   	//ライセンス表示
	   	this.setDataToLayoutCell1(getString(R.string.view), SettingType.AchartengineLicense);
	   	this.setDataToLayoutCell1(getString(R.string.view), SettingType.GestureTransformableViewLicence);
	   	this.setDataToLayoutCell1(getString(R.string.view), SettingType.ZtZipLicense);
	}

	/**
	 * Click handler bound from the layout; the view's tag must hold a SettingType ordinal, whose
	 * string form parses as an int, such as the tag set in setDataToLayoutCell1.
	 */
	public void onClickSettingCellBtn(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		SettingType type = SettingType.values()[tag];
		Intent intent;
		
		switch (type) {
		case TotalDepthInt:
			// Each numeric item sends its current value and type and uses the type ordinal as the
			// request code, which is what onActivityResult decodes.
			intent = new Intent(mActivity, SettingTextToolActivity.class);
			intent.putExtra(SETTING_VALUE_KEY, mSetting.getTotalDepthInit());
			intent.putExtra(SETTING_TYPE_KEY, type.ordinal());
			mActivity.startActivityForResult(intent, type.ordinal());
			break;
		case DiveCountInit:
			intent = new Intent(mActivity, SettingTextToolActivity.class);
			intent.putExtra(SETTING_VALUE_KEY, mSetting.getDiveCountInit());
			intent.putExtra(SETTING_TYPE_KEY, type.ordinal());
			mActivity.startActivityForResult(intent, type.ordinal());
			break;
		case DiveTimeInit:
			intent = new Intent(mActivity, SettingTextToolActivity.class);
			intent.putExtra(SETTING_VALUE_KEY, mSetting.getDiveTimeInit());
			intent.putExtra(SETTING_TYPE_KEY, type.ordinal());
			mActivity.startActivityForResult(intent, type.ordinal());
			break;
		case AchartengineLicense:
			 intent = new Intent(mActivity, LicenseActivity.class);
			 intent.putExtra(LicenseActivity.KEY, SettingType.AchartengineLicense.ordinal());
			 mActivity.startActivity(intent);
			break;
		case GestureTransformableViewLicence:
			 intent = new Intent(mActivity, LicenseActivity.class);
			 intent.putExtra(LicenseActivity.KEY, SettingType.GestureTransformableViewLicence.ordinal());
			 mActivity.startActivity(intent);
			break;
		case Backup:
			// When a backup file already exists, the user confirms overwriting before doBuckup
			// runs; otherwise the backup starts at once.
			if (mFileHandler != null && mFileHandler.isBackupFileExist()) {
				this.showCheckOverwriteBackupFileDialog();
			}else{
				this.doBuckup();
			}			
			break;
		case Restore:
			this.showCheckRestoreDialog();
			break;
		case StorageSetting:
			// The storage dialog lists external storage paths, so it is only offered when the
			// handler exists and reports that its directory exists.
			if (mFileHandler != null && mFileHandler.isDirectoryExist()) {
				this.showStorageDialog();
			}else{
				this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.notmountsdcard_error));
			}
			break;
		case ZtZipLicense:
			 intent = new Intent(mActivity, LicenseActivity.class);
			 intent.putExtra(LicenseActivity.KEY, SettingType.ZtZipLicense.ordinal());
			 mActivity.startActivity(intent);			
			break;
		default:
			break;
		}
	}

	private void setDataToLayoutCell1(String value, SettingType type){
		// Stored as the button tag so that onClickSettingCellBtn can recover the type.
		final int tag = type.ordinal();
		int viewID = Setting.getSettingTypeLayoutID(type);
		String text = this.getString(Setting.getSettingTypeStringID(type));
		// The total depth label gets the current depth unit appended, for example the label
		// followed by "(m)" if the unit prints as m; the depth spinner redraws this cell when the
		// unit changes.
		if (type == SettingType.TotalDepthInt) {
			//積算深度のみ深度単位を表示しておく
			text = text + "(" + mSetting.depthUnit.toString() + ")";
		}
		//設定項目名を表示
		((TextView)findViewById(viewID).findViewById(R.id.setting_button_cell1_text)).setText(text);

		String btnStr = value + " >";
		Button btn = (Button)findViewById(viewID).findViewById(R.id.setting_button_cell1_btn);
		// Marks the button as selected; the visible effect depends on the layout's drawable
		// states.
		btn.setSelected(true);
		btn.setTag(tag);
		btn.setText(btnStr);
	}

	/**
	 * type is final because the anonymous listener reads it to decide which unit field to update.
	 */
	private void setDataToLayoutSpinner(int value, final SettingType type){
		int viewID = Setting.getSettingTypeLayoutID(type);
		int stringID = Setting.getSettingTypeStringID(type);

		//設定項目名を表示
		((TextView)findViewById(viewID).findViewById(R.id.setting_spinner_cell1_text)).setText(this.getString(stringID));

		Spinner spinner = (Spinner)findViewById(viewID).findViewById(R.id.setting_spinner_cell1_spinner);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is used as the enum ordinal; for example, position 1 in the
				// depth spinner stores DepthUnit.values()[1].
				switch (type) {
				case DepthUnit:
					mSetting.depthUnit = DepthUnit.values()[position];
					//積算深度に深度単位を追加するためビューを更新
					setDataToLayoutCell1(String.valueOf(mSetting.getTotalDepthInit()), SettingType.TotalDepthInt);
					break;
				case WeightUnit:
					mSetting.weightUnit = WeightUnit.values()[position];
					break;
				case TempUnit:
					mSetting.tempUnit = TempUnit.values()[position];
					break;
				case PressureUnit:
					mSetting.pressureUnit = PressureUnit.values()[position];
					break;
				case ThicknessUnit:
					mSetting.thicknessUnit = ThicknessUnit.values()[position];
					break;
				default:
					break;
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//設定値選択リスト（ラベル）を格納した配列を取得	
		String[] units = Setting.getUnitStrings(type);
	    
	    //スピナーのドロップダウンのアダプターを生成
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mActivity, android.R.layout.simple_spinner_item, units);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // Shows the stored unit by the same ordinal-to-position mapping that the listener uses.
	    spinner.setSelection(value);
	}

	/**
	 * Fills one on/off cell for a dive profile field; the switch shows whether the field is
	 * visible, which is the inverse of the stored hidden flag.
	 */
	private void setDataToLayoutSwicth(DataType type){
		int viewID = Type.getDataTypeSettingLayoutID(type);
		int stringID = Type.getDataTypeStrID(type);

		//設定項目名を表示
		((TextView)findViewById(viewID).findViewById(R.id.setting_switch_cell_text)).setText(this.getString(stringID));

		//非表示フラグの反対をスイッチのON/OFFとして表示する
		Switch swicth = (Switch)findViewById(viewID).findViewById(R.id.setting_switch_cell_switch);
		// The state is set before the listener is attached, so on the first call this setChecked
		// does not write back through the listener.
		swicth.setChecked(!mSetting.getHiddenFlag(type));

		swicth.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Inverts again when storing: switching on clears the hidden flag, switching off
				// sets it.
				mSetting.setHiddenFlag(!isChecked, type);
			}
		});
	}
		
	/**
	 * Backs up the database only when the file handler exists and storage is mounted; a success, a
	 * thrown exception or missing storage each ends in its own one-button dialog.
	 */
	private void doBuckup(){
		if (mFileHandler != null && mFileHandler.isMounted()) {
			try {
				mFileHandler.backupDatabase(mActivity);
				//正常終了した場合は終了メッセージを表示する
				this.showOneButtonDialog(this.getString(R.string.success), this.getString(R.string.SettingView_success_backup_file));
			} catch (Exception e) {
				this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.save_error));
			}
		}else{
			this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.notmountsdcard_error));
		}
	}

	private void doRestore(){
		if (mFileHandler != null && mFileHandler.isMounted()) {
			// Restore needs an existing backup file; without one the user gets a message and
			// nothing is read.
			if (mFileHandler.isBackupFileExist()) {
				try {
					mFileHandler.restoreDatabase(mActivity);
					//正常終了した場合は終了メッセージを表示する
					this.showOneButtonDialog(this.getString(R.string.success), this.getString(R.string.SettingView_success_restore));
				} catch (Exception e) {
					this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.save_error));
				}
			} else {
				this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.SettingView_backup_not_exist));
			}
		}else{
			this.showOneButtonDialog(this.getString(R.string.check), this.getString(R.string.notmountsdcard_error));
		}
	}

	/**
	 * Shared helper for messages that only need dismissing; the single "OK" goes on the negative
	 * button, so no click listener is needed.
	 */
	private void showOneButtonDialog(String title, String message){
		FragmentManager manager = this.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeBtn("OK");
		dialog.show(manager,"");
	}

	private void showCheckOverwriteBackupFileDialog() {
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(this.getString(R.string.check));
		dialog.setMessage(this.getString(R.string.SettingView_backup_exist));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(this.getString(R.string.cancel));
		dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* OKが選択された場合 */
				if (which == DialogInterface.BUTTON_POSITIVE) {
					doBuckup();
				}
			}
		});
		dialog.show(manager,"");
	}

	/**
	 * Asks for confirmation before restoring; only the positive button runs doRestore.
	 */
	private void showCheckRestoreDialog() {
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(this.getString(R.string.SettingView_restore_title));
		dialog.setMessage(this.getString(R.string.SettingView_restore_message));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(this.getString(R.string.cancel));
		dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* OKが選択された場合 */
				if (which == DialogInterface.BUTTON_POSITIVE) {
					doRestore();
				}
			}
		});
		dialog.show(manager,"");
	}

	public void showStorageDialog(){
		// The stored storage setting is an index into the list from getStorageFilePaths, which
		// follows the order of getExternalFilesDirs.
		String path = getStorageFilePaths().get(this.mSetting.getStorageSetting());
		String message = this.getString(R.string.SettingView_storage_dialog_message1) + path;
		message += this.getString(R.string.SettingView_storage_dialog_message2);

		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(this.getString(R.string.SettingView_title_storage));
		dialog.setMessage(message);
		dialog.setPositiveBtn(this.getString(R.string.change));
		dialog.setNegativeBtn(this.getString(R.string.cancel));
		dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* 変更が選択された場合 */
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Accepting the change opens the selection list; the stored setting is not
					// touched here.
					showStorageselectDialog();
				}
			}
		});

		dialog.show(manager,"");
	}

	public void showStorageselectDialog(){
		List<String> list = getStorageFilePaths();
		// The item order matches getStorageFilePaths, so the clicked index is also an index into
		// getExternalFilesDirs.
		CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		FragmentManager manager = this.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(this.getString(R.string.SettingView_title_storage));
		dialog.setItems(items);
		dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Queries the directories again at click time, so an entry whose storage is now
				// unmounted (null) is refused with a message instead of being saved.
				File[] files = mActivity.getExternalFilesDirs(null);
				if (files[which] != null) {
					// Only the in-memory index changes; showSettingData redraws the screen.
					mSetting.setStorageSetting(which);
					showSettingData();
				} else {
					showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
				}
			}
		});
		dialog.show(manager,"");
	}

	/**
	 * Click handler bound from the layout for the done button; same path as the save menu item.
	 */
	public void onClickACSettingDone(View view) {
		save();
	}

	/**
	 * Builds one label per storage location, and index i in the list corresponds to index i of
	 * getExternalFilesDirs. For example, with [primary dir, null] the result is [internal label
	 * with its path, the not-mounted text]. The placeholder for null keeps later entries at the
	 * same index.
	 */
	private List<String> getStorageFilePaths() {
		List<String> list = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] paths = mActivity.getExternalFilesDirs(null);
			for (int i = 0; i < paths.length; i++) {
				File file = paths[i];
				if (file != null) {
					// The parent of the app's files directory is shown with "/AppData" added to
					// the path.
					String path = file.getParent();
					// ストレージが複数ある場合は先頭を内蔵ストレージとする。
					if (paths.length < 2 || i != 0) {
						path =  getStorageTypeName(path) + " (" + file.getParent() + "/AppData)";
					} else {
						path =  getString(R.string.internal_storage) + " (" + file.getParent() + "/AppData)";
					}
					list.add(path);

				} else {
					list.add(getString(R.string.no_mounted));
				}
			}
		} else {
			// Before KitKat only the primary external storage is listed, so the list has exactly
			// one entry, at index 0.
			String path = Environment.getExternalStorageDirectory().getPath();
			list.add(getStorageTypeName(path) + " (" + path + "/AppData)");
		}
		return list;
	}

	private String getStorageTypeName(String path) {
		// Lower-casing makes the substring checks match regardless of letter case.
		String lowerCasePath = path.toLowerCase();
		//ストレージのパスの中にemulatedが含まれている場合
		if(lowerCasePath.indexOf("emulated") != -1) {
			return getString(R.string.internal_storage);
		}

		//ストレージのパスの中にsdという文字列が含まれている場合。
		if(lowerCasePath.indexOf("sd") != -1) {
			return getString(R.string.sdcard);
		}

		// Paths matching neither word get an empty type name, so the label starts with " (".
		return "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  // Adds the save action as an always-visible action-bar item with id OPTION_SAVE.
	  MenuItem menu_save = menu.add(Menu.NONE, OPTION_SAVE, Menu.NONE, getString(R.string.save));
	  menu_save.setIcon(android.R.drawable.ic_menu_save);
	  menu_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	  return super.onCreateOptionsMenu(menu); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case OPTION_SAVE:
			save();
			break;
		default:
			break;
		}
		
		// Returns true for every item, so a selection never falls through to the default handling.
		return true;
	}
}
