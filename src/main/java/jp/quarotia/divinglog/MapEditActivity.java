/*
 * Lets the user pick one map position for a log entry and returns it to the caller as the activity
 * result. onCreate builds a LogListData from the LogData in the intent, and onResume loads the map
 * with mMapCallback. That callback then shows either the stored marker or the current location. A
 * long press or the current-location button sets the position, and location callbacks act only
 * while onClickCurrent has set mGetCurrentFlag. save refuses to finish without a position;
 * otherwise it returns the type ordinal and the LogListData, with the map zoom copied in, under
 * "value_key".
 */
package jp.quarotia.divinglog;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.map.MyMapFragment;

/**
 * マップ編集画面
 *
 */
public class MapEditActivity extends Activity
{
    /**
     * Item id of the save menu entry, matched again in onOptionsItemSelected.
     */
    private final int OPTION_SAVE = 0;

    /** メンバ変数 */
    private transient final Activity    mActivity = this;               // このアクティビティ
    private transient Type.DataType     mType = Type.DataType.Unknown;  // 編集する内容のタイプ
    private transient LogListData       mLogListData = null;            // ログリスト更新用データクラス
    private transient MyMapFragment     mMapFragment = null;            // 地図のフラグメント
    private transient Button            mCurrentBtn = null;             // 現在地取得ボタン
    private transient LinearLayout      mProgressLayout = null;         // プログレス表示エリア
    /**
     * True from onClickCurrent until a location result, timeout, GPS-off or missing-permission
     * callback arrives; while it is true, long presses are ignored and the progress area stays
     * visible.
     */
    private transient boolean           mGetCurrentFlag = false;        // 現在地取得モードフラグ

    /** リクエストコード */
    private static final int PERMISSION_REQUEST_GET_CURRENT = 0; // 現在地ボタンが押された

    /** Extra Key */
    public static final String MAP_ZOOM_VALUE = "map_zoom_value";   // マップのズーム値

    /**
     * 地図のコールバック
     */
    MyMapFragment.MymapFragmentCallback mMapCallback = new MyMapFragment.MymapFragmentCallback() {

        @Override
        public void onMapLoaded() {
        }

        @Override
        public void onMapReady()
        {
            // The button is disabled in onCreate and enabled only here, so a current-location
            // fetch cannot start before the map is ready.
            mCurrentBtn.setEnabled(true);

            // Data with no position yet starts at the current location. Data with a position, from
            // the intent or from restored state, reopens at its marker with the saved mapZoom.
            if (mLogListData.getLatLng() == null) {
                // 座標が未登録の場合は現在地へ移動
                mMapFragment.moveCurrentPoint();
            } else {
                // 一度登録するものがあった場合、その座標に移動
                mMapFragment.createMarkerWithZoom(mLogListData, mLogListData.mapZoom);
            }
        }

        @Override
        @SuppressWarnings("unused")
        public void onInfoWindowClick(Marker marker) {
        }

        @Override
        public void onMapLongClick(LatLng latLng)
        {
            // Long presses are dropped during a current-location fetch, so the pending result and
            // the press do not both overwrite the position.
            if(mGetCurrentFlag) { return; }

            // 長押しした座標をログリストデータにセット
            mLogListData.setLatLng(latLng);
            mMapFragment.createMarker(mLogListData, false);
        }

        @Override
        public void onLocationTimeout()
        {
            // Only a fetch started by onClickCurrent reacts; a timeout while the flag is clear
            // changes nothing.
            if(mGetCurrentFlag)
            {
                mProgressLayout.setVisibility(View.INVISIBLE);
                showOneButtonDialog(
                        getString(R.string.check),
                        getString(R.string.ToolView_map_location_error));
                // Clearing the flag ends the fetch, so a later onLocationComplete is ignored.
                mGetCurrentFlag = false;
            }
        }

        @Override
        public void onLocationComplete(Location location)
        {
            // Same guard as the timeout: a location delivered outside a requested fetch does not
            // move the marker.
            if(mGetCurrentFlag)
            {
                mProgressLayout.setVisibility(View.INVISIBLE);

                // 座標を取得、セットし移動
                LatLng pont = new LatLng(location.getLatitude(), location.getLongitude());
                mLogListData.setLatLng(pont);
                mMapFragment.createMarker(mLogListData, false);

                mGetCurrentFlag = false;
            }
        }

        @Override
        public void gpsDisable()
        {
            // Unlike the other callbacks, this one resets the progress area and the flag without
            // checking mGetCurrentFlag, then offers the location settings screen.
            mProgressLayout.setVisibility(View.INVISIBLE);
            mGetCurrentFlag = false;
            showGPSSettingDialog();
        }

        @Override
        public void locationPermissionNone()
        {
            // Permission is asked for only when the user requested the current location; the
            // answer arrives in onRequestPermissionsResult.
            if(mGetCurrentFlag) {
                mProgressLayout.setVisibility(View.INVISIBLE);
                mGetCurrentFlag = false;

                // パーミッション確認ダイアログ表示
                showPermissionDialog(PERMISSION_REQUEST_GET_CURRENT);
            }
        }
    };

