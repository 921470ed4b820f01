/*
 * Shows the dive logs that have locations as map markers, and tapping a marker's info window opens
 * that entry for editing. onResume loads the list from Dao unless it was restored or is already
 * present, then asks MyMapFragment to load the map with mMapCallback. When the map has loaded,
 * onMapLoaded builds the markers from the same list and either fits them all into view or restores
 * a saved camera position, then fades out the progress overlay. The list and the camera position
 * are saved to the instance state, and an OK result from the editor clears the list so the next
 * onResume reloads it.
 */
package jp.quarotia.divinglog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.map.MyMapFragment;
import jp.quarotia.divinglog.tools.Dao;

/**
 * 地図画面
 */
public class MapActivity extends Activity {

    //詳細遷移リクエストコード
    private final int REQUEST_CODE = 1;
    //元のデータ配列をサスペンドする際に使うキー
    private final String LOGLISTARRY_KEY = "loglist_array_key";
    //ポジションを復元に使うキー
    private final String POSITION_KEY = "position_key";
    //ログデータ
    private ArrayList<LogListData> mLogLists = null;
     //カメラ位置
    private CameraPosition mPosition = null;
    //データベース
    private Dao mDao = new Dao(this);
    //プログレス表示用レイアウト
    private LinearLayout mProgressLayout = null;
    //自分自身
    private Activity mActivity = this;
    //フラグメント
    private MyMapFragment mMapFragment = null;

    /** アクティビティ生成 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //アクションバーの設定
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        int titleColor = getResources().getColor(R.color.white);

        // The mask drops the alpha, so hex is the six-digit RGB of the resource colour, used in
        // the title's font tag.
        int rgbColor = Color.argb(0, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
        String hex = String.format(Locale.US,"#%06X", (0xFFFFFF & rgbColor));
        actionBar.setTitle(Html.fromHtml("<font color=\""+hex+"\">" + getString(R.string.home_map) + "</font>"));

        // The layout must be inflated first, because the map fragment is then found in it by the
        // tag "map_fragment".
        setContentView(R.layout.activity_map);

        //プログレスレイアウトを初期化
        mProgressLayout = (LinearLayout)findViewById(R.id.activity_map_progress_view);

        //マップフラグメント取得
        mMapFragment = (MyMapFragment) getFragmentManager().findFragmentByTag("map_fragment");
    }

    /** データ復帰 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored camera position makes onMapLoaded move the camera back to it instead of
        // fitting all markers.
        mLogLists = savedInstanceState.getParcelableArrayList(LOGLISTARRY_KEY);
        mPosition = savedInstanceState.getParcelable(POSITION_KEY);
    }

    /** アクティビティ再開 */
    @Override
    protected void onResume() {
        super.onResume();

        // The database is read only when there is no restored list or the list was cleared after
        // an edit.
        if(mLogLists == null){
            mLogLists = mDao.getLogListDatasForMap();
        }
        //データがない場合バックさせる
        if(mLogLists.size() == 0){
            // Execution continues after the dialog is shown, so the map still loads. Pressing OK
            // finishes the activity.
            showOneButtonBackDialog(getString(R.string.check), getString(R.string.LogListView_no_map_log));
        }

        // The map is loaded on every resume, so the markers are rebuilt from the current mLogLists
        // each time.
        mMapFragment.loadMap(mMapCallback);
    }

    /** データ保存 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(LOGLISTARRY_KEY, mLogLists);
        //カメラ位置の復元に用いる
        mPosition = mMapFragment.getCameraPosition();
        outState.putParcelable(POSITION_KEY, mPosition);
    }

    /**
     * 編集画面から戻ってきた際のコールバック
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode,  intent);

        // Only an OK result for REQUEST_CODE clears the list. mPosition is kept, so the camera
        // stays where it was after a reload.
        if(resultCode != RESULT_OK){
            return;
        }else{
            switch (requestCode) {
            //データ詳細画面
            case REQUEST_CODE:
                //OnResumeでリストを読み直させる
                mLogLists = null;
                break;
            default:
                break;
            }
        }
    }

    //マップの状態を受け取る無名クラス
    MyMapFragment.MymapFragmentCallback mMapCallback = new  MyMapFragment.MymapFragmentCallback() {

        @Override
        public void onMapReady() {
        }

        @Override
        public void onInfoWindowClick(Marker marker) {

            // A null marker is ignored.
            if(marker == null){return;}

            // The snippet is parsed as an integer and used as a position in mLogLists, the same
            // list that onMapLoaded passes to createMarkerArray. Non-numeric text would make
            // parseInt throw.
            int position = Integer.parseInt(marker.getSnippet());
            LogListData rowData = mLogLists.get(position);

            Intent intent = new Intent(mActivity, NewActivity.class);
            intent.putExtra("id_key", rowData.dbIndex);
            intent.putExtra("mode_key", NewActivityMode.Update.ordinal());
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onMapLongClick(LatLng latlng) {
        }

        @Override
        public void onMapLoaded() {
            // With an empty list, no markers are built, but the progress overlay is still faded
            // out below.
            if(mLogLists.size()!=0){
                //mLogListを渡してmakerArrayを作成
                mMapFragment.createMarkerArray(mLogLists);

                // With no saved camera, the view is fitted to all markers. With a saved position,
                // the camera moves there without animation (false).
                if(mPosition == null){
                    //全部のマーカーを捕まえる
                    mMapFragment.showAllMarker();
                }else{
                    //カメラ位置
                    mMapFragment.setCameraPositon(mPosition,false);
                }
            }
            // The overlay is removed in every case, once the map has loaded.
            animateAlpha(mProgressLayout);
        }

        @Override
        public void gpsDisable() {
        }

        @Override
        public void onLocationTimeout() {
        }

        @Override
        public void onLocationComplete(Location location) {
        }

        @Override
        public void locationPermissionNone() {
            // Missing location permission is only logged, and the map still works without the
            // current position.
            Log.e("tag","位置情報許可なし");
        }
    };

    private void animateAlpha(final LinearLayout target){
        // The overlay fades from opaque to transparent over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 1.0f,0.0f);
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE at the end takes the transparent overlay out of the layout, so it
                // no longer covers the map.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * 戻るダイアログ
     */
    private void showOneButtonBackDialog(String title, String msg){

        FragmentManager fm = getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeBtn("OK");
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing this dialog closes the map screen, which is how the case with no
                // mappable logs sends the user back.
                finish();
            }
        });
        dialog.show(fm, "");
    }
}
