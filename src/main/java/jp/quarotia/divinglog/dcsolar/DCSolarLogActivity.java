/*
 * Connects over Bluetooth LE GATT to the device whose address arrives in the Intent, asks it for a
 * list of log indexes, then fetches the logs the user picks and either returns them to the caller
 * or saves them. The GATT callback drives the flow: a connection starts service discovery, and
 * discovery turns on notifications for the receive and flow-control characteristics. The first
 * descriptor write sends XON, and when that XON write completes the "i" command goes out.
 * Notifications collect text until a '\r' arrives. A reply starting with "i" fills the list; one
 * starting with "l" is decoded, then the next selected log is requested, and when none remain a
 * confirmation dialog opens. Progress and list changes reach the screen through handlers, and
 * prosessingFlag blocks clicks and new fetches while work runs.
 */
package jp.quarotia.divinglog.dcsolar;

import android.app.ActionBar;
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
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import jp.quarotia.divinglog.LogListActivity;
import jp.quarotia.divinglog.MyDialogFragment;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.DCLinkData;
import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.Dao;
import jp.quarotia.divinglog.tools.StringTool;

public class DCSolarLogActivity extends Activity{

	private static final String TAG = "BLESample"; // ログデバッグ用TAG

	// 親画面から渡されるデバイス名・アドレス用キー　	
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	/**
	 * Intent extra keys; the device address is required by connect(), and the name is only stored.
	 */
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	/**
	 * Key for a Parcelable LogData; in bulk mode the first fetched log is written into it and
	 * saved.
	 */
	public static final String BASE_LOG_DATA = "BASE_LOG_DATA";

	// ステート状態(DISCOVERY含む)
	private BleStatus mStatus = BleStatus.DISCONNECTED;

	// Bluetooth有効化リクエスト用コード
	private static final int REQUEST_ENABLE_BT = 1;

	// 送受信バッファーサイズと受信バッファーのハイウォータマーク(Xoff送信用)
	private static final int RX_BUFFER_SIZE = 	4096;
	private static final int TX_BUFFER_SIZE = 	4096;
	/**
	 * 4096 * 3 / 4 = 3072; when mRxDataCount reaches this the count is reset and
	 * sendRxFlowControlXon is called.
	 */
	private static final int RX_BUFFER_HIGH_WATER_MARK = RX_BUFFER_SIZE * 3 / 4; // 75パーセントの値

	// 受信キャラクタリスティックの上限サイズ
	private static final int DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_SIZE = 160;
	// 送信キャラクタリスティックの上限サイズと、そこからの引き算値
	private static final int DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_SIZE = 160; // DA14580が受信可能なサイズ
	private static final int DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_MARGIN = 8;
	
	// DA14580サービスUUID
	private static final String DEVICE_DA14580_SPECIAL_SERVICE_UUID = "c4acde54-23a2-4008-99ae-8c4297647a12";
	// DA14580キャラクタリスティックUUID
	private static final String DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a13";
	private static final String DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a14";
	/**
	 * Flow-control characteristic carrying one byte, SPI_XON or SPI_XOFF, written by this side and
	 * notified by the remote.
	 */
	private static final String DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID = "c4acde54-23a2-4008-99ae-8c4297647a15";	
	// キャラクタリスティックディスクリプタUUID
	private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	// テスト用サンプルテキスト
	private static final String mTestSampleTextMoon = 	
			"The Moon (Latin: Luna) is Earth's only natural satellite.[e][f][8] Although not the largest natural satellite in the Solar System, among the satellites of major planets it is the largest relative to the size of the object it orbits (its primary).[g][h] It is the second-densest satellite among those whose densities are known (after Jupiter's satellite Io).\r" +
			"The Moon is thought to have formed approximately 4.5 billion years ago, not long after Earth. Although there have been several hypotheses for its origin in the past, the current most widely accepted explanation is that the Moon formed from the debris left over after a giant impact between Earth and a Mars-sized body.\r" +
			"The Moon is in synchronous rotation with Earth, always showing the same face with its near side marked by dark volcanic maria that fill between the bright ancient crustal highlands and the prominent impact craters. It is the second-brightest regularly visible celestial object in Earth's sky (after the Sun), as measured by illuminance on Earth's surface. Although it can appear a very bright white, its surface is actually dark, with a reflectance just slightly higher than that of worn asphalt. Its prominence in the sky and its regular cycle of phases have, since ancient times, made the Moon an important cultural influence on language, calendars, art, and mythology.\r" +
			"The Moon's gravitational influence produces the ocean tides and the slight lengthening of the day. The Moon's current orbital distance is about thirty times the diameter of Earth, causing it to have an apparent size in the sky almost the same as that of the Sun. This allows the Moon to cover the Sun nearly precisely in total solar eclipse. This matching of apparent visual size is a coincidence. The Moon's linear distance from Earth is currently increasing at a rate of 3.82+-0.07 centimetres (1.504+-0.028 in) per year, but this rate is not constant.\r" +
			"The Soviet Union's Luna programme was the first to reach the Moon with unmanned spacecraft in 1959; the United States' NASA Apollo program achieved the only manned missions to date, beginning with the first manned lunar orbiting mission by Apollo 8 in 1968, and six manned lunar landings between 1969 and 1972, with the first being Apollo 11. These missions returned over 380 kg of lunar rocks, which have been used to develop a geological understanding of the Moon's origin, the formation of its internal structure, and its subsequent history. After the Apollo 17 mission in 1972, the Moon has been visited by only unmanned spacecraft.\r";	

