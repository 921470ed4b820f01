/*
 * Lets the user pick a date and hands it back as an activity result. The caller supplies year,
 * 1-based month and day under "value_key", a DataType ordinal under "type_key" and a LogData. The
 * instance-state callbacks carry the date across recreation, and onResume loads it into the
 * picker. Saving, by button or menu, returns the type ordinal with the chosen date and finishes.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

public class DatePickerActivity extends Activity {
	private final int OPTION_SAVE = 0;
	private final Activity mActivity = this;

	private Type.DataType mType = Type.DataType.Unknown;
	private LogData mLogData = null;

	private DatePicker mPicker = null;
	/**
	 * Holds year, month counted from 1, and day; the picker counts months from 0, so every read
	 * adds 1 and the init in onResume subtracts 1, e.g. a stored 4 is passed as 3.
	 */
	private int[] mDigits = {0, 0, 0};	// 前回選択していた値を保持


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = mActivity.getIntent();

		if(intent != null){
			Bundle extras = intent.getExtras();

			if(extras != null){
				mDigits = extras.getIntArray("value_key");
				// The int is used as an index into values(), so it has to be an ordinal the caller
				// took from the same enum.
				mType = Type.DataType.values()[extras.getInt("type_key")];
				mLogData = extras.getParcelable("logdata_key");
			}
		}

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_date_picker);
		mPicker = (DatePicker) findViewById(R.id.activity_date_picker);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so saved values replace those just read from the intent before
		// onResume pushes them into the picker.
		mDigits = savedInstanceState.getIntArray("value_key");
		mLogData = savedInstanceState.getParcelable("logdata_key");
	}


	@Override
	protected void onResume() {
		super.onResume();

		// 保持してた値をセットする
		mPicker.init(mDigits[0], mDigits[1]-1, mDigits[2], null);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mDigits[0] = mPicker.getYear();
		mDigits[1] = mPicker.getMonth()+1;
		mDigits[2] = mPicker.getDayOfMonth();

		// onRestoreInstanceStateの為に保存
        outState.putIntArray("value_key", mDigits);
        outState.putParcelable("logdata_key", mLogData);
	}


	// 値を保持し，前のViewにPostする
	private void save(){
		mDigits[0] = mPicker.getYear();
		mDigits[1] = mPicker.getMonth()+1;
		mDigits[2] = mPicker.getDayOfMonth();

		Intent intent = new Intent();
        // The type is echoed back so the caller can tell which field this date belongs to.
        intent.putExtra("type_key", mType.ordinal());
        intent.putExtra("value_key", mDigits);
        setResult(RESULT_OK, intent);
		mActivity.finish();
	}


    /**
     * イベントリスナー
     */

	public void onClickACDatePickerDone(View view) {
		save();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem sitem  = menu.add(0, OPTION_SAVE, 0, getString(R.string.save));
		sitem.setIcon(android.R.drawable.ic_menu_save);
		sitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case OPTION_SAVE:
			save();
			break;

		default:
			break;
		}

		return true;
	}

}
