/*
 * Lets the user back up, restore and relocate dive-log data, either as a zip for this Android app
 * or as a text file laid out for an iOS app, and picks which external files directory holds the
 * data. Taps on setting cells arrive in onClickSettingCellBtn, which routes each cell type to a
 * confirmation dialog, a document picker or a share intent. Picker results come back through
 * onActivityResult and the chosen Uri is handed to a restore step. The heavy work runs in
 * AsyncTask subclasses that share the progress views, the progressFlag busy guard and the
 * keep-screen-on window flag. Each task's constructor sets these and its onPostExecute clears
 * them. mFileHandler and mSetting are shared by all paths and are rebuilt or re-saved whenever the
 * storage location changes.
 */
package jp.quarotia.divinglog;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Setting.SettingType;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;

public class BackupActivity extends Activity {

	
	/**
	 * Only used with requestPermissions and compared in onRequestPermissionsResult, so it may
	 * share the value 0 with the document request code, which returns through a different
	 * callback.
	 */
	private final int STORAGE_PERMISSION_REQUEST = 0;	//外部ストレージの許可ダイアログ表示用のリクエストコード

	/**
	 * The two picker request codes must differ from each other, because onActivityResult uses them
	 * to tell an Android zip restore from an iOS text restore.
	 */
	private final int REQUEST_CODE_RESTORE_FROM_ANDROID = 0;	//ACTION_OPEN_DOCUMENTで識別するリクエストコード
	private final int REQUEST_CODE_RESTORE_FROM_IOS = 1;	//同上　ios用

	/**
	 * Kept as a field so anonymous listeners and inner AsyncTask classes can reach the Activity
	 * without writing BackupActivity.this.
	 */
	private Activity mActivity = this;
	/**
	 * Loaded from the "setting" preferences in onCreate. It supplies the chosen storage index that
	 * the storage label, the storage dialog, changeStorage and DataMoveAsync all read.
	 */
	private Setting mSetting = null;

	/**
	 * Stays null when construction fails. Every cell except StorageSetting is then refused, so the
	 * user can still choose another location.
	 */
	private DCFileHandler mFileHandler = null;
	
	private LinearLayout progressLayout = null;
	private TextView progressText = null;
	private ProgressBar progressBar = null;
	/**
	 * True while any background task runs. onClickSettingCellBtn returns at once while it is set,
	 * so a second backup or restore cannot start on top of the first.
	 */
	private boolean progressFlag = false;
	
	/***********************************************************************************************
	 * Create / Resume
	 ***********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ActionBarのセットアップ
		ActionBar actionBar = getActionBar();
		// getActionBar() can return null when the theme has no action bar, so this screen depends
		// on a theme that provides one.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		String newTitle = getString(R.string.BackupView_title);
		int newColor = getResources().getColor(R.color.white);		
		// Colours the title by formatting the colour's RGB part as hex. For example, a colour of
		// 0xFF336699 gives Color.argb(0, 0x33, 0x66, 0x99), which is masked with 0xFFFFFF and
		// formatted as "#336699". Locale.US keeps the hex digits in ASCII whatever the device
		// locale is.
		actionBar.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", 0xFFFFFF & Color.argb(0, Color.red(newColor),Color.green(newColor),Color.blue(newColor))) + "\">" + newTitle + "</font>"));
		
		setContentView(R.layout.activity_backup);
		
		mSetting = new Setting(mActivity.getSharedPreferences("setting", Activity.MODE_PRIVATE));
		
		// A failure here is reported but not fatal. mFileHandler stays null and the click handler
		// limits the user to the storage setting.
		try{
			mFileHandler = new DCFileHandler(mActivity);
		}catch (Exception e) {
			showOneButtonDialog(mActivity.getString(R.string.error), mActivity.getString(R.string.createdirError));
		}
		progressLayout = (LinearLayout)findViewById(R.id.activity_backup_progresslayout);
		progressText = (TextView)findViewById(R.id.activity_backup_progress_text);
		progressBar = (ProgressBar)findViewById(R.id.activity_backup_progress_bar);
		
	
	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume means the cells are rebuilt after the picker, the share sheet
		// or the browser returns.
		showSettingData();
		
	}

	
	/***********************************************************************************************
	 * Others
	 ***********************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns a result code other than RESULT_OK, and a missing Intent has
		// no Uri, so both cases end quietly without a dialog.
		if(resultCode != RESULT_OK){
			return;
		}else if(data == null){
			return;
		}
		
		switch (requestCode) {
		case REQUEST_CODE_RESTORE_FROM_ANDROID:
			Uri filePath = data.getData();
			showCheckRestoreDialogV2(filePath);
			break;
			
		case REQUEST_CODE_RESTORE_FROM_IOS:
			Uri iOSfilePath = data.getData();
			// The picked text file is checked before any confirmation is shown. A file that fails
			// the check gets the illegal-backup error, and nothing is copied.
			if(mFileHandler.isiOSdBackupFile(iOSfilePath)){
				showIOSRestoreDialogV2(iOSfilePath);
			}else{
				showOneButtonDialog(getString(R.string.error), getString(R.string.HomeView_backup_elegal));
			}

			break;

		default:
			break;
		}
	}
	
	/**********************************************************************************************
	 * 設定データをレイアウトにセットする
	 **********************************************************************************************/
	private void showSettingData(){
		// Each call labels one cell and stores its SettingType ordinal as the button tag, which
		// onClickSettingCellBtn later turns back into the type.
		setDataToLayoutCell1(getString(R.string.view),Setting.SettingType.BackupManual);
		setDataToLayoutCell1(getString(R.string.SettingView_Backup_text),Setting.SettingType.Backup);
		setDataToLayoutCell1(getString(R.string.SettingView_Restore_text),Setting.SettingType.Restore);
		setDataToLayoutCell1(getString(R.string.SettingView_Backup_text),Setting.SettingType.IOSBackup);
		setDataToLayoutCell1(getString(R.string.SettingView_Restore_text),Setting.SettingType.IOSRestore);
		// Shows the saved storage entry only if that index exists in the current directory list.
		// For example, with two directories and a saved index of 1 the second label is shown, but
		// with a saved index of 2 the unmounted-storage text is shown instead.
		setDataToLayoutCell1(getStorageFilePaths().size() > mSetting.getStorageSetting()?getStorageFilePaths().get(mSetting.getStorageSetting()) :mActivity.getString(R.string.BackupView_unmounted_storage),Setting.SettingType.StorageSetting);
	}

