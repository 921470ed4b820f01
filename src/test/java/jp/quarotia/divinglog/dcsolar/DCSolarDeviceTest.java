/*
 * Drives the dive-computer screens under Robolectric, starting from the home screen, against an
 * IQ1204 object that advertises over the shadow Bluetooth stack and holds a list of dives and a
 * map of settings. setUp grants both Bluetooth permissions, turns the adapter on and loads two
 * dives. Tests that expect a device call dc.advertise() before searching. Log tests go NewActivity
 * → DCSolarDeviceConnectActivity → DCSolarLogActivity through openLogScreen, which keeps the two
 * intents and the connect controller in fields; passBack needs those fields to hand each result
 * back up the chain, so it must run after openLogScreen. Setting tests read and write dc.settings
 * through DCSolarSettingActivity.
 */
package jp.quarotia.divinglog.dcsolar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import iq1204.IQ1204;
import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.LogListActivity;
import jp.quarotia.divinglog.MyDialogFragment;
import jp.quarotia.divinglog.NewActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.DCSetting;
import jp.quarotia.divinglog.entity.Type;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DC Solar screens, run from the app's start against the stand-in IQ1204.
 */
@RunWith(RobolectricTestRunner.class)
public class DCSolarDeviceTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	private Application app;
	/**
	 * The device every test talks to; tests change its dives and settings directly and check the
	 * settings map after a save.
	 */
	private IQ1204 dc;

	@Before
	public void setUp() {
		app = AppRun.app();
		// Both permissions are granted here so that most tests go straight to scanning; the
		// permission test denies them again before its screen opens.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The name and address given here are the exact strings the connect screen's row is
		// expected to show.
		dc = new IQ1204("IQ1204-0042", "C0:FF:EE:12:04:42");
		// 45 min to 15.0 m, then 38 min to 18.3 m
		dc.dives.add(new IQ1204.Dive(2024, 7, 15, 10, 30, 45, new int[]{50, 100, 150}, new int[]{260, 250, 240}));
		// Each Dive takes date, start time, length in minutes, then depth and temperature samples
		// in tenths, so 183 is 18.3 m and 248 is 24.8 ℃.
		dc.dives.add(new IQ1204.Dive(2024, 7, 16, 9, 5, 38, new int[]{80, 183, 90, 30}, new int[]{255, 248, 251, 262}));
	}


	@Test
	public void scanListsOnlyTheIQ1204FromHomesDCSolarCell() {
		dc.advertise();
		// A second device under another name is put in the scanner's results; the list must still
		// hold one row, so the screen keeps only the IQ1204 and drops other devices.
		BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
		shadowOf(phone).setName("Pixel-7");
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(phone, null, -50, 0));

		DCSolarDeviceConnectActivity connect = AppRun.fromHome(R.string.HomeView_dcsolar_setting, DCSolarDeviceConnectActivity.class).get();
		// Starts the search.
		connect.findViewById(R.id.dcsolar_device_connect_btn).performClick();

		ListView list = connect.findViewById(R.id.dcsolar_device_connect_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("IQ1204-0042", text(row, R.id.dcsolar_device_cell_name));
		assertEquals("C0:FF:EE:12:04:42", text(row, R.id.dcsolar_device_cell_address));
		// While the scan runs, the progress view shows and the search button stays disabled, which
		// stops a second search from starting on top of the first.
		assertEquals(View.VISIBLE, connect.findViewById(R.id.dcsolar_device_connect_search_progress).getVisibility());
		assertFalse(connect.findViewById(R.id.dcsolar_device_connect_btn).isEnabled());
	}

	@Test
	public void scanAsksForPermissionAndBluetoothAndSaysWhenNothingIsFound() {
		// Undoes the grant from setUp and turns the adapter off, so the screen has to ask for
		// permission and then for Bluetooth.
		shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<DCSolarDeviceConnectActivity> screen = AppRun.fromHome(R.string.HomeView_dcsolar_setting, DCSolarDeviceConnectActivity.class);
		DCSolarDeviceConnectActivity connect = screen.get();
		// The screen asks for permission as soon as it opens, before any button is pressed, and
		// BLUETOOTH_SCAN comes first in the request.
		String[] asked = shadowOf(connect).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);

		// denied: the search button only explains
		connect.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog denied = AppRun.dialog();
		assertEquals(connect.getString(R.string.location_permission_bluetooth_denied_12), AppRun.message(denied));
		// Closing the dialog is not enough: each later press of search shows the same explanation
		// again while the permission stays denied.
		AppRun.press(denied, DialogInterface.BUTTON_NEGATIVE);
		Button search = connect.findViewById(R.id.dcsolar_device_connect_btn);
		search.performClick();
		assertTrue(AppRun.dialog().isShowing());
		assertEquals(connect.getString(R.string.location_permission_bluetooth_denied_12), AppRun.message(AppRun.dialog()));

		// granted, Bluetooth off: the system prompt first, the scan once it is on
		connect.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		search.performClick();
		// With permission granted but the adapter still off, the search starts the system's enable
		// request, and the progress view stays hidden until that request returns.
		Intent enable = AppRun.started(connect, null);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		assertEquals(View.INVISIBLE, connect.findViewById(R.id.dcsolar_device_connect_search_progress).getVisibility());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is turned on before the result is delivered, so the screen finds Bluetooth
		// on when RESULT_OK comes back and the scan then starts.
		AppRun.answer(screen, enable, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, connect.findViewById(R.id.dcsolar_device_connect_search_progress).getVisibility());

		// nothing advertises: after 10 s the scan stops and says so
		AppRun.idleFor(Duration.ofSeconds(10));
		assertEquals(connect.getString(R.string.DCsolarView_device_notfound), AppRun.message(AppRun.dialog()));
		assertEquals(View.INVISIBLE, connect.findViewById(R.id.dcsolar_device_connect_search_progress).getVisibility());
		assertTrue(search.isEnabled());
	}


	@Test
	public void importOneLogFillsTheNewLog() {
		dc.advertise();
		ActivityController<NewActivity> newLog = AppRun.fromHome(R.string.home_new, NewActivity.class);
		DCSolarLogActivity log = openLogScreen(newLog);

		ListView list = log.findViewById(R.id.dcsolar_log_listview);
		// Both dives from setUp are listed, and index 0 is the later one, the 16 July dive.
		assertEquals(2, list.getAdapter().getCount());
		// the device numbers its logs from the latest
		assertEquals("2024/07/16 - 09:05", text(list.getAdapter().getView(0, null, list), R.id.dcsolar_log_cell_text));
		assertEquals("2024/07/15 - 10:30", text(list.getAdapter().getView(1, null, list), R.id.dcsolar_log_cell_text));
		assertEquals(View.INVISIBLE, log.findViewById(R.id.dcsolar_log_progress_view).getVisibility());

		// Clicking row 0 ticks the 16 July dive; with a single row ticked, the get button asks to
		// link one log, and the date in the message shows which one.
		clickRow(list, 0);
		log.findViewById(R.id.dcsolar_log_get_btn).performClick();
		AlertDialog confirm = AppRun.dialog();
		assertTrue(AppRun.message(confirm).startsWith(log.getString(R.string.DCsolarView_dclink_message)));
		assertTrue(AppRun.message(confirm).contains("2024/07/16"));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);

		// The log screen sets RESULT_OK; passBack hands it to the connect screen and then to
		// NewActivity, which fills its fields from it.
		passBack(log, newLog);
		NewActivity screen = newLog.get();
		// Values from the 16 July samples: deepest 183 → 18.3; average (80+183+90+30)/4 = 95.75 →
		// 9.6; coldest 248 → 24.8; bottom time is the dive's 38 minutes.
		assertEquals("18.3", graphValue(screen, R.id.new_graph_cell_max_depth));
		assertEquals("9.6", graphValue(screen, R.id.new_graph_cell_ave_depth));
		assertEquals("24.8", graphValue(screen, R.id.new_graph_cell_temp));
		assertEquals("38", graphValue(screen, R.id.new_graph_cell_bottom_time));
		// The graph cell holds one child view once a dive profile has been received.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.new_graph_cell_graphView)).getChildCount());
	}

	@Test
	public void combinedImportMergesUpToFiveLogs() {
		// six dives of one day, recorded from 08:00 on
		dc.dives.clear();
		for (int h : new int[]{8, 10, 11, 13, 14, 16}) {
			// The dives are 8:00 to 16:00 with lengths 20+h (28, 30, 31, 33, 34, 36 min), one
			// depth sample 60+h and one temperature 270−h, so each later dive is longer, deeper
			// and colder.
			dc.dives.add(new IQ1204.Dive(2024, 7, 15, h, 0, 20 + h, new int[]{60 + h}, new int[]{270 - h}));
		}
		dc.advertise();
		ActivityController<NewActivity> newLog = AppRun.fromHome(R.string.home_new, NewActivity.class);
		DCSolarLogActivity log = openLogScreen(newLog);
		ListView list = log.findViewById(R.id.dcsolar_log_listview);

		// This segment button switches the list to combining logs; once chosen it disables itself.
		log.findViewById(R.id.dcsolar_log_segbtn1).performClick();
		assertFalse(log.findViewById(R.id.dcsolar_log_segbtn1).isEnabled());
		for (int i = 0; i < 5; i++) {
			clickRow(list, i);
		}
		// Rows 0–4 are the five latest dives (16, 14, 13, 11, 10 o'clock). A sixth pick is refused
		// with the combining error and left unticked, so five is the limit.
		View sixth = clickRow(list, 5);
		assertEquals(log.getString(R.string.DCsolarView_log_integration_error), AppRun.message(AppRun.dialog()));
		assertFalse(((CheckedTextView) sixth.findViewById(R.id.dcsolar_log_cell_checkedtextview)).isChecked());

		log.findViewById(R.id.dcsolar_log_get_btn).performClick();
		AlertDialog confirm = AppRun.dialog();
		assertTrue(AppRun.message(confirm).startsWith(log.getString(R.string.DCsolarView_check_log_integration)));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);

		// the five latest as one dive: it starts when the earliest of them did, times added,
		// deepest depth, coldest water, mean of all samples
		passBack(log, newLog);
		NewActivity screen = newLog.get();
		assertEquals("2024/07/15 >", text(screen.findViewById(Type.getDataTypeLayoutID(Type.DataType.Date)), R.id.new_button_cell2_btn));
		assertEquals("10:00 >", text(screen.findViewById(Type.getDataTypeLayoutID(Type.DataType.StartTime)), R.id.new_button_cell2_btn));
		// Traced over the five: times 36+34+33+31+30 = 164; deepest sample 76 → 7.6; coldest 254 →
		// 25.4; mean depth (76+74+73+71+70)/5 = 72.8 → 7.3; the start is 10:00, the earliest of
		// the five, not 8:00.
		assertEquals("164", graphValue(screen, R.id.new_graph_cell_bottom_time));
		assertEquals("7.6", graphValue(screen, R.id.new_graph_cell_max_depth));
		assertEquals("25.4", graphValue(screen, R.id.new_graph_cell_temp));
		assertEquals("7.3", graphValue(screen, R.id.new_graph_cell_ave_depth));
	}


	@Test
	public void bulkImportSavesEachLogAndOpensTheLogList() throws Exception {
		dc.advertise();
		ActivityController<NewActivity> newLog = AppRun.fromHome(R.string.home_new, NewActivity.class);
		DCSolarLogActivity log = openLogScreen(newLog);
		ListView list = log.findViewById(R.id.dcsolar_log_listview);
		// Without the combine button, ticking two rows makes the get button ask for a bulk import
		// rather than a single link.
		clickRow(list, 0);
		clickRow(list, 1);
		log.findViewById(R.id.dcsolar_log_get_btn).performClick();
		AlertDialog confirm = AppRun.dialog();
		assertTrue(AppRun.message(confirm).startsWith(log.getString(R.string.DCsolarView_check_log_bulk)));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);

		// The bulk save finishes off the main thread, so the test polls until the log screen has
		// started another activity and then requires it to be LogListActivity.
		AppRun.waitUntil("the log list", () -> shadowOf(log).peekNextStartedActivity() != null);
		AppRun.started(log, LogListActivity.class);
		Dao dao = new Dao(app);
		// Dao marks each imported dive by its "yyyy/MM/dd - HH:mm" label, the same text the list
		// rows show.
		assertTrue(dao.isAcquired("2024/07/15 - 10:30"));
		assertTrue(dao.isAcquired("2024/07/16 - 09:05"));
		// the list now marks both as imported
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.dcsolar_log_cell_linked_icon).getVisibility());
	}


	@Test
	public void readAllSevenSettingGroups() {
		// With "fv" set to this value, the screen shows the version-check message once the read is
		// done.
		dc.settings.put("fv", "001020");
		// openSettingScreen returns after the read pass, so every control below already holds the
		// device's values; the comment above each group gives the raw string of the setting the
		// asserts check.
		DCSolarSettingActivity screen = openSettingScreen();

		assertEquals(View.INVISIBLE, screen.findViewById(R.id.dcsolar_settings_progress_view).getVisibility());
		assertEquals(screen.getString(R.string.DCsolarView_version_check_message), AppRun.message(AppRun.dialog()));
		// pr20240715103000TYO02
		assertEquals(DCSetting.CityCode.TYO.ordinal(), spinner(screen, R.id.activity_dcsetting_citycode).getSelectedItemPosition());
		assertFalse(switchOf(screen, R.id.activity_dcsetting_dst).isChecked());
		assertEquals(DCSetting.TimeFormat.h24.ordinal(), spinner(screen, R.id.activity_dcsetting_timeformat).getSelectedItemPosition());
		// fb130cm
		assertTrue(switchOf(screen, R.id.activity_dcsetting_buzzer).isChecked());
		assertEquals(DCSetting.LightLength.ms3000.ordinal(), spinner(screen, R.id.activity_dcsetting_lightlength).getSelectedItemPosition());
		assertFalse(switchOf(screen, R.id.activity_dcsetting_eco).isChecked());
		// fdd1200130
		assertEquals(DCSetting.DisplayType.DEP.ordinal(), spinner(screen, R.id.activity_dcsetting_display).getSelectedItemPosition());
		assertEquals(DCSetting.SamplingInterval.s20.ordinal(), spinner(screen, R.id.activity_dcsetting_samplinginterval).getSelectedItemPosition());
		assertTrue(spinner(screen, R.id.activity_dcsetting_depthalarm).getSelectedItem().toString().startsWith("30m"));
		// fa07001080000900010000000511
		assertEquals("07:00 >", timeButton(screen, R.id.activity_dcsetting_alarm1_time).getText().toString());
		assertTrue(switchOf(screen, R.id.activity_dcsetting_alarm1).isChecked());
		assertEquals("00:05 >", timeButton(screen, R.id.activity_dcsetting_snooze_time).getText().toString());
		// ft0130, fwLON1
		assertEquals("01:30 >", timeButton(screen, R.id.activity_dcsetting_timer).getText().toString());
		assertEquals(DCSetting.CityCode.LON.ordinal(), spinner(screen, R.id.activity_dcsetting_worldtime_citycode).getSelectedItemPosition());
		assertTrue(switchOf(screen, R.id.activity_dcsetting_worldtime_dst).isChecked());
	}

	@Test
	public void readPassAnsweredOnTheLinksThreadAheadOfTheScreen() {
		// the whole pass is answered on the link's thread before the screen handles its progress
		Looper link = dc.ownThread();
		shadowOf(link).pause();
		DCSolarSettingActivity screen = openSettingScreen();
		// Unpausing and idling the link looper first lets the whole read pass finish there; only
		// then does the main looper run the screen's progress handling, which must still end with
		// the progress view hidden and the world-time city read.
		shadowOf(link).unPause();
		shadowOf(link).idle();
		AppRun.idle();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.dcsolar_settings_progress_view).getVisibility());
		assertEquals(DCSetting.CityCode.LON.ordinal(), spinner(screen, R.id.activity_dcsetting_worldtime_citycode).getSelectedItemPosition());
		// Quits the link looper this test made so that its thread ends with the test.
		link.quit();
	}


	@Test
	public void changeSettingsAndWriteThemToTheDevice() {
		DCSolarSettingActivity screen = openSettingScreen();

		// Toggling the buzzer switches it from on to off; after the save, the device's "fb" value
		// changes from "130cm" to "030cm".
		switchOf(screen, R.id.activity_dcsetting_buzzer).performClick();
		select(spinner(screen, R.id.activity_dcsetting_samplinginterval), DCSetting.SamplingInterval.s60.ordinal());
		timeButton(screen, R.id.activity_dcsetting_timer).performClick();
		AlertDialog picker = AppRun.dialog();
		((TimePicker) MyDialogFragment.view).setHour(2);
		((TimePicker) MyDialogFragment.view).setMinute(15);
		AppRun.press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("02:15 >", timeButton(screen, R.id.activity_dcsetting_timer).getText().toString());

		screen.findViewById(R.id.dcsolar_settings_save_btn).performClick();
		// Saving writes to the device asynchronously, so the looper is idled before the settings
		// map is checked.
		AppRun.idle();
		assertEquals("030cm", dc.settings.get("fb"));
		assertEquals("d1600130", dc.settings.get("fd"));
		assertEquals("0215", dc.settings.get("ft"));
		// The world-time setting was not touched, so it is written back exactly as it was read.
		assertEquals("LON1", dc.settings.get("fw"));
		// the device clock goes on from the time read (date sync off)
		assertTrue(dc.settings.get("pr"), dc.settings.get("pr").matches("2024071510300[0-9]TYO02"));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.dcsolar_settings_progress_view).getVisibility());
		assertFalse(switchOf(screen, R.id.activity_dcsetting_buzzer).isChecked());
	}

	@Test
	public void unitAndCityGuards() {
		DCSolarSettingActivity screen = openSettingScreen();	// city TYO

		// With the city on Tokyo, choosing Fahrenheit is refused with a message and the spinner
		// goes back to Celsius; choosing feet shows its own message.
		select(spinner(screen, R.id.activity_dcsetting_tempunit), DCSetting.DCtempUnit.f.ordinal());
		assertEquals(screen.getString(R.string.DCSetting_temp_unit_message), AppRun.message(AppRun.dialog()));
		assertEquals(DCSetting.DCtempUnit.c.ordinal(), spinner(screen, R.id.activity_dcsetting_tempunit).getSelectedItemPosition());
		select(spinner(screen, R.id.activity_dcsetting_depthunit), DCSetting.DCdepthUnit.ft.ordinal());
		assertEquals(screen.getString(R.string.DCSetting_depth_unit_message), AppRun.message(AppRun.dialog()));

		// away from Tokyo feet are allowed; back to Tokyo forces metres
		select(spinner(screen, R.id.activity_dcsetting_citycode), DCSetting.CityCode.NYC.ordinal());
		select(spinner(screen, R.id.activity_dcsetting_depthunit), DCSetting.DCdepthUnit.ft.ordinal());
		// Returning to Tokyo after feet were allowed for New York switches the depth unit back to
		// metres.
		select(spinner(screen, R.id.activity_dcsetting_citycode), DCSetting.CityCode.TYO.ordinal());
		assertEquals(DCSetting.DCdepthUnit.m.ordinal(), spinner(screen, R.id.activity_dcsetting_depthunit).getSelectedItemPosition());

		// no summer time in UTC, for the home city and the world-time city
		select(spinner(screen, R.id.activity_dcsetting_citycode), DCSetting.CityCode.UTC.ordinal());
		// Turning summer time on for a UTC home city is refused with a message and the switch
		// stays off.
		switchOf(screen, R.id.activity_dcsetting_dst).performClick();
		assertEquals(screen.getString(R.string.DCSetting_date_utc_setting_check), AppRun.message(AppRun.dialog()));
		assertFalse(switchOf(screen, R.id.activity_dcsetting_dst).isChecked());
		select(spinner(screen, R.id.activity_dcsetting_worldtime_citycode), DCSetting.CityCode.UTC.ordinal());
		// For the UTC world-time city the message is shown too, and the switch stays on.
		switchOf(screen, R.id.activity_dcsetting_worldtime_dst).performClick();
		assertEquals(screen.getString(R.string.DCSetting_wt_utc_setting_check), AppRun.message(AppRun.dialog()));
		assertTrue(switchOf(screen, R.id.activity_dcsetting_worldtime_dst).isChecked());

		screen.findViewById(R.id.dcsolar_settings_save_btn).performClick();
		AppRun.idle();
		// The buzzer value is unchanged from what was read, while both city settings now end in
		// UTC.
		assertEquals("130cm", dc.settings.get("fb"));
		assertTrue(dc.settings.get("pr").endsWith("UTC02"));
		assertEquals("UTC1", dc.settings.get("fw"));
	}

	// --- the app's paths ------------------------------------------------------------------------

	private ActivityController<DCSolarDeviceConnectActivity> connect;
	/**
	 * Set by openLogScreen and read by passBack: the intent that opened the connect screen and the
	 * one that opened the log screen, which passBack must match when it answers each screen.
	 */
	private Intent toConnect, toLog;

	/** The log screen's link button, the search, the device row: the log screen with the index read. */
	private DCSolarLogActivity openLogScreen(ActivityController<NewActivity> newLog) {
		// Presses NewActivity's link button, opens the connect screen it asked for, searches, and
		// picks the first row (the only device), which starts the log screen.
		newLog.get().findViewById(R.id.new_activity_dc_link_btn).performClick();
		toConnect = AppRun.started(newLog.get(), DCSolarDeviceConnectActivity.class);
		connect = AppRun.open(DCSolarDeviceConnectActivity.class, toConnect);
		connect.get().findViewById(R.id.dcsolar_device_connect_btn).performClick();
		clickRow(connect.get().findViewById(R.id.dcsolar_device_connect_listview), 0);
		toLog = AppRun.started(connect.get(), DCSolarLogActivity.class);
		return AppRun.open(DCSolarLogActivity.class, toLog).get();
	}

	/** The log screen's result goes back through the search screen to the log, which resumes. */
	private void passBack(DCSolarLogActivity log, ActivityController<NewActivity> newLog) {
		// Each screen must have set RESULT_OK before its result is answered to the screen below:
		// log to connect through toLog, then connect to NewActivity through toConnect.
		assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
		AppRun.answer(connect, toLog, log);
		assertEquals(Activity.RESULT_OK, shadowOf(connect.get()).getResultCode());
		AppRun.answer(newLog, toConnect, connect.get());
	}

	/**
	 * Advertises, opens the connect screen from home through the setting entry, searches, picks
	 * the device and follows the connect screen into the setting screen.
	 */
	private DCSolarSettingActivity openSettingScreen() {
		dc.advertise();
		DCSolarDeviceConnectActivity connect = AppRun.fromHome(R.string.HomeView_dcsolar_setting, DCSolarDeviceConnectActivity.class).get();
		connect.findViewById(R.id.dcsolar_device_connect_btn).performClick();
		clickRow(connect.findViewById(R.id.dcsolar_device_connect_listview), 0);
		return AppRun.follow(connect, DCSolarSettingActivity.class).get();
	}

	private static View clickRow(ListView list, int position) {
		// A fresh row is built with no view to reuse and clicked with its position as both
		// position and id; the looper is then idled so the click's handling and any dialog finish
		// before the caller checks them.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		AppRun.idle();
		return row;
	}

	/** A person picks an entry; the spinner reports it on the next layout. */
	private static void select(Spinner spinner, int position) {
		// Without the idle the spinner's selection listener has not run yet, so the screen's
		// checks on a new value would not have happened.
		spinner.setSelection(position);
		AppRun.idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Each graph cell is a layout that holds its number in a child TextView; spinner, switchOf and
	 * timeButton below reach into their setting cells the same way.
	 */
	private static String graphValue(Activity screen, int cell) {
		return text(screen.findViewById(cell), R.id.new_graph_cell_value_value);
	}

	private static Spinner spinner(Activity screen, int cell) {
		return screen.findViewById(cell).findViewById(R.id.setting_spinner_cell1_spinner);
	}

	private static Switch switchOf(Activity screen, int cell) {
		return screen.findViewById(cell).findViewById(R.id.setting_switch_cell_switch);
	}

	private static Button timeButton(Activity screen, int cell) {
		return screen.findViewById(cell).findViewById(R.id.setting_button_cell1_btn);
	}
}
