/*
 * Builds an AlertDialog from settings held in static fields. newInstance clears them, the caller
 * fills them through the setters, and onCreateDialog adds only the parts that are non-null. When
 * that dialog's fragment is destroyed, its view and listener are dropped.
 * Because the fields are static, every instance shares one configuration, so each dialog must be
 * configured between its newInstance and show, before another instance is created.
 */
package jp.quarotia.divinglog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class MyDialogFragment extends DialogFragment{
	//クラス変数
	private static String title = null;
	private static String message = null;
	private static String positiveBtnText = null;
	private static String neutralBtnText = null;
	private static String negativeBtnText = null;
	private static CharSequence[] items = null;
	/**
	 * One listener handles all buttons and list items; it tells them apart by the which argument.
	 */
	private static DialogInterface.OnClickListener listener = null;
	public static View view = null;
	/** The instance the fields above were last set up for. */
	private static MyDialogFragment current = null;

	/**
	 * インスタンス生成
	 * @return
	 */
	public static MyDialogFragment newInstance()
	{
		final MyDialogFragment instance = new MyDialogFragment();
		
		//フィールド初期化
		title = null;
		message = null;
		positiveBtnText = null;
		neutralBtnText = null;
		negativeBtnText = null;
		items = null;
		listener = null;
		view = null;
		current = instance;
		
		//設定項目
		instance.setRetainInstance(true);

        // The instance is retained across configuration changes, and because the settings are
        // static, a rebuilt dialog reads the same values again.
        return instance;
	}

	/**
	 * タイトル設定
	 * @param text
	 */
	public void setTitle(final String text)
	{
		title = text;
	}
	
	/**
	 * メッセージ設定
	 * @param text
	 */
	public void setMessage(final String text)
	{
		message =  text;
	}
	
	/**
	 * ポジティブボタンのテキストをセット
	 * @param text
	 */
	public void setPositiveBtn(final String text)
	{
		positiveBtnText = text;
	}

	/**
	 * ニュートラルボタンのテキストをセット
	 * @param text
	 */	
	public void setNeutralBtn(final String text)
	{
		neutralBtnText = text;
	}
	
	/**
	 * ネガティブボタンのテキストをセット
	 * @param text
	 */	
	public void setNegativeBtn(final String text)
	{
		negativeBtnText = text;
	}
	
	/**
	 * アイテムのセット
	 * @param texts
	 */
	public void setItems(final CharSequence[] texts)
	{
		items = texts;
	}
	
	/**
	 * リスナーの登録
	 * @param clickListener
	 */
	public void setOnClickListener(final DialogInterface.OnClickListener clickListener)
	{
		listener = clickListener;
	}
	
	/**
	 * ビューのセット
	 * @param v
	 */
	public void setView(final View v)
	{
		view = v;
	}
	
	/**
	 * ビルド
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(title != null) { builder.setTitle(title); } 	//タイトル
		if(message != null) { builder.setMessage(message); }	//メッセージ
		// Every button gets the same listener, which may be null; an AlertDialog button closes the
		// dialog in either case.
		if(positiveBtnText != null) { builder.setPositiveButton(positiveBtnText, listener); }	//ダイアログボタン
		if(neutralBtnText != null) { builder.setNeutralButton(neutralBtnText, listener); }	//ダイアログボタン
		if(negativeBtnText != null) { builder.setNegativeButton(negativeBtnText, listener); }	//ダイアログボタン
		// When items are set, the listener's which argument is the item index rather than a button
		// constant.
		if(items != null) { builder.setItems(items, listener); }
		// A dialog rebuilt after a configuration change gets the same view, still in the old
		// dialog, so it is taken out of that first.
		if(view != null) {
			if(view.getParent() != null) { ((ViewGroup)view.getParent()).removeView(view); }
			builder.setView(view);
		}
		
		return builder.create();
	}

	/**
	 * The view and the listener hold the activity, so they are dropped once the dialog they were
	 * set up for is gone.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(current == this) {
			listener = null;
			view = null;
			current = null;
		}
	}
}