	/**********************************************************************************************
	 * Cellの操作画面を表示する
	 **********************************************************************************************/
	public void onClickSettingCellBtn(View v){
		if(progressFlag){	//バックアップ処理中
			return;
		}
		// The tag was set in setDataToLayoutCell1 as the enum ordinal, so parsing its string form
		// and indexing values() gives back the same SettingType.
		int tagInt = Integer.parseInt(v.getTag().toString());
		SettingType type = Setting.SettingType.values()[tagInt];

		// StorageSetting is exempt so the user can pick a working location when the handler could
		// not be built.
		if ((mFileHandler == null) && (type != Setting.SettingType.StorageSetting)) {	//SDカードが認識されていない時
			showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
			return;
		}

		switch (type) {
			case Backup:
				doBuckupV2();
				break;
			case Restore:
				showFileSelectWindow(REQUEST_CODE_RESTORE_FROM_ANDROID);
				break;
				
			case StorageSetting:
				// Blocks the storage dialog when a handler exists but its directory is gone, for
				// example after the volume holding it was removed.
				if(mFileHandler != null && !mFileHandler.isDirectoryExist()){
					showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
					return;
				}
				showStorageDialog();
				break;

			case IOSBackup:
				showIOSBackupDialog();
				break;
			case IOSRestore:
				showFileSelectWindow(REQUEST_CODE_RESTORE_FROM_IOS);
				break;
			case BackupManual:
				openURL(getString(R.string.BackupView_manual_url));
				break;

			default:
				break;
		}
	}
	
