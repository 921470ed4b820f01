/*
 * Shows a stored card photo scaled to the screen and lets the user replace it with a new camera
 * shot. The add menu item hands the camera app a FileProvider URI to a cache file. On a successful
 * result that file is copied to the card path from DCFileHandler and the image view is refreshed.
 * onResume also reloads the image, so the view follows whatever file is on disk; when none exists
 * or it cannot be decoded, the view is hidden.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.quarotia.divinglog.tools.DCFileHandler;

public class CcardActivity extends Activity {
	/**
	 * Menu item id; RESULT_CAMERA is an activity request code, so the two sharing 0 do not clash.
	 */
	final private int MENU_ADD = 0;
	final private int RESULT_CAMERA = 0;
	private ImageView imageView = null;
	private DCFileHandler fileHandler = null;
	/**
	 * Camera output lands here first and is copied to the card path only after the camera reports
	 * RESULT_OK, so a cancelled shot leaves the stored image untouched.
	 */
	private File casheImageFile = null;


    /**
     * Override methods
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // ActionBarのセットアップ
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.blue)));

		int tcolor = getResources().getColor(R.color.white);
		String hex = String.format(Locale.US,
				"#%06X",(0xFFFFFF & Color.argb(0,
				Color.red(tcolor), Color.green(tcolor), Color.blue(tcolor))));
		String fontTag = "<font color=\"" + hex + "\">";
		String msg = fontTag + getString(R.string.HomeView_c_card) + "</font>" ;
		actionBar.setTitle(Html.fromHtml(msg));

		// レイアウトをセット
		setContentView(R.layout.activity_ccard);

		try {
			fileHandler = new DCFileHandler(this);

		} catch (Exception e) {
			showOneButtonDialog(getString(R.string.error), getString(R.string.createdirError));
		}

		// Without a file handler there is no cache file: the view stays hidden and the add menu
		// reports the storage as not mounted.
		if(fileHandler != null){
			casheImageFile = new File(fileHandler.getCasheDir().toString() + "/c_card.jpg");
		}
		imageView = (ImageView)findViewById(R.id.activity_ccard_imageview);
	}


	@Override
	protected void onResume() {
		super.onResume();
		setCcardImage();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem addItem  = menu.add(0, MENU_ADD, 0, getString(R.string.add));
		addItem.setIcon(android.R.drawable.ic_menu_add);
		addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENU_ADD:
			if(fileHandler == null){
				showOneButtonDialog(getString(R.string.check), getString(R.string.notmountsdcard_error));
				break;
			}
	        // The authority string has to match the FileProvider configured for the app, otherwise
	        // getUriForFile rejects the file.
	        Uri dataUri = FileProvider.getUriForFile(
	                this, "jp.quarotia.divinglog.fileprovider", casheImageFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, dataUri);
	        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

	        // Write permission is granted explicitly to every app that can handle the capture
	        // intent, so whichever camera the user picks can write to the content URI.
	        List<ResolveInfo> resInfoList = getPackageManager()
	                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        for (ResolveInfo resolveInfo : resInfoList) {
	            String packageName = resolveInfo.activityInfo.packageName;
	            this.grantUriPermission(packageName, dataUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        }

	        startActivityForResult(intent, RESULT_CAMERA);
			break;

		default:
			break;
		}

		// Returning true for every item, unknown ones included, marks the selection as handled
		// here.
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case RESULT_CAMERA:
			// When the camera is cancelled nothing is copied and no dialog appears.
			if (resultCode == RESULT_OK) {
				boolean copied = false;
				File dst = new File(fileHandler.getCcardFilePath());

				try {
					copied = fileHandler.copyFile(casheImageFile, dst);

				} catch (FileNotFoundException e) {
					showOneButtonDialog(getString(R.string.error), getString(R.string.image_error));
					return;

				} catch (IOException e) {
					showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
					return;
				}

				// A copy that reports success redraws the view from the new file; one that reports
				// failure shows the save error.
				if(copied){
					setCcardImage();

				}else{
					showOneButtonDialog(getString(R.string.error), getString(R.string.save_error));
				}
			}
			break;

		default:
			break;
		}
	}



    /**
     * Ccardの画像を設定
     */
	private void setCcardImage() {
        // Without a file handler or a stored card file the view is hidden rather than left showing
        // an earlier bitmap.
        if(fileHandler == null || !fileHandler.isImageFileExistFullPath(fileHandler.getCcardFilePath())){
            imageView.setImageBitmap(null);
            imageView.setVisibility(ImageView.GONE);
            return;
        }

		// 端末の画面サイズを取得
		Display disp = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		disp.getSize(point);
		int displayWidth = point.x;
		int displayHeight = point.y;


		Uri uri = Uri.parse(fileHandler.getCcardFilePath());
		Bitmap bitmap = null;
		try {
			// The decode is bounded by the display width and height in pixels; an exception is
			// only logged and leaves bitmap null, which hides the view below.
			bitmap = fileHandler.getResizeImageFromFileName("/img/c_card.jpg", displayWidth, displayHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(ImageView.VISIBLE);

		}else{
			imageView.setImageBitmap(null);
			imageView.setVisibility(ImageView.GONE);
		}
	}


    /**
     * 非同期処理しない
     * @param title     ダイアログのタイトル文字列
     * @param message   ダイアログのメッセージ文字列
     */
    private void showOneButtonDialog(String title, String message) {
        // Builds a dialog whose only button is a negative "OK" and shows it directly on the
        // calling thread.
        final FragmentManager manager = getFragmentManager();

        final MyDialogFragment dialogFragment = MyDialogFragment.newInstance();
        dialogFragment.setTitle(title);
        dialogFragment.setMessage(message);
        dialogFragment.setNegativeBtn("OK");

        dialogFragment.show(manager, "");
    }
}
