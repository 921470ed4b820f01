/*
 * Reads and writes a dive computer's settings over Bluetooth LE and shows them as editable switch,
 * spinner and time cells. connect() opens GATT to the address from the Intent. The GATT callback
 * then discovers the service, finds three characteristics and turns on notifications. It sends a
 * first XON on the flow-control characteristic, and once that write lands it starts the read pass.
 * Each command goes out on the transmit characteristic, and each reply ends with a carriage return
 * on the receive characteristic. The reply is parsed into dcSetting, sendIndex advances and the
 * next command goes out. The save button runs the same loop with set commands from sendIndex 1.
 * Progress and redraws go through a main-looper Handler, and prosessingFlag blocks input while a
 * pass runs.
 */
package jp.quarotia.divinglog.dcsolar;

import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.UUID;

import jp.quarotia.divinglog.MyDialogFragment;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.DCSetting;
import jp.quarotia.divinglog.entity.Setting;

/**
 * One instance drives one device session. The progress views, dcSetting and the transfer counters
 * are shared between UI callbacks and GATT callbacks, so a new pass must only start when
 * prosessingFlag is false.
 */
public class DCSolarSettingActivity extends Activity {

    // ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    // 定数

    private static final String TAG = "BLESample";


    private static final String mTestSampleTextMoon = "The Moon (Latin: Luna) is Earth's only natural satellite.[e][f][8] Although not the largest natural satellite in the Solar System, among the satellites of major planets it is the largest relative to the size of the object it orbits (its primary).[g][h] It is the second-densest satellite among those whose densities are known (after Jupiter's satellite Io).\rThe Moon is thought to have formed approximately 4.5 billion years ago, not long after Earth. Although there have been several hypotheses for its origin in the past, the current most widely accepted explanation is that the Moon formed from the debris left over after a giant impact between Earth and a Mars-sized body.\rThe Moon is in synchronous rotation with Earth, always showing the same face with its near side marked by dark volcanic maria that fill between the bright ancient crustal highlands and the prominent impact craters. It is the second-brightest regularly visible celestial object in Earth's sky (after the Sun), as measured by illuminance on Earth's surface. Although it can appear a very bright white, its surface is actually dark, with a reflectance just slightly higher than that of worn asphalt. Its prominence in the sky and its regular cycle of phases have, since ancient times, made the Moon an important cultural influence on language, calendars, art, and mythology.\rThe Moon's gravitational influence produces the ocean tides and the slight lengthening of the day. The Moon's current orbital distance is about thirty times the diameter of Earth, causing it to have an apparent size in the sky almost the same as that of the Sun. This allows the Moon to cover the Sun nearly precisely in total solar eclipse. This matching of apparent visual size is a coincidence. The Moon's linear distance from Earth is currently increasing at a rate of 3.82+-0.07 centimetres (1.504+-0.028 in) per year, but this rate is not constant.\rThe Soviet Union's Luna programme was the first to reach the Moon with unmanned spacecraft in 1959; the United States' NASA Apollo program achieved the only manned missions to date, beginning with the first manned lunar orbiting mission by Apollo 8 in 1968, and six manned lunar landings between 1969 and 1972, with the first being Apollo 11. These missions returned over 380 kg of lunar rocks, which have been used to develop a geological understanding of the Moon's origin, the formation of its internal structure, and its subsequent history. After the Apollo 17 mission in 1972, the Moon has been visited by only unmanned spacecraft.\r";

    // BLE
    private static final int DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_SIZE = 160;
    /**
     * Writes of command bytes from sendGetCommand and sendSetCommand go to this characteristic.
     * onCharacteristicWrite clears mTxWriteCharacteristicWait when such a write succeeds.
     */
    private static final String DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a14";
    private static final int DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_SIZE = 160;
    private static final int DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_MARGIN = 8;
    /**
     * Replies arrive as notifications on this characteristic and are collected in
     * onCharacteristicChanged until a carriage return is seen.
     */
    private static final String DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a13";
    /**
     * The three characteristics below are looked up inside this service in onServicesDiscovered;
     * if the service is missing the activity ends through a dialog.
     */
    private static final String DEVICE_DA14580_SPECIAL_SERVICE_UUID = "c4acde54-23a2-4008-99ae-8c4297647a12";
    /**
     * Carries one byte in each direction: this side writes SPI_XON or SPI_XOFF, and the device
     * notifies 1 or 2, which onCharacteristicChanged maps to mTxFlowControlFlag.
     */
    private static final String DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a15";


    // BLE
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";




    // ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    // 列挙型

    private enum BleStatus{
        DISCONNECTED, CONNECT_GATT, CONNECT_RETRY, SERVICE_NOT_FOUND, SERVICE_FOUND,
        CHARACTERISTIC_NOT_FOUND, CHARACTERISTIC_FOUND, NOTIFICATION_REGISTERED,
        NOTIFICATION_REGISTER_FAILED, CONNECTION_COMPLETE, CLOSED;

        /**
         * メッセージに状態を追加したものを作成する
         * @return
         */
        public Message message() {
            // The state travels in obj, and what stays at its default of 0.
            Message ret_value = new Message();
            ret_value.obj = this;
            return ret_value;
        }
    }



    // ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    // インスタンス変数

    // Intent関連（画面の遷移元から受け取る値）
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    /**
     * Both extras are read once in onCreate; a missing address makes connect() show the failure
     * dialog instead of connecting.
     */
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private String mDeviceName;
    private String mDeviceAddress;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set by connect() and closed and set to null by disconnect(); every characteristic and
     * descriptor write goes through it, so it must be non-null before a send.
     */
    private BluetoothGatt mBluetoothGatt;

