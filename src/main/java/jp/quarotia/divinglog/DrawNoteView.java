/*
 * A white canvas for freehand drawing: touches draw black 4-pixel lines into an offscreen bitmap,
 * onDraw copies that bitmap to the screen, and saveToFile writes it through DCFileHandler. The
 * bitmap and its canvas are created in onSizeChanged, which has to run before clearing, drawing or
 * touches.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import jp.quarotia.divinglog.tools.DCFileHandler;

class DrawNoteView extends View {
	private Bitmap bitmap = null;
	private Canvas bmpCanvas;
	/**
	 * (-1, -1) marks no stroke in progress; the first touch then draws a zero-length line at its
	 * own point, and ACTION_UP resets it so the next stroke does not join the last.
	 */
	private Point oldpos = new Point(-1, -1);
	private boolean isDrawed = false;



	public DrawNoteView(Context context) {
		super(context);
		setFocusable(true);
	}



	public void clearDrawList(){
		bmpCanvas.drawColor(Color.WHITE);
		isDrawed = false;
		invalidate();
	}


	public boolean isImageDrawed(){
		return isDrawed;
	}


	public boolean saveToFile(Activity activity, String fileName) throws Exception{
		DCFileHandler fileHandler = new DCFileHandler(activity);
		try {
			return fileHandler.writeImageFile(fileName, bitmap);

		} catch (Exception e) {
			throw e;
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Each size change replaces the bitmap with a blank one, dropping anything drawn before.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmpCanvas = new Canvas(bitmap);

		bmpCanvas.drawColor(Color.WHITE);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}


	/**
	 * TouchEventのリスナー
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isDrawed = true;

		Point newpos = new Point((int) event.getX(), (int) event.getY());
		if(oldpos.x < 0)
			oldpos = newpos;

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4);

		bmpCanvas.drawLine(oldpos.x, oldpos.y, newpos.x, newpos.y, paint);

		oldpos = newpos;

		if(event.getAction() == MotionEvent.ACTION_UP){
			oldpos = new Point(-1, -1);
		}

		invalidate();
		return true;

	}

}
