package jp.quarotia.divinglog.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ピンチで拡大縮小、1本指でドラッグできるImageView。
 * A new image, or a new view size, shows the whole image centred (like FIT_CENTER). Pinching
 * zooms around the fingers from that fitted size up to MAX_SCALE times; dragging moves a zoomed
 * image but never past its edges, and an image smaller than the view stays centred.
 * Everything is done through the image matrix, so the view's tag, alpha and other properties
 * are left to the caller.
 */
public class GestureTransformableImageView extends ImageView {

	private static final float MAX_SCALE = 5.0f;	//画面に合わせた大きさに対する最大倍率
	private static final int INVALID_POINTER_ID = -1;

	private boolean mInitialized = false;
	private Matrix mBaseMatrix;		//画像を画面に合わせる変換
	private Matrix mGestureMatrix;	//ピンチとドラッグの変換
	private float mScale = 1.0f;	//mGestureMatrix の倍率
	private ScaleGestureDetector mScaleDetector;
	private int mActivePointerId = INVALID_POINTER_ID;
	private float mLastX;
	private float mLastY;

	public GestureTransformableImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureTransformableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureTransformableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mBaseMatrix = new Matrix();
		mGestureMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setScaleType(ScaleType.MATRIX);
		mInitialized = true;
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set an image before init has run.
		if (mInitialized) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = event.getPointerId(0);
				mLastX = event.getX();
				mLastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE: {
				int index = event.findPointerIndex(mActivePointerId);
				if (index < 0) {
					break;
				}
				float x = event.getX(index);
				float y = event.getY(index);
				// While pinching, the scale listener moves the image with the fingers.
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					mGestureMatrix.postTranslate(x - mLastX, y - mLastY);
					fixTranslation();
					applyMatrix();
				}
				mLastX = x;
				mLastY = y;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// When the dragging finger is lifted, another finger carries on the drag.
				int index = event.getActionIndex();
				if (event.getPointerId(index) == mActivePointerId) {
					int newIndex = (index == 0) ? 1 : 0;
					mActivePointerId = event.getPointerId(newIndex);
					mLastX = event.getX(newIndex);
					mLastY = event.getY(newIndex);
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * 画像全体が画面に収まる中央表示に戻す
	 */
	private void resetMatrix() {
		if (!mInitialized) {
			return;
		}
		mGestureMatrix.reset();
		mScale = 1.0f;

		Drawable drawable = getDrawable();
		int viewWidth = getContentWidth();
		int viewHeight = getContentHeight();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			mBaseMatrix.reset();
		} else {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mGestureMatrix);
		setImageMatrix(matrix);
	}

	/**
	 * 画像が画面より大きい向きは端が画面の内側に入らないように、小さい向きは中央に寄せる
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mGestureMatrix);
		matrix.mapRect(rect);

		mGestureMatrix.postTranslate(getFixDelta(rect.left, rect.right, getContentWidth()),
				getFixDelta(rect.top, rect.bottom, getContentHeight()));
	}

	private static float getFixDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * ピンチの拡大縮小（指の中心を基準に、1倍〜MAX_SCALE倍）
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float newScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
			float factor = newScale / mScale;
			mScale = newScale;
			// The matrix works in content coordinates, which start after the padding.
			mGestureMatrix.postScale(factor, factor,
					detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
			fixTranslation();
			applyMatrix();
			return true;
		}
	}
}
