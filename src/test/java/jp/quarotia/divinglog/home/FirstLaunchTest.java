/*
 * Follows a first launch with no agreement stored. Home sends the user to AgreementActivity. The
 * agree button stores the 'agreement' flag in the 'setting' preferences and starts
 * UnitSettingActivity. Canceling that screen still finishes the agreement. Back on Home, no
 * message shows, nothing else is started, and the grid and the depth summary show their starting
 * values.
 */
package jp.quarotia.divinglog.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.quarotia.divinglog.AgreementActivity;
import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.UnitSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first launch asks for the agreement, then Home shows its cells and summary. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone();

	@Test
	public void firstLaunchAgreesThenShowsHome() {
		ActivityController<HomeActivity> home = AppRun.launch();
		ActivityController<AgreementActivity> agreement = AppRun.follow(home.get(), AgreementActivity.class);

		AppRun.click(agreement.get(), "onClickAgreementBtn");
		assertTrue(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("agreement", false));
		Intent units = AppRun.started(agreement.get(), UnitSettingActivity.class);
		// A canceled unit setting still finishes the agreement screen, so choosing units is
		// optional on the first run.
		AppRun.answer(agreement, units, Activity.RESULT_CANCELED, new Intent());
		assertTrue(agreement.get().isFinishing());

		HomeActivity shown = AppRun.returnTo(home);
		assertNull(AppRun.latestMessage());
		assertNull(shadowOf(shown).getNextStartedActivity());
		GridView grid = shown.findViewById(R.id.home_grid);
		// Both the adapter count and the child count are checked, so all nine cells are laid out
		// and not only offered.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(9, grid.getChildCount());
		// With no logs and no initial depth, the summary shows 0.0 in metres.
		assertEquals("0.0", ((TextView) shown.findViewById(R.id.home_value_text)).getText().toString());
		assertEquals("m", ((TextView) shown.findViewById(R.id.home_unit_text)).getText().toString());
	}
}
