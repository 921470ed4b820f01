/*
 * Edits one log field as three digit pickers, each 0 to 9, plus a sign. onCreate reads the digit
 * array, type ordinal and LogData from the intent. It then chooses which pickers, fraction labels
 * and sign buttons to show from the type and the unit settings, and splits the incoming digits
 * into magnitudes and the isPlus flag. save rebuilds the signed digits and checks depth fields
 * against the LogData. It then either shows an error dialog or returns the type ordinal and the
 * digits. Digits, LogData and sign survive recreation through the instance-state Bundle.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.entity.Type;

/**
 * 数値のピッカーを表示するアクティビティ
 *
 */
public class NumberPickerActivity extends Activity {

    private final int OPTION_SAVE = 0;
    /**
     * Bundle key for isPlus in the saved instance state.
     */
    private final String IS_PLUS_FLAG = "is_plus_flag";

	/**メンバ変数*/
	private transient final Activity mActivity = this;
	private transient Type.DataType mType = Type.DataType.Unknown;
	/**
	 * Set by validate when a check fails and shown by save.
	 */
	private transient String errorMessage = "";
	private transient LogData mLogData = null;
    private transient Setting mSetting = null;
	/**
	 * Sign of the whole value; it starts true and is lowered in onCreate if any incoming digit is
	 * negative.
	 */
	private transient boolean isPlus = true;
	private transient NumberPicker mPicker0 = null;
	private transient NumberPicker mPicker1 = null;
	private transient NumberPicker mPicker2 = null;
	private transient LinearLayout mButtonLayout = null;
	private transient Button mPlusBtn = null;
	private transient Button mMinusBtn = null;

    /**
     * Holds magnitudes while editing, with index 0 feeding mPicker0, 1 feeding mPicker1 and 2
     * feeding mPicker2; save negates all three when isPlus is false.
     */
    private transient int[] mDigits = new int[]{0, 0, 0};

    /**生成時処理*/
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        /**設定の取得*/
        final SharedPreferences sharedPreferences = mActivity.getSharedPreferences("setting", MODE_PRIVATE);
        // Setting supplies depthUnit and thicknessUnit, which drive the picker layout and
        // validation.
        mSetting = new Setting(sharedPreferences);

        /**パラムの取得*/
		final Intent intent = mActivity.getIntent();
		if(intent != null)
		{
			final Bundle bundle = intent.getExtras();
			if(bundle != null) {
                // The intent's digit array replaces the default {0, 0, 0}.
                mDigits = bundle.getIntArray("value_key");
                mType = Type.DataType.values()[ bundle.getInt("type_key") ];
                mLogData = bundle.getParcelable("logdata_key");
            }
		}

        /**レイアウトセットアップ*/
		// タイトル非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// レイアウトセット
		setContentView(R.layout.activity_number_picker);
		
		// 各ビューの取得
        final TextView titleView = (TextView) findViewById(R.id.activity_number_title); // タイトルビュー
        titleView.setText(getString(Type.getDataTypeStrID(mType)));
        mButtonLayout = (LinearLayout) findViewById(R.id.activity_number_picker_btns); // ボタンレイアウト
        mPlusBtn = (Button) findViewById(R.id.activity_number_picker_btn0); // プラスボタン
        mMinusBtn = (Button) findViewById(R.id.activity_number_picker_btn1); // マイナスボタン
		mPicker0 = (NumberPicker) findViewById(R.id.activity_number_picker_0);
		mPicker0.setMaxValue(9);
		mPicker0.setMinValue(0);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change only by scrolling.
		mPicker0.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker1 = (NumberPicker) findViewById(R.id.activity_number_picker_1);
		mPicker1.setMaxValue(9);
		mPicker1.setMinValue(0);
		mPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker2 = (NumberPicker) findViewById(R.id.activity_number_picker_2);
        mPicker2.setMaxValue(9);
        mPicker2.setMinValue(0);
        mPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final TextView fractionView = (TextView) findViewById(R.id.activity_number_picker_fraction);
        final TextView fraction2View = (TextView) findViewById(R.id.activity_number_picker_fraction2);

        // Only the listed types change the layout; all others keep the layout's defaults.
        switch (mType) {
            case AveDepth:
            case MaxDepth:
            case Transparency:
                if(mSetting.depthUnit == Setting.DepthUnit.F) {
                    fractionView.setVisibility(View.GONE);
                }
                break;
            case Temp:
            case WaterTemp:
                // Only the temperature types show the plus and minus buttons.
                mButtonLayout.setVisibility(View.VISIBLE);
                break;
            case SuitThickness:
                fractionView.setVisibility(View.GONE);
                fraction2View.setVisibility(View.VISIBLE);
                // In MM, the third picker is hidden, and save also forces its digit to 0.
                if(mSetting.thicknessUnit == Setting.ThicknessUnit.MM) {
                    // mm単位の時は3桁目のピッカーを消す
                    mPicker2.setVisibility(View.GONE);
                }
                break;

        }

        // One negative digit makes the whole value negative, because once isPlus is false it stays
        // false, and each digit keeps only its magnitude. For example, {0, -5, -3} gives isPlus
        // false and digits {0, 5, 3}, while {0, 0, 0} stays plus.
        for(int i=0; i<mDigits.length; i++) {
            if(isPlus) {
                isPlus = mDigits[i] >= 0;
            }
            mDigits[i] = Math.abs(mDigits[i]);
        }