    // BLEデバイス情報
    private String mBluetoothDeviceAddress;
    /**
     * Filled in onServicesDiscovered; the three characteristics below stay null until discovery
     * succeeds, and the send methods and sendRxFlowControl check for that.
     */
    private BluetoothGattService mBluetoothGattService;
    private BluetoothGattCharacteristic mReceiveStringsCharacteristic;
    private BluetoothGattCharacteristic mTransmitStringsCharacteristic;
    private BluetoothGattCharacteristic mFlowControlCharacteristic;
    /**
     * Kept so a later descriptor write can re-enable notifications on the flow-control
     * characteristic.
     */
    private BluetoothGattDescriptor mFlowControlDescriptor;

    // 画面の要素
    private TextView mStatusText;

    // BLE
    private static final int REQUEST_ENABLE_BT = 1;
    private BleStatus mStatus;
    private static final int CONNECT_REQ_RETRY_NUMBER = 10;
    /**
     * Static, so the value is shared by all instances; onCreate resets it to the limit and
     * disconnect() sets it to 0.
     */
    private static int mConnectReqRetryCount = CONNECT_REQ_RETRY_NUMBER;

    private Handler mHandler;


    // TX_COMMAND
    enum txCommandType {
        TX_COMMAND_NONE,

        TX_COMMAND_GET_SETTINGS,
        TX_COMMAND_SET_SETTINGS,
    }
    /**
     * Static and shared across instances. startGetSettings or startSetSettings sets it, the send
     * methods reset it to NONE before writing, and a flow-control XON re-sends the command only
     * while it is still GET or SET.
     */
    private static txCommandType mTxCommand = txCommandType.TX_COMMAND_NONE;


    /**
     * Preference wrapper; only the date-sync flag passes between it and dcSetting: it is loaded in
     * onCreate and saved after a set pass ends.
     */
    private Setting mSetting;

    /**
     * Becomes true on the first showing, so the version dialog appears at most once per activity,
     * even though showSettingData runs after every pass and time edit.
     */
    private boolean versionCheckDialogFlag = false;     // バージョンダイアログの表示有無

    /**
     * Set by onPause when the activity is left mid-transfer; onResume then shows the disconnect
     * dialog, which finishes the activity.
     */
    private boolean stopFlag = false;                   // 通信中に終了した
    /**
     * Starts true, so taps are ignored until the first read pass ends. The handler sets it true at
     * pass start and false on PROGRESS_HIDE, and disconnect() clears it.
     */
    private boolean prosessingFlag = true;

    private LinearLayout progressView = null;
    private TextView progressText = null;
    private ProgressBar progressBar = null;
    /**
     * Index into DCSetting.Command.values() for the command now in flight. A read pass starts at
     * 0, a save pass starts at 1, and each complete reply adds one.
     */
    private int sendIndex = 0;

    private enum ModeType {
        Get,
        Set
    }
    /**
     * Chooses, in onCharacteristicChanged, whether a reply continues a read pass or a save pass;
     * the save button switches it to Set.
     */
    private ModeType modeType = ModeType.Get;

    /**
     * Model behind the screen: replies update it through setValueFromCode, the cells edit it, and
     * getSetCommand turns it into outgoing commands.
     */
    private DCSetting dcSetting = new DCSetting();
    /**
     * Checked when an XON write completes; a read pass starts only while it is false.
     */
    private boolean connectSuccessFlag = false;
    /**
     * False until showSettingData has filled every cell. Until then the UTC guards on the Dst
     * switches are skipped, and the save button resets it so the refill after a write skips them
     * too.
     */
    private boolean displaySuccessFlag = false;





    // ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    // 定数
    private static final int RX_BUFFER_SIZE = 4096;
    /**
     * Once mRxDataCount reaches this, the count is reset and an XON is sent; for example, 20 full
     * 160-byte notifications reach 3200 and trigger it.
     */
    private static final int RX_BUFFER_HIGH_WATER_MARK = 3072;
    private static final int TX_BUFFER_SIZE = 4096;

    /**
     * Flow-control byte values: the same 1 and 2 are written by sendRxFlowControl and matched in
     * notifications from the device.
     */
    private static final byte SPI_NONE = 0;
    private static final byte SPI_XON = 1;
    private static final byte SPI_XOFF = 2;


    /**
     * Decoded text of every receive notification since the last complete reply; it is cleared
     * after each carriage-return-terminated reply is handled.
     */
    private String mReceiveStrings = "";
    /**
     * Raw copy of received bytes, filled up to RX_BUFFER_SIZE and indexed by mRxDataCount.
     */
    private byte mRxData[] = new byte[RX_BUFFER_SIZE];
    private Integer mRxDataCount = 0;
    private byte mTxData[] = new byte[TX_BUFFER_SIZE];
    private Integer mTxDataLength = 0;
    private Integer mTxSendCount = mTxDataLength;
    /**
     * Last flow state the device reported; only XON lets a pending command be re-sent.
     */
    private byte mTxFlowControlFlag = SPI_NONE;
    /**
     * Last value this side wrote. It stays SPI_NONE until the first write, which is how
     * onDescriptorWrite knows to send the first XON, and it stops sendRxFlowControl from writing
     * the same value twice.
     */
    private byte mRxFlowControlFlag = SPI_NONE;


    /**
     * Cleared when a write to the transmit characteristic succeeds.
     */
    private boolean mTxWriteCharacteristicWait = false;



    // ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    // メソッド

    /**
     * Android OSから呼び出されるメソッド
     */