	/**********************************************************************************************
	 * Webページを開く
	 **********************************************************************************************/
	private void openURL(String url){
		// The string resource is placed as the authority after an https scheme, so it must not
		// contain a scheme of its own.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority(url);
		Uri uri = builder.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	

	
	/**********************************************************************************************
	 * ios用のbkファイルを作る
	 **********************************************************************************************/
	private void createIOSBackup(){
		// Runs on the thread pool rather than the default serial executor, so it is not queued
		// behind other AsyncTasks in the process.
		new CreateIOSBackupAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	
	
	/**********************************************************************************************
	 * iosのバックアップファイルから復元する V2
	 **********************************************************************************************/
	private void restoreIOSBackupV2(Uri uri){
		// The picked document is first copied to the fixed local path that RestoreIOSBackupAsync
		// reads. The task therefore takes no Uri and always parses whatever sits at that path.
		File file = new File(mFileHandler.getIOSBackupFilePath());
		try {
			boolean isCopy = mFileHandler.copyFile(mActivity, uri, file);
			// Treats a false result from the copy like an I/O error, so both kinds of failure end
			// in the same save-error dialog and the restore task is never started.
			if(!isCopy){
				throw new IOException();
			}
			new RestoreIOSBackupAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (IOException e) {
			showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
		}
	}
	
	/**********************************************************************************************
	 * ファイル選択ウィンドウ表示する
	 **********************************************************************************************/
	private void showFileSelectWindow(int requestCode){
		
		// Only the two request codes above are passed in, so the empty default is never sent to
		// the picker. Zip files are offered for Android backups and any text type for iOS backups.
		String mimeType = "";
		if(requestCode == REQUEST_CODE_RESTORE_FROM_ANDROID){
			mimeType = "application/zip";
		}else if(requestCode == REQUEST_CODE_RESTORE_FROM_IOS){
			mimeType = "text/*";
		}
		
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
		// the restore code needs for reading the content Uri.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		startActivityForResult(intent, requestCode);

	}

	/**********************************************************************************************
	 * Cellにデータをセットする
	 **********************************************************************************************/
	private void setDataToLayoutCell1(String message, SettingType type){
		int tag = type.ordinal();
		int id = Setting.getSettingTypeLayoutID(type);
		String cellText = getString(Setting.getSettingTypeStringID(type));
		// The depth unit is added only for TotalDepthInt, a type that showSettingData never passes
		// here.
		if(type == SettingType.TotalDepthInt){
			cellText += "(" + mSetting.depthUnit.toString() +")";
		}
		TextView textView = (TextView)findViewById(id).findViewById(R.id.setting_button_cell1_text);
		textView.setText(cellText);
		Button btn = (Button)findViewById(id).findViewById(R.id.setting_button_cell1_btn);
		// setSelected(true) is called on every button each time, however the cell was shown
		// before.
		btn.setSelected(true);
		btn.setTag(tag);
		btn.setText(message + " >");

	}

	/**********************************************************************************************
	 * 旧型　バックアップ処理をする
	 **********************************************************************************************/
	private void doBuckup(){
		// Older in-place backup path that checks the mount state first and reports the dive count
		// from Dao after a successful database backup. It is reached only through
		// showCheckOverwriteBackupFileDialog.
		if(!mFileHandler.isMounted()){	//SDカードが認識されていない時
			showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
		}else{
			try {
				mFileHandler.backupDatabase(mActivity);
				String message = getString(R.string.SettingView_success_backup_file_count) + (new Dao(this)).getDiveCount() + "\n";
				message += getString(R.string.SettingView_success_backup_file);
				showOneButtonDialog(getString(R.string.success), message);//バックアップ成功
			} catch (Exception e) {
				showOneButtonDialog(getString(R.string.check), getString(R.string.save_error));
			}
		}
	}

	private void doBuckupV2(){
		// The V2 backup builds a zip in the background and then offers it through a share intent
		// instead of leaving it in place.
		new CreateAndroidBackupAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	/**********************************************************************************************
	 * 旧型　復元処理をする
	 **********************************************************************************************/		
	private void doRestore(){
		// Older restore path that needs both a mounted volume and an existing backup file before
		// restoreDatabase runs. Each failed precondition gets its own message.
		if(!mFileHandler.isMounted()){	//SDカードが認識されていない時
			showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
		}else{
			boolean isBackUpFileExist = mFileHandler.isBackupFileExist();
			if(!isBackUpFileExist){
				showOneButtonDialog(getString(R.string.check), getString(R.string.SettingView_backup_not_exist));
			}else{
				try {
					mFileHandler.restoreDatabase(mActivity);
					showOneButtonDialog(getString(R.string.success), getString(R.string.SettingView_success_restore));//復元成功
				} catch (Exception e) {	
					showOneButtonDialog(getString(R.string.check), getString(R.string.save_error));
				}				
			}
		}
	}


	/**********************************************************************************************
	 * Android用バックアップファイルから復元する V2
	 **********************************************************************************************/
	private void doRestoreV2(Uri uri){
		// The Uri is handed over as is, and the file handler reads the document itself.
		new RestoreAndroidBackupAsync(uri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**********************************************************************************************
	 * OneButtonのダイアログを表示する
	 **********************************************************************************************/	
	private void showOneButtonDialog(String title, String message){
		FragmentManager manager = getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A single negative button labelled "OK" only dismisses the dialog, since no listener is
		// attached.
		dialog.setNegativeBtn("OK");
		dialog.show(manager, "");
	}


	/**********************************************************************************************
	 * バックアップファイルが存在する場合、上書きしてもいいか確認するダイアログ表示をする
	 **********************************************************************************************/
	private void showCheckOverwriteBackupFileDialog(){
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.check));
		dialog.setMessage(getString(R.string.SettingView_backup_exist));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(getString(R.string.cancel));
		// Only the positive button starts the backup. Cancel or dismissal do nothing.
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){	//OKの時
					doBuckup();
				}
			}
		});

		dialog.show(manager, "");
	}