	// Bluetoothデバイス情報
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Set by connect() and nulled by disconnect(); every send method returns early while it is
	 * null.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Address used for the last connectGatt; lets connect() reuse the existing mBluetoothGatt for
	 * the same device instead of creating a new one.
	 */
	private String mBluetoothDeviceAddress;

	// 親画面から渡されたログデータ
	private LogData baseLogData;
	
	//受信データ格納
	private byte[] mRxData = new byte[RX_BUFFER_SIZE]; // 受信データ保持用バッファー
	/**
	 * Bytes stored in mRxData since the last reset; the copy loop clamps to the free space, so it
	 * never goes past RX_BUFFER_SIZE.
	 */
	private Integer mRxDataCount = 0; // 受信データ有効バイト数
	/**
	 * Text of the current reply, built across notifications; it is parsed and emptied once it
	 * holds a '\r'.
	 */
	private String mReceiveStrings = ""; // 受信したデータを１キャラクタリスティックごとに累積する文字列
	// 送信データ格納
	private byte[] mTxData = new byte[TX_BUFFER_SIZE]; // 送信データ保持用バッファー（親機への送信データ）
	private Integer mTxDataLength = 0; // 送信データ有効バイト数
	private Integer mTxSendCount = mTxDataLength; // 送信データ送信済バイト数
	
	
	// サービス、キャラクタリスティック、ディスクリプタ
	private BluetoothGattService mBluetoothGattService;
	// 受信用、送信用および受信バッファーフロー
	private BluetoothGattCharacteristic mReceiveStringsCharacteristic;
	private BluetoothGattCharacteristic mTransmitStringsCharacteristic;
	private BluetoothGattCharacteristic mFlowControlCharacteristic;

	/**
	 * Client configuration descriptor of the flow-control characteristic, kept so
	 * requestReadTxFlowControl can write it again.
	 */
	private BluetoothGattDescriptor mFlowControlDescriptor; // リモートから受信バッファーのフロー制御を受けるためのrequestRead送信用

	// 親機へ XOFF 送信中かどうか (Remote Rx Flow OFF = Local Tx, remote RX = local TX)
	private byte mTxFlowControlFlag = 0;
	/**
	 * SPI_NONE is the start value of mRxFlowControlFlag and means nothing has been written yet;
	 * onDescriptorWrite sends the first XON only in that state.
	 */
	private static final byte SPI_NONE = 0;
	private static final byte SPI_XON = 1;
	private static final byte SPI_XOFF = 2;
	// RX_XON を送信中かどうか (Local Rx Flow OFF = Remote Tx, remote TX = local Rx)
	private byte mRxFlowControlFlag = 0;
	// 送信準備(writeCharacteristic呼び出し)中かどうか
	private boolean mTxWriteCharacteristicWait = false;

	// 発行するコマンドの種類
	static enum txCommandType {
		TX_COMMAND_NONE, // コマンド無し
		TX_COMMAND_LOG_INDEX, // ログインデックス取得
		TX_COMMAND_LOG_DATA, //ログデータを取得
	}
	/**
	 * Static, so its value is shared across instances; set to LOG_INDEX or LOG_DATA just before a
	 * send, and the send methods reset it to NONE.
	 */
	static private txCommandType mTxCommand = txCommandType.TX_COMMAND_NONE;
	
	private ListView listView = null;
	/**
	 * Shows the log index strings from the last "i" reply; row checkmarks come from logIndexArray.
	 */
	private LogIndexAdapter mAdapter = null;

	/**
	 * Connection stage names; only the DISCONNECTED value is assigned in this code.
	 */
	private enum BleStatus {
		// 列挙型の定義
		DISCONNECTED,
		CONNECT_GATT,
		CONNECT_RETRY,
		SERVICE_NOT_FOUND,
		SERVICE_FOUND,
		CHARACTERISTIC_NOT_FOUND,
		CHARACTERISTIC_FOUND,
		NOTIFICATION_REGISTERED,
		NOTIFICATION_REGISTER_FAILED,
		CONNECTION_COMPLETE,
		CLOSED,
		;

		/**
		 * Builds a new Message carrying this constant in obj; what stays 0.
		 */
		public Message message() {
			Message msg = new Message();
			msg.obj = this;
			return msg;
		}
	}
	

	/**
	 * Created in onCreate, so Runnables posted from GATT callbacks run on the UI thread.
	 */
	private Handler mHandler;
	private Dao mDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//データベース作成
		mDao = new Dao(activity);
		
		//初期化
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //縦固定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //スリープさせない


		//アクションバーの色の設定
		ActionBar actionBar = getActionBar();
		// The action bar colour comes from a resource, so it can be restyled without touching
		// code.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
		//アクションバーのタイトルと文字の色を設定
		String title = getString(R.string.home_log);
		int actionBarTitleColor  =  getResources().getColor(R.color.white);
		// Drops alpha and formats the RGB part as "#RRGGBB" for an HTML font tag; a colour with
		// red, green and blue of 255 gives 0xFFFFFF and "#FFFFFF".
		actionBar.setTitle(Html.fromHtml("<font color=\""+ String.format(Locale.US, "#%06X", (0xFFFFFF & Color.argb(0,Color.red(actionBarTitleColor),Color.green(actionBarTitleColor),Color.blue(actionBarTitleColor)))) +"\">" + title + "</font>"));

		// レイアウトをセット
		setContentView(R.layout.activity_dcsolar_log);

