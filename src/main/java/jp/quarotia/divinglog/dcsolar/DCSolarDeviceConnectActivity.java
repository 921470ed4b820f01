/*
 * Lists nearby Bluetooth LE devices whose advertised name starts with a fixed prefix and hands the
 * tapped device to a log or settings screen. onCreate builds the action bar, the idle animation
 * and the list adapter, then asks for the runtime permissions whose outcome is kept in
 * _permissionFlag. The search button checks that flag and that Bluetooth is on, then starts a scan
 * that ends after SCAN_PERIOD or in onPause. Scan callbacks add matching devices to the adapter,
 * and a tap launches the next screen chosen by the ModeType passed in the Intent. In log mode, a
 * result coming back from that screen is passed on to this activity's caller.
 */
package jp.quarotia.divinglog.dcsolar;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.MyDialogFragment;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.LogData;

public class DCSolarDeviceConnectActivity extends Activity {

    /**
     * Intent extra key whose int value is read in onCreate as an ordinal of ModeType.
     */
    public final static String MODE_TYPE = "mode_type";

    /**
     * Declaration order matters: onCreate indexes values() by the extra, so 0 means Log and 1
     * means Setting.
     */
    public enum ModeType {
        Log, // ログ画面
        Setting // 設定画面
    }

    /**
     * Lets the anonymous listeners below refer to the activity, since this inside them means the
     * inner object.
     */
    private Activity activity = this;
    private ModeType modeType = ModeType.Log;
    /**
     * Taken from the launching Intent and passed unchanged to the log screen in log mode; it is
     * not read anywhere else.
     */
    private LogData baseLogData;

    private ListView listView = null;
    private ImageView animationView = null;
    private AnimationDrawable animationDrawable = null;
    private LeDeviceListAdapter mAdapter = null;
    private Button searchBtn = null;
    private ProgressBar searchProgress = null;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Scan timeout in milliseconds, so every scan stops after 10 seconds unless onPause stops it
     * first.
     */
    private static final long SCAN_PERIOD = 10000;

    private Handler mHandler;

    private final static int REQUEST_ENABLE_BT = 1;
    private final static int PERMISION_REQUEST_BLOUTOOTH = 0;
    /**
     * Becomes true only when the needed permissions are already held or the user grants them; the
     * search button and stopScaning both check it before touching the scanner.
     */
    private boolean _permissionFlag = false;

    /**
     * Name prefix a scanned device must carry to appear in the list.
     */
    private static final String DEVICE_HEADER = "IQ1204-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable( new ColorDrawable( getResources().getColor(R.color.blue))  );

