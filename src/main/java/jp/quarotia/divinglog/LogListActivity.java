/*
 * Shows the dive log entries as a list, opens an entry for editing on tap, deletes one after a
 * confirmation on long press, and filters the list through a search bar that slides down from the
 * top. The list is held in mLogLists, which showLogData loads from Dao only when it is null.
 * Because onResume calls showLogData every time, setting mLogLists to null after an edit, a delete
 * or a search reset is how a reload from the database is triggered. A search instead replaces
 * mLogLists with its results, and the current list is saved and restored through the
 * instance-state bundle. The inner adapter builds each row's text and starts image loading, and it
 * reads the scroll flag kept by the scroll listener.
 */
package jp.quarotia.divinglog;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.entity.LogListData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.GetBitmapAsync;

/**
 * ログ一覧画面
 *
 */
public class LogListActivity extends Activity {
    /** 検索ツール表示のメニューID */
    private final int OPTION_SARCH = 0;
    /** 詳細画面遷移のリクエストコード */
    private final int REQUEST_CODE = 1;
    /** 元のデータ配列をサスペンドする際に使うキー */
    private final String LOGLISTARRY_KEY = "loglist_array_ley";

    /** リストビューアダプタ */
    private ItemListAdapter mItemListAdapter = null;
    /** リストビュー */
    private ListView mListView = null;
    /** 全てのログデータ */
    private ArrayList<LogListData> mLogLists = null;
    /** 全ログのDBインデックス（ダイブ番号を決める） */
    private ArrayList<Integer> mAllDbIndexes = new ArrayList<Integer>();
    /** スクロールフラグ（画像の遅延ロードに使う） */
    private boolean mScrollingFlag = false;
    /** 検索ツール */
    private LinearLayout mSearchToolView = null;
    /** ツール表示時のフラグ */
    private boolean toolViewFlag = false;
    /** 検索ツールの検索ワードエディットテキスト */
    private EditText mSearchEdit = null;
    /** このActivity */
    private Activity mActivity = this;
    /** データベース */
    private Dao mDao = new Dao(mActivity);
    /** 設定 */
    private Setting mSetting = null;

    /** アイテムタッチリスナー */
    AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

            // The position indexes mLogLists directly. This works because setItems hands the
            // adapter this same ArrayList instance, so list positions and rows always match.
            LogListData rowData = mLogLists.get(position);

            Intent intent = new Intent(mActivity, NewActivity.class);
            // The editor receives the row's database index under id_key and the Update mode as its
            // ordinal integer under mode_key.
            intent.putExtra("id_key", rowData.dbIndex);
            intent.putExtra("mode_key", NewActivityMode.Update.ordinal());