        if (isPlus) {
            Log.e("tag","プラス");
        } else {
            Log.e("tag","マイナス");
        }

    }

    /**
     * 状態が元に戻った時の処理
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // 各メンバ変数の値を復帰
        mDigits = savedInstanceState.getIntArray("value_key");
        mLogData = savedInstanceState.getParcelable("logdata_key");
        // Runs before onResume, which pushes the restored digits and sign into the pickers and
        // buttons.
        isPlus = savedInstanceState.getBoolean(IS_PLUS_FLAG);
    }


    /**再開時処理*/
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the pickers always show mDigits as magnitudes from 0 to 9.
		mPicker0.setValue(mDigits[0]);
		mPicker1.setValue(mDigits[1]);
		mPicker2.setValue(mDigits[2]);
        setSighBtns(isPlus);
    }

	/**保存時処理*/
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
        // The pickers are read back first, so the saved state reflects what is on screen.
        mDigits[0] = mPicker0.getValue();
        mDigits[1] = mPicker1.getValue();
        mDigits[2] = mPicker2.getValue();

        // 各メンバ変数をバンドルにセット
        savedInstanceState.putIntArray("value_key", mDigits);
        savedInstanceState.putParcelable("logdata_key", mLogData);
        savedInstanceState.putBoolean(IS_PLUS_FLAG, isPlus);


	}

	/**メニュー表示時処理*/
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuItem menuItem;
		menuItem = menu.add(	0, 
				OPTION_SAVE, 
				0, 
				getString(R.string.save) );
		menuItem.setIcon(android.R.drawable.ic_menu_save);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	/**メニュー選択時処理*/
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuitem)
	{
		final int id = menuitem.getItemId();
		switch(id)
		{
		case OPTION_SAVE:
			save();
			break;
		default :break;
		}
		
		return true;
	}

	/**保存処理*/
	private void save()
	{
        mDigits[0] = mPicker0.getValue();
        mDigits[1] = mPicker1.getValue();
        mDigits[2] = mPicker2.getValue();

        // スーツの厚さがmm単位の場合は3桁目を0にする
        if(mType == Type.DataType.SuitThickness)
        {
            if(mSetting.thicknessUnit == Setting.ThicknessUnit.MM) {
                mDigits[2] = 0;
            }
        }

        // The minus sign applies to every digit: pickers 1, 2, 0 with isPlus false give {-1, -2,
        // 0}, since negating 0 leaves 0.
        if(!isPlus) {
            for(int i=0; i<mDigits.length; i++) {
                mDigits[i] = 0-mDigits[i];
            }
        }

        // On failure, the digits are made positive again so mDigits matches the pickers, and the
        // screen stays open showing errorMessage.
        if(!validate(mDigits)) {
            for(int i=0; i<mDigits.length; i++) {
                mDigits[i] = Math.abs(mDigits[i]);
            }
            showOneButtonDialog(
                    getString(R.string.check),
                    errorMessage );
            return;
        }

        /**保存処理*/
		final Intent intent = new Intent();
		intent.putExtra("type_key", mType.ordinal());
		// Result extras: the type ordinal and the signed three-digit array under "value_key".
		intent.putExtra("value_key", mDigits);
		setResult(RESULT_OK, intent);

		mActivity.finish();
	}

    /**
     * 値のバリデーションの実行
     * @return true:OK, false:ダメ
     */
    private boolean validate(final int[] digits)
    {
        // Types other than AveDepth and MaxDepth always pass.
        boolean result = true;

        switch (mType) {
            case AveDepth:
                // The average depth is checked against the LogData, and the error message ends
                // with the max depth string.
                if(!mLogData.validateAveDepthFromDigits(digits, mSetting)) {
                    result = false;
                    errorMessage = getString(R.string.ToolView_aveDepth_error) + mLogData.getMaxDepthStr(mSetting);
                }
                break;
            case MaxDepth:
                // The max depth is checked against the LogData, and the error message ends with
                // the average depth string.
                if(!mLogData.validateMaxDepthFromDigit(digits, mSetting)) {
                    result = false;
                    errorMessage = getString(R.string.ToolView_maxDepth_error) + mLogData.getAveDepthStr(mSetting);
                }
        }

        return result;
    }

    /**
     * プラスまたはマイナスをセットする
     * @param view ボタンタグがプラスかマイナスのボタン
     */
    public void onClickSignSelect(View view) {
        // Tag "0" selects plus and any other integer selects minus; the tag must parse as an
        // integer.
        if( Integer.parseInt(view.getTag().toString()) == 0) {
            isPlus = true;
        } else {
            isPlus = false;
        }
        setSighBtns(isPlus);
    }

    private void setSighBtns(boolean isPlus) {
        mPlusBtn.setEnabled(true);
        mMinusBtn.setEnabled(true);

        // The button for the current sign is disabled, so only the other sign can be pressed.
        if(isPlus) {
            // プラスでセット場合
            mPlusBtn.setEnabled(false);
        } else {
            // マイナスでセット場合
            mMinusBtn.setEnabled(false);
        }
    }

    /**
     * @param title ダイアログタイトル
     * @param message メッセージ
     */
    private void showOneButtonDialog(String title, String message)
    {
        final FragmentManager manager = getFragmentManager();
        // newInstance resets the shared dialog settings, so it must come before the setters.
        final MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeBtn("OK");
        dialog.show(manager, "");
    }

	/**完了ボタン処理*/
	public void onClickACNumberPickerDone(@SuppressWarnings("unused") final View view)
	{
		save();
	}

}
