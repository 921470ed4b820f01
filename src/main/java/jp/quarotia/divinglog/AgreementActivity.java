/*
 * Shows the terms-of-use screen with a blue action bar and a title colored through an HTML font
 * tag. Agreeing stores the agreement flag using the "setting" preferences and opens
 * UnitSettingActivity for a result; whatever comes back, this screen then finishes. Disagreeing or
 * pressing Back only shows a one-button notice, so the screen cannot be left forward without
 * agreeing.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import java.util.Locale;

import jp.quarotia.divinglog.entity.Setting;

public class AgreementActivity extends Activity {

	private Activity mActivity = this;
	private Setting mSetting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefrenceSetting = mActivity.getSharedPreferences("setting", MODE_PRIVATE);
		mSetting = new Setting(prefrenceSetting);

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

		// The alpha is zeroed and the value masked to 24 bits so the format always yields a
		// six-digit RGB code; red 0x12, green 0x34, blue 0x56 gives "#123456", which the font tag
		// then uses.
		int tcolor = getResources().getColor(R.color.white);
		String hex = String.format(Locale.US,
				"#%06X",(0xFFFFFF & Color.argb(0, Color.red(tcolor), Color.green(tcolor), Color.blue(tcolor))));
		String fontTag = "<font color=\"" + hex + "\">";
		String msg = fontTag + getString(R.string.AgreementView_title) + "</font>" ;
		actionBar.setTitle(Html.fromHtml(msg));

		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mActivity.finish();
	}


    /**
     * イベントリスナー
     */

	public void onClickAgreementBtn(View view) {
		// The flag is written before the next screen starts, so it is already stored whatever
		// happens there.
		mSetting.setAgreement(
				mActivity.getSharedPreferences("setting", MODE_PRIVATE), true);

		Intent intent = new Intent(mActivity, UnitSettingActivity.class);
		mActivity.startActivityForResult(intent, 0);
	}

	public void onClickDisagreementBtn(View view) {
		showOneButtonDialog(getString(R.string.check), getString(R.string.AgreementView_check));
	}


    /**
     * 非同期タスクにはしない
     * @param title     ダイアログのタイトル文字列
     * @param message   ダイアログのメッセージ文字列
     */
    private void showOneButtonDialog(String title, String message) {
        final FragmentManager manager = getFragmentManager();

        final MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
        dialogFragment.setTitle(title);
        dialogFragment.setMessage(message);
        dialogFragment.setNegativeBtn("OK");

        dialogFragment.show(manager, "");
    }

	/**
	 * バックキー押下時のイベントリスナー
     * オーバーライドした場合 super.onKeyDown(keyCode, event)をコールしないと挙動なし
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back gets the same notice as the disagree button, and returning here without the
		// superclass call keeps the activity open.
		case KeyEvent.KEYCODE_BACK:
			showOneButtonDialog(getString(R.string.check), getString(R.string.AgreementView_check));
			return false;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