            // The result comes back to onActivityResult under REQUEST_CODE. There an OK result
            // clears mLogLists, so the following onResume reloads from the database.
            mActivity.startActivityForResult(intent, REQUEST_CODE);
        }
    };

    /** アイテムロングタッチリスナー */
    AdapterView.OnItemLongClickListener mListItemLongClickListener = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id){

            final LogListData rowData = mLogLists.get(position);
            showDeleteCheckDialog(rowData);

            // Returning true consumes the long press, so the item click listener does not also
            // fire and open the editor.
            return true;
        }
    };

    /** スクロールリスナー */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Only changes of scroll state update the flag. getView reads it to decide whether to
            // blank a recycled image first and whether to fade the placeholder in.
            switch(scrollState){
            case SCROLL_STATE_IDLE: //スクロールなし
                mScrollingFlag = false;
                break;

            case SCROLL_STATE_TOUCH_SCROLL: //スクロール中
                mScrollingFlag = true;
                break;

            case SCROLL_STATE_FLING: //はじいた
                mScrollingFlag = true;
                break;
            }
        }
    };

    /** アクティビティ生成 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //設定クラス
        SharedPreferences sp = mActivity.getSharedPreferences("setting",MODE_PRIVATE);
        // getView uses this Setting's dive count offset when numbering the rows.
        mSetting = new Setting(sp);

        //アクションバーの設定
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        int textColor = getResources().getColor(R.color.white);

        // The mask drops the alpha byte, so hex is the six-digit RGB of the resource colour. For
        // example, 0xFF336699 gives "#336699", which the font tag then applies to the title.
        int rgbColor = Color.argb(0, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        String hex = String.format(Locale.US,"#%06X", (0xFFFFFF & rgbColor));
        actionBar.setTitle(Html.fromHtml("<font color=\""+hex+"\">" + getString(R.string.home_log) + "</font>"));

        //キーボードを初期状態で非表示にする
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //画面表示
        setContentView(R.layout.activity_log_list);

        //リストビューの設定
        mItemListAdapter = new ItemListAdapter(this);
        // The adapter starts with an empty list. Data only arrives in onResume, which runs after
        // onCreate and after any state restore.
        mListView = (ListView)findViewById(R.id.activity_log_listview);
        mListView.setOnScrollListener(mScrollListener);
        mListView.setOnItemClickListener(mListItemClickListener);
        mListView.setOnItemLongClickListener(mListItemLongClickListener);
        mListView.setAdapter(mItemListAdapter);

        //検索ツールの設定
        mSearchToolView = (LinearLayout)findViewById(R.id.activity_log_list_searchtool);
        // The bar is pushed up by its own layout height. openSearchTool and closeSearchTool then
        // animate translationY between that negative offset and 0.
        mSearchToolView.setY(-mSearchToolView.getLayoutParams().height); // 画面上端の外側に隠す
        mSearchEdit = (EditText)findViewById(R.id.loglist_search_tool_edittext);
    }

    /** データ復帰 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs between onCreate and onResume, so showLogData reuses the restored list, which
        // may be a search result, instead of querying Dao.
        mLogLists = savedInstanceState.getParcelableArrayList(LOGLISTARRY_KEY);

    }

    /** アクティビティ再開 */
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground. The list is replaced only when mLogLists has
        // been cleared or was never loaded; the whole list is read each time for the dive numbers.
        showLogData();
    }

    /** アクティビティ休止 */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /** データ保存 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The whole list is saved as Parcelables, including a filtered search result, so the visible rows
        // survive the activity being recreated.
        outState.putParcelableArrayList(LOGLISTARRY_KEY, mLogLists);
    }

    /**
     * 編集画面から戻ってきた際のコールバック
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode,  intent);

        // A cancelled edit or an unknown request returns here and keeps the current list,
        // including any active search filter.
        if(resultCode != RESULT_OK) return;
        if(requestCode != REQUEST_CODE) return;

        //OnResumeでリストを読み直させる
        mLogLists = null;
    }

    /**
     * ログデータを表示
     */
    private void showLogData(){

        //リストがなければDBから取得する
        ArrayList<LogListData> allLists = mDao.getLogListDatas();
        if(mLogLists == null){
            mLogLists = allLists;
        }
        // Dive numbers come from each log's place in the whole list, so a search result keeps
        // them.
        mAllDbIndexes.clear();
        for(LogListData data : allLists){
            mAllDbIndexes.add(data.dbIndex);
        }

        //データがない場合はバックさせる
        if(mLogLists.size() == 0){
            // Execution continues after the dialog is shown, so the empty list is still set on the
            // adapter. Pressing OK in the dialog then finishes the activity.
            showOneButtonBackDialog(getString(R.string.check),getString(R.string.LogListView_no_log));
        }

        // setItems ignores null and otherwise stores the same list instance, so later edits to
        // mLogLists are visible to the adapter.
        mItemListAdapter.setItems(mLogLists);
        mItemListAdapter.notifyDataSetChanged();
    }

    /**
     * ログ表示アダプタのインナークラス
     */
    private class ItemListAdapter extends BaseAdapter {

        //リストに表示するデータ用の配列
        private ArrayList<LogListData> mItems = null;
        //インフレータ
        private LayoutInflater mInflator;
        //ファイルハンドラ
        private DCFileHandler mHandlar = null;
        //画像読み込み時の幅
        private int mImageW = 0;

        //コンストラクタ
        public ItemListAdapter(Activity context) {

            //インフレータ取得
            mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //セルデータ用配列
            mItems = new ArrayList<LogListData>();

            //ファイルハンドラ取得
            try {
                // If the handler cannot be created, an error dialog is shown and mHandlar stays
                // null, so every row shows the placeholder.
                mHandlar = new  DCFileHandler(context);
            } catch (Exception e) {
                showOneButtonDialog(mActivity.getString(R.string.error),mActivity.getString(R.string.createdirError));
            }
            //画面の短い方に合わせる
            Display displ = context.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            displ.getSize(point);

            // mImageW is the shorter screen side. For example, a 1080×1920 display gives 1080,
            // which is later passed to GetBitmapAsync as both the width and the height.
            if(point.x<point.y){
                mImageW = point.x;
            }else{
                mImageW = point.y;
            }
        }

        // ↓ここから下はリスト必要なメソッド
        public void setItems(ArrayList<LogListData> items){
            // A null argument leaves the previous items in place instead of clearing them.
            if(items != null){
                this.mItems = items;
            }
        }

        public void removeItem(LogListData item){
            // The lookup uses equals, and an item that is not in the list leaves it unchanged.
            if(this.mItems.contains(item)){
                this.mItems.remove(item);
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the database index. The click listeners use the
            // position as well.
            return position;
        }

        /**
         * セルのビューを作成する
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells can still hold the text and picture of another row, so every field
            // below is set again on each call.
            if (convertView == null) {
                //レイアウトからセルを生成
                convertView = mInflator.inflate(R.layout.loglist_cell, null);
            }

            LogListData rowData = mItems.get(position);

            //表示するダイブ番号（先頭が最新）
            int cellDiveIndex = mAllDbIndexes.size() - mAllDbIndexes.indexOf(rowData.dbIndex) + mSetting.getDiveCountInit();

            // Rows count down from the newest of all logs. For example, with 10 logs and an offset
            // of 0, the newest is 10 and the oldest is 1, and 10 is padded to "00010".
            String cellText = String.format(Locale.ENGLISH, "%1$05d", cellDiveIndex);
            // Date, start time and bottom time share the first line, separated by two spaces, and
            // the point name goes on the second line.
            cellText += "  " + rowData.getDateStr()
                    + "  " + rowData.getStartTimeStr()
                    + "  " + rowData.getBottomTimeStr()
                    + "\n" + rowData.point;
            ((TextView)convertView.findViewById(R.id.loglist_cell_textview)).setText(cellText);

            String file_name = rowData.photoFileName;

            //ImageViewの設定
            ImageView iv = (ImageView)convertView.findViewById(R.id.loglist_cell_imageview);
            // While scrolling, a recycled cell's old picture is cleared so it is not shown until
            // the new image arrives.
            if(mScrollingFlag){
                //スクロール中は一旦画像をクリア
                iv.setImageBitmap(null);
            }

            //ダイブ番号をタグに設定
            iv.setTag(cellDiveIndex);

            // An empty file name is checked first, so isImageFileExist is only called for
            // non-empty names. If the name is empty, the handler is missing or the file is missing,
            // the bundled placeholder is decoded here on the UI thread. Otherwise the image is
            // loaded by GetBitmapAsync on the shared thread-pool executor, so several rows can load
            // in parallel.
            if(file_name.length() == 0 || mHandlar == null || !mHandlar.isImageFileExist(file_name)) {

                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_image);
                iv.setImageBitmap(bitmap);

                // The placeholder fades in only while scrolling, which matches the cells that were
                // blanked above.
                if(mScrollingFlag){
                    //フェードインアニメーション
                    animateAlpha(iv);
                }

            }else{

                //AsyncTaskを実行
                new GetBitmapAsync(file_name,mActivity,iv,mImageW,mImageW,mScrollingFlag,mHandlar)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The same view is returned whether it was newly inflated or recycled.
            return convertView;
        }
        /**
         * アルファ値適用のアニメーション
         * @param view
         */
        private void animateAlpha(View view){
            // The alpha goes from fully transparent to opaque over 500 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * 検索ツールのボタン押下
     * @param view
     */
    public void onClickSearch(View view){

        // Every search-tool button closes the bar and hides the keyboard first, whichever action
        // follows.
        closeSearchTool();

        // The button's tag selects the action. Tag 0 clears the text and reloads every entry from
        // the database, tag 1 searches, and any other tag only closes the bar.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag){
        case 0:
            mSearchEdit.setText("");
            mLogLists = null;
            showLogData();

            break;
        case 1:
            String keyword = mSearchEdit.getEditableText().toString();
            // Only a completely empty field stops here. Text made only of spaces passes and is
            // trimmed to an empty keyword before the search.
            if(keyword.length() == 0){
                return;
            }
            keyword = keyword.trim();
            ArrayList<LogListData> results = mDao.searchLogListDatas(keyword,0,0);
            // With no results, the current list stays as it is. The dialog's button reopens the
            // search bar so the keyword can be changed.
            if(results.size() != 0){
                mLogLists = results;
                showLogData();
            }else{
                showOneButtonNotFoundDialog(getString(R.string.check),getString(R.string.LogListView_no_search_result));
            }
            break;
        }
    }
    /**
     * 開く
     */
    private void openSearchTool() {
        // toolViewFlag records the open state so that the menu item can toggle the bar.
        toolViewFlag = true;

        float startY = -mSearchToolView.getLayoutParams().height;
        float finalY = 0;
        // ここでxじゃなくyだ...
        ObjectAnimator anim = ObjectAnimator.ofFloat(mSearchToolView, "translationY", startY, finalY);
        anim.setDuration(300);
        anim.start();

        // The edit text gets focus before the keyboard is requested, so typing goes straight into
        // the search field.
        mSearchEdit.requestFocus();
        // キーボード表示
        InputMethodManager iManager = (InputMethodManager) getSystemService(LogListActivity.this.INPUT_METHOD_SERVICE);
        iManager.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 閉じる
     */
    private void closeSearchTool() {
        // The flag is cleared at once, even though the slide-up animation takes another 300 ms.
        toolViewFlag = false;

        float startY = 0;
        float finalY = -mSearchToolView.getLayoutParams().height;

        // ここでxじゃなくyだ...
        ObjectAnimator anim = ObjectAnimator.ofFloat(mSearchToolView, "translationY", startY, finalY);
        anim.setDuration(300);
        anim.start();

        // キーボードを閉じる
        InputMethodManager imManager = (InputMethodManager) getSystemService((INPUT_METHOD_SERVICE));
        // The keyboard is hidden using the edit text's window token before its focus is cleared.
        imManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        mSearchEdit.clearFocus();
    }

    /**
     * ログデータを削除するか対話ダイアログ
     */
    private void showDeleteCheckDialog(final LogListData rowData){

        // The confirmation text appends the entry's date and location to the fixed prompt.
        String msg =  getString(R.string.LogListView_delete_check)
                + rowData.getDateStr()+" "+rowData.location;

        FragmentManager fm = mActivity.getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.check));
        dialog.setMessage(msg);
        dialog.setPositiveBtn("OK");
        dialog.setNegativeBtn(getString(R.string.cancel));
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes. The list is then cleared and reloaded from the
                // database, which also drops any active search filter.
                if(which == DialogInterface.BUTTON_POSITIVE){
                    rowData.deleteFromDB(mDao,mActivity);
                    mLogLists = null;
                    showLogData();
                }
            }
        });
        dialog.show(fm, "");
    }
    /**
     * 検索結果なしダイアログ（閉じると検索ツールを開く）
     */
    private void showOneButtonNotFoundDialog(String title,String msg){

        FragmentManager fm = getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeBtn("OK");
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whichever button closes the dialog, the search bar is opened again.
                openSearchTool();
            }
        });
        dialog.show(fm, "");
    }
    /**
     * 戻るダイアログ
     */
    private void showOneButtonBackDialog(String title,String msg){

        FragmentManager fm = getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeBtn("OK");
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing this dialog ends the screen, which is how an empty log sends the user
                // back.
                finish();
            }
        });
        dialog.show(fm, "");
    }
    /** オプションメニュー */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item id OPTION_SARCH is the value that onOptionsItemSelected matches to toggle the
        // search bar.
        MenuItem menuSearch = menu.add(0, OPTION_SARCH, 0, getString(R.string.search));
        menuSearch.setIcon(android.R.drawable.ic_menu_search);

        // アクションバーに常に表示する
        menuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /** アイテムが選択された */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
        case OPTION_SARCH:
            if(toolViewFlag){
                closeSearchTool();
            }else{
                openSearchTool();
            }
            break;
        default:
            break;
        }
        // Every item is reported as handled, including ids this switch does not match.
        return true;
    }

    /**
     * 1ボタンダイアログを作る
     * @param title
     * @param msg
     */
    private void showOneButtonDialog(String title,String msg){

        // No click listener is set, so pressing OK only dismisses the dialog.
        FragmentManager fm = getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeBtn("OK");
        dialog.show(fm, "");
    }
    /** KeyDown リスナー */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {

        //戻るボタン
        if(keycode == KeyEvent.KEYCODE_BACK){

            //ホームアクティビティを起動する
            Intent intent = new Intent(mActivity,HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // これつけとくとこのactivityが最上流のactivityになる
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// これつけとくとActivityは生成されず流用される
            startActivity(intent);

            // Back always starts HomeActivity. With CLEAR_TOP and SINGLE_TOP, an existing
            // HomeActivity is brought forward and the activities above it are removed. The default
            // back handling in super is not called.
            return false;
        }
        return super.onKeyDown(keycode, event);
    }
}