        String content_title = getString(R.string.DCsolarView_title);
        int color = getResources().getColor(R.color.white);
        // Clearing the alpha byte leaves only RGB, so the value fits six hex digits; a resource
        // color 0xFFFFFFFF becomes argb(0,255,255,255) = 0x00FFFFFF and formats as "#FFFFFF" for
        // the font tag.
        String color_code = String.format(Locale.US, "#%06X", (0xFFFFFFFF & Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))));
        actionBar.setTitle(Html.fromHtml("<font color=\"" + color_code + "\">" + content_title + "</font>"));

        setContentView(R.layout.activity_dcsolar_device_connect);

        Intent intent = activity.getIntent();
        if(intent != null) {
            int mode_type = intent.getIntExtra(MODE_TYPE, 0);
            // mode_type must be 0 or 1, since values() has two entries; a missing extra gives 0,
            // which selects Log.
            modeType = ModeType.values()[mode_type];
            baseLogData = (LogData)intent.getParcelableExtra("BASE_LOG_DATA");
        }

        mHandler = new Handler();

        listView =  findViewById(R.id.dcsolar_device_connect_listview);
        listView.setOnItemClickListener( mListItemClickListener );

        animationView = findViewById(R.id.dcsolar_device_connect_imageview);
        // Fifteen frames of 1000 ms each play the images in the order
        // 0,1,2,1,3,4,3,4,5,6,5,6,5,6,5, and because it is not one-shot the 15-second cycle
        // repeats until stop is called.
        animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_0)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_1)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_2)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_1)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_3)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_4)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_3)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_4)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_5)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_6)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_5)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_6)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_5)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_6)
                )
                , 1000
        );
        animationDrawable.addFrame(
                new BitmapDrawable(
                        getResources(),
                        BitmapFactory.decodeResource( getResources(), R.drawable.iq1204_animation_5)
                )
                , 1000
        );
        animationView.setImageDrawable(animationDrawable);

        searchBtn = findViewById(R.id.dcsolar_device_connect_btn);
        searchProgress = findViewById(R.id.dcsolar_device_connect_search_progress);

        mAdapter = new LeDeviceListAdapter(this);
        listView.setAdapter(mAdapter);

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; onResume checks for that case, so
        // this line does not.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Runs at the end of onCreate so the views already exist; when a system prompt is shown,
        // the answer arrives later in onRequestPermissionsResult.
        requestPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no Bluetooth adapter the screen has no use, so the dialog closes the activity once
        // OK is tapped.
        if (mBluetoothAdapter == null) {
            showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_no_ble));
            return;
        }

        // The animation view is set to GONE once a scan starts, so after the first search it is
        // not restarted here.
        if(animationView.getVisibility() == View.VISIBLE){
            animationDrawable.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Called before the list is emptied so no scan result can add rows to a list the user is
        // no longer looking at.
        stopScaning();

        // Leaving the screen drops all found devices; the user has to search again after
        // returning.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        if(animationView.getVisibility() == View.VISIBLE){
            animationDrawable.stop();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result from the log screen is passed straight back to this activity's
        // caller, and this screen closes; an OK result without data keeps the screen open.
        if (requestCode == NewActivity.DC_SOLAR_LINK_KEY && resultCode == RESULT_OK) {
            if(data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if ( requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK ) {
            // Once the user turns Bluetooth on through the system prompt, the scan starts without
            // a second tap on the search button.
            startScaning();
        }
    }

    /**
     * Permisionの設定
     */
    public void requestPermission() {
        // From Android 12 (S) scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below that, BLE
        // scan results require fine location, so each branch asks for a different set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Either of the two permissions being denied is enough to ask for both again.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, PERMISION_REQUEST_BLOUTOOTH);
                return;
            } else {
                _permissionFlag = true;
            }
        }else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISION_REQUEST_BLOUTOOTH);
                return;
            } else {
                _permissionFlag = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch ( requestCode ) {
            case PERMISION_REQUEST_BLOUTOOTH: {
                // ユーザーが許可した場合をCHECKする. A cancelled request delivers empty arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag is set from the first entry of grantResults only, which is the
                    // first permission in the requested array.
                    _permissionFlag = true;
                } else {
                    showPermissionDeneiedDialog();
                }
                return;
            }
        }
    }

    /**
     * Locks the screen to the orientation it currently shows, for example ROTATION_90 maps to
     * landscape and ROTATION_180 to reverse portrait; any other value falls back to portrait.
     */
    private void fixDisplayOrientation(){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        switch(rotation){
            case Surface.ROTATION_0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Surface.ROTATION_90:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case Surface.ROTATION_180:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;

            case Surface.ROTATION_270:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Without the flag the user only sees the denied dialog; no new permission request is made
     * from here.
     */
    public void onClickDeviceSearchBtn(View view) {
        if(_permissionFlag == true) {
            // If Bluetooth is off, the system enable prompt is shown and the scan starts later
            // from onActivityResult.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                startScaning();
            }
        } else {
            showPermissionDeneiedDialog();
        }
    }

    private void startScaning() {
        // Below Android 12, scanning also depends on location being on, so the GPS provider is
        // checked first and the user is sent to the settings dialog instead of scanning.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSSettingDialog();
                return;
            }
        }

        Log.e("ブルートゥース", "スキャン開始");

        // The UI switches into its searching state; progress bar visibility also serves as the
        // marker stopScaning reads to know whether a scan is running.
        animationView.setVisibility(View.GONE);
        animationDrawable.stop();
        // Disabling the button keeps a second scan and a second timeout from starting while one is
        // active.
        searchBtn.setEnabled(false);
        searchProgress.setVisibility(View.VISIBLE);

        // Timeout that stops the scan after SCAN_PERIOD; the not-found dialog appears only when no
        // matching device was added during those 10 seconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("ブルートゥース", "検索タイムアウト");

                stopScaning();

                if(mAdapter.getCount() == 0) {
                    showOneButtonDialog(getString(R.string.check), getString(R.string.DCsolarView_device_notfound));
                }
            }
        }, SCAN_PERIOD);

        // Results arrive in scanCallback for as long as the scan runs.
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    private void stopScaning() {
        // Each guard returns early so this can be called from onPause even when no scan was ever
        // started or the hardware is missing.
        if(_permissionFlag == false) {
            return;
        }

        if ( mBluetoothAdapter == null ) {
            return;
        }

        // A progress bar that is not visible means no scan is running, so the scanner is not asked
        // to stop twice.
        if ( searchProgress.getVisibility() != View.VISIBLE ) {
            return;
        }

        Log.e("ブルートゥース", "スキャン停止");

        mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        // Removes the pending timeout so it cannot fire after the scan has already ended here;
        // with null, every callback and message on this handler is cleared.
        mHandler.removeCallbacksAndMessages(null);

        searchBtn.setEnabled(true);
        searchProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Backs the device list with BluetoothDevice objects in the order they were found; callers
     * must call notifyDataSetChanged after changing it.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mLeDevices = null;
        private LayoutInflater                   mInflator;

        public LeDeviceListAdapter(Context context) {
            super();
            mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLeDevices = new ArrayList<BluetoothDevice>();
        }

        /**
         * The current list is emptied first, then the adapter keeps the given list itself rather
         * than a copy; a null array leaves the adapter empty.
         */
        public void addDeviceArray( ArrayList<BluetoothDevice> array ) {
            clear();
            if ( array != null ) {
                mLeDevices = array;
            }
        }

        public void addDevice( BluetoothDevice device ) {
            // contains relies on BluetoothDevice.equals, so repeated advertisements from one
            // device give one row.
            if(mLeDevices.contains(device) == false ) {
                mLeDevices.add(device);
            }
        }

        public BluetoothDevice getDevice( int position ) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem( int i ) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId( int i ) {
            // Rows have no own id, so the position doubles as the id.
            return i;
        }

        @Override
        public View getView( int i, View view, ViewGroup viewgroup ) {
            // A recycled row view is reused and only its text is refreshed; a new one is inflated
            // only when none is supplied.
            if ( view == null ) {
                view = mInflator.inflate(R.layout.dcsolar_device_cell, null);
            }

            BluetoothDevice device = mLeDevices.get(i);

            final TextView deviceName = view.findViewById( R.id.dcsolar_device_cell_name );
            deviceName.setText( device.getName() );

            final TextView deviceAddress = view.findViewById( R.id.dcsolar_device_cell_address );
            deviceAddress.setText( device.getAddress() );

            return view;
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // 検出した場合の処理
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // Devices with no name or an empty name are skipped before the prefix test.
            if (name != null && name.length() != 0) {
                if (name.startsWith(DEVICE_HEADER)) {
                    mAdapter.addDevice(device);
                    // Scan results arrive many times per device; the list is refreshed each time,
                    // even when addDevice found a duplicate.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's adapter is always the LeDeviceListAdapter set in onCreate, so the cast
            // holds; the null check covers a list with no adapter.
            LeDeviceListAdapter adapter = ((LeDeviceListAdapter) parent.getAdapter());
            if (adapter == null) {
                return;
            }

            BluetoothDevice device = ((LeDeviceListAdapter) parent.getAdapter()).getDevice(position);
            if (device == null) return;

            // Log mode waits for a result under DC_SOLAR_LINK_KEY, which onActivityResult
            // forwards; settings mode starts its screen without expecting anything back.
            if(modeType == ModeType.Log) {
                final Intent intent = new Intent(activity, DCSolarLogActivity.class);
                intent.putExtra("DEVICE_NAME", device.getName());
                intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                intent.putExtra("BASE_LOG_DATA", baseLogData);
                startActivityForResult(intent, NewActivity.DC_SOLAR_LINK_KEY);
            } else if(modeType == ModeType.Setting) {
                final Intent intent = new Intent(activity, DCSolarSettingActivity.class);
                intent.putExtra("DEVICE_NAME", device.getName());
                intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                startActivity(intent);
            }
        }
    };

    /**
     * Shows a dialog with one "OK" button that only dismisses it.
     */
    public void showOneButtonDialog(String title, String message) {
        FragmentManager fragmentManager = getFragmentManager();
        MyDialogFragment myAlertDialogFragment = MyDialogFragment.newInstance();
        myAlertDialogFragment.setTitle(title);
        myAlertDialogFragment.setMessage(message);
        myAlertDialogFragment.setNegativeBtn("OK");
        myAlertDialogFragment.show(fragmentManager, "");
    }

    /**
     * Same one-button dialog as above, but tapping OK closes this activity; onResume uses it when
     * no Bluetooth adapter exists.
     */
    public void showOneButtonBackDialog(String title, String message){
        FragmentManager fragmentManager = getFragmentManager();
        MyDialogFragment myAlertDialogFragment = MyDialogFragment.newInstance();
        myAlertDialogFragment.setTitle(title);
        myAlertDialogFragment.setMessage(message);
        myAlertDialogFragment.setNegativeBtn("OK");
        myAlertDialogFragment.setOnClickListener( new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        myAlertDialogFragment.show(fragmentManager, "");
    }

    /**
     * Called both when the user refuses the permission prompt and when the search button is tapped
     * without permission.
     */
    private void showPermissionDeneiedDialog() {
        // Android 12 (S) is the same line used in requestPermission, so the message matches
        // the permission that was actually requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            showOneButtonDialog(getString(R.string.check), getString(R.string.location_permission_bluetooth_denied_12));
        } else {
            showOneButtonDialog(getString(R.string.check), getString(R.string.location_permission_bluetooth_denied));
        }
    }

    /**
     * Offers to open the system location settings; the user must come back and tap search again,
     * since nothing restarts the scan after the settings screen.
     */
    private void showGPSSettingDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        MyDialogFragment myAlertDialogFragment = MyDialogFragment.newInstance();
        myAlertDialogFragment.setTitle(getString(R.string.check));
        myAlertDialogFragment.setMessage(getString(R.string.DCsolarView_gps_disable));
        myAlertDialogFragment.setPositiveBtn("OK");
        myAlertDialogFragment.setNegativeBtn(getString(R.string.cancel));
        myAlertDialogFragment.setOnClickListener(new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens settings; the cancel button just dismisses the
                // dialog.
                if ( which == DialogInterface.BUTTON_POSITIVE ) {
                    Intent setgps = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity( setgps );
                }
            }
        });
        myAlertDialogFragment.show(fragmentManager, "");
    }

}
