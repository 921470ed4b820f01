package jp.quarotia.divinglog.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jp.quarotia.divinglog.AppRun;
import jp.quarotia.divinglog.CcardActivity;
import jp.quarotia.divinglog.HomeActivity;
import jp.quarotia.divinglog.R;
import jp.quarotia.divinglog.tools.DCFileHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The C-card photo is taken with the camera app, kept, and shown. */
@RunWith(RobolectricTestRunner.class)
public class CcardTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone().agreed();

	/** The camera app: writes a photo to EXTRA_OUTPUT. */
	private static void shoot(Intent camera, int color) throws Exception {
		// Checks the request before writing: it must be an image capture with write permission
		// granted on the output Uri.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = AppRun.app().getContentResolver().openOutputStream(output)) {
			// Writes the picture at JPEG quality 90; try-with-resources closes the stream, so the
			// file is complete before the result is answered.
			AppRun.picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void cameraPhotoIsKeptAndShown() throws Exception {
		HomeActivity home = AppRun.launch().get();
		AppRun.tapCell(home, R.string.HomeView_c_card);
		ActivityController<CcardActivity> screen = AppRun.follow(home, CcardActivity.class);
		CcardActivity ccard = screen.get();
		ImageView image = ccard.findViewById(R.id.activity_ccard_imageview);
		assertEquals(View.GONE, image.getVisibility());

		shadowOf(ccard).clickMenuItem(0);
		Intent camera = AppRun.started(ccard, null);
		shoot(camera, Color.RED);
		AppRun.answer(screen, camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, image.getVisibility());
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Samples the centre pixel. JPEG does not keep exact colours, so red is checked by ranges
		// (red above 200, green and blue below 50) rather than by equality.
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);

		File card = new File(new DCFileHandler(AppRun.app()).getCcardFilePath());
		// Read before the second shot, so the comparison after the canceled result shows whether
		// the green photo replaced the card.
		byte[] kept = AppRun.read(new FileInputStream(card));
		shadowOf(ccard).clickMenuItem(0);
		camera = AppRun.started(ccard, null);
		shoot(camera, Color.GREEN);
		AppRun.answer(screen, camera, Activity.RESULT_CANCELED, null);
		assertTrue(Arrays.equals(kept, AppRun.read(new FileInputStream(card))));

		// A new CcardActivity opened from Home also shows the image, so the card comes from
		// storage and not from the first screen.
		AppRun.tapCell(home, R.string.HomeView_c_card);
		CcardActivity again = AppRun.follow(home, CcardActivity.class).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.activity_ccard_imageview).getVisibility());
	}
}
