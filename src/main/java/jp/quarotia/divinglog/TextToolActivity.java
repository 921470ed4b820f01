/*
 * Edits one text or numeric field of a dive log entry and returns the string under "value_key",
 * together with the type ordinal. onCreate loads the unit settings from the "setting" shared
 * preferences and reads the initial value, type and LogData from the intent. It then picks the
 * keyboard and text alignment from the type. onResume copies mValue into the EditText, and
 * onSaveInstanceState reads it back, so edits survive recreation. save fills empty numeric fields
 * with a placeholder number, runs validate, and then either returns the result or shows the
 * message that validate prepared.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;

public class TextToolActivity extends Activity {

	private final int OPTION_SAVE = 0;
	private final Activity mActivity = this;
	
	private Type.DataType mType = Type.DataType.Unknown;
	private String mValue = "";
	/**
	 * validate sets this just before it returns false, and save shows it in the dialog.
	 */
	private String errorMessage = "";
	private LogData mLogData = null;
	/**
	 * Passed to LogData's pressure validators and formatters so they work in the user's chosen
	 * units.
	 */
	private Setting mSetting = null;
	
	private EditText mEditText = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setup setting
		mSetting = new Setting(mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE));
		//get extra data
		Intent intent = mActivity.getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				mValue = extras.getString("value_key");
				mType = Type.DataType.values()[extras.getInt("type_key")];
				mLogData = extras.getParcelable("logdata_key");
			}
		}
		
		//set soft input mode.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		//setup view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_tool);
		//title
		TextView title = (TextView)findViewById(R.id.activity_text_tool_title);
		title.setText(getString(Type.getDataTypeStrID(mType)));
		//EditText
		mEditText = (EditText)findViewById(R.id.activity_text_tool_editText);
		// The four free-text types get a plain text keyboard. All other types keep the input type
		// set in the layout and are right-aligned as numbers.
		if(	mType == Type.DataType.Location ||
			mType == Type.DataType.Point ||
			mType == Type.DataType.Instructor ||
			mType == Type.DataType.Buddy
		){
			//set default soft key board input mode.
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		}else{
			//align value to the end.
			mEditText.setGravity(Gravity.END);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored text replaces the value from the intent. onResume runs afterwards, so the
		// field shows the user's edit rather than the original.
		mValue = savedInstanceState.getString("value_key");
		mLogData = savedInstanceState.getParcelable("logdata_key");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This is the only place the EditText is filled, from whichever of the intent value or the
		// saved state was read last.
		mEditText.setText(mValue);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//get edit value
		mValue = mEditText.getEditableText().toString();
		outState.putString("value_key", mValue);
		outState.putParcelable("logdata_key", mLogData);
	}
	
	//================================
	
	private void save(){
		//get edit value
		mValue = mEditText.getEditableText().toString();
		//set blank value if not exist
		switch (mType) {
		case StartPressure:
		case EndPressure:
		case TankSize:
		case Weight:
		case Transparency:
		case NitroxRatio:
		case Temp:
			if(mValue.length() == 0){
				mValue = String.valueOf(LogData.BLANK_VALUE);
			}
			break;
		default:
			break;
		}
		//validation
		if(validate(mValue)){
			//validation ok
			Intent intent = new Intent();
			intent.putExtra("type_key", mType.ordinal());
			intent.putExtra("value_key", mValue);
			setResult(RESULT_OK, intent);
			
			mActivity.finish();
		}else{
			//validation NG
			showOneButtonDialog(getString(R.string.check), 
				errorMessage);
		}
	}
	
	/**
	 * Returns true for empty text and for types with no rule. Pressure and nitrox values are
	 * passed to LogData for the decision. Any type not listed, such as Unknown, falls to false.
	 */
	private boolean validate(String value){
		//if do not input any data,there is no check
		if(value.length() == 0)return true;
		
		switch (mType) {
		//================
		case StartPressure:
		{
			//value check
			if(mLogData.validateStartPressure(Double.parseDouble(value), mSetting)){
				return true;
			}else{
				// The message ends with the entry's current end pressure, formatted by LogData in
				// the user's units.
				errorMessage = getString(R.string.ToolView_startPressure_error) +
						mLogData.getEndPressureStr(mSetting);
				return false;
			}
		}
		//================
		case EndPressure:
		{
			//value check
			if(mLogData.validateEndPressure(Double.parseDouble(value), mSetting)){
				return true;
			}else{
				// Mirrors the start pressure case: the message ends with the entry's current start
				// pressure.
				errorMessage = getString(R.string.ToolView_endPressure_error) +
						mLogData.getStartPressureStr(mSetting);
				return false;
			}
		}
		//================
		case NitroxRatio:
		{
			//value check
			if(mLogData.validateNitroxratio(Integer.valueOf(value))){
				return true;
			}else{
				errorMessage = mActivity.getString(R.string.ToolView_nitroxratio_error);
				return false;
			}
		}
		//================
		case TankSize:
		case Temp:
		case Weight:
		case Transparency:
		case Location:
		case Point:
		case Instructor:
		case Buddy:
			return true;
		}
		// Reached only for types the switch does not name. save then shows errorMessage as it
		// currently stands.
		return false;
	}
	
	private void showOneButtonDialog(String title,String message){
		FragmentManager fm = getFragmentManager();
		final MyDialogFragment errorDialog = MyDialogFragment.newInstance();
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.setNegativeBtn("OK");
		errorDialog.show(fm,"");
	}
	
	//================================
	
	public void onClickACTextToolDone(View view){
		save();
	}
	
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