    /**
     * Activityの生成
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which keeps the activity from being recreated on rotation while a
        // transfer runs.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // スクリーンを常に点灯状態にキープ
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // タイトルバーを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウトの適用
        this.setContentView(R.layout.activity_dcsolar_setting);

        // Plain handler on the creating thread.
        mHandler = new Handler();

        // 設定の読み込み
        mSetting = new Setting(getSharedPreferences("setting", MODE_PRIVATE));
        // The date-sync flag comes from saved preferences, and after a finished save pass it is
        // written back there.
        dcSetting.setDateSyncFlag(mSetting.getDcsettingDateSyncFlag());

        // デバイス情報の読み込み
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

        // Bluetoothの有効化
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // A null adapter or disabled Bluetooth only asks the user to enable it; connect() below
        // still runs right away and shows the failure dialog if the adapter is null.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // BLE接続
        mConnectReqRetryCount = CONNECT_REQ_RETRY_NUMBER;
        // The retry count is reset before each fresh connect; everything after this happens in
        // mBluetoothGattCallback.
        connect();


        progressView = (LinearLayout) findViewById(R.id.dcsolar_settings_progress_view);
        progressText = (TextView) findViewById(R.id.dcsolar_settings_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.dcsolar_settings_progress_bar);
        // Matches the 0 to 100 percentage computed for SET_PROGRESS.
        progressBar.setMax(100);
    }

    /**
     * Activityの復帰時に呼び出される
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An interrupted transfer cannot resume, so coming back only shows a dialog whose button
        // finishes the activity.
        if(stopFlag) {
            showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_disconnect));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while a pass runs, or before the first read ends, drops the
        // connection and marks the session stopped for onResume.
        if(prosessingFlag) {
            disconnect();
            stopFlag = true;
        }
    }

    /**
     * Activityの終了
     */
    @Override
    protected void onDestroy() {
        // スクリーンの常時点灯を解除
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Closing GATT here also sends an XOFF first, if one was not already the last value sent.
        disconnect();
        super.onDestroy();
    }




    /**
     * ボタンタッチ時に呼び出されるメソッド
     * @param view
     */

    // 保存ボタンのタッチ
    public void onClickDCSettingSaveBtn(View view) {
        // Ignored while a read or write pass is running.
        if(prosessingFlag) {
            return;
        }
        Log.e("tag", "保存");
        // Index 0 is skipped in a save pass; sending starts at command 1, which also triggers the
        // SET_SET_SETTINGS_PROGRESS message.
        sendIndex = 1;
        modeType = ModeType.Set;
        // Turns off the UTC guards on the Dst switches until the screen is refilled after the
        // write.
        displaySuccessFlag = false;
        startSetSettings();
    }

    // セルボタンのタッチ
    public void onClickSettingCellBtn(View view) {
        if(prosessingFlag) {
            return;
        }
        // The tag is the ItemType ordinal stored by setDataToLayoutCell, so it maps back to the
        // same enum constant.
        int tag = Integer.valueOf(view.getTag().toString());
        DCSetting.ItemType type = DCSetting.ItemType.values()[tag];
        showTimePickerDialog(type);
    }




