/*
 * Edits a single integer setting for SettingActivity. The value and the SettingType ordinal arrive
 * as intent extras, the field starts filled with the value unless it is zero, and on save the
 * typed number is sent back with the type as an OK result. Empty input counts as 0 both when
 * saving and when keeping state across recreation.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Setting.SettingType;

public class SettingTextToolActivity extends Activity {
	
	private final int OPTION_SAVE = 0; 

	private final Activity mActivity;
	
	private SettingType mType;
	private int mValue;
	
	private EditText mEditText;
	
	public SettingTextToolActivity(){
		mActivity = this;
		
		// Defaults used when the activity starts without extras.
		mType = SettingType.DiveCountInit;
		mValue = 0;
		
		mEditText = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//前の画面から設定値と設定項目の種類を受け取る
		Intent intent = mActivity.getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null){
				mValue = extras.getInt(SettingActivity.SETTING_VALUE_KEY);
				// The type ordinal selects the title text and is echoed back unchanged in the
				// result.
				mType = SettingType.values()[extras.getInt(SettingActivity.SETTING_TYPE_KEY)];
			}
		}

        // Keeps the soft keyboard open on entry, since typing a number is the screen's only task.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_text_tool);
		
	    //Viewにタイトル名を入力
	    ((TextView)findViewById(R.id.activity_setting_text_tool_title)).setText(this.getString(Setting.getSettingTypeStringID(mType)));

	    mEditText = (EditText)findViewById(R.id.activity_setting_text_tool_editText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the value from the intent with what was typed before recreation; onResume then
		// puts it in the field.
		mValue = savedInstanceState.getInt(SettingActivity.SETTING_VALUE_KEY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// A value of 0 leaves the field empty rather than showing "0".
		if (mValue != 0) {
			mEditText.setText(String.valueOf(mValue));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mEditText.getEditableText().toString().length() == 0) {
			mValue = 0;
		}else{
			// Integer.parseInt throws NumberFormatException for text that is not a plain int, such
			// as a number above 2147483647.
			mValue = Integer.parseInt(mEditText.getEditableText().toString());
		}

		outState.putInt(SettingActivity.SETTING_VALUE_KEY, mValue);
	}

	/**
	 * Empty text gives 0. The result carries the type ordinal and the value, and
	 * SettingActivity.onActivityResult reads it using the request code.
	 */
	private void save() {
		if (mEditText.getEditableText().toString().length() == 0) {
			mValue = 0;
		}else{
			mValue = Integer.parseInt(mEditText.getEditableText().toString());
		}
		
		Intent intent = new Intent();
		intent.putExtra(SettingActivity.SETTING_TYPE_KEY, mType.ordinal());
		intent.putExtra(SettingActivity.SETTING_VALUE_KEY, mValue);
		
		setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}

	public void onClickACSettingTextToolDone(View view) {
		save();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		
		return true;
	}
}