	/**********************************************************************************************
	 * 旧型　バックアップデータから復元する場合に上書きしてもいいか確認するダイアログ表示をする
	 **********************************************************************************************/
	private void showCheckRestoreDialog(){
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.SettingView_restore_title));
		dialog.setMessage(getString(R.string.SettingView_restore_message));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(getString(R.string.cancel));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){	//OKの時
					doRestore();
				}
			}
		});

		dialog.show(manager, "");
	}


	/**********************************************************************************************
	 * Android用バックアップデータから復元する場合に上書きしてもいいか確認するダイアログ表示をする
	 **********************************************************************************************/
	private void showCheckRestoreDialogV2(final Uri uri){
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.SettingView_restore_title));
		dialog.setMessage(getString(R.string.SettingView_restore_message));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(getString(R.string.cancel));
		// Captures the picked Uri in the listener so the restore runs only after the user confirms
		// overwriting the current data.
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){	//OKの時
					doRestoreV2(uri);
				}
			}
		});

		dialog.show(manager, "");
	}


	/**********************************************************************************************
	 * 現在の保存場所を表示し、変更するか確認するダイアログ表示をする
	 **********************************************************************************************/
	public void showStorageDialog(){
		
		// Uses the same bounds check as the storage cell, so an out-of-range saved index shows the
		// unmounted text instead of throwing.
		String storage = getStorageFilePaths().size() > mSetting.getStorageSetting()?getStorageFilePaths().get(mSetting.getStorageSetting()) :mActivity.getString(R.string.BackupView_unmounted_storage);
		String message = getString(R.string.SettingView_storage_dialog_message1) + storage;
		
		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.SettingView_title_storage));
		dialog.setMessage(message);
		dialog.setPositiveBtn(getString(R.string.change));
		dialog.setNegativeBtn(getString(R.string.cancel));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
				
					// WRITE_EXTERNAL_STORAGE is a runtime permission only from API 23 (M). Older
					// devices go straight to the selection list. Newer ones without the grant are
					// sent through the permission request, whose result reopens the list.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
						showExternalStragePermissionDialog();
					}else{
						showStorageselectDialog();
						
					}
					
				}
			}
		});

		dialog.show(manager, "");
	}

	/**********************************************************************************************
	 * IOS用のバックアップ処理をする前にダイアログ表示をする
	 **********************************************************************************************/
	public void showIOSBackupDialog(){

		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.check));
		dialog.setMessage(getString(R.string.BackupView_iso_notice));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(getString(R.string.cancel));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The notice is shown first, and the export task starts only when the user
				// confirms.
				if(which == DialogInterface.BUTTON_POSITIVE){
					createIOSBackup();
				}
			}
		});

		dialog.show(manager, "");
	}	
	
	/**********************************************************************************************
	 * IOS用バックアップファイルから復元する前に確認ダイアログ表示をする
	 **********************************************************************************************/
	public void showIOSRestoreDialogV2(final Uri uri){

		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setTitle(getString(R.string.check));	
		dialog.setMessage(getString(R.string.HomeView_backup_message));
		dialog.setPositiveBtn("OK");
		dialog.setNegativeBtn(getString(R.string.cancel));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){	//Restoreの時
					// The copy and the restore run only on the positive button. The same Uri that
					// passed the format check in onActivityResult is used.
					restoreIOSBackupV2(uri);
				}
			}
		});

		dialog.show(manager, "");
	}

	/***********************************************************************************************
	 * DialogでUserに保存場所を選択させる
	 ***********************************************************************************************/
	public void showStorageselectDialog(){

		// The list position matches the index into getExternalFilesDirs, because
		// getStorageFilePaths adds exactly one entry per directory slot, null slots included. The
		// index the user picks can therefore be saved directly as the storage setting.
		List<String> list = getStorageFilePaths();

		//現在選択されているStorageに[使用中]を表示させる
		if(mFileHandler != null){
			// Adds the in-use mark only while a handler exists, so after a failed handler build no
			// entry claims to be in use.
			list.set(mSetting.getStorageSetting(), list.get(mSetting.getStorageSetting()) + mActivity.getString(R.string.BackupView_using_storage));
		}

		// The same list order is used for the dialog items, so `which` in the listener is a
		// storage index.
		CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		FragmentManager manager = getFragmentManager();
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
		dialogFragment.setTitle(mActivity.getString(R.string.BackupView_show_storage_select_dialog_title));
		dialogFragment.setItems(items);		//項目表示
		dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//項目が選択された時
				if(which != mSetting.getStorageSetting()){	//Stragdeが変わっている場合
					if (mFileHandler != null) {			//今、Storgeが決まっている場合はデータ移行させるか確認
						showDataMoveDialog(which);
					} else {							//データ移行をさせない場合
						changeStorage(which);
					}

				}
			}
		});

		dialogFragment.show(manager, "");
	}

	/***********************************************************************************************
	 * 保存場所を変更した場合に、データの移行をするか確認をする
	 **********************************************************************************************/
	public void showDataMoveDialog(final int storageIndex){

		FragmentManager manager = mActivity.getFragmentManager();
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
		dialogFragment.setTitle(mActivity.getString(R.string.BackupView_show_data_move_dialog_title));
		dialogFragment.setMessage(mActivity.getString(R.string.BackupView_show_data_move_dialog_message));
		dialogFragment.setPositiveBtn(mActivity.getString(R.string.yes));
		dialogFragment.setNegativeBtn(mActivity.getString(R.string.no));
		dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Yes moves the files first and switches only after the move succeeds. No switches
				// at once and leaves the old files where they are. Any other button changes
				// nothing.
				if(which == DialogInterface.BUTTON_POSITIVE) {
					//移行する
					new DataMoveAsync(storageIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else if(which == DialogInterface.BUTTON_NEGATIVE) {
					//移行しない
					changeStorage(storageIndex);
				}
			}
		});

		dialogFragment.show(manager, "");
	}

	/***********************************************************************************************
	 * 保存場所の変更をする
	 **********************************************************************************************/
	private void changeStorage(int storageIndex){
		// Queried again instead of reusing the earlier list, so a volume removed after the dialog
		// opened is seen as null here.
		File[] fs = mActivity.getExternalFilesDirs(null);

		// A null slot means the volume at that index is not available. The setting is left
		// unchanged and the directory error is shown.
		if(fs[storageIndex] != null){
			mSetting.setStorageSetting(storageIndex);
			// The index is persisted before the handler is rebuilt. Then showSettingData refreshes
			// the storage cell to the new location.
			mSetting.saveSeting(mActivity.getSharedPreferences("setting", Activity.MODE_PRIVATE));

			try{
				mFileHandler = new DCFileHandler(mActivity);
			}catch (Exception e) {
				showOneButtonDialog(mActivity.getString(R.string.error), mActivity.getString(R.string.createdirError));
			}

			showSettingData();

		}else{
			showOneButtonDialog(getString(R.string.check), getString(R.string.createdirError));
		}

	}



	/***********************************************************************************************
	 * 外部ストレージのディレクトリ一覧を文字列のリストにして返す
	 **********************************************************************************************/
	private List<String> getStorageFilePaths(){
		List<String> list = new ArrayList<>();

		File[] fs;
		fs = mActivity.getExternalFilesDirs(null);

		for(int i=0 ; i<fs.length ; i++){
			File f = fs[i];
			if(f != null){
				// Labels each directory by its parent path, which getStorageTypeName classifies as
				// internal or removable.
				String path = f.getParent();
				String title = getStorageTypeName(path);
				list.add(title);

			}else{
				// A placeholder keeps unmounted slots in the list so the later indexes still line
				// up with getExternalFilesDirs.
				list.add(getString(R.string.no_mounted));
			}
		}

		return list;
	}

	/***********************************************************************************************
	 * ディレクトリのpathから、内部/外部ストレージを特定し名前を返す
	 **********************************************************************************************/
	private String getStorageTypeName(String path){

		String emulated = "emulated";
		// Lower-casing makes the match case-insensitive. For example, a parent of
		// "/storage/emulated/0/Android/data/x" is labelled internal storage, while
		// "/storage/ABCD/Android/data/x" has no "emulated" and is labelled SD card.
		String lowerCasePath = path.toLowerCase();

		if(lowerCasePath.indexOf(emulated) == -1){	//pathに"emulated"が含まれない場合
			return getString(R.string.sdcard);
		}else{
			return getString(R.string.internal_storage);

		}

	}

	/**********************************************************************************************
	 * 外部ストレージ読み書きするための権限許可ダイアログをだす
	 **********************************************************************************************/
	private void showExternalStragePermissionDialog(){
		ActivityCompat.requestPermissions(
				mActivity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				STORAGE_PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array comes back when the request was interrupted. Only index 0 is read
		// after that, because exactly one permission is requested.
		if(grantResults.length == 0){	//許可リクエストが中断された場合
			return;
		}
		// A denial is reported and the selection list stays closed, so the storage is never
		// changed without write access.
		if(grantResults[0] == PackageManager.PERMISSION_DENIED){
			//拒否された場合はアラートで通知
			showOneButtonDialog(getString(R.string.check),getString(R.string.write_external_storage_permission_denied2));
			return;
		}
		switch (requestCode) {
			case STORAGE_PERMISSION_REQUEST:
				showStorageselectDialog();
				break;
			default:
				break;
		}

	}


	/***********************************************************************************************
	 * データ移行をバックグランドで行う
	 ***********************************************************************************************/
	class DataMoveAsync extends AsyncTask<String, Integer, Integer> {
		/**
		 * The destination index. The saved setting still holds the source until the move succeeds.
		 */
		private int mStorageIndex = 0;

		public DataMoveAsync(int storageIndex){
			// The constructor runs on the thread that creates the task, which is the UI thread
			// inside the dialog listener, so touching views here is allowed. The bar is hidden
			// because no progress is published for a move.
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(R.string.BackupView_show_data_move_progress);
			progressBar.setVisibility(View.GONE);
			// Set before the task starts, so cell taps are ignored until onPostExecute clears the
			// flag.
			progressFlag = true;
			mStorageIndex = storageIndex;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止
		}

		@Override
		protected Integer doInBackground(String... strings) {

			try{
				// Moves from the currently saved index to the chosen one. The results are 0 for
				// moved, 1 for a move that reported failure and 2 for an exception.
				boolean moved = mFileHandler.moveDirectryFiles(mSetting.getStorageSetting(), mStorageIndex);
				if(moved){

					return 0;
				}else{

					return 1;
				}
			}catch (Exception e) {
				return 2;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Every result first hides the progress views, clears the busy flag and releases the
			// screen, and only then shows an outcome.
			progressLayout.setVisibility(View.GONE);
			progressFlag = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止解除

			switch (result){
				case 0:	//データ移行成功
					//新しい保存先に変更する
					changeStorage(mStorageIndex);
					break;
				case 1:	//データ移行失敗
					showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
					break;
				case 2:	//ディクトリが作成できなかった場合
					showOneButtonDialog(getString(R.string.error), getString(R.string.createdirError));
					break;
				default:
					break;
			}
		}
	}

	/***********************************************************************************************
	 * ios用bkファイルを読み込んで、内部ログを復元する
	 ***********************************************************************************************/
	class RestoreIOSBackupAsync extends AsyncTask<String, Integer, Integer> {

		/**
		 * Read from the second line of the file and used as the denominator for progress. It is
		 * never 0 past the header check.
		 */
		private int logSize = 0;	//全ログ数を保存
		/**
		 * Counts completed records. It is increased only when a DataLinkFlag line saves a record.
		 */
		private int logIndex = 0;	//現在取り込んでいるログインデックスを保存
		private Dao dao = new Dao(mActivity);
		/**
		 * The record being filled. It is replaced each time a CreateDate header starts a new row
		 * and is saved when the DataLinkFlag header arrives.
		 */
		private LogData logData = null;

		public RestoreIOSBackupAsync() {
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(R.string.BackupView_read_message);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);	//プログレスバーを0リセット
			progressFlag = true;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止
		}

		@Override
		protected Integer doInBackground(String... strings) {

			// Reads the local copy written by restoreIOSBackupV2, not the picked Uri.
			String filePath = mFileHandler.getIOSBackupFilePath();
			BufferedReader br = null;
			try {
				int lineNo = 0;
				File file = new File(filePath);
				br = new BufferedReader(new FileReader(file));
				String line = null;
				// The expected layout is a marker line, then a count line, then one field per line
				// as a three-character header followed by its value. Results are 0 for success, 1
				// for a missing file, 2 for an I/O or save failure and 3 for an unrecognised file.
				while((line = br.readLine()) != null){
					// Trimming first removes stray whitespace and line-end characters, so the
					// marker and number comparisons see only the text.
					line = line.trim();	//前後の空所を削除
					if(lineNo == 0){	//先頭がバックアップファイルかどうかチェック
						if(!line.equals("jp.quarotia.divinglog.backup")){
							return 3;
						}
					}else if(lineNo == 1){
						// A count that is not a number throws NumberFormatException, which the
						// catch below maps to result 3 like a bad marker.
						logSize = Integer.valueOf(line);
						if(logSize == 0){
							return 3;
						}
					}else {
						// Lines too short to hold a header are skipped. lineNo must be advanced
						// here too, because continue bypasses the increment at the end of the
						// loop.
						if(line.length() < 3){
							lineNo++;
							continue;
						}
						// For example, a line "ABC12.5" splits into header "ABC" and value "12.5".
						String header = line.substring(0, 3);	//headerを分解
						String value = line.substring(3);	//valueを分解

						setData(header, value);

					}
					lineNo++;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return 2;
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {	//数値でない値、範囲外の種類
				e.printStackTrace();
				return 3;
			} finally {
				// Closed in finally so the reader is released on every return path, including the
				// early returns inside the loop.
				if(br != null){
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Converts the count to a percentage. For example, record 3 of 8 gives 0.375, which
			// rounds to 38.
			float progress = (float) values[0] / values[1];
			progressBar.setProgress(Math.round(progress * 100));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			progressFlag = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止解除

			// Any result other than 0, 1 or 2, in practice 3, is reported as an illegal backup
			// file.
			if(result == 0){	//復元成功
				showOneButtonDialog(getString(R.string.success), getString(R.string.HomeView_backup_seccess));
			}else if(result == 1){ //restoreファイルが見つからない
				showOneButtonDialog(getString(R.string.error), getString(R.string.BackupView_ios_backup_not_found));
			}else if(result == 2){
				showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
			}else{
				showOneButtonDialog(getString(R.string.error), getString(R.string.HomeView_backup_elegal));
			}
		}


		/**
		 * Headers with their own BackupDataType case control the record lifecycle or map data. Any
		 * other header falls through to a DataType lookup for the ordinary log fields. An
		 * IOException thrown here surfaces as result 2.
		 */
		private void setData(String header, String value) throws IOException {

			Type.BackupDataType backupDataType = Type.BackupDataType.getBackupDataType(header);
			switch (backupDataType){
				case CreateDate:
					// Each CreateDate header creates a new row through Dao before any field is
					// set, and a null return aborts the whole restore.
					logData = dao.createNewLogData(mActivity);
					if(logData == null){
						throw new IOException();
					}
					double createDate = Double.valueOf(value);
					// The stored value is scaled by 1000 and rounded. For example, "12.3456"
					// becomes 12345.6 and is stored as 12346.
					createDate *= 1000;
					logData.setCreateDate(Math.round(createDate));	//バックアップ元のcreateDateをセットする
					break;
				case PointLatitude:
					logData.setLatitude(Double.valueOf(value));
					break;
				case PointLongitude:
					logData.setLongitude(Double.valueOf(value));
					break;
				case MapZoom:
					logData.setMapZoom(Float.valueOf(value));
					break;
				case DepthCSVstr:
					logData.depthCSVstr = value;
					break;
				case TempCSVstr:
					logData.tempCSVstr = value;
					break;
				case DataLinkFlag:
					// Any value other than "0" counts as true. This line also ends the record: it
					// is written back to the database and progress is reported.
					boolean isLink = !value.equals("0");
					logData.setDataLinkFlag(isLink);
					//dbにログを保存する
					boolean isUpdate = dao.updateLogData(logData);
					if(!isUpdate){
						throw new IOException();
					}
					logIndex++;
					// Publishes the number saved so far against the total, so the last record
					// brings the bar to 100.
					publishProgress(new Integer[]{logIndex, logSize});	//読み込み数/全体数
					break;
				default:	//残りのType.DataTypesについて処理
					Type.DataType dataType = Type.DataType.getDataTypeFromBackupHeader(header);
					switch (dataType){
						case Date:
							String[] dateArray = value.split(",");
							// A date needs exactly three comma-separated numbers in year, month,
							// day order. Any other count leaves the date unchanged without an
							// error.
							if(dateArray.length == 3){
								int year = Integer.valueOf(dateArray[0]);
								int month = Integer.valueOf(dateArray[1]);
								int day = Integer.valueOf(dateArray[2]);
								logData.setDateWithYear(year, month, day);
							}
							break;
						case Location:
							logData.location = value;
							break;
						case Point:
							logData.point = value;
							break;
						case EntryType:
							// The stored number is an enum ordinal, so an out-of-range value
							// throws ArrayIndexOutOfBoundsException and the file is refused as
							// illegal; the same holds for the other values()[...] lookups below.
							logData.entryType = Type.EntryType.values()[Integer.valueOf(value)];
							break;
						case StartTime:
							String[] timeArray = value.split(",");
							// A start time needs exactly an hour and a minute. Any other shape is
							// ignored.
							if(timeArray.length == 2){
								int hour = Integer.valueOf(timeArray[0]);
								int minute = Integer.valueOf(timeArray[1]);
								logData.setStartTimeWithHour(hour, minute);
							}
							break;
						case BottomTimeMinute:
							logData.setBottomTimeMinute(Integer.valueOf(value));
							break;
						case AveDepth:
							logData.setAveDepth(Double.valueOf(value));
							break;
						case MaxDepth:
							logData.setMaxDepth(Double.valueOf(value));
							break;
						case StartPressure:
							logData.setStartPressure(Double.valueOf(value));
							break;
						case EndPressure:
							logData.setEndPressure(Double.valueOf(value));
							break;
						case WeatherType:
							logData.weatherType = Type.WeatherType.values()[Integer.valueOf(value)];
							break;
						case WaveType:
							logData.waveType = Type.WaveType.values()[Integer.valueOf(value)];
							break;
						case CurrentType:
							logData.currentType = Type.CurrentType.values()[Integer.valueOf(value)];
							break;
						case WindType:
							logData.windType = Type.WindType.values()[Integer.valueOf(value)];
							break;
						case Temp:
							logData.setTemp(Double.valueOf(value));
							break;
						case WaterTemp:
							logData.setWaterTemp(Double.valueOf(value));
							break;
						case Transparency:
							logData.setTransparency(Double.valueOf(value));
							break;
						case AirType:
							logData.airType = Type.AirType.values()[Integer.valueOf(value)];
							break;
						case TankType:
							logData.tankType = Type.TankType.values()[Integer.valueOf(value)];
							break;
						case TankSize:
							logData.setTankSize(Integer.valueOf(value));
							break;
						case SaftyFactor:
							logData.saftyFactor = Type.SaftyFactor.values()[Integer.valueOf(value)];
							break;
						case N2Indicator:
							logData.n2Indicator = Integer.valueOf(value);
							break;
						case O2Indicator:
							logData.o2Indicator = Integer.valueOf(value);
							break;
						case AscentRateWarning:
							// Each warning flag follows the DataLinkFlag rule, where only the
							// exact text "0" gives false.
							logData.ascentRateWarning = !value.equals("0");
							break;
						case DecoWarning:
							logData.decoWarning = !value.equals("0");
							break;
						case DepthWarnig:
							logData.depthWarnig = !value.equals("0");
							break;
						case Po2Warning:
							logData.po2Warning = !value.equals("0");
							break;
						case O2Warning:
							logData.o2Warning = !value.equals("0");
							break;
						case MValueWarning:
							logData.mValueWarning = !value.equals("0");
							break;
						case MaxDepthWarning:
							logData.maxDepthWarning = !value.equals("0");
							break;
						case Weight:
							logData.setWeight(Double.valueOf(value));
							break;
						case Instructor:
							logData.instructorName = value;
							break;
						case Buddy:
							logData.buddyNmae = value;
							break;
						case Memo:
							// Memo text is stored on one line in the file, so each "<br>" is
							// turned back into a newline.
							value = value.replaceAll("<br>", "\n"); //<br> → \n
							logData.memo = value;
							break;
						case SuitType:
							logData.setSuitCSVStr(value);
							break;
						case NitroxRatio:
							logData.setNitroxRatio(Integer.valueOf(value));
							break;
						case SuitThickness:
							logData.setSuitThickness(Double.valueOf(value));
							break;
						case DcLogID:
							logData.dcLogID = value;
							break;

						default:

							break;
					}
					break;
			}
		}
	}


	/***********************************************************************************************
	 * DiveLogUV5データをios用のbkファイル用にバグランドで作成する
	 ***********************************************************************************************/
	class CreateIOSBackupAsync extends AsyncTask<String, Integer, Integer> {

		/**
		 * Kept so that onPostExecute can build the share Uri for the file written in
		 * doInBackground.
		 */
		private String backupFilePath = null;

		public CreateIOSBackupAsync() {
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(R.string.BackupView_message);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);	//プログレスバーを0リセット
			progressFlag = true;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止
		}

		@Override
		protected Integer doInBackground(String... strings) {

			// Loads every log at once and passes the count to createBackupFile, which returns the
			// new file's path or null.
			Dao dao = new Dao(mActivity);
			ArrayList<LogData> logList = dao.getAllLogDatas();

			//Fileの作成
			backupFilePath = mFileHandler.createBackupFile(logList.size());
			// A null path means the file could not be created. In this task 0 means failure and 1
			// success, the opposite of the restore tasks.
			if(backupFilePath == null){
				return 0;
			}

			//ファイルに値を入れる
			try {
				// Opened in append mode so whatever createBackupFile already wrote stays at the
				// start of the file.
				FileOutputStream fileOutputStream = new FileOutputStream(backupFilePath,true);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(fileOutputStream,"UTF-8"));

				for (int i = 0 ; i<logList.size() ; i++) {
					LogData logData = logList.get(i);

					ArrayList<String> commaList =logData.getBackupStrArray();

					// The strings are written exactly as getBackupStrArray returns them, with no
					// separators added, so each one must already carry its own line break.
					for(int j=0 ; j<commaList.size()  ; j++) {
						pw.append(commaList.get(j));
					}
					// Publishes the zero-based index before the next log, so with four logs the
					// bar shows 0, 25, 50 and 75 before the task finishes.
					publishProgress(new Integer[]{i, logList.size()});
				}

				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			float progress = (float) values[0] / values[1];
			progressBar.setProgress(Math.round(progress * 100));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			progressFlag = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止解除

			if(result == 0){
				showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
			}else{
				File file = new File(backupFilePath);
				// The authority string must match the FileProvider declared for the app, or
				// getUriForFile throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(mActivity, "jp.quarotia.divinglog.fileprovider", file);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// A text type lets the share sheet offer the export to apps that accept text
				// files.
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			}
		}
	}


	/***********************************************************************************************
	 * Android用バックアップファイルから復元する V2 (AsyncTask)
	 ***********************************************************************************************/
	class RestoreAndroidBackupAsync extends AsyncTask<String, Integer, Integer> {

		private Uri mUri = null;

		public RestoreAndroidBackupAsync(Uri uri) {
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(R.string.BackupView_read_message);
			progressBar.setVisibility(View.GONE);
			progressFlag = true;
			mUri = uri;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止
		}

		@Override
		protected Integer doInBackground(String... strings) {
			try{
				// The results are 0 for a completed restore, 2 when the handler reports failure
				// and 1 for any exception, which the user sees as an illegal backup file.
				boolean restored = mFileHandler.restoreAndroidBackupFile(mUri);
				if(restored){ // 正常終了
					return 0;
				}else { // 保存失敗
					return 2;
				}

			}catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			progressFlag = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止解除

			switch (result){
				case 0: // 正常終了
					showOneButtonDialog(getString(R.string.success),getString(R.string.SettingView_success_restore));
					break;
				case 1: // backupファイルが不正
					showOneButtonDialog(getString(R.string.error), getString(R.string.BackupView_backup_android_elegal));
					break;
				case 2: // 保存失敗
					showOneButtonDialog(getString(R.string.check), getString(R.string.save_error));
					break;
				default:
					break;
			}
		}

	}


	/***********************************************************************************************
	 * DiveLogUV5データをandroid用のbkファイルに変換する
	 ***********************************************************************************************/
	class CreateAndroidBackupAsync extends AsyncTask<String, Integer, Integer> {

		private File zip = null;

		public CreateAndroidBackupAsync() {
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(R.string.BackupView_message);
			progressBar.setVisibility(View.GONE);
			progressFlag = true;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止
		}

		@Override
		protected Integer doInBackground(String... strings) {
			try{
				// Any exception while building the zip gives 0. Otherwise the returned File is
				// kept for sharing and the result is 1.
				zip = mFileHandler.createAndroidBackupFile();
				return 1;
			}catch (Exception e){
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			progressFlag = false;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//スリープモード抑止解除

			if(result == 0){
				showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
			}else{
				// zip is set only on the success path, which is the only path that reaches this
				// branch.
				Uri uri = FileProvider.getUriForFile(mActivity, "jp.quarotia.divinglog.fileprovider", zip);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("application/zip");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			}
		}
	}



}