    // 設定値の表示
    private void showSettingData() {
        {
            // ブザー
            setDataToLayoutSwicth(DCSetting.ItemType.Buzzer);
        } {
            // ライト点灯時間
            int positon = dcSetting.getLightLength().ordinal();
            // Spinner positions are enum ordinals, so the strings from getSpinnerStrings must
            // follow the enum's order.
            setDataToLayoutSpinner(positon, DCSetting.ItemType.LightLength);
        } {
            // Eco設定
            setDataToLayoutSwicth(DCSetting.ItemType.Eco);
        } {
            // 表示：水温単位
            setDataToLayoutSpinner(dcSetting.getTempUnit().ordinal(), DCSetting.ItemType.TempUnit);
        } {
            // 表示：水深単位
            setDataToLayoutSpinner(dcSetting.getDepthUnit().ordinal(), DCSetting.ItemType.DepthUnit);
        } {
            // 経過時間・残り時間
            setDataToLayoutSpinner(dcSetting.getDisplayType().ordinal(), DCSetting.ItemType.DisplayType);
        } {
            // モード
            setDataToLayoutSwicth(DCSetting.ItemType.Mode);
        } {
            // サンプリング間隔
            setDataToLayoutSpinner(dcSetting.getSamplingInterval().ordinal(), DCSetting.ItemType.SamplingInterval);
        } {
            // 警報発報：タイム
            int temp = dcSetting.getIntervalAlarmPosition();
            // The interval and depth alarms store a spinner position directly instead of an enum
            // value.
            setDataToLayoutSpinner(temp, DCSetting.ItemType.IntervalAlarm);
        } {
            // プロファイル保存
            setDataToLayoutSpinner(dcSetting.getProfile().ordinal(), DCSetting.ItemType.Profile);
        } {
            // 警報発報：水深
            setDataToLayoutSpinner(dcSetting.getDepthAlarmPosition(), DCSetting.ItemType.DepthAlarm);
        } {
            // ダイビングアラーム１
            String alarmTime = dcSetting.getAlermTime1Str();
            // Each alarm row pairs a time cell, opened by onClickSettingCellBtn, with an on/off
            // switch.
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.AlarmTime1);
            setDataToLayoutSwicth(DCSetting.ItemType.Alarm1);
        } {
            // ダイビングアラーム２
            String alarmTime = dcSetting.getAlermTime2Str();
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.AlarmTime2);
            setDataToLayoutSwicth(DCSetting.ItemType.Alarm2);
        } {
            // ダイビングアラーム３
            String alarmTime = dcSetting.getAlermTime3Str();
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.AlarmTime3);
            setDataToLayoutSwicth(DCSetting.ItemType.Alarm3);
        } {
            // ダイビングアラーム４
            String alarmTime = dcSetting.getAlermTime4Str();
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.AlarmTime4);
            setDataToLayoutSwicth(DCSetting.ItemType.Alarm4);
        } {
            // スヌーズ時間
            String alarmTime = dcSetting.getSnoozeTimeStr();
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.SnoozeTime);
            setDataToLayoutSwicth(DCSetting.ItemType.Snooze);
        } {
            // タイムレポート
            setDataToLayoutSwicth(DCSetting.ItemType.TimeReport);
        } {
            // タイマー
            String alarmTime = dcSetting.getTimerStr();
            setDataToLayoutCell(alarmTime, DCSetting.ItemType.Timer);
        } {
            // 日時自動補正
            setDataToLayoutSwicth(DCSetting.ItemType.DateSync);
        } {
            // 自動補正をする都市
            setDataToLayoutSpinner(dcSetting.getCityCode().ordinal(), DCSetting.ItemType.CityCode);
        } {
            // 自動Dst
            setDataToLayoutSwicth(DCSetting.ItemType.Dst);
        } {
            // 時間の表示形式
            setDataToLayoutSpinner(dcSetting.getTimeFormat().ordinal(), DCSetting.ItemType.TimeFormat);
        } {
            // ワールドタイム
            setDataToLayoutSpinner(dcSetting.getWTCityCode().ordinal(), DCSetting.ItemType.WTCityCode);
        } {
            // 自動Dst
            setDataToLayoutSwicth(DCSetting.ItemType.WTDst);
        }

        // バージョンがアプリとの整合性が取れているか
        if(dcSetting.getVersion().equals("001020")) {
            showVersionCheckDialog();
        }


        // Set last so the Dst guards apply only to user taps after every cell has been filled.
        displaySuccessFlag = true;
    }

    // セルデータの表示
    private void setDataToLayoutCell(String alarmTime, DCSetting.ItemType type) {
        // The ordinal goes into the button tag so onClickSettingCellBtn can recover the ItemType.
        int tag = type.ordinal();
        int id = type.layoutID();
        String text = type.text(activity);

        // テキスト
        TextView textView =	(TextView)findViewById(id).findViewById(R.id.setting_button_cell1_text);
        textView.setText(text);

        // アラーム時間
        Button button = (Button) findViewById(id).findViewById(R.id.setting_button_cell1_btn);
        button.setSelected(true);
        button.setTag(tag);
        // The trailing marker shows the cell opens a picker; the time string itself comes from
        // dcSetting.
        button.setText(alarmTime + " >");
    }
    // スピナーデータの表示
    private void setDataToLayoutSpinner(int position, final DCSetting.ItemType type) {
        int id = type.layoutID();
        String text = type.text(activity);

        // テキスト
        TextView textView =	(TextView)findViewById(id).findViewById(R.id.setting_spinner_cell1_text);
        textView.setText(text);

        // スピナー
        Spinner spinner =	(Spinner)findViewById(id).findViewById(R.id.setting_spinner_cell1_spinner);
        // A fresh adapter is built on every refill, and the selection is set before the listener
        // is attached.
        String strings[] = dcSetting.getSpinnerStrings(type);
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (type) {
                    case LightLength: {
                        // Maps the selected position straight to the enum constant, so the spinner
                        // must not list more entries than the enum has.
                        dcSetting.setLightLength(DCSetting.LightLength.values()[position]);
                        break;
                    }
                    case TempUnit: {
                        dcSetting.setTempUnit(DCSetting.DCtempUnit.values()[position]);

                        // 東京のときに単位がFはありえないのでチェック。
                        if(dcSetting.getTempUnit() == DCSetting.DCtempUnit.f && dcSetting.getCityCode() == DCSetting.CityCode.TYO) {
                            dcSetting.setTempUnit(DCSetting.DCtempUnit.c);
                            setDataToLayoutSpinner(dcSetting.getTempUnit().ordinal(), DCSetting.ItemType.TempUnit);
                            showOneButtonDialog(getString(R.string.check), getString(R.string.DCSetting_temp_unit_message));
                        }

                        break;
                    }
                    case DepthUnit: {
                        dcSetting.setDepthUnit(DCSetting.DCdepthUnit.values()[position]);

                        // 東京のときに単位がftはありえないのでチェック。
                        if(dcSetting.getDepthUnit() == DCSetting.DCdepthUnit.ft && dcSetting.getCityCode() == DCSetting.CityCode.TYO) {
                            dcSetting.setDepthUnit(DCSetting.DCdepthUnit.m);
                            setDataToLayoutSpinner(dcSetting.getDepthUnit().ordinal(), DCSetting.ItemType.DepthUnit);
                            showOneButtonDialog(getString(R.string.check), getString(R.string.DCSetting_depth_unit_message));
                        }

                        break;
                    }
                    case DisplayType: {
                        dcSetting.setDisplayType(DCSetting.DisplayType.values()[position]);
                        break;
                    }
                    case SamplingInterval: {
                        dcSetting.setSamplingInterval(DCSetting.SamplingInterval.values()[position]);
                        break;
                    }
                    case IntervalAlarm: {
                        dcSetting.setIntervalAlarmPosition(position);
                        break;
                    }
                    case Profile: {
                        dcSetting.setProfile(DCSetting.Profile.values()[position]);
                        break;
                    }
                    case DepthAlarm: {
                        dcSetting.setdepthAlarmPosition(position);
                        break;
                    }
                    case CityCode: {
                        dcSetting.setCityCide(DCSetting.CityCode.values()[position]);

                        // 東京であれば単位は強制的にセルシウスとメートル
                        if(dcSetting.getCityCode() == DCSetting.CityCode.TYO) {
                            boolean unitChanged = dcSetting.getTempUnit() != DCSetting.DCtempUnit.c || dcSetting.getDepthUnit() != DCSetting.DCdepthUnit.m;
                            dcSetting.setTempUnit(DCSetting.DCtempUnit.c);
                            setDataToLayoutSpinner(dcSetting.getTempUnit().ordinal(), DCSetting.ItemType.TempUnit);
                            dcSetting.setDepthUnit(DCSetting.DCdepthUnit.m);
                            setDataToLayoutSpinner(dcSetting.getDepthUnit().ordinal(), DCSetting.ItemType.DepthUnit);

                            String message = getString(R.string.DCSetting_depth_unit_message);

                            message += "\n" + getString(R.string.DCSetting_temp_unit_message);
                            if(unitChanged) {
                                showOneButtonDialog(getString(R.string.check), message);
                            }
                        }
                        if(dcSetting.getCityCode() == DCSetting.CityCode.UTC) {
                        }
                        break;
                    }
                    case TimeFormat: {
                        dcSetting.setTimeFormat(DCSetting.TimeFormat.values()[position]);
                        break;
                    }
                    case WTCityCode: {
                        // Sets the world-time city only; the WTDst switch guard reads this value
                        // later.
                        dcSetting.setWTCityCide(DCSetting.CityCode.values()[position]);
                        if(dcSetting.getWTCityCode() == DCSetting.CityCode.UTC) {
                        }
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    // スイッチボタンの表示
    private void setDataToLayoutSwicth(final DCSetting.ItemType type) {
        int id = type.layoutID();
        String text = type.text(activity);

        // テキスト
        TextView textView =	(TextView)findViewById(id).findViewById(R.id.setting_switch_cell_text);
        textView.setText(text);

        // スイッチ
        Switch switchView =	(Switch)findViewById(id).findViewById(R.id.setting_switch_cell_switch);
        // The checked state is set before this row's listener is attached.
        switchView.setChecked(dcSetting.getSwichFlag(type));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //リスナーの登録
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  {

                // データの反映
                if(displaySuccessFlag && type == DCSetting.ItemType.Dst && dcSetting.getCityCode() == DCSetting.CityCode.UTC){
                    buttonView.setChecked(!isChecked);
                    showOneButtonDialog(getString(R.string.check), getString(R.string.DCSetting_date_utc_setting_check));
                }else if(displaySuccessFlag && type == DCSetting.ItemType.WTDst && dcSetting.getWTCityCode() == DCSetting.CityCode.UTC){
                    buttonView.setChecked(!isChecked);
                    showOneButtonDialog(getString(R.string.check), getString(R.string.DCSetting_wt_utc_setting_check));
                }else{
                    // Every other switch change is written straight into dcSetting; nothing goes
                    // to the device until save.
                    dcSetting.setSwichFlag(isChecked, type);
                }

            }
        });
    }
    // 時間設定
    public void showTimePickerDialog(final DCSetting.ItemType type) {

        // 時間を取得
        int[] values = new int[2];
        // Types without a time keep the initial {0, 0}, so the picker opens at 00:00.
        switch (type) {
            case AlarmTime1: {
                values = dcSetting.getAlermTime1Items();
                break;
            }
            case AlarmTime2: {
                values = dcSetting.getAlermTime2Items();
                break;
            }
            case AlarmTime3: {
                values = dcSetting.getAlermTime3Items();
                break;
            }
            case AlarmTime4: {
                values = dcSetting.getAlermTime4Items();
                break;
            }
            case SnoozeTime: {
                values = dcSetting.getSnoozeTimeItems();
                break;
            }
            case Timer: {
                values = dcSetting.getTimerItems();
                break;
            }
            default: {
                break;
            }
        }

        int hour = values[0];
        int minute = values[1];
        Log.e("tag", hour + ":" + minute);

        // 時間ピッカー
        final TimePicker picker = new TimePicker(activity);
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);

        // ダイアログ
        FragmentManager fm = this.getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(type.text(activity));
        dialog.setPositiveBtn("OK");
        dialog.setNegativeBtn(getString(R.string.cancel));
        dialog.setView(picker);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // The picker is read back through MyDialogFragment.view rather than the
                        // local picker variable.
                        TimePicker picker = (TimePicker) MyDialogFragment.view;
                        int hour = picker.getCurrentHour();
                        int minute = picker.getCurrentMinute();

                        // Activity上の表示変更
                        switch (type) {
                            case AlarmTime1: {
                                dcSetting.setAlermTime1(hour, minute);
                                break;
                            }
                            case AlarmTime2: {
                                dcSetting.setAlermTime2(hour, minute);
                                break;
                            }
                            case AlarmTime3: {
                                dcSetting.setAlermTime3(hour, minute);
                                break;
                            }
                            case AlarmTime4: {
                                dcSetting.setAlermTime4(hour, minute);
                                break;
                            }
                            case SnoozeTime: {
                                dcSetting.setSnoozeTime(hour, minute);
                                break;
                            }
                            case Timer: {
                                dcSetting.setTimer(hour, minute);
                                break;
                            }
                            default:
                                break;
                        }
                        // The whole screen is refilled so the changed time shows in its cell; the
                        // value reaches the device only on save.
                        showSettingData();

                        break;
                    }


                    default:
                        break;
                }
            }
        });
        dialog.show(fm, "");
    }

    /**
     * Bluetoothのコネクト
     */
    private void connect(){
        // Without an adapter or a target address, no connection is tried and the dialog's button
        // ends the activity.
        if (mBluetoothAdapter == null || mDeviceAddress == null) {
            // 接続不可
            showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_failure));
            return;
        }

        // For the same address with an existing GATT object, that object is reused; only if its
        // connect() returns false is a new connection made.
        if (mBluetoothDeviceAddress != null && mDeviceAddress.equals(mBluetoothDeviceAddress)&& mBluetoothGatt != null) {
            // 同じデバイスへの再接続
            if (mBluetoothGatt.connect()) {
                Log.e("ブルートゥース", "再接続成功");
                return;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
        if (device != null) {
           // Direct connection, with autoConnect false; every result arrives in
           // mBluetoothGattCallback.
           mBluetoothGatt = device.connectGatt(DCSolarSettingActivity.this, false, mBluetoothGattCallback);
           mBluetoothDeviceAddress = mDeviceAddress;
        }
    }


    /**
     * Bluetoothのディスコネクト
     */
    private void disconnect() {
        // Cleared first so onPause does not treat the session as still running.
        prosessingFlag = false;
        // GATTのクローズ
        if (mBluetoothGatt != null) {
            // XOFF is written while GATT is still open, since sendRxFlowControl needs
            // mBluetoothGatt for the write.
            sendRxFlowControlXoff();
            mConnectReqRetryCount = 0;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Bluetoothのクローズ
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Field initializer capturing the activity; used as the Context for strings, adapters, the
     * picker and the progress texts.
     */
    private Activity activity = this;
    /**
     * 設定取得開始
     * @return
     */
    private boolean startGetSettings() {
        Log.e("tag", "設定取得開始");

        // Returns false once sendIndex has run past the last command; the reply handler then hides
        // the progress view, which triggers the redraw.
        if(DCSetting.Command.values().length > sendIndex) {
            // Only the first command of a read pass opens the progress view and sets
            // prosessingFlag.
            if(sendIndex == 0) {
                _hndBleHandler.sendEmptyMessage(SET_GET_SETTINGS_PROGRESS);
            }

            // コマンド送信開始
            mTxCommand = txCommandType.TX_COMMAND_GET_SETTINGS;
            sendGetCommand();

            return true;
        }

        return false;
    }
    private void sendGetCommand() {
        // The command is chosen by position in DCSetting.Command.values(), so the enum order is
        // the order sent.
        DCSetting.Command cmd = DCSetting.Command.values()[sendIndex];

        // プログレスのメッセージを送信
        Log.e("tag", cmd.text(activity) + ":取得開始");
        _hndBleHandler.obtainMessage(SET_PROGRESS, sendIndex, 0).sendToTarget();

        mTxCommand = txCommandType.TX_COMMAND_NONE;
        if (mBluetoothGatt != null && mTransmitStringsCharacteristic != null){
            String command = cmd.getCommand();
            // Four extra bytes hold the command chars, a carriage return and a NUL, with the rest
            // left zero. For command "ABC" the 7 bytes are A, B, C, 0x0D, 0x00, 0x00, 0x00.
            byte value[] = new byte[command.length() + 4];

            int count = command.length();
            int x;
            for(x = 0; x < count; x++) {
                // The char-to-byte cast keeps only the low 8 bits, so a command survives intact
                // only if all its chars fit in one byte.
                value[x] = (byte) command.charAt(x);
            }
            value[x] = (byte)0x0D;
            value[x+1] = (byte)0x00;    // Null Terminate
            mTransmitStringsCharacteristic.setValue(value);
            // Only the write is started here; the reply comes as a notification on the receive
            // characteristic.
            mBluetoothGatt.writeCharacteristic(mTransmitStringsCharacteristic); //書き込み実施
        }
    }


    /**
     * 設定設定開始
     * @return
     */
    private boolean startSetSettings() {
        Log.e("tag", "設定設定開始");

        if(DCSetting.Command.values().length > sendIndex) {
            // A save pass begins at index 1, so that is where its progress view opens.
            if(sendIndex == 1) {
                _hndBleHandler.sendEmptyMessage(SET_SET_SETTINGS_PROGRESS);
            }

            // コマンド送信開始
            mTxCommand = txCommandType.TX_COMMAND_SET_SETTINGS;
            sendSetCommand();

            return true;
        }

        return false;
    }
    private void sendSetCommand() {
        DCSetting.Command cmd = DCSetting.Command.values()[sendIndex];

        // プログレスのメッセージを送信
        Log.e("tag", cmd.text(activity) + ":設定開始");
        _hndBleHandler.obtainMessage(SET_PROGRESS, sendIndex, 0).sendToTarget();

        mTxCommand = txCommandType.TX_COMMAND_NONE;
        if (mBluetoothGatt != null && mTransmitStringsCharacteristic != null){

            // 1.コマンドの設定
            String command = dcSetting.getSetCommand(cmd);
            byte value[] = new byte[command.length() + 4];

            int count = command.length();
            int x;
            for(x = 0; x < count; x++) {
                value[x] = (byte) command.charAt(x);
            }
            value[x] = (byte)0x0D;
            value[x+1] = (byte)0x00;    // Null Terminate

            mTransmitStringsCharacteristic.setValue(value);              //Characteristicに値をセットしている
            mBluetoothGatt.writeCharacteristic(mTransmitStringsCharacteristic); //書き込み実施

        }
    }


    private Handler _hndBleHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sent from GATT callback threads; this handler runs on the main looper, so all
                // view changes here happen on the UI thread.
                case SET_GET_SETTINGS_PROGRESS: {
                    progressText.setText(DCSetting.Command.Version.text(activity));
                    progressBar.setProgress(0);
                    progressView.setVisibility(View.VISIBLE);
                    prosessingFlag = true;
                    break;
                }
                case SET_SET_SETTINGS_PROGRESS: {
                    // The first label differs by pass because a save starts at a later command.
                    progressText.setText(DCSetting.Command.Date.text(activity));
                    progressBar.setProgress(0);
                    progressView.setVisibility(View.VISIBLE);
                    prosessingFlag = true;
                    break;
                }
                case SET_PROGRESS: {
                    // arg1 is the index of the command sent; sendIndex may have moved on since,
                    // as replies come on the GATT thread.
                    if(modeType == ModeType.Get) {
                        progressText.setText(DCSetting.Command.values()[msg.arg1].text(activity));
                        // A read pass counts all N commands. With N = 10, index 5 gives 5 /
                        // 10, which is 50 percent.
                        float fValue = (float)msg.arg1 / (float)DCSetting.Command.values().length;
                        progressBar.setProgress((int) (fValue * 100.0f));
                    }
                    else {
                        progressText.setText(DCSetting.Command.values()[msg.arg1].text(activity));
                        // A save pass skips index 0, so it divides by N - 1. With N = 10,
                        // index 5 gives 5 / 9, which is 0.555 and shows as 55 percent.
                        float fValue = (float)msg.arg1 / (DCSetting.Command.values().length - 1.0f);
                        progressBar.setProgress((int) (fValue * 100.0f));
                    }
                    break;
                }
                case PROGRESS_HIDE: {
                    // Ends every pass: the spinner hides, input unlocks, and the screen is
                    // refilled from dcSetting.
                    progressView.setVisibility(View.INVISIBLE);
                    prosessingFlag = false;
                    showSettingData();
                    break;
                }
            }
        }
    };

    /**
     * プログレス表示用ハンドラーのメッセージ
     */
    private final int SET_GET_SETTINGS_PROGRESS = 0;
    private final int SET_SET_SETTINGS_PROGRESS = 1;
    private final int SET_PROGRESS = 2;
    private final int PROGRESS_HIDE = 3;
    private int progressInt = 0;

    /**
     * BluetoothのCallbak
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connection Stateの変更
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //接続成功
                Log.e("GATT", "GATTへ接続成功");
                // Service discovery starts as soon as the link is up; setup continues in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("GATT", "切断された");
                // Any disconnect, including one during a pass, ends the activity through the
                // dialog button.
                showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_disconnect));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e("GATT", "サービス発見");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // DA14580サービスを取得
                mBluetoothGattService = gatt.getService(UUID.fromString(DEVICE_DA14580_SPECIAL_SERVICE_UUID));
                // A device without the service cannot be used, so the activity ends.
                if (mBluetoothGattService == null) {
                    showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_service_notfound));
                } else {
                    Log.e("GATT", "サービスを見つけた");

                    mReceiveStringsCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID));
                    mTransmitStringsCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID));
                    mFlowControlCharacteristic= mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID));
                    // All three characteristics are required; if any is missing the activity ends.
                    if (mFlowControlCharacteristic == null ||  mReceiveStringsCharacteristic == null || mTransmitStringsCharacteristic == null) {
                        Log.e("GATT", "キャラクタリスティックが見つからなかった");
                        showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_characteristic_notfound));
                    }
                    else {
                        Log.e("GATT", "全てのキャラクタリスティックを見つけた");

                        boolean receiveStringsf;
                        boolean receiveFlowf;
                        boolean receieveStringsdis;
                        boolean receieveFlowdis;

                        // Local notification routing is turned on for both incoming
                        // characteristics; the device is told separately through their CCC
                        // descriptors below.
                        receiveStringsf = gatt.setCharacteristicNotification(mReceiveStringsCharacteristic, true);
                        receiveFlowf = gatt.setCharacteristicNotification(mFlowControlCharacteristic, true);
                        receieveStringsdis = false;
                        receieveFlowdis = false;

                        BluetoothGattDescriptor descriptor;
                        descriptor = mReceiveStringsCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        // Writing ENABLE_NOTIFICATION_VALUE to the receive characteristic's CCC
                        // descriptor makes the device send replies.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            receieveStringsdis = true;
                        }

                        mFlowControlDescriptor = mFlowControlCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        // The flow-control descriptor is stored so requestReadTxFlowControl can
                        // rewrite it later. It is written in onDescriptorWrite once the receive
                        // descriptor's write has landed, as GATT runs one write at a time.
                        if (mFlowControlDescriptor != null) {
                            mFlowControlDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            receieveFlowdis = true;
                        }

                        // Failure in either the local or the descriptor step ends the activity; on
                        // success the next step is in onDescriptorWrite.
                        if(receiveStringsf == false || receiveFlowf == false || receieveStringsdis == false ||receieveFlowdis == false){
                            Log.e("GATT", "Characteristics通知設定失敗");
                            showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_notify_failure));
                        }else{
                            Log.e("GATTT", "Characteristics通知設定完了");
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e("Characteristic", "読み出し");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID CharUuid = characteristic.getUuid();
                if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0){
                }
                if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0){
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e("Characteristic", "書き込み:" + characteristic.getUuid().toString());

            // Failed writes are ignored, so a lost command write stalls the pass with the progress
            // view still up.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID CharUuid = characteristic.getUuid();
                if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0){
                    Log.e("Characteristic", "受信用");
                }
                if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0){
                    Log.e("Characteristic", "送信用");
                    mTxWriteCharacteristicWait = false;
                }
                if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID)) == 0){
                    Log.e("Characteristic", "受信用フローコントロール:" + mRxFlowControlFlag);
                    // A completed XON write starts the read pass. The first one is sent from
                    // onDescriptorWrite, so reading begins only after notifications are set up.
                    if (mRxFlowControlFlag == SPI_XON) {
                        boolean writeFlag = false;
                        if(connectSuccessFlag == false) {
                            writeFlag = true;
                        }
                        if(writeFlag) {
                            // コマンドの送信開始
                            startGetSettings();
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("Notification", "受信");

            int size;
            UUID CharUuid = characteristic.getUuid();
            Log.e("Notification", "受信:" + CharUuid.toString());

            if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0){
                // The copy into mRxData is limited to the free space. With 4000 bytes stored and a
                // 160-byte chunk, only 96 are copied, while the text below still uses the whole
                // chunk.
                byte rx[] = characteristic.getValue();
                size = rx.length;
                if(size > RX_BUFFER_SIZE - mRxDataCount) {
                    size = RX_BUFFER_SIZE - mRxDataCount;
                }
                for(int i = 0; i < size; i++){
                    mRxData[mRxDataCount++] = rx[i];
                }

                mReceiveStrings = mReceiveStrings + new String(rx);
                if (mReceiveStrings.length() > 0){
                    // A reply is complete once a carriage return appears. All text gathered so
                    // far, including anything after the return, goes to setValueFromCode, and then
                    // the buffer is cleared.
                    if(mReceiveStrings.indexOf("\r") >= 0) {
                        if(modeType == ModeType.Get) {
                            Log.e("tag", "取得:" + mReceiveStrings);
                            // The index is advanced before startGetSettings, so it sends the next
                            // command; when none is left it returns false.
                            sendIndex++;

                            // 受信値を設定に反映
                            dcSetting.setValueFromCode(mReceiveStrings);
                            if (startGetSettings() == false) {
                                Log.e("TEST", "取得完了");
                                _hndBleHandler.sendEmptyMessage(PROGRESS_HIDE);
                            }

                        }
                        else {
                            Log.e("tag", "設定結果:" + mReceiveStrings);
                            // Set replies are parsed the same way, so the model takes whatever the
                            // device reports after each write.
                            sendIndex++;

                            // 受信値を設定に反映
                            dcSetting.setValueFromCode(mReceiveStrings);
                            // When the last set command has been answered, progress closes and the
                            // date-sync flag is saved, since it is stored in preferences.
                            if(startSetSettings() == false) {

                                _hndBleHandler.sendEmptyMessage(PROGRESS_HIDE);

                                // 自動補正の保存
                                mSetting.setDcsettingDateSyncFlag(dcSetting.getDateSyncFlag());
                                mSetting.saveSeting(getSharedPreferences("setting", MODE_PRIVATE));
                            }

                        }
                        mReceiveStrings = "";
                    }
                }

                // Resets the raw byte count at the high-water mark and requests XON;
                // sendRxFlowControl writes only if XON is not already the last value sent.
                if(mRxDataCount >= RX_BUFFER_HIGH_WATER_MARK){
                    mRxDataCount = 0;
                    Log.e("Notification", "バッファクリア");
                    sendRxFlowControlXon();
                }
            }
            if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0){
                Log.e("Notification", "TRANSMIT_STRINGS_CHARACTERISTIC_UUID");
            }
            if(CharUuid.compareTo(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID)) == 0){
                Log.e("Notification", "フローコントロール");
                byte flow[] = characteristic.getValue();
                // Byte 1 means XON and 2 means XOFF; any other byte leaves the previous state
                // unchanged.
                if(flow.length > 0) {
                    if (flow[0] == SPI_XON) {
                        mTxFlowControlFlag = SPI_XON;
                    } else if (flow[0] == SPI_XOFF) {
                        mTxFlowControlFlag = SPI_XOFF;
                    }
                }
                // On XON, the command armed by startGetSettings or startSetSettings is sent again,
                // if it is still pending.
                if(mTxFlowControlFlag == SPI_XON){
                    if(mTxCommand == txCommandType.TX_COMMAND_GET_SETTINGS) { // GET SETTINGS
                        sendGetCommand();
                    }
                    else if (mTxCommand == txCommandType.TX_COMMAND_SET_SETTINGS){        // SET SETTINGS
                        sendSetCommand();
                    }
                }else{
                    Log.e("Notification", "フローコントロールがOFF");
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e("ディスクリプタ", "書き込み");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID DesUuid = descriptor.getUuid();
                Log.e("ディスクリプタ", "確認のため再度読み込み");
                // Both CCC writes end here: the receive one's completion writes the flow-control
                // one, whose completion, with mRxFlowControlFlag still at SPI_NONE, sends the
                // initial XON. Its write completion then starts the read pass.
                if(DesUuid.compareTo(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG)) == 0){
                    Log.e("ディスクリプタ", "コンフィグのディスクリプタ");
                    if (descriptor.getCharacteristic() == mReceiveStringsCharacteristic && mFlowControlDescriptor != null) {
                        gatt.writeDescriptor(mFlowControlDescriptor);
                    } else if (mRxFlowControlFlag == SPI_NONE) {
                        Log.e("ディスクリプタ", "ディスクリプタをONにする（初回）");
                        sendRxFlowControlXon();
                    }
                    Log.e("ディスクリプタ", "コンフィグのディスクリプタ22");
                }
            }
        }
    };


    private void sendRxFlowControlXoff() {
        Log.e("フロー制御", "XOFF");
        sendRxFlowControl(SPI_XOFF);
    }
    private void sendRxFlowControlXon() {
        Log.e("フロー制御", "XON");
        sendRxFlowControl(SPI_XON);
    }
    private void sendRxFlowControl(byte flowControl) {
        byte data[] = new byte[1];
        data[0] = flowControl;

        // Repeated requests for the same state are dropped, so one XON or XOFF is sent per change.
        if (mRxFlowControlFlag != flowControl){
            // サービス検出前はキャラクタリスティックが未取得
            if (mFlowControlCharacteristic != null && mFlowControlCharacteristic.setValue(data)) {              //Characteristicに値をセットしている
                mRxFlowControlFlag = flowControl;
                mBluetoothGatt.writeCharacteristic(mFlowControlCharacteristic); //書き込み実施
            }
            // Logs the resulting flow state on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRxFlowControlFlag == SPI_NONE) {
                        Log.e("SPI", "Rx:None");
                    } else if (mRxFlowControlFlag == SPI_XOFF) {
                        Log.e("SPI", "Rx:Xoff");
                    } else if (mRxFlowControlFlag == SPI_XON) {
                        Log.e("SPI", "Rx:Xon");
                    }
                }
            });
        }
    }
    // 未使用
    private void requestReadTxFlowControl() {
        Log.e("送信バッファ", "フロー制御信号の読み出しをリクエストする");
        if (mFlowControlDescriptor != null){
            Log.e("送信バッファ", "フロー制御信号の読み出しをリクエストを実行");
            mFlowControlDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(mFlowControlDescriptor);
        }
    }

    // バージョン確認ダイアログ
    public void showVersionCheckDialog() {
        // Guards against a second dialog, since showSettingData runs after every pass and every
        // time edit.
        if(versionCheckDialogFlag) {
            return;
        }
        versionCheckDialogFlag = true;
        // ダイアログ
        FragmentManager fm = this.getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.check));
        dialog.setMessage(getString(R.string.DCsolarView_version_check_message));
        dialog.setNegativeBtn(getString(R.string.cancel));
        dialog.setPositiveBtn(getString(R.string.DCsolarView_version_check_btn));
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // 電話をかける
                        Uri uri = Uri.parse("tel://0120000000");
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(it);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        dialog.show(fm, "");
    }

    // ダイアログ表示
    public void showOneButtonDialog(String title, String message) {
        // The only button is the negative one labelled OK, and no listener is set, so it just
        // closes the dialog.
        FragmentManager fm = this.getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeBtn("OK");
        dialog.show(fm, "");
    }

    public void showOneButtonBackDialog(String title, String message) {
        FragmentManager fm = this.getFragmentManager();
        MyDialogFragment dialog = MyDialogFragment.newInstance();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeBtn("OK");
        // Any button ends the activity; the connection and setup failure paths use this dialog.
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                finish();
            }
        });
        dialog.show(fm, "");
    }

}
