package jp.quarotia.divinglog.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * ログ全体の画像をPNGで非同期に保存するためのAsyncTask。
 * The callback gets 0 when saved, 1 when the write reports failure, 2 for any other error
 * (the storage included) and 3 for a SecurityException, i.e. a missing storage permission.
 * A cancelled task calls nothing.
 */
public class SaveLogBitmapAsync extends AsyncTask<Void, Void, Integer> {

	private static final int RESULT_SAVED = 0;
	private static final int RESULT_WRITE_FAILED = 1;
	private static final int RESULT_ERROR = 2;
	private static final int RESULT_SECURITY_ERROR = 3;

	private Bitmap mBitmap;
	private String mFullImagePath;
	private Activity mActivity;
	private SaveLogBitmapAsyncTaskCallback mCallback;

	public SaveLogBitmapAsync(Bitmap bitmap, String fullImagePath, Activity activity, SaveLogBitmapAsyncTaskCallback callback) {
		this.mBitmap = bitmap;
		this.mFullImagePath = fullImagePath;
		this.mActivity = activity;
		this.mCallback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			DCFileHandler handler = new DCFileHandler(mActivity);
			if (handler.writeImageFileToPNG(mFullImagePath, mBitmap, mActivity)) {
				return RESULT_SAVED;
			} else {
				return RESULT_WRITE_FAILED;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return RESULT_SECURITY_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_ERROR;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// AsyncTask calls onCancelled instead of this after cancel, so a cancelled save reports
		// nothing.
		if (mCallback != null) {
			mCallback.postExecute(result);
		}
	}

	public interface SaveLogBitmapAsyncTaskCallback {
		void postExecute(Integer result);
	}
}
