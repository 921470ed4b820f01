/*
 * Tests Home's summary figures and links. The segment test stores two logs and one blank log, and
 * sets feet and initial count, time and depth. It then clicks each segment button and reads the
 * four summary texts, checking that the clicked button is the one disabled. figureRules calls
 * Setting's totals directly to pin down the rules. The link test checks the banner's loaded URL
 * and the browser intents. The last test turns the phone while a dialog shows a view of its own.
 */
package jp.quarotia.divinglog.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.MyDialogFragment;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.tools.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's summary figures, its link cells and banner; and the rules of the figures. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	/**
	 * Each call reads a new Setting from the 'setting' preferences; figureRules changes its object
	 * without saving it.
	 */
	private static Setting setting() {
		return new Setting(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE));
	}

	/** Each segment shows its figure from the logs plus the initial values, in the chosen unit. */
	@Test
	public void segmentsShowFiguresFromLogsAndInitialValues() {
		Dao dao = new Dao(AppRun.app());
		HomeFlow.storeLog(dao, 0);                // max 12.1 m, 40 min
		HomeFlow.storeLog(dao, 1);                // max 13.1 m, 41 min
		dao.createNewLogData(AppRun.app());       // a log left blank
		Setting setting = setting();
		setting.depthUnit = Setting.DepthUnit.F;
		setting.setTotalDepthInit(30);            // 30 ft, shallower than the logs
		setting.setDiveCountInit(10);
		setting.setDiveTimeInit(2);
		setting.saveSeting(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE));

		HomeActivity home = AppRun.launch().get();
		// Worked figures: 13.1 m is 42.98 ft, shown as 42, so the foot value is cut and not
		// rounded, and it beats the initial 30 ft. Dives are 10 + 3 = 13, the blank log included.
		// Time is 2 h = 120, plus 40 and 41, giving 201 minutes, which is 3 h 21 m.
		String[] expected = {"||42|ft", "||13|", "3|h|21|m"};
		int[] buttons = {R.id.home_segbtn0, R.id.home_segbtn1, R.id.home_segbtn2};
		for (int i = 2; i >= 0; i--) {
			Button segment = home.findViewById(buttons[i]);
			segment.performClick();
			AppRun.idle();
			assertEquals(expected[i], shown(home));
			for (int b = 0; b < 3; b++) {
				assertEquals(b != i, ((Button) home.findViewById(buttons[b])).isEnabled());
			}
		}
	}

	/**
	 * Joins value2, unit2, value and unit with '|': '3|h|21|m' reads 3 h 21 m, and '||13|' has
	 * empty texts for the parts not used.
	 */
	private static String shown(HomeActivity home) {
		int[] ids = {R.id.home_value_text2, R.id.home_unit_text2, R.id.home_value_text, R.id.home_unit_text};
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			s.append(i == 0 ? "" : "|").append(((TextView) home.findViewById(ids[i])).getText());
		}
		return s.toString();
	}

	/** Manual and Web open the browser on https://<url>; the banner loads its page. */
	@Test
	public void linkCellsOpenBrowserAndBannerLoads() {
		HomeActivity home = AppRun.launch().get();
		WebView banner = home.findViewById(R.id.activity_home_webview);
		String page = home.getString(R.string.HomeView_pr_url);
		assertTrue(page, page.startsWith("https://"));
		assertEquals(page, shadowOf(banner).getLastLoadedUrl());

		int[] cells = {R.string.home_manual, R.string.HomeView_web_site};
		int[] urls = {R.string.HomeView_manual_url, R.string.HomeView_tusa_url};
		for (int i = 0; i < cells.length; i++) {
			AppRun.tapCell(home, cells[i]);
			Intent browser = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			String url = home.getString(urls[i]);
			assertFalse(url, url.contains("://"));
			Uri uri = Uri.parse(browser.getDataString());
			assertEquals("https://" + url, uri.toString());
			assertEquals(url.split("/")[0], uri.getHost());
		}
	}

	/** Rules of the figures: the initial depth is a floor, blank (-999) values count as nothing. */
	@Test
	public void figureRules() {
		Dao dao = new Dao(AppRun.app());
		Setting setting = setting();
		setting.setDiveCountInit(5);
		setting.setDiveTimeInit(1);
		// With no logs, depth is 0.0, and count and time are the initial values; 1 h gives 60
		// minutes.
		assertEquals(0.0, setting.getMaxDepthInAll(dao), 0);
		assertEquals(5, setting.getTotalDiveCount(dao));
		assertEquals(60, setting.getTotalDiveTimeMinute(dao));

		// A blank log adds one dive but no time or depth, as its blank -999 values count as
		// nothing.
		dao.createNewLogData(AppRun.app());
		assertEquals(0.0, setting.getMaxDepthInAll(dao), 0);
		assertEquals(6, setting.getTotalDiveCount(dao));
		assertEquals(60, setting.getTotalDiveTimeMinute(dao));

		HomeFlow.storeLog(dao, 1);
		// Log n=1 has max depth 13.1 m and bottom time 41 minutes.
		assertEquals(13.1, setting.getMaxDepthInAll(dao), 1e-9);
		setting.setTotalDepthInit(20);
		// An initial 20 beats the logs' 13.1, so the initial depth acts as a floor.
		assertEquals(20.0, setting.getMaxDepthInAll(dao), 0);
		setting.depthUnit = Setting.DepthUnit.F;
		// In feet, 20 m gives 65.0, cut from 20 × 3.2808 ≈ 65.6.
		assertEquals(65.0, setting.getMaxDepthInAll(dao), 0);
		// 60 + 41 = 101 minutes; the blank log adds nothing.
		assertEquals(101, setting.getTotalDiveTimeMinute(dao));
	}

	/** A dialog with its own view (as the dive computer's time picker) is built again, with that view, when the phone turns. */
	@Test
	public void dialogWithItsOwnViewIsBuiltAgainWhenThePhoneTurns() {
		ActivityController<HomeActivity> home = AppRun.launch();
		TimePicker picker = new TimePicker(home.get());
		MyDialogFragment dialog = MyDialogFragment.newInstance();
		dialog.setView(picker);
		dialog.setPositiveBtn("OK");
		dialog.show(home.get().getFragmentManager(), "");
		AppRun.idle();
		// The root view while the dialog shows; after recreate the picker must sit under a new
		// root, which shows the rebuilt dialog took the same picker.
		View shownIn = picker.getRootView();
		home.recreate();
		assertNotSame(shownIn, picker.getRootView());
	}
}
