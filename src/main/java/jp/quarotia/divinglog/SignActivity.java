/*
 * Lets the user draw a signature on a screen held in landscape, writes the drawing to a temporary
 * file named from the log entry's database index, and returns that file path to the caller.
 * onCreate reads the data type ordinal and the LogData from the launching intent, then adds a
 * DrawNoteView to the layout. Both the done button and the action bar item call save. save checks
 * that something was drawn and asks before overwriting when the entry already has a sign file,
 * then hands off to doSave. While a drawing exists, the back key opens a dialog that asks the user
 * to confirm discarding it.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.DCFileHandler;

public class SignActivity extends Activity {

	
	/**
	 * Item id of the only action bar item; onOptionsItemSelected compares against it.
	 */
	private final int OPTION_SAVE = 0;
	private final Activity mActivity = this;
	
	/**
	 * Sent back in the result so the caller knows which field the returned path belongs to. It
	 * stays Unknown when the intent carried no extras.
	 */
	private Type.DataType mType = Type.DataType.Unknown;
	/**
	 * save reads dbIndex and instructorSignFileName from it without a null check, so the launching
	 * intent must carry "logdata_key".
	 */
	private LogData mLogData = null;
	
	private DrawNoteView mDrawView = null;
	private RelativeLayout mDrawLayout = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setup flag
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Intent intent = mActivity.getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				// The extra holds the enum ordinal. A missing "type_key" reads as 0, and a value
				// past the last constant throws ArrayIndexOutOfBoundsException.
				mType = Type.DataType.values()[extras.getInt("type_key")];
				mLogData = extras.getParcelable("logdata_key");
			}
		}
		//setup view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		//draw view
		mDrawLayout = (RelativeLayout) findViewById(R.id.activity_sign_layout);
		// The drawing view is built in code and appended to the layout from activity_sign.
		mDrawView = new DrawNoteView(mActivity);
		mDrawLayout.addView(mDrawView);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the LogData comes back here; mType is read again from the intent in onCreate.
		mLogData = savedInstanceState.getParcelable("logdata_key");
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("logdata_key", mLogData);
	}
	
	//================================
	
	private void doSave(String path){
		try{
			// On success the path goes back under "value_key" and the activity closes. A false
			// return or any exception keeps the activity open behind an error dialog, so the user
			// can try again.
			if(mDrawView.saveToFile(mActivity,path)){
				Intent intent = new Intent();
				intent.putExtra("type_key", mType.ordinal());
				intent.putExtra("value_key", path);
				setResult(RESULT_OK, intent);
				
				mActivity.finish();
			}else{
				showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
		}
	}
	
	private void save(){
		//check draw status
		if(mDrawView.isImageDrawed()){
			DCFileHandler dcFileHandler = null;
			// The DCFileHandler constructor can throw; save then stops with the directory error
			// message instead of writing.
			try{
				dcFileHandler = new DCFileHandler(mActivity);
			}catch(Exception ex){
				showOneButtonDialog(mActivity.getString(R.string.error), mActivity.getString(R.string.createdirError));
				return;
			}
			// The target path depends only on dbIndex, so every save for the same entry writes to
			// the same temporary file.
			String path = DCFileHandler.getTmpSighFileNameFromID(mLogData.dbIndex);
			// The existence check uses the entry's current instructorSignFileName, not the new
			// temporary path. A confirmation is shown only when that file exists.
			if(!dcFileHandler.isImageFileExist(mLogData.instructorSignFileName)){
				//file doesn't exist.
				doSave(path);
				
			}else{
				showCheckOverwriteDialog(path);
			}
		}else{
			//ToolView_draw_noImage
			showOneButtonDialog(getString(R.string.check), getString(R.string.ToolView_draw_noImage));
		}
	}
	
	//================================
	
	private void showOneButtonDialog(String title,String message){
		// This dialog has a single button and no listener, so it only informs the user.
		FragmentManager fm = getFragmentManager();
		final MyDialogFragment messageDialog = MyDialogFragment.newInstance();
		messageDialog.setTitle(title);
		messageDialog.setMessage(message);
		messageDialog.setNegativeBtn("OK");
		messageDialog.show(fm,"");
	}
	
	private void showNoSaveCheckDialog(){
		FragmentManager fm = mActivity.getFragmentManager();
		final MyDialogFragment confirmDialog = MyDialogFragment.newInstance();
		confirmDialog.setTitle(getString(R.string.check));
		confirmDialog.setMessage(getString(R.string.ToolView_draw_noSave));
		confirmDialog.setPositiveBtn("OK");
		confirmDialog.setNegativeBtn(getString(R.string.cancel));
		confirmDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button finishes without calling setResult, so the caller gets the
				// default canceled result and the drawing is dropped. The negative button just
				// closes the dialog.
				if(which == DialogInterface.BUTTON_POSITIVE){
					//ok
					mActivity.finish();
				}else{
					//cancel
				}
			}
		});
		confirmDialog.show(fm,"");
	}
	
	private void showCheckOverwriteDialog(final String path){
		FragmentManager fm = mActivity.getFragmentManager();
		final MyDialogFragment confirmDialog = MyDialogFragment.newInstance();
		confirmDialog.setTitle(getString(R.string.check));
		confirmDialog.setMessage(getString(R.string.ToolView_draw_overwrite));
		confirmDialog.setPositiveBtn("OK");
		confirmDialog.setNegativeBtn(getString(R.string.cancel));
		confirmDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// path is captured as final so the listener writes to the same file that save
				// chose.
				if(which == DialogInterface.BUTTON_POSITIVE){
					//ok
					doSave(path);
				}else{
					//cancel
				}
			}
		});
		confirmDialog.show(fm,"");
	}
	
	//================================
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mDrawView.isImageDrawed()){
				//image was drawed.
				showNoSaveCheckDialog();
				// Because super.onKeyDown is not called, the default back handling does not close
				// the activity; the dialog decides instead. With nothing drawn, back behaves
				// normally.
				return false;
			}
		}
		return	super.onKeyDown(keyCode, event);
	}
	
	//================================
	
	public void onClickACSignDone(View view){
		// This public View handler runs the same save path as the action bar item.
		save();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem save = menu.add(Menu.NONE,OPTION_SAVE,Menu.NONE,getString(R.string.save));
		save.setIcon(android.R.drawable.ic_menu_save);
		// SHOW_AS_ACTION_ALWAYS keeps the save icon in the action bar rather than in the overflow
		// menu.
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case OPTION_SAVE:
			save();
			break;

		default:
			break;
		}
		
		// Returns true for every item, including ids that did not match.
		return true;
	}

}
