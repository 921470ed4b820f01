/*
 * Lets the user pick an hour and minute in a 24-hour TimePicker and returns them as an int array
 * under "value_key", together with the type ordinal. The array from the intent fills the picker in
 * onResume. save and onSaveInstanceState write the picker's values back into the same array. The
 * screen is locked to whatever rotation the device had when the activity was created.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.TimePicker;

import java.util.Locale;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

public class TimePickerActivity extends Activity{

	private final int OPTION_SAVE = 0;
	private final Activity mActivity = this;
	
	private Type.DataType mType = Type.DataType.Unknown;
	private LogData mLogData = null;
	
	private TimePicker mPicker = null;
	/**
	 * Only slot 0 (hour) and slot 1 (minute) are read or written here; slot 2 is passed back
	 * unchanged. An array from the intent replaces this default and must hold at least two
	 * elements, because onResume indexes both.
	 */
	private int[] mDigits = new int[]{0,0,0};
	
	//======================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get extra data
		Intent intent = mActivity.getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				mDigits = extras.getIntArray("value_key");
				mType = Type.DataType.values()[extras.getInt("type_key")];
				mLogData = extras.getParcelable("logdata_key");
			}
		}
		
		//setup custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		int color = getResources().getColor(R.color.white);
		// Alpha is forced to 0 and masked off, leaving only RGB. For example, a color of
		// 0xFFFFFFFF becomes 0x00FFFFFF, which formats as "#FFFFFF" for the font tag.
		int colorInactionbar  = (Color.argb(0,Color.red(color),Color.green(color),Color.blue(color)) & 0x00FFFFFF) ;
		// The title is coloured through an HTML font tag, because setTitle accepts the styled
		// CharSequence that Html.fromHtml returns.
		actionBar.setTitle(Html.fromHtml("<font color=\"" + 
				String.format(Locale.US, "#%06X", colorInactionbar) + "\">" +
				getString(Type.getDataTypeStrID(mType)) +
				"</font>"));

		//setup view
		setContentView(R.layout.activity_time_picker);
		mPicker = (TimePicker) findViewById(R.id.activity_time_picker);
		mPicker.setIs24HourView(true);
		
		//setup rotate mode
		int rotation = (getWindowManager().getDefaultDisplay().getRotation());
		switch(rotation) {
			case Surface.ROTATION_0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        break; 
			case Surface.ROTATION_90:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break; 
			case Surface.ROTATION_180: 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break; 
			case Surface.ROTATION_270: 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored array replaces the one from the intent, and onResume then shows the saved
		// time.
		mDigits = savedInstanceState.getIntArray("value_key");
		mLogData = savedInstanceState.getParcelable("logdata_key");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mPicker.setCurrentHour(mDigits[0]);
		mPicker.setCurrentMinute(mDigits[1]);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Writes into mDigits in place, so the array saved here is the same one save later
		// returns.
		mDigits[0] = mPicker.getCurrentHour();
		mDigits[1] = mPicker.getCurrentMinute();
		
		outState.putIntArray("value_key", mDigits);
		outState.putParcelable("logdata_key", mLogData);
	}
	
	//================================
	
	private void save(){
		// Reads the picker directly, because the picker has no change listener and mDigits may
		// still hold older values.
		mDigits[0] = mPicker.getCurrentHour();
		mDigits[1] = mPicker.getCurrentMinute();
		
		Intent intent = new Intent();
		intent.putExtra("type_key", mType.ordinal());
		intent.putExtra("value_key",mDigits);
		setResult(RESULT_OK, intent);
		
		mActivity.finish();
	}
	
	//================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem save = menu.add(Menu.NONE,OPTION_SAVE,Menu.NONE,getString(R.string.save));
		save.setIcon(android.R.drawable.ic_menu_save);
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
		
		return true;
	}

}
