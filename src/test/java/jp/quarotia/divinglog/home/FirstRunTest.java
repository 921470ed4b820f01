/*
 * Covers the agreement and unit setting of the first run. One test checks that Disagree and Back
 * each show the AgreementView_check notice, while the screen stays, starts nothing and stores no
 * agreement. The other agrees, opens the UnitSettingActivity that this starts and checks each
 * spinner's items in order. It then picks an index per spinner, presses OK and reads the saved
 * Setting. Finally it hands the result back, so Home shows depth in ft.
 */
package jp.quarotia.divinglog.home;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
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
import jp.quarotia.divinglog.entity.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The agreement screen and the unit setting of the first run. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone();

	/** Disagree or Back only show the notice; the screen stays and nothing is stored. */
	@Test
	public void disagreeOrBackOnlyShowNotice() {
		ActivityController<HomeActivity> home = AppRun.launch();
		AgreementActivity agreement = AppRun.follow(home.get(), AgreementActivity.class).get();

		AppRun.click(agreement, "onClickDisagreementBtn");
		// The first notice is dismissed and queued work is run before Back, so the next lookup
		// meets the notice that Back shows.
		AppRun.dialog(R.string.AgreementView_check).dismiss();
		AppRun.idle();

		AppRun.pressBack(agreement);
		AppRun.dialog(R.string.AgreementView_check);

		assertFalse(agreement.isFinishing());
		assertNull(shadowOf(agreement).getNextStartedActivity());
		assertFalse(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("agreement", false));
	}

	/** The five spinners list the units in order; OK stores the choice, which Home then uses. */
	@Test
	public void chosenUnitsAreSavedAndUsed() {
		ActivityController<HomeActivity> home = AppRun.launch();
		ActivityController<AgreementActivity> agreement = AppRun.follow(home.get(), AgreementActivity.class);
		AppRun.click(agreement.get(), "onClickAgreementBtn");
		Intent request = AppRun.started(agreement.get(), UnitSettingActivity.class);
		UnitSettingActivity units = AppRun.open(UnitSettingActivity.class, request).get();

		// Rows are in the order depth, weight, temperature, pressure, thickness; labels and chosen
		// follow the same order.
		int[] rows = {R.id.activity_unit_setting_depth_unit, R.id.activity_unit_setting_weight_unit,
				R.id.activity_unit_setting_temp_unit, R.id.activity_unit_setting_pressure_unit,
				R.id.activity_unit_setting_thickness_unit};
		String[] labels = {"m ft", "kg lb", "℃ ℉", "bar MPa psi", "mm in"};
		// One index per spinner: 1 picks the second unit, and 2 picks psi from 'bar MPa psi',
		// giving 'ft lb ℉ psi in' below.
		int[] chosen = {1, 1, 1, 2, 1};
		for (int i = 0; i < rows.length; i++) {
			Spinner spinner = units.findViewById(rows[i]).findViewById(R.id.setting_spinner_cell1_spinner);
			StringBuilder shown = new StringBuilder();
			for (int p = 0; p < spinner.getAdapter().getCount(); p++) {
				// Joins the items with single spaces: 'm' then 'ft' gives 'm ft'.
				shown.append(p == 0 ? "" : " ").append(spinner.getAdapter().getItem(p));
			}
			assertEquals(labels[i], shown.toString());
			spinner.setSelection(chosen[i]);
			// Idles after each selection so the spinner's selection is delivered before the next
			// row.
			AppRun.idle();
		}
		AppRun.click(units, "onClickUnitSettingBtn");
		assertEquals(true, units.isFinishing());

		Setting saved = new Setting(AppRun.app().getSharedPreferences("setting", Context.MODE_PRIVATE));
		assertEquals("ft lb ℉ psi in", saved.depthUnit + " " + saved.weightUnit + " " + saved.tempUnit + " "
				+ saved.pressureUnit + " " + saved.thicknessUnit);

		// Hands the unit screen's result back to the agreement screen, then Home is resumed.
		AppRun.answer(agreement, request, units);
		HomeActivity shown = AppRun.returnTo(home);
		// With no logs, depth shows '0' in ft, against '0.0' with metres in FirstLaunchTest.
		assertEquals("0", ((TextView) shown.findViewById(R.id.home_value_text)).getText().toString());
		assertEquals("ft", ((TextView) shown.findViewById(R.id.home_unit_text)).getText().toString());
	}
}
