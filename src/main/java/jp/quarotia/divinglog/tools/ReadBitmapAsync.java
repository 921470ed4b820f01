package jp.quarotia.divinglog.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 写真・サインの画像を非同期でまとめて読み込むためのAsyncTask。
 * The list holds Uri entries (photos picked but not saved yet) or String names relative to the
 * storage root. Only the first five are read, since the photo block shows at most five; each is
 * bounded by the screen width. Entries that cannot be read are skipped. The callback gets the
 * bitmaps, or null when the storage cannot be used.
 */
public class ReadBitmapAsync extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

	private static final int MAX_BITMAP_COUNT = 5;

	private ArrayList<?> mFileNames;
	private Activity mActivity;
	private ReadBitmapAsyncTaskCallback mCallback;
	private int mSize;

	public ReadBitmapAsync(ArrayList<?> fileNames, Activity activity, ReadBitmapAsyncTaskCallback callback) {
		// The list is copied, so later edits by the caller do not affect the task.
		this.mFileNames = new ArrayList<Object>(fileNames);
		this.mActivity = activity;
		this.mCallback = callback;
		this.mSize = activity.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		DCFileHandler handler;
		try {
			handler = new DCFileHandler(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		for (int i = 0; i < mFileNames.size() && i < MAX_BITMAP_COUNT; i++) {
			Object fileName = mFileNames.get(i);
			Bitmap bitmap = null;
			try {
				if (fileName instanceof Uri) {
					bitmap = handler.getResizeBitmapFromUri((Uri) fileName, mSize, mSize);
				} else if (fileName instanceof String && handler.isImageFileExist((String) fileName)) {
					bitmap = handler.getResizeImageFromFileName((String) fileName, mSize, mSize);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
		super.onPostExecute(bitmaps);
		if (mCallback != null) {
			mCallback.postExecute(bitmaps);
		}
	}

	public interface ReadBitmapAsyncTaskCallback {
		void postExecute(ArrayList<Bitmap> bitmaps);
	}
}
