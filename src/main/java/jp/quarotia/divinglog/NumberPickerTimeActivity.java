/*
 * Lets the user pick an hour (0–23) and a minute (0–59) on two zero-padded pickers and hands the
 * chosen pair back to the caller as an activity result. onCreate reads the starting [hour, minute]
 * array, the data type ordinal and a LogData from the launching intent, then builds the pickers.
 * onResume pushes mDigits into the pickers, and save reads them back and finishes. Across
 * recreation, mDigits and mLogData pass through the instance-state bundle under the same keys the
 * intent uses.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

public class NumberPickerTimeActivity extends Activity {

	private final int			OPTION_SAVE	= 0;

	private final Activity 			mActivity			= this;
	private Type.DataType		mType				= Type.DataType.Unknown;
	private LogData				mLogData			= null;

	private NumberPicker		mPicker0			= null;
	private NumberPicker		mPicker1			= null;
	/**
	 * Holds [hour, minute]. The {0, 0} default applies only when the intent has no extras;
	 * otherwise the array from "value_key" replaces it.
	 */
	private int[]				mDigits				= new int[]{0, 0};

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = mActivity.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mDigits = bundle.getIntArray("value_key");
				// "type_key" is an ordinal into DataType.values(), the same form save writes back,
				// so both sides must agree on the enum's order.
				mType = Type.DataType.values()[bundle.getInt("type_key")];
				mLogData = bundle.getParcelable("logdata_key");
			}
		}

		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_numper_picker_time);

		final TextView tilteTextView = (TextView) findViewById(R.id.activity_number_time_title);
		tilteTextView.setText(getString(Type.getDataTypeStrID(mType)));

		// hour
		mPicker0 = (NumberPicker) findViewById(R.id.activity_number_picker_time_0);
		mPicker0.setMaxValue(23);
		mPicker0.setMinValue(0);
		mPicker0.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.ENGLISH, "%02d", value);
			}   
		});
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change by scrolling rather than typing.
		mPicker0.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// min
		mPicker1 = (NumberPicker) findViewById(R.id.activity_number_picker_time_1);
		mPicker1.setMaxValue(59);
		mPicker1.setMinValue(0);
		mPicker1.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.ENGLISH, "%02d", value);
			}   
		});
		mPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so the saved digits and LogData override the intent's values;
		// mType is not saved and always comes from the intent.
		mDigits = savedInstanceState.getIntArray("value_key");
		mLogData = savedInstanceState.getParcelable("logdata_key");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume follows onCreate and any restore, so the pickers show the most recent mDigits.
		mPicker0.setValue(mDigits[0]);
		mPicker1.setValue(mDigits[1]);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies the live picker positions first, so an unsaved choice survives rotation.
		mDigits[0] = mPicker0.getValue();
		mDigits[1] = mPicker1.getValue();

		outState.putIntArray("value_key", mDigits);
		outState.putParcelable("logdata_key", mLogData);
	}

	private void save() {

		mDigits[0] = mPicker0.getValue();
		mDigits[1] = mPicker1.getValue();

		Intent intent = new Intent();
		// The type ordinal goes back with the digits so the caller can tell which time field the
		// pair belongs to; mLogData is not returned.
		intent.putExtra("type_key", mType.ordinal());
		intent.putExtra("value_key", mDigits);
		setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}

	public void onClickACNumberTimePickerDone(View view) {
		save();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.add(0, OPTION_SAVE, 0, getString(R.string.save));
		item.setIcon(android.R.drawable.ic_menu_save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == OPTION_SAVE) {
			save();
		}
		// Returns true for every item, so unhandled items are consumed too.
		return true;
	}
}
