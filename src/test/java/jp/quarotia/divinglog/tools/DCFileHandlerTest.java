/*
 * Tests of DCFileHandler against the app's own storage under Robolectric, with a fresh handler
 * built before each test. They cover how photo and signature names depend on the ID and position,
 * writing and finding images, moving a signature from its temporary name, dropping temporary
 * files, and shrinking a picked photo.
 */
package jp.quarotia.divinglog.tools;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import jp.quarotia.divinglog.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Photo and signature names, the signature move on save, and the picked-photo resize. */
@RunWith(RobolectricTestRunner.class)
public class DCFileHandlerTest {

	@Rule
	public final AppRun.Phone phone = new AppRun.Phone();

	private Application app;
	private DCFileHandler files;

	@Before
	public void setUp() throws Exception {
		app = AppRun.app();
		files = new DCFileHandler(app);
	}

	@Test
	public void photoAndSignatureNamesAreDistinctAndFitTheCommaList() throws Exception {
		String photo = DCFileHandler.getPhotoFileNameFromID(7, 0);
		// Photo names are kept in a comma-joined list, so a comma would split one name into two.
		assertFalse(photo.contains(","));
		assertNotEquals(photo, DCFileHandler.getPhotoFileNameFromID(7, 1));
		assertNotEquals(photo, DCFileHandler.getPhotoFileNameFromID(8, 0));
		// The 2 ms pause lets a later call for the same ID and position give another name.
		Thread.sleep(2);
		assertNotEquals("a later photo at the same position keeps the older file", photo,
				DCFileHandler.getPhotoFileNameFromID(7, 0));
		// A signature name depends only on the ID, unlike a photo name.
		assertEquals(DCFileHandler.getSighFileNameFromID(7), DCFileHandler.getSighFileNameFromID(7));
		assertNotEquals(DCFileHandler.getSighFileNameFromID(7), DCFileHandler.getTmpSighFileNameFromID(7));
		assertNotEquals(DCFileHandler.getSighFileNameFromID(7), DCFileHandler.getSighFileNameFromID(8));

		assertTrue(files.writeImageFile(photo, bitmap(40, 30)));
		assertTrue(files.isImageFileExist(photo));
		// An empty name is reported as missing.
		assertFalse(files.isImageFileExist(""));
		assertFalse(files.isImageFileExist(DCFileHandler.getPhotoFileNameFromID(7, 2)));
	}

	@Test
	public void signatureMovesFromItsTemporaryNameAndDiscardingDropsIt() throws Exception {
		String tmp = DCFileHandler.getTmpSighFileNameFromID(3);
		String sign = DCFileHandler.getSighFileNameFromID(3);
		// Moving a file that was never written returns false.
		assertFalse(files.moveFile(tmp, sign));

		assertTrue(files.writeImageFile(tmp, bitmap(20, 10)));
		assertTrue(files.moveFile(tmp, sign));
		assertFalse(files.isImageFileExist(tmp));
		assertTrue(files.isImageFileExist(sign));
		// Moving a file onto its own name returns true and keeps the file.
		assertTrue("saved twice: the signature stays where it is", files.moveFile(sign, sign));
		assertTrue(files.isImageFileExist(sign));

		// A second signature moved onto an existing one replaces it and still returns true.
		assertTrue(files.writeImageFile(tmp, bitmap(20, 10)));
		assertTrue(files.moveFile(tmp, sign));
		assertTrue(files.isImageFileExist(sign));

		assertTrue(files.writeImageFile(tmp, bitmap(20, 10)));
		// Only the temporary file of ID 3 is removed; the saved signature remains.
		files.deleteTmpFiles(3);
		assertFalse(files.isImageFileExist(tmp));
		assertTrue(files.isImageFileExist(sign));
	}

	@Test
	public void pickedPhotosShrinkToFitTheBoxKeepingTheirShape() throws Exception {
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap fitted = files.getResizeBitmapFromUri(Uri.fromFile(picked), 100, 100);
		// A 400 by 300 image fitted into a 100 by 100 box is scaled by 0.25 on both sides, giving
		// 100 by 75 and keeping its 4:3 shape.
		assertEquals(100, fitted.getWidth());
		assertEquals(75, fitted.getHeight());
		// A box larger than the image leaves it at 400 wide; it is not enlarged.
		Bitmap small = files.getResizeBitmapFromUri(Uri.fromFile(picked), 1000, 1000);
		assertEquals(400, small.getWidth());
	}

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
}
