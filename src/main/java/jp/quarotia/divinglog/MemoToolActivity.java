/*
 * Text editor for a single string field. onCreate reads the current value, type ordinal and
 * LogData from the intent, and onResume writes the value into the EditText. save returns the
 * edited text with the same type ordinal. On recreation, the text and LogData come back through
 * the instance-state Bundle, and the type is read from the intent again.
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

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

/**
 * そのほか入力の際に出るテキスト入力画面
 *
 */
public class MemoToolActivity extends Activity {

    /**定数**/
    private final int OPTION_SAVE = 0;

	/** メンバ変数 */
    private transient final Activity mActivity = this;      //このアクティビティ
	private transient Type.DataType mType = Type.DataType.Unknown;  //　編集する対象のタイプ
	/**
	 * Text shown in the editor; it is refreshed from the EditText in onPause, onSaveInstanceState
	 * and save.
	 */
	private transient String mValue = ""; //　編集する対象のタイプの値
    private transient LogData mLogData = null; // ログデータ
	private transient EditText mEditText = null;    // 編集テキスト
	
	/**
	 * 　生成時の処理
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/**
		 * 編集対象のTypeとvalueを取得
		 */
		final Intent intent = mActivity.getIntent();
		if(intent != null)
		{
			final Bundle bundle = intent.getExtras();
			if(bundle != null) {
				mValue = bundle.getString("value_key");
				// Ordinal of Type.DataType, sent back unchanged in the result.
				mType = Type.DataType.values()[ bundle.getInt("type_key") ];
                mLogData = bundle.getParcelable("logdata_key");
            }
		}
			
		//　タイトル非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // キーボードを表示する
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// レイアウトセット
		setContentView(R.layout.activity_memo_tool);
		
		// 編集テキストの取得
		mEditText = (EditText) findViewById(R.id.activity_memo_tool_editText);
	}

    /**
     * 状態が元に戻った時の処理
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // 各メンバ変数を元に戻す
        mValue = savedInstanceState.getString("value_key");
        // Runs before onResume, so the restored mValue is what onResume writes into the EditText.
        mLogData = savedInstanceState.getParcelable("logdata_key");
    }

    /**
	 * 再開時の処理
	 */
	@Override
	protected void onResume()
	{
		// The field is overwritten with mValue on every resume; onPause has kept the edits in
		// mValue.
		super.onResume();
		
		// 編集テキストに現在の値をセットする
		mEditText.setText(mValue);		
	}

	/**
	 * 一時停止時の処理
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		// 編集中の値を保持する
		mValue = mEditText.getEditableText().toString();
	}
	
	/**
	 * 保存時の処理
	 */
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		// mValue is first refreshed from the EditText, so the saved value matches what was on
		// screen.
		super.onSaveInstanceState(savedInstanceState);

        // 各メンバ変数を保存
        mValue = mEditText.getEditableText().toString();
        savedInstanceState.putString("value_key", mValue);
        savedInstanceState.putParcelable("logdata_key", mLogData);
	}

    /**
     * 保存処理
     */
    private void save()
    {
        // mValueを更新する
        mValue = mEditText.getEditableText().toString();

        // valueとtype(タイプ)を返してこの画面を閉じる
        final Intent intent = new Intent();
        // Result extras: the type ordinal and the edited text as a String under "value_key".
        intent.putExtra("type_key", mType.ordinal());
        intent.putExtra("value_key", mValue);
        setResult(RESULT_OK, intent);

        finish();
    }

	/**
	 * 保存ボタンのコールバック
	 * @param view
	 */
	public void onClickACMemoDone(View view) {
		save();
	}

	/**
	 * オプションメニューの作成
	 */	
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

	/**
	 * オプションメニューの選択のコールバック
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuitem)
	{
		final int id = menuitem.getItemId();
		switch(id)
		{
		case OPTION_SAVE:

			save();
			
			break;
		}
		
		// Returns true for any item.
		return true;
	}

}