	/**
	 * 生成時の処理
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // 編集対象データ取得
        final Intent intent = mActivity.getIntent();
        if(intent != null)
        {
            final Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // The type travels as an enum ordinal, so the caller and Type.DataType must agree
                // on constant order; a missing "type_key" reads as 0 and picks the first constant.
                mType = Type.DataType.values()[bundle.getInt("type_key")];
                // The incoming LogData is turned into a LogListData, which holds the position and
                // zoom edited on this screen.
                mLogListData = ((LogData)bundle.getParcelable("logdata_key")).createLogListdata();
            }
        }

        // タイトル非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトをセット
        setContentView(R.layout.activity_map_edit);


        // フラグメント取得
        mMapFragment = (MyMapFragment)getFragmentManager().findFragmentByTag("activity_map_edit_fragment");

        // 現在地取得ボタンを取得
        mCurrentBtn = (Button)findViewById(R.id.activity_map_edit_btn);
        // Stays disabled until onMapReady.
        mCurrentBtn.setEnabled(false);

        // プログレス表示エリアを取得
        mProgressLayout = (LinearLayout) findViewById(R.id.activity_map_edit_progress_view);
	}

    /**
     * 状態が元に戻った時の処理
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        // Runs after onCreate and before onResume, so the saved LogListData, with its zoom,
        // replaces the one built from the intent before loadMap leads to onMapReady.
        super.onRestoreInstanceState(savedInstanceState);

        // 各メンバ変数を元に戻す
        mLogListData = savedInstanceState.getParcelable("logdata_key");
    }

    /**
     * 再開時の処理
     */
    @Override
    protected void onResume()
    {
        // loadMap is called on every resume, so onMapReady runs again and redraws from the current
        // mLogListData.
        super.onResume();

        // 地図の準備 復帰時も必要
        mMapFragment.loadMap(mMapCallback);
    }

    /**
	 * 保存時の処理
	 */
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

        // メンバ変数の値を保存
        // 地図のズーム率をインスタンスにセットして保持
        mLogListData.mapZoom = mMapFragment.getMapZoom();
        // The zoom is written into the data before it is parcelled, so after recreation onMapReady
        // reopens at the same zoom.
        savedInstanceState.putParcelable("logdata_key", mLogListData);
	}

    /**
     * パーミッション確認後の処理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_GET_CURRENT:
                // The progress area and flag are reset first. On a grant, onClickCurrent retries
                // the fetch and sets both again; a denial, or an empty result array from a
                // cancelled request, shows a message instead.
                mProgressLayout.setVisibility(View.INVISIBLE);
                mGetCurrentFlag = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickCurrent(mCurrentBtn);
                }
                else {
                    showOneButtonDialog(
                            getString(R.string.check),
                            getString(R.string.location_permission_denied));
                }
                break;
        }
    }

    private void save()
    {
        // Nothing is returned until a position exists, whether from a long press, the current
        // location or the incoming data.
        if(mLogListData.getLatLng() == null) {
            showOneButtonDialog(
                    getString(R.string.check), 
                    getString(R.string.ToolView_map_no_location));
            return;
        }
        // 地図のズーム率をインスタンスにセットして保持
        mLogListData.mapZoom = mMapFragment.getMapZoom();

        // 保存処理 タイプ、値, 地図ズーム率を返す
        final Intent intent = new Intent();
        // Echoes back the type ordinal received in the intent, with the LogListData under
        // "value_key".
        intent.putExtra("type_key", mType.ordinal());
        intent.putExtra("value_key", mLogListData);
        setResult(RESULT_OK, intent);

        mActivity.finish();
    }

    /**
     * 現在位置を取得してマーカーを更新する
     *
     * @param view View
     */
    public void onClickCurrent(@SuppressWarnings("unused") View view)
    {
        mGetCurrentFlag = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        // The outcome comes back through onLocationComplete, onLocationTimeout, gpsDisable or
        // locationPermissionNone in mMapCallback.
        mMapFragment.getCurrentPoint();
    }

    /**
     * 位置情報のパーミッションをリクエストする
     * @param requestCode リクエストコード
     */
    private void showPermissionDialog(int requestCode)
    {
        // Only fine location is requested; the result reaches onRequestPermissionsResult under
        // PERMISSION_REQUEST_GET_CURRENT.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},//リクエストするパーミッション
                requestCode);
    }

    /**
     * @param title ダイアログタイトル
     * @param message メッセージ
     */
    private void showOneButtonDialog(String title, String message)
    {
        final FragmentManager manager = getFragmentManager();
        // newInstance clears MyDialogFragment's shared static settings, so the setters must come
        // after it and before show.
        final MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog has a single negative button and no listener, so pressing it only closes the
        // dialog.
        dialog.setNegativeBtn("OK");
        dialog.show(manager, "");
    }

    /**
     * GPS設定の表示
     */
    private void showGPSSettingDialog()
    {
        final FragmentManager manager = mActivity.getFragmentManager();
        final MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.check));
        dialog.setMessage(getString(R.string.ToolView_map_gps_disable));
        dialog.setPositiveBtn("OK");
        dialog.setNegativeBtn(getString(R.string.cancel));
        // One listener serves both buttons; only the positive one opens the system location
        // settings, and Cancel just closes.
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        dialog.show(manager, "");
    }

    /**
     * 保存ボタンのコールバック
     *
     * @param view view
     */
    public void onClickACMapEditDone(@SuppressWarnings("unused") View view)
    {
        save();
    }

    /**
     * オプションメニューの作成
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuItem menuItem;
        menuItem = menu.add(0, OPTION_SAVE, 0, getString(R.string.save));
        menuItem.setIcon(android.R.drawable.ic_menu_save);
        // The save item goes in the action bar when there is room and in the overflow menu
        // otherwise.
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
        switch(id) {
            case OPTION_SAVE:
                save();
                break;
            default :break;
        }
        // Returns true for every item, including unknown ids, so no selection is passed on to the
        // superclass.
        return true;
    }
}