		// mHandler must exist before connect(), because the GATT callbacks may post list updates
		// through it.
		mHandler = new Handler();

		// 親画面から渡されたデバイス名・アドレス取り出し
		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		// The LogData stays in this field until a bulk save writes the first fetched log into it.
		baseLogData = (LogData)intent.getParcelableExtra(BASE_LOG_DATA);

		mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		// A missing or disabled adapter triggers the system enable request, but connect() still
		// runs right away; with a null adapter it shows the back dialog.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
		}

		//接続回数を初期化
		mConnectReqRetryCount = CONNECT_REQ_RETRY_NUMBER;

		// デバイス接続
		connect();

		//ログモードの設定
		segBtn0 = (Button)findViewById(R.id.dcsolar_log_segbtn0);
		// The disabled segment button marks the active mode, so disabling segBtn0 matches the
		// starting mode BULK.
		segBtn0.setEnabled(false);
		segBtn1 = (Button)findViewById(R.id.dcsolar_log_segbtn1);	
		
		
		//リストの設定
		listView = (ListView)findViewById(R.id.dcsolar_log_listview);
		// Taps on rows toggle selection through mListItemClickListener.
		listView.setOnItemClickListener(mListItemClickListener);

		mAdapter = new LogIndexAdapter(activity);
		// The adapter starts empty and is filled when the "i" reply is decoded.
		listView.setAdapter(mAdapter);
		
		//プログレスの設定
		progressView = (LinearLayout)findViewById(R.id.dcsolar_log_progress_view);
		progressText = (TextView)findViewById(R.id.dcsolar_log_progress_text);
		progressBar = (ProgressBar)findViewById(R.id.dcsolar_log_progress_bar);
		// The 0..100 range matches progressInt, which is the receive fraction times 100.
		progressBar.setMax(100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// stopFlag is set only when onPause disconnected mid-work; on return the user gets a
		// dialog whose OK finishes the activity.
		if(stopFlag){
			showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_disconnect));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//処理中のときは切断する
		if(prosessingFlag){
			disconnect();
			stopFlag = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the keep-screen-on flag added in onCreate, then releases the GATT connection.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //スリープさせない解除
		disconnect();
		super.onDestroy();
	}
	
	/**
	 * Locks the requested orientation to the current display rotation, using only the four
	 * right-angle cases and portrait for any other value.
	 */
	private void fixDisplayOrientation() {
		// 画面の向きを取得
		int displayOrientation =  getWindowManager().getDefaultDisplay().getRotation();

		// ディスプレイの向きを簡易的に取得（縦横対向のみ）
		switch (displayOrientation) {
		case Surface.ROTATION_0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case Surface.ROTATION_90:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case Surface.ROTATION_180:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;

		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;

		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	//状態フラグ
	private boolean stopFlag = false;;
	/**
	 * True from creation until a REQ_PROGRESS_HIDE message or disconnect(); the data and bulk
	 * progress messages set it true again.
	 */
	private boolean prosessingFlag = true;;
	//ログモードの種類
	private Mode mode = Mode.BULK;
	private LinearLayout progressView = null;
	private Button segBtn0 = null;
	private Button segBtn1 = null;
	private TextView progressText = null;
	private ProgressBar progressBar = null;

	 //ログモードの種類
	private enum Mode{
		 BULK(0),
		 COMBINED(1);
		 /**
		  * The id matches the tag of each segment button, which onClickSegBtn parses.
		  */
		 private final int id;
		 private Mode(int id){
			 this.id = id;
		 }
		 public int getInt(){
			 return this.id;
		 }
	 }
	 
	 //ログモードの切替ボタンがクリックされたとき
	 public void onClickSegBtn(View v){
		// Ignored while a transfer or save runs, since those read the selection and the mode.
		if(prosessingFlag){ return ;}
		// Switching mode discards the current selection; notifyDataSetChanged redraws the rows so
		// their checkmarks clear.
		logIndexArray = new ArrayList<Integer>();
		mAdapter.notifyDataSetChanged();

		segBtn0.setEnabled(true);
		segBtn1.setEnabled(true);
		// A tag of "0" selects BULK, and any other integer selects COMBINED; the button of the
		// chosen mode is disabled to show it is active.
		int modeInt = Integer.parseInt(v.getTag().toString());
		if(modeInt == Mode.BULK.getInt()){
			mode = Mode.BULK;
			segBtn0.setEnabled(false);
		}else{
			mode = Mode.COMBINED;
			segBtn1.setEnabled(false);
		}
	 }

	// 接続成功フラグ
	private boolean connectSuccessFlag = false;
	
	// BluetoothDevice#connectGattのcallbackパラメータをインスタンス化
	private static int mConnectReqRetryCount = 10;
	/**
	 * Reset value for mConnectReqRetryCount, which onCreate restores and disconnect() sets to 0.
	 */
	private static final int CONNECT_REQ_RETRY_NUMBER = 10;
	/**
	 * Called on a Bluetooth thread, so list and progress changes go through mHandler or
	 * _hndBleHandler.
	 */
	final private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 接続できたとき
				Log.e("GATT", "GATTへ接続成功");
				// Service discovery finishes in onServicesDiscovered, which carries the setup on.
				gatt.discoverServices();
	
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.e("GATT", "切断された");
				// Any disconnect, including one caused by disconnect() elsewhere, shows a dialog
				// whose OK finishes the activity.
				showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_disconnect));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.e("GATT", "サービス発見");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				//サービスの設定
				mBluetoothGattService = gatt.getService(UUID.fromString(DEVICE_DA14580_SPECIAL_SERVICE_UUID));
				if (mBluetoothGattService == null) {
					showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_service_notfound));
					return;					
				} else {
					Log.e("GATT", "サービスを見つけた");
				}
				
				//キャラクタリスティックの設定
				mReceiveStringsCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID));
				mTransmitStringsCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID));
				mFlowControlCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID));

				// All three characteristics are needed: receive for replies, transmit for
				// commands, flow control for XON/XOFF.
				if ((mFlowControlCharacteristic == null) || (mReceiveStringsCharacteristic == null) || (mTransmitStringsCharacteristic == null)) {
					Log.e("GATT", "キャラクタリスティックが見つからなかった");
					showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_characteristic_notfound));
					return;
				} else {
					Log.e("GATT", "全てのキャラクタリスティックを見つけた");
				}

				// キャラクタリスティックの通知を設定する
				boolean receiveNotifySet = gatt.setCharacteristicNotification(mReceiveStringsCharacteristic, true);
				boolean flowControlNotifySet = gatt.setCharacteristicNotification(mFlowControlCharacteristic, true);
				BluetoothGattDescriptor descriptor = mReceiveStringsCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}

				mFlowControlDescriptor = mFlowControlCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
				if (mFlowControlDescriptor != null) {
					mFlowControlDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

					// 書き込み完了後、onDescriptorWriteで初回のXONを送信する
					// GATT runs one write at a time, so this one is written in onDescriptorWrite once
					// the receive descriptor's write has landed.
				}

				// Setup counts as done only if both notification calls returned true and both
				// descriptors exist; otherwise the user is sent back.
				if (receiveNotifySet && flowControlNotifySet && (descriptor != null) && (mFlowControlDescriptor != null)) {
					Log.e("GATTT", "Characteristics通知設定完了");
				} else {
					Log.e("GATT", "Characteristics通知設定失敗");
					showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_notify_failure));
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.e("Characteristic", "読み出し");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				UUID uuid = characteristic.getUuid();
				
				if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0)
				{
				}
				if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0)
				{
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.e("Characteristic", "書き込み:"+characteristic.getUuid().toString());
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
				UUID uuid = characteristic.getUuid();
				
				if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0){
					Log.e("Characteristic", "受信用");
					
				}
				if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0){
					Log.e("Characteristic", "送信用");
					// Marks the transmit write as finished.
					mTxWriteCharacteristicWait = false;
				}
				if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID)) == 0)
				{
					Log.e("Characteristic", "受信用フローコントロール:"+mRxFlowControlFlag);
					// A completed write of XON while connectSuccessFlag is false starts the
					// exchange, always with the "i" log index command.
					if (mRxFlowControlFlag == SPI_XON) {
						if(!connectSuccessFlag){
							Log.e("Characteristic", "初回ログデータ取得処理");
							mTxCommand = txCommandType.TX_COMMAND_LOG_INDEX; // 必ずログインデックス取得でスタート
							sendLogIndex();
						}
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.e("Notification", "受信");
			
			UUID uuid = characteristic.getUuid();
			Log.e("Notification", "受信:"+uuid.toString());
			if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_RECEIVE_STRINGS_CHARACTERISTIC_UUID)) == 0)
			{
				// 受信データ取得
				byte[] values = characteristic.getValue();

				// 受信バッファーの空き分だけ格納する
				int i, remain, loopCount;

				// Free space left in mRxData; for example, with 3000 bytes stored and a 160-byte
				// notification, remain is 1096 and all 160 bytes are copied, but with 4090 stored
				// only 6 are.
				remain = RX_BUFFER_SIZE - mRxDataCount;

				loopCount = values.length;

				if (loopCount > remain) {
					loopCount = remain;
				}

				for (i = 0; i < loopCount; i++) {
					mRxData[mRxDataCount++] = values[i];
				}

				// キャラクタに応じた処理
				String Strings = new String(values);
				mReceiveStrings += Strings;
				
				Log.e("受信データ", Strings);
				try {
					// ReciveAnalize gives a fraction of the reply received; 0.42 becomes 42 and is
					// shown on the main looper.
					float receiveProgress = ReciveAnalize.getReceiveProgress(mReceiveStrings);
					progressInt = (int)(receiveProgress*100);
					_hndBleHandler.sendEmptyMessage(REQ_SET_PROGRESS);
				} catch (Exception e) {
					Log.e("進捗エラー",String.valueOf(e.getMessage()));
					showOneButtonDialog(getString(R.string.error), getString(R.string.DCsolarView_data_failure));
				}

				// 受信データに'\r'がある場合分析処理へ
				if ((mReceiveStrings.length() > 0) && (mReceiveStrings.indexOf('\r')>=0) ) {
					byte[] Data = mReceiveStrings.getBytes();
					String str = "";
					// Dumps each byte as a signed decimal for the log only.
					for (int j = 0; j < Data.length; j++) {
						str += " " + Integer.toString(Data[j]);
					}
					Log.e("ダンプ", str);
					Log.e("受信データ全体", mReceiveStrings);
					ReciveAnalize ra = new ReciveAnalize();
					// The first character picks the reply type: "i" is the index list, "l" is one
					// log.
					if(mReceiveStrings.indexOf("i") == 0){ //ログインデックスの場合
						try {
							// Final so the Runnable can capture it; the adapter swaps to the new
							// list on the UI thread.
							final ArrayList<String> logIndexArray = ra.decodeLogIndex(mReceiveStrings);
							mHandler.post( new Runnable(){
								public void run() {
									mAdapter.setLogIndexArray(logIndexArray);
									mAdapter.notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							Log.e("ログインデックス・デコードエラー",String.valueOf(e.getMessage()));
							showOneButtonDialog(getString(R.string.error), getString(R.string.DCsolarView_data_failure));
						}
						// Hiding the progress also clears prosessingFlag, which lets the user
						// select rows and start a fetch.
						_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
					}else if(mReceiveStrings.indexOf("l") == 0){ //ログデータの場合
						try {
							// Each decoded log is added in request order; startObtainLog requests
							// the next one, and when it returns false all are in, so the check
							// dialog opens.
							DCLinkData d = ra.getDecodeDCLinkData(mReceiveStrings);
							dcLinkDatas.add(d);
							if(!startObtainLog()){
								_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
								showDCLinkDataCheckDialog(dcLinkDatas);
							}
						} catch (Exception e) {
							Log.e("ログデータ：デコードエラー",String.valueOf(e.getMessage()));	
							_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
							showOneButtonDialog(getString(R.string.error), getString(R.string.DCsolarView_data_failure));
						}
					}else {
						_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
						showOneButtonDialog(getString(R.string.error), getString(R.string.DCsolarView_data_failure));					
					}
					
					// Emptied after every complete reply, including one that could not be decoded,
					// so the next reply starts fresh.
					mReceiveStrings = "";
				}
				// mRxDataCountが、HIGH_WATER_MARK(3/4サイズ値）を超えた？
				if (mRxDataCount >= RX_BUFFER_HIGH_WATER_MARK) {
					// The count resets once 3072 bytes are stored; sendRxFlowControl writes only
					// when XON differs from mRxFlowControlFlag.
					mRxDataCount = 0;

					Log.e("Notification", "バッファクリア");
					sendRxFlowControlXon();
				}
			}

			if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_TRANSMIT_STRINGS_CHARACTERISTIC_UUID)) == 0){
				Log.e("Notification", "TRANSMIT_STRINGS_CHARACTERISTIC_UUID");
			}
			if (uuid.compareTo(UUID.fromString(DEVICE_DA14580_FLOW_CONTROL_CHARACTERISTIC_UUID)) == 0)
			{
				Log.e("Notification", "フローコントロール");
				
				byte[] values = characteristic.getValue();

				// An empty value leaves the flag as it was; only the first byte counts, and values
				// other than XON or XOFF are ignored.
				if (values.length > 0) {
					if (values[0] == SPI_XON) {
						mTxFlowControlFlag = SPI_XON;
					}
					if (values[0] == SPI_XOFF) {
						mTxFlowControlFlag = SPI_XOFF;
					}
				}

				if (mTxFlowControlFlag == SPI_XON) {
					if (mTxCommand == txCommandType.TX_COMMAND_LOG_INDEX) {
						
					}else if (mTxCommand == txCommandType.TX_COMMAND_LOG_DATA) {

					}
				}else {
					Log.e("Notification", "フローコントロールがOFF");
				}

			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.e("デスクリプタ", "書き込み");
			// Called once for each of the two descriptor writes: the receive one's success writes
			// the flow-control one, whose success while the flag is SPI_NONE sends XON.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				UUID uuid = descriptor.getUuid();

				Log.e("デスクリプタ", "確認のため再度読み込み");
				if (uuid.compareTo(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG)) == 0) {
					
					Log.e("デスクリプタ", "コンフィグのデスクリプタ");
					if (descriptor.getCharacteristic() == mReceiveStringsCharacteristic && mFlowControlDescriptor != null) {
						gatt.writeDescriptor(mFlowControlDescriptor);
					} else if (mRxFlowControlFlag == SPI_NONE) {
						Log.e("デスクリプタ", "デスクリプタをONにする（初回）");
						sendRxFlowControlXon();// 初回のみ、remote側のTxFlowControlをON(値１）にする
					}
				}
			}
		}
	};

		


	/**
	 * Needs both an adapter and a target address; otherwise a dialog sends the user back.
	 */
	private void connect() {
		if ((mBluetoothAdapter == null) || (mDeviceAddress == null)) {
			showOneButtonBackDialog(getString(R.string.check), getString(R.string.DCsolarView_device_failure));
			return;
		}

		if (mBluetoothDeviceAddress != null && mDeviceAddress.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			// Same device and an existing GATT object: asks that object to reconnect instead of
			// opening another.
			if (mBluetoothGatt.connect()) {
				// リクエスト送信完了
				Log.e("ブルートゥース", "再接続成功");
				return;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);

		if (device != null) {
			// autoConnect false makes a direct connection attempt; results come to
			// mBluetoothGattCallback.
			mBluetoothGatt = device.connectGatt(this, false, mBluetoothGattCallback);
			// BluetoothGattCallbackのコンテキストへ本アクティビティをセット Gattサービス探索へ
			mBluetoothDeviceAddress = mDeviceAddress;
		}
	}

	// 切断する
	private void disconnect() {
		// Clears prosessingFlag first, so clicks are allowed again even if no connection existed.
		prosessingFlag = false;
		if (mBluetoothGatt != null) {
			// XOFF is issued while mBluetoothGatt still exists, because sendRxFlowControl returns
			// early once it is null.
			sendRxFlowControlXoff();
			mConnectReqRetryCount = 0;// 再接続無効
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		
		if(mBluetoothAdapter != null){
			mBluetoothAdapter.cancelDiscovery();
		}
		
	}

	/* ***************************************************************************
	 * 送信処理
	 * ***************************************************************************/
	private ArrayList<Integer> logIndexArray = new ArrayList<Integer>();
	/**
	 * Position in logIndexArray of the next log to request; also the count shown in the data
	 * progress text.
	 */
	private int sendLogIndex = 0;
	/**
	 * Decoded logs in the order they were requested, cleared at the start of each fetch.
	 */
	private ArrayList<DCLinkData> dcLinkDatas = new ArrayList<DCLinkData>();


	/**
	 * Sends the "i" command in a buffer of length + 4. For "i" that is 5 bytes: 'i', '\r', 0, and
	 * two bytes left at 0.
	 */
	private void sendLogIndex() {
		Log.e("送信", "ログインデックス");
		// The progress text is updated before the null check, so it changes even when nothing can
		// be sent.
		_hndBleHandler.sendEmptyMessage(REQ_SET_LOG_INDEX_PROGRESS);

		mTxCommand = txCommandType.TX_COMMAND_NONE;
		if ((mBluetoothGatt == null) || (mTransmitStringsCharacteristic == null)) { return; }

		String sendCode = "i";
		int size = sendCode.length(); // コマンドのバイト数
		final byte[] xbee_data = new byte[size + 4]; // +Rと終端2バイト

		for (int i = 0; i < size; i++) {
			xbee_data[i] = (byte) sendCode.charAt(i);
		}
		xbee_data[size++] = '\r';
		xbee_data[size++] = 0;

		mTransmitStringsCharacteristic.setValue(xbee_data);
		mBluetoothGatt.writeCharacteristic(mTransmitStringsCharacteristic);
	}

	public void onClickDCSolarGetLogBtn(View v){
		// Ignored while a transfer or save is running.
		if(prosessingFlag){ return ;}
		
		Log.e("tag", "ログの取得を開始");
		// Restarts from the first selected log and drops logs from any earlier fetch.
		sendLogIndex = 0;
		dcLinkDatas.clear();
		if(!startObtainLog()){
			showOneButtonDialog(getString(R.string.check), getString(R.string.DCsolarView_log_not_selected));
		}
	}
	
	private boolean startObtainLog(){
		
		// Returns true and sends a request while selected entries remain; for example, with 3
		// selected and sendLogIndex 3 it returns false.
		if(logIndexArray.size() > sendLogIndex ){ //選択したログがある場合->続行
			mTxCommand = txCommandType.TX_COMMAND_LOG_DATA;
			sendLogData();
			return true;
		}
		return false;
	}
	
	private void sendLogData() {
		Log.e("送信", "ログデータ");
		mTxCommand = txCommandType.TX_COMMAND_NONE;

		if ((mBluetoothGatt == null) || (mTransmitStringsCharacteristic == null)) { return; }

		// logIndexArray holds 1-based row positions sorted in descending order, so the highest
		// selected row is requested first.
		String sendCode = "l" + StringTool.getHexLarge2String(logIndexArray.get(sendLogIndex));
		
		int size = sendCode.length(); // コマンドのバイト数
		final byte[] xbee_data = new byte[size + 4]; // +Rと終端2バイト

		for (int i = 0; i < size; i++) {
			xbee_data[i] = (byte) sendCode.charAt(i);
		}
		xbee_data[size++] = '\r';
		xbee_data[size++] = 0;
		

		mTransmitStringsCharacteristic.setValue(xbee_data);
		mBluetoothGatt.writeCharacteristic(mTransmitStringsCharacteristic);
		
		// Incremented after the write, so the progress text reads "(1/3)" after the first of three
		// requests.
		sendLogIndex++;
		_hndBleHandler.sendEmptyMessage(REQ_SET_LOG_DATA_PROGRESS);
	}
	
	private void sendRxFlowControlXoff() {
		Log.e("フロー制御", "XOFF");
		sendRxFlowControl(SPI_XOFF);
	}


	private void sendRxFlowControlXon() {
		Log.e("フロー制御", "XON");
		sendRxFlowControl(SPI_XON);
	}

	/**
	 * Writes one byte to the flow-control characteristic and records it in mRxFlowControlFlag only
	 * when setValue succeeded; repeating the current value writes nothing.
	 */
	private void sendRxFlowControl(byte value) {
		byte[] byteArray = { value };

		// サービス探索前はキャラクタリスティックが無いので送信しない
		if (mFlowControlCharacteristic == null || mBluetoothGatt == null) { return; }

		if (mRxFlowControlFlag != value) {
			if (mFlowControlCharacteristic.setValue(byteArray)) {
				mRxFlowControlFlag = value;
				mBluetoothGatt.writeCharacteristic(mFlowControlCharacteristic);
			}
			// Only logs the recorded state, on the UI thread.
			runOnUiThread(new Runnable() {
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
	

	/**
	 * Writes the notification-enable value to the flow-control descriptor again.
	 */
	private void requestReadTxFlowControl() {
		Log.e("送信バッファ", "フロー制御信号の読み出しをリクエストする");
		
		if (mFlowControlDescriptor != null) {
			Log.e("送信バッファ", "フロー制御信号の読み出しをリクエストを実行");
			
			mFlowControlDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(mFlowControlDescriptor);
		}
	}


	/**
	 * Shows a MyDialogFragment with a title, a message and a single "OK" negative button with no
	 * listener attached.
	 */
	public void showOneButtonDialog(String title,String message){
		//フラグメントマネージャー取得
		FragmentManager fragmentManager = getFragmentManager();
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
		dialogFragment.setTitle(title);
		dialogFragment.setMessage(message);
		dialogFragment.setNegativeBtn("OK");
		//表示する
		dialogFragment.show(fragmentManager, "");
	}

	
	/**
	 * Same dialog, but its listener finishes the activity on any button press.
	 */
	public void showOneButtonBackDialog(String title,String message){
		//フラグメントマネージャー取得
		FragmentManager fragmentManager = getFragmentManager();
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
		dialogFragment.setTitle(title);
		dialogFragment.setMessage(message);
		dialogFragment.setNegativeBtn("OK");
		dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return ;
			}
		});
		dialogFragment.show(fragmentManager, "");
	}
	
	
	//分散ログデータの表示と確認の処理
	public void showDCLinkDataCheckDialog(final ArrayList<DCLinkData> array){
		// With no decoded logs there is nothing to confirm, so no dialog is shown.
		if(array.size() == 0){ return ; }
		
		String title = getString(R.string.DCsolarView_dclink_title);
		String message = "";
		// The first log is the base: it is returned in single and COMBINED cases and merged into
		// in COMBINED mode.
		DCLinkData baseDCLinkData = array.get(0);
		
		if(array.size() == 1){ //分散ログが１の場合
			message = getString(R.string.DCsolarView_dclink_message) + baseDCLinkData.getDataString(activity);
		}else{ //分散ログが２以上の場合
			if(mode == Mode.BULK){
				String log = getString(R.string.log);
				message = getString(R.string.DCsolarView_check_log_bulk);
				for (int i = 0; i < array.size(); i++) {
					// Lists every log, numbered from 1, so the user can confirm before each is
					// saved as its own record.
					message += log+(i+1) +"\n"+ array.get(i).getDataString(activity) +"\n\n";
				}
				
			}else{
				String log = getString(R.string.log);
				message = getString(R.string.DCsolarView_check_log_integration);
				for (int i = 0; i < array.size(); i++) {
					DCLinkData tempDc = array.get(i);
					message += log+(i+1) +"\n"+ tempDc.getDataString(activity) +"\n\n";
					if(i != 0){
						try {
							// integrate changes baseDCLinkData in place, so array.get(0) ends up
							// holding the merged data; any failure shows an error and skips the
							// dialog.
							baseDCLinkData.integrate(tempDc);
						} catch (Exception e) {
							showOneButtonDialog(getString(R.string.error), getString(R.string.DCsolarView_log_integrate_error));
							return;
						}
					}
				}
			}
		}
		
		//フラグメントマネージャー取得
		FragmentManager fragmentManager = getFragmentManager();
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
		dialogFragment.setTitle(title);
		dialogFragment.setMessage(message);
		dialogFragment.setPositiveBtn("OK");
		dialogFragment.setNegativeBtn(getString(R.string.cancel));
		
		final DCLinkData dcLinkData = baseDCLinkData;
		dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// Bulk saving happens only in BULK mode with more than one log; a single log
					// or COMBINED mode returns baseDCLinkData to the caller.
					if(mode == Mode.BULK && array.size() > 1 ){
						DCFileHandler fh;
						try {
							fh = new DCFileHandler(activity);
						} catch (Exception e) {
							showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
							return;
						}
						//保存中の表示
						_hndBleHandler.sendEmptyMessage(REQ_SET_BULK_PROGRESS);
						
						  WindowManager wm = activity.getWindowManager();
						  Display disp = wm.getDefaultDisplay();
						  Point point = new Point();
						  // The screen size is passed to saveData.
						  disp.getSize(point);
						  
						  //１つめの分散ログをセット
						  baseLogData.setDCLinkData(array.get(0));
						  //保存処理をする
						  baseLogData.saveData(mDao, fh, point, new LogData.SaveCallBack() {
							@Override
							public void success() { //BULKモードの残りのデータを保存する
								ArrayList<DCLinkData> tempArray = array;
								boolean allSaveSuccess = true; //全て保存されたらｔｒｕｅ
								// Starts at 1 because index 0 went into baseLogData; stops at the
								// first failure, and records saved before it are kept.
								for (int i = 1; i < tempArray.size(); i++) {
									DCLinkData d = tempArray.get(i);
									LogData tempLogData = mDao.createNewLogData(activity);
									if(tempLogData != null){
										tempLogData.setDCLinkData(d);
									}
									if(tempLogData == null || !mDao.updateLogData(tempLogData)){
										allSaveSuccess = false;
										break;
									}
								}
								
								if(allSaveSuccess){ //全て保存された場合ログ一覧画面へ
									// Opens the log list only when every record saved; this
									// activity is not finished here.
									Intent intent = new Intent(activity,LogListActivity.class);
									activity.startActivity(intent);
								}else{ //保存エラーメッセージ
									_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
									showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
								}
							}

							@Override
							public void fail() {
								_hndBleHandler.sendEmptyMessage(REQ_PROGRESS_HIDE);
								showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
							}
						});
						return ;
					}else{
						//呼び出し元へ結果を返す
						Intent intent = new Intent();
						// The result key is "value_key", carrying the single or merged DCLinkData.
						intent.putExtra("value_key",dcLinkData);
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
				}
				return ;
			}
		});
		//表示する
		dialogFragment.show(fragmentManager, "");
	}
	

	/**
	 * List adapter over index strings; row i stands for selection number i+1 in logIndexArray.
	 */
	private class LogIndexAdapter extends BaseAdapter {
		private LayoutInflater mInflator;
		private ArrayList<String> mlogIndexArray = null;

		public LogIndexAdapter(Context context) {
			super();
			mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlogIndexArray = new ArrayList<String>();
		}

		/**
		 * Clears the old list, then keeps a reference to the given one; the null check tests the
		 * current list, which the constructor makes non-null.
		 */
		public void setLogIndexArray(ArrayList<String> array){
			clear(); //一回クリアー
			if (mlogIndexArray != null) {
				mlogIndexArray = array;
			}
		}
		
		/**
		 * Adds an index only if it is not already present.
		 */
		public void addLogindex(String logIndex) {
			if (!mlogIndexArray.contains(logIndex)) {
				mlogIndexArray.add(logIndex);
			}
		}

		public String getLogIndex(int position) {
			return mlogIndexArray.get(position);
		}

		public void clear() {
			mlogIndexArray.clear();
		}

		@Override
		public int getCount() {
			return mlogIndexArray.size();
		}

		@Override
		public Object getItem(int i) {
			return mlogIndexArray.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				// Inflates only when there is no recycled row to reuse.
				view = mInflator.inflate(R.layout.dcsolar_log_cell, null);
			}
			String logIndex = mlogIndexArray.get(i);

			TextView textView = (TextView) view.findViewById(R.id.dcsolar_log_cell_text);
			textView.setText(logIndex);
			
			
			
			ImageView imageView = (ImageView) view.findViewById(R.id.dcsolar_log_cell_linked_icon);
			// mDao.isAcquired decides whether this index string gets the linked icon.
			if(mDao.isAcquired(logIndex)){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
			
			CheckedTextView checkTextView = (CheckedTextView)view.findViewById(R.id.dcsolar_log_cell_checkedtextview);

			// i+1 is autoboxed to an Integer, so contains matches the 1-based numbers stored by
			// the click listener.
			if(logIndexArray.contains(i+1)){
				checkTextView.setChecked(true);
			}else{
				checkTextView.setChecked(false);
			}

			return view;
		}
	}
	
	
	/**
	 * Used as the Context inside anonymous classes, where this would be the inner object.
	 */
	private Activity activity = this;
	/**
	 * Bound to the main looper so GATT callback threads can change progress views; msg.what
	 * selects one of the REQ_ codes.
	 */
	private Handler _hndBleHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQ_SET_LOG_INDEX_PROGRESS:
				progressText.setText(R.string.DCsolarView_receive_logindex);
				progressBar.setProgress(0);
				break;
			case REQ_SET_LOG_DATA_PROGRESS:
				// For example, after the second of three requests this reads "(2/3)".
				progressText.setText(getString(R.string.DCsolarView_receive_logData)+"("+sendLogIndex+"/"+logIndexArray.size()+")");
				progressBar.setProgress(0);
				progressView.setVisibility(View.VISIBLE);
				prosessingFlag = true;
				break;
			case REQ_SET_PROGRESS:
				progressBar.setProgress(progressInt);
				break;
			case REQ_SET_BULK_PROGRESS:
				progressText.setText("");
				progressBar.setProgress(0);
				progressView.setVisibility(View.VISIBLE);
				prosessingFlag = true;
				break;
			case REQ_PROGRESS_HIDE:
				progressView.setVisibility(View.INVISIBLE);
				prosessingFlag = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes for _hndBleHandler; each value must stay unique for the switch.
	 */
	private final int REQ_SET_LOG_INDEX_PROGRESS = 0;
	private final int REQ_SET_LOG_DATA_PROGRESS = 1;
	private final int REQ_SET_PROGRESS = 2;
	private final int REQ_PROGRESS_HIDE = 3;
	private final int REQ_SET_BULK_PROGRESS = 4;
	/**
	 * Written on the GATT thread just before REQ_SET_PROGRESS and read in its handler.
	 */
	private int progressInt = 0;
	
	 //リストビューがクリックされたときの処理
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 	//処理中は選択を受け付けない
		 	if(prosessingFlag) return;
		 	
		 	// The 1-based number that getView and sendLogData use for this row.
		 	Integer index = position+1;
		 	CheckedTextView checkTextView = (CheckedTextView)view.findViewById(R.id.dcsolar_log_cell_checkedtextview);
		 	if(logIndexArray.contains(index)){
		 		checkTextView.setChecked(false);
		 		// index is an Integer, so remove(Object) removes by value; an int would remove by
		 		// position instead.
		 		logIndexArray.remove(index);
		 	}else{
		 	
		 		// COMBINED mode allows at most 5 logs: with 5 selected, size 5 >= 5 rejects a
		 		// sixth.
		 		if(mode == Mode.COMBINED && logIndexArray.size() >= 5){ //5つ以上のときは統合エラー
		 			showOneButtonDialog(getString(R.string.check), getString(R.string.DCsolarView_log_integration_error));
		 			return ;
		 		}
		 		checkTextView.setChecked(true);
		 		logIndexArray.add(index);
		 		
		 		//ソートと逆順にする
		 		Collections.sort(logIndexArray);
		 		Collections.reverse(logIndexArray);

		 		for (int i = 0; i < logIndexArray.size(); i++) {
		 			Log.e("tag", "選択:"+logIndexArray.get(i));
		 		}
		 	}
		 }
	 };
}
