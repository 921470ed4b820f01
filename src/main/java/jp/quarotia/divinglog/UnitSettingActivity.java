/*
 * Shows one spinner per unit category (depth, weight, temperature, pressure and thickness) and
 * writes the chosen units to the "setting" shared preferences when the button is pressed. onCreate
 * loads the Setting from those preferences. Instance state carries it as a Serializable across
 * recreation, and every onResume pushes it into the spinners. Spinner listeners change mSetting in
 * memory only, so nothing is stored until onClickUnitSettingBtn; leaving any other way discards
 * the choices.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import jp.quarotia.divinglog.entity.Setting;

public class UnitSettingActivity extends Activity{

	//================================
	
	private final String SETTING_VALUE = "setting_value";
	private Activity mActivity = this;
	private Setting mSetting = null;
	
	//================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetting = new Setting(mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE));
		//title
		String title = getString(R.string.UnitSettingView_title);
		//setup custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		int color = getResources().getColor(R.color.white);
		int colorInactionbar  = (Color.argb(0,Color.red(color),Color.green(color),Color.blue(color)) & 0x00FFFFFF) ;
		actionBar.setTitle(Html.fromHtml("<font color=\"" + 
				String.format(Locale.US, "#%06X", colorInactionbar) + "\">" + 
				title + 
				"</font>"));
		//setup layout
		setContentView(R.layout.activity_unit_setting);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the Setting just loaded from preferences with the unsaved choices, so a
		// rotation keeps them. onResume then displays these.
		mSetting = (Setting) savedInstanceState.getSerializable(SETTING_VALUE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//show units
		showSettingData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SETTING_VALUE, mSetting);
	}

	 
	public void onClickUnitSettingBtn(View view){
		// Persists every unit at once and closes the screen without setting a result.
		mSetting.saveSeting(mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE));
		//back to previous view
		mActivity.finish();
	}
    
    
	private void showSettingData(){
		// Each unit enum's ordinal is used as the spinner position. getUnitStrings(type) must
		// therefore list labels in the same order as that enum's constants, because the listener
		// maps back with values()[position].
		setDataToLayoutSpinner(mSetting.depthUnit.ordinal(),      Setting.SettingType.DepthUnit);
    	setDataToLayoutSpinner(mSetting.weightUnit.ordinal(),     Setting.SettingType.WeightUnit);
    	setDataToLayoutSpinner(mSetting.tempUnit.ordinal(),       Setting.SettingType.TempUnit);
    	setDataToLayoutSpinner(mSetting.pressureUnit.ordinal(),   Setting.SettingType.PressureUnit);
    	setDataToLayoutSpinner(mSetting.thicknessUnit.ordinal(),  Setting.SettingType.ThicknessUnit);
	}
	
	/**
	 * layoutID picks the row for this category. The title and spinner are found inside that row by
	 * shared ids, so one row layout serves all five categories.
	 */
	private void setDataToLayoutSpinner(int initIndex,final Setting.SettingType type){
		//get resource id
		int layoutID = Setting.getSettingTypeLayoutIDForUnitsetting(type);
		int textID = Setting.getSettingTypeStringID(type);
		//setup title
		TextView textView = (TextView) findViewById(layoutID).findViewById(R.id.setting_spinner_cell1_text);
			textView.setText(getString(textID));
		//setup spinner
		Spinner spinner = (Spinner)findViewById(layoutID).findViewById(R.id.setting_spinner_cell1_spinner);
			// The listener is attached before setSelection. Any selection callback the spinner
			// raises for initIndex therefore just writes the current unit back.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (type) {
					case DepthUnit:
						// position indexes values() directly; for example, position 1 selects the
						// second DepthUnit constant.
						mSetting.depthUnit = Setting.DepthUnit.values()[position];
						break;
					case WeightUnit:
						mSetting.weightUnit = Setting.WeightUnit.values()[position];
						break;
					case TempUnit:
						mSetting.tempUnit = Setting.TempUnit.values()[position];
						break;
					case PressureUnit:
						mSetting.pressureUnit = Setting.PressureUnit.values()[position];
						break;
					case ThicknessUnit:
						mSetting.thicknessUnit = Setting.ThicknessUnit.values()[position];
						break;
					default:
						break;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
	
				}
			});
			String[] strings = Setting.getUnitStrings(type);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,android.R.layout.simple_spinner_item, strings);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        // Shows the unit currently held in mSetting, given as its ordinal by showSettingData.
	        spinner.setSelection(initIndex);
	}
    
    
}
