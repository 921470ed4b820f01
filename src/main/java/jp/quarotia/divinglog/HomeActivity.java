/*
 * Runs the app's home screen: a grid of feature tiles, a three-way segmented switch that shows one
 * overall dive statistic, and a WebView that loads a promotional page. onCreate sizes the tiles
 * from the screen width and builds the grid and WebView. onResume rebuilds the Setting, creates
 * the DCFileHandler, sends the user to AgreementActivity until the agreement is accepted, checks
 * storage, and then redraws the selected statistic. Grid taps either start another activity or
 * open an https address through openURL. The selected segment index is kept across recreation
 * through the saved-instance bundle.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quarotia.divinglog.dcsolar.DCSolarDeviceConnectActivity;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.StringTool;

public class HomeActivity extends Activity {

    /**
     * Context used for intents, the Dao and the "setting" preferences, including from the
     * anonymous listeners through HomeActivity.this.activity.
     */
    private Activity activity = this;

    /**
     * One value per possible home tile; getItemName and getIconImageID give each one a label and
     * an icon, and onItemClick gives each one an action. onCreate never adds Registration to the
     * grid, so its label, icon and action are never reached from it.
     */
    private enum ItemType{
        New,
        Log,
        Map,
        Manual,
        Registration,
        Setting,
        DCSolarSetting,
        Backup,
        Ccard,
        Web,
    };

    /**
     * Bundle key under which the selected segment index survives activity recreation.
     */
    private final String SEG_SELECTED_KEY = "seg_selected_key";

    private Dao dao = null;

    private Setting mSetting = null;
    /**
     * Null until onResume manages to build a DCFileHandler; while it is null, onItemClick refuses
     * every tile except Backup.
     */
    private DCFileHandler fileHandler = null;

    private Button segBtn0 = null;
    private Button segBtn1 = null;
    private Button segBtn2 = null;

    /**
     * Statistic currently shown: 0 is maximum depth, 1 is dive count, 2 is total dive time;
     * setSegBtn is handed this value again on each resume.
     */
    private int selected = 0;

    /**
     * Second value/unit pair, filled only with the hours part of the total dive time and blanked
     * for the other two statistics.
     */
    private TextView valueText2 = null;
    private TextView unitText2 = null;

    private TextView valueText = null;
    private TextView unitText = null;

    private WebView mWebView = null;

    /**
     * Grid adapter that turns a list of ItemType into square tiles whose sizes come from the
     * activity's cellSize and density.
     */
    private class ItemListAdapter extends BaseAdapter {
        private LayoutInflater mInflator;
        private ArrayList<ItemType> mItems = null;

        public ItemListAdapter(Context context) {
            this.mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = new ArrayList<>();
        }

        /**
         * Empties the list currently held and then keeps the caller's list object itself rather
         * than a copy, so a later clear() or addItem() also changes that caller list; a null
         * argument leaves the adapter with its own, now empty, list.
         */
        public void setItems(ArrayList<ItemType> items){
            clear();

            if(items != null){
                mItems = items;
            }
        }

        /**
         * Ignores a type that is already present, so each type can appear at most once.
         */
        public void addItem(ItemType item){
            if(!mItems.contains(item)){
                mItems.add(item);
            }
        }

        public ItemType getItemType(int pos){
            return mItems.get(pos);
        }

        public void clear(){
            mItems.clear();
        }

        /**
         * Every ItemType has a case here and in getIconImageID, so the empty-string and zero
         * fallbacks are only returned if the enum gains a value without a case.
         */
        private String getItemName(ItemType type){
            String name = "";

            switch (type){
                case New:
                    name = getString(R.string.home_new);
                    break;

                case Log:
                    name = getString(R.string.home_log);
                    break;

                case Map:
                    name = getString(R.string.home_map);
                    break;

                case Manual:
                    name = getString(R.string.home_manual);
                    break;

                case Registration:
                    name = getString(R.string.home_registration);
                    break;

                case Setting:
                    name = getString(R.string.home_setting);
                    break;

                case DCSolarSetting:
                    name = getString(R.string.HomeView_dcsolar_setting);
                    break;

                case Backup:
                    name = getString(R.string.BackupView_title);
                    break;

                case Ccard:
                    name = getString(R.string.HomeView_c_card);
                    break;

                case Web:
                    name = getString(R.string.HomeView_web_site);
                    break;
            }

            return name;
        }

        private int getIconImageID(ItemType type){
            int id = 0;

            switch (type){
                case New:
                    id = R.drawable.homeview_new_icon;
                    break;

                case Log:
                    id = R.drawable.homeview_log_icon;
                    break;

                case Map:
                    id = R.drawable.homeview_map_icon;
                    break;

                case Manual:
                    id = R.drawable.homeview_manual_icon;
                    break;

                case Registration:
                    id = R.drawable.homeview_registration_icon;
                    break;

                case Setting:
                    id = R.drawable.homeview_setting_icon;
                    break;

                case DCSolarSetting:
                    id = R.drawable.homeview_iq1204_icon;
                    break;

                case Backup:
                    id = R.drawable.homeview_backup_icon;
                    break;

                case Ccard:
                    id = R.drawable.homeview_ccard_icon;
                    break;

                case Web:
                    id = R.drawable.homeview_tusa_icon;
                    break;
            }

            return id;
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
            // The row id is simply the position, because items have no separate identity.
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View cView;

            // Sizes are computed only when a cell is newly inflated; a recycled cell keeps the
            // margins and sizes it already has.
            if(view == null){
                int iconMargin = Math.round(30 * density);
                int iconSize = cellSize - iconMargin * 2;
                int topMargin = Math.round(10 * density); ;
                // Example with cellSize 360 and density 3: iconMargin 90, iconSize 180, topMargin
                // 30, textTopMargin (360 - 180 - 90) / 2 = 45, which gives a 180x180 icon inset 90
                // from the left and 45 from the top, and a 330x60 label below it.
                int textTopMargin = (cellSize - iconSize - topMargin * 3) / 2;

                cView = mInflator.inflate(R.layout.home_cell, null);

                ImageView iconView = (ImageView)cView.findViewById(R.id.home_cell_icon);
                setViewLayout(iconView, (iconMargin), textTopMargin, 0, 0, iconSize, iconSize);

                TextView text = (TextView)cView.findViewById(R.id.home_cell_text);
                setViewLayout(text, topMargin/2,topMargin, topMargin/2, textTopMargin, cellSize - topMargin, topMargin * 2);
            } else {
                cView = view;
            }



            // Binding runs for both new and recycled cells, so the label and icon always match the
            // type at this position.
            ItemType type = mItems.get(pos);

            TextView textView = (TextView)cView.findViewById(R.id.home_cell_text);
            textView.setText(getItemName(type));

            ImageView iconView = (ImageView)cView.findViewById(R.id.home_cell_icon);
            iconView.setImageResource(getIconImageID(type));

            return cView;
        }


        /**
         * Sets the four margins and then width and height in pixels. The cast means the view's
         * layout params must be MarginLayoutParams, or a ClassCastException is thrown.
         */
        private void setViewLayout(View v, int l, int t, int r, int b, int width, int height){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            lp.setMargins(l, t, r, b);
            v.setLayoutParams(lp);

            // Width and height are written straight into the params object that was just assigned,
            // so they apply together with the margins at the next layout pass.
            v.getLayoutParams().width = width;
            v.getLayoutParams().height = height;
        }
    }

    private ItemListAdapter mItemListAdapter = null;
    private ArrayList<ItemType> items = new ArrayList<>();
    private GridView gridView = null;
    private TextView mFooter1 = null;

    /**
     * A third of the display width in pixels, rounded; it must be set before the adapter builds
     * any cell, because getView derives every size from it.
     */
    private int cellSize = 0;
    /**
     * Scaled density, which includes the user's font scale; it turns the 30 and 10 unit margins in
     * getView into pixels.
     */
    private float density = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so the width measured below is always the portrait width and the
        // tile sizes stay valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_home);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.scaledDensity;

        int width = size.x;

        // For example, a 1080-pixel-wide display gives cells of 360 pixels, and a 1081-pixel
        // display rounds 360.33 down to 360.
        cellSize = Math.round((float)width / 3f);

        dao = new Dao(activity);

        // segment button
        segBtn0 = (Button)findViewById(R.id.home_segbtn0);
        // Starts disabled to match the default selection of 0; setSegBtn in onResume resets all
        // three buttons anyway.
        segBtn0.setEnabled(false);

        segBtn1 = (Button)findViewById(R.id.home_segbtn1);
        segBtn2 = (Button)findViewById(R.id.home_segbtn2);

        valueText2 = (TextView)findViewById(R.id.home_value_text2);
        unitText2 = (TextView)findViewById(R.id.home_unit_text2);
        valueText = (TextView)findViewById(R.id.home_value_text);
        unitText = (TextView)findViewById(R.id.home_unit_text);

        // Insertion order fixes each tile's grid position, and the click listener looks the type
        // up again by that position.
        items.add(ItemType.New);
        items.add(ItemType.Log);
        items.add(ItemType.Map);
        items.add(ItemType.Ccard);

        items.add(ItemType.Setting);
        items.add(ItemType.DCSolarSetting);
        items.add(ItemType.Backup);

        items.add(ItemType.Manual);
        items.add(ItemType.Web);

        mItemListAdapter = new ItemListAdapter(this);
        mItemListAdapter.setItems(items);

        gridView = (GridView)findViewById(R.id.home_grid);
        gridView.setAdapter(mItemListAdapter);
        // The grid height is set to the full screen width, so the grid area is square in pixels.
        gridView.getLayoutParams().height = width;

        gridView.setOnItemClickListener(mListItemClickListener);

        mWebView = (WebView)findViewById(R.id.activity_home_webview);
        mWebView.setHorizontalScrollBarEnabled(false); // 横スクロールバー非表示
        mWebView.setVerticalScrollBarEnabled(false); // 縦スクロールバー非表示
        // Consuming ACTION_MOVE stops the page from being dragged or scrolled, while taps and
        // other events still reach the WebView.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true; // return true:処理アクション実行させない
                }
                return false; // return false:処理アクション実行させる
            }
        });
        // Passing true also deletes cached files on disk, so the promotional page is fetched again
        // each time the activity is created.
        mWebView.clearCache(true);

        mWebView.loadUrl(getString(R.string.HomeView_pr_url));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and before onResume, so the restored index is the one setSegBtn
        // draws.
        selected = savedInstanceState.getInt(SEG_SELECTED_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume, so the depth unit and totals reflect any changes made to the
        // "setting" preferences while another screen was open.
        mSetting = new Setting(activity.getSharedPreferences("setting", MODE_PRIVATE));


        try{
            // If construction throws, fileHandler keeps its earlier value (null on the first
            // resume), and the early return skips both the agreement check and the statistic
            // refresh.
            fileHandler = new DCFileHandler(activity);

        } catch (Exception e){
            showOneButtonDialog(activity.getString(R.string.error), activity.getString(R.string.createdirError));

            return;
        }


        // check agreement setting
        if(!mSetting.getAgreement(activity.getSharedPreferences("setting", MODE_PRIVATE)))
        {
            // display agreement
            Intent intent = new Intent(this.activity, AgreementActivity.class);
            // Returning here leaves the statistic undrawn; onResume runs again when the user comes
            // back from the agreement screen.
            activity.startActivity(intent);

            return;
        }

        // check directory regular exist
        if(!fileHandler.isDirectoryExist()){
            // show error dialog
            showOneButtonDialog(getString(R.string.error), getString(R.string.createdirError));
        } else {
            // Mounting is checked only when the directory exists, so the user sees at most one
            // storage error per resume.
            if(!fileHandler.isMounted()){
                // show error dialog
                showOneButtonDialog(getString(R.string.error), getString(R.string.notmountsdcard_error));
            }
        }

        setSegBtn(selected);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the index so onRestoreInstanceState can hand it back after recreation.
        outState.putInt(SEG_SELECTED_KEY, selected);
    }

    /**
     * Enables all three buttons and then disables the selected one, which marks it as current. Any
     * position other than 0, 1 or 2 leaves all three enabled and the text untouched.
     */
    private void setSegBtn(int position){
        segBtn0.setEnabled(true);
        segBtn1.setEnabled(true);
        segBtn2.setEnabled(true);

        switch(position){
            case 0:
                // max depth value
                segBtn0.setEnabled(false);
                {
                    double depth = mSetting.getMaxDepthInAll(dao);
                    String format = "%.1f";
                    // Metres keep one decimal and any other unit is rounded to a whole number; for
                    // example 12.34 is shown as "12.3" in metres, and 40.6 is shown as "41" in
                    // another unit.
                    if (mSetting.depthUnit != Setting.DepthUnit.M) {
                        format = "%.0f";
                    }


                    valueText.setText(String.format(format, depth));
                    unitText.setText(mSetting.depthUnit.toString());

                    valueText2.setText("");
                    unitText2.setText("");
                }

                break;

            case 1:
                // log count
                segBtn1.setEnabled(false);
                {
                    int count = mSetting.getTotalDiveCount(dao);
                    valueText.setText(String.valueOf(count));
                    unitText.setText("");

                    valueText2.setText("");
                    unitText2.setText("");
                }

                break;

            case 2:
                // total dive time
                segBtn2.setEnabled(false);
                {
                    int minute = mSetting.getTotalDiveTimeMinute(dao);
                    // The first element is shown with "h" in the second pair and the second
                    // element with "m" in the main pair.
                    int[] ints = StringTool.getTimeIntsHHmmFromMinute(minute);
                    valueText2.setText(String.valueOf(ints[0]));
                    unitText2.setText("h");
                    valueText.setText(String.valueOf(ints[1]));
                    unitText.setText("m");
                }

                break;
        }
    }

    public void onClickSegBtn(View v){
        // Reads the segment index from the clicked button's tag, which must therefore be "0", "1"
        // or "2"; any non-numeric tag makes parseInt throw.
        int position = Integer.parseInt(v.getTag().toString());

        selected = position;

        setSegBtn(position);
    }

    /**
     * Maps a tapped tile to its action through the adapter's ItemType at that position.
     */
    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ItemListAdapter listAdapter = (ItemListAdapter)parent.getAdapter();

            if(listAdapter == null){
                return;
            }

            ItemType type = listAdapter.getItemType(position);

            if(type == null){
                return;
            }
            // Every feature except Backup needs storage access, so with no file handler the user
            // gets the not-mounted message instead.
            if((fileHandler == null) && type != ItemType.Backup){
                showOneButtonDialog(getString(R.string.check),
                        getString(R.string.notmountsdcard_error));

                return;
            }

            switch (type){
                case New:
                {
                    // insert Temporary data in DB
                    LogData logData = dao.createNewLogData(HomeActivity.this.activity);
                    if(logData != null){
                        Intent intent = new Intent(HomeActivity.this.activity, NewActivity.class);
                        intent.putExtra("id_key", logData.dbIndex);
                        // The mode is passed as the enum ordinal, so NewActivity has to decode it
                        // with the same NewActivityMode ordering.
                        intent.putExtra("mode_key", NewActivityMode.New.ordinal());

                        HomeActivity.this.activity.startActivity(intent);
                    } else {
                        showOneButtonDialog(HomeActivity.this.activity.getString(R.string.error),
                                HomeActivity.this.activity.getString(R.string.save_error));
                    }
                }
                break;

                case Log:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, LogListActivity.class);

                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case Map:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, MapActivity.class);
                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case Manual:
                    openURL(getString(R.string.HomeView_manual_url));
                    break;

                case Registration:
                    openURL(getString(R.string.HomeView_user_url));
                    break;

                case Setting:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, SettingActivity.class);

                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case DCSolarSetting:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, DCSolarDeviceConnectActivity.class);
                    intent.putExtra("mode_type",
                            DCSolarDeviceConnectActivity.ModeType.Setting.ordinal());

                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case Backup:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, BackupActivity.class);

                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case Ccard:
                {
                    Intent intent = new Intent(HomeActivity.this.activity, CcardActivity.class);

                    HomeActivity.this.activity.startActivity(intent);
                }
                break;

                case Web:
                    openURL(getString(R.string.HomeView_tusa_url));

                    break;
            }
        }
    };

    /**
     * Opens one of two addresses chosen by the clicked view's numeric tag, 0 or 1; any other tag
     * does nothing.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = Integer.valueOf(v.getTag().toString());
            switch (pos){
                case 0:
                    openURL(getString(R.string.HomeView_user_url));

                    break;

                case 1:
                    openURL(getString(R.string.HomeView_tusa_url));

                    break;
            }
        }
    };

    private void openURL(String url){
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https");
        builder.encodedAuthority(url);

        Uri uri = builder.build();

        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Shows a MyDialogFragment whose only button is an "OK" negative button, with an empty
     * fragment tag.
     */
    private void showOneButtonDialog(String title, String message){
        FragmentManager manager = getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeBtn("OK");

        dialog.show(manager, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
