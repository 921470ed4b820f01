/*
 * Loads a resized bitmap off the main thread, from either a content URI or a file path, and places
 * it in an ImageView. The constructor used sets isURIFlag, which picks the DCFileHandler method
 * that doInBackground calls; on IOException a bundled placeholder image is decoded instead. The
 * view's tag is captured at construction and compared again in onPostExecute, so a view rebound to
 * another image in the meantime is left untouched. When animated is true, the image fades in over
 * half a second.
 */
package jp.quarotia.divinglog.tools;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

import jp.quarotia.divinglog.R;

/**
 * 画像を非同期で取得するためのAsyncTask。
 * URIまたはファイルパスから指定サイズにリサイズして取得する
 *
 */
public class GetBitmapAsync extends AsyncTask<String, Integer, Bitmap> {

	private DCFileHandler mHandler = null;
	private String mTag;
	private String mFilePath;
	private int mWidth = 0;
	private int mHeight = 0;
	private ImageView mImageView;
	private Activity mActivity;
	private Bitmap mImage;
	private boolean mAnimated = false;
	private Uri mUri = null;
	private boolean isURIFlag = false;

	public GetBitmapAsync(Uri uri, Activity activity,  ImageView imageView , int width, int height, boolean animated , DCFileHandler dcFileHandler ) {
		this.mActivity = activity;
		this.isURIFlag = true;
		this.mUri = uri;
		this.mImageView = imageView;
		// The view must already carry a tag, because its string form is read here and compared
		// later.
		this.mTag = imageView.getTag().toString();
		mHandler = dcFileHandler;
		this.mWidth = width;
		this.mHeight = height;
		this.mAnimated = animated;

	}

	public GetBitmapAsync(String filePath, Activity activity,  ImageView imageView , int width, int height, boolean animated, DCFileHandler dcFileHandler ) {
		this.mActivity = activity;
		this.mFilePath = filePath;
		this.mImageView = imageView;
		this.mTag = imageView.getTag().toString();
		mHandler = dcFileHandler;
		this.mWidth = width;
		this.mHeight = height;
		this.mAnimated = animated;
	}

	@Override
	protected Bitmap doInBackground(String... filepath) {

		//URIが指定されている時
		if(this.isURIFlag){



			try {
				mImage = mHandler.getResizeBitmapFromUri(mUri, mWidth, mHeight);
			} catch (IOException e) {
				e.printStackTrace();
				//Non image
				mImage  = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_image);

			}

		}else{

			try {
				mImage = mHandler.getResizeImageFromFileName(mFilePath, mWidth, mHeight);
			} catch (IOException e) {
				e.printStackTrace();
				//Non image
				mImage  = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.no_image);

			}

		}

		return mImage;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		//ImageViewが別の画像用に再利用されていないかタグでチェック
		if(mTag.equals(mImageView.getTag().toString())){
			// A null result leaves the view's previous image in place.
			if(result != null) {
				mImageView.setImageBitmap(result);
				if (mAnimated){
					animateAlpha(mImageView);
				}

			}
		}
	}

	private void animateAlpha(ImageView imageView){
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView,"alpha",0,1);
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}


}
