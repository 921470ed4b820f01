/*
 * A compound view inflated from new_image_cell that shows a label, a button and an image area
 * laying out up to five bitmaps in fixed mosaic patterns. setlayout must be called first: it
 * stores the cell size and density, sizes the image area and shows the progress bar. setBitmaps
 * then arranges the bitmaps from those stored values and hides the progress bar, while noImage
 * hides the whole area instead. setDataType picks the scaling and decides how a single image is
 * tagged. Each visible image button carries its bitmap index as its tag.
 */
package jp.quarotia.divinglog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quarotia.divinglog.entity.Type;

public class PhotoBlockView extends RelativeLayout {
	// ====== Main Layout ======
	private TextView 		textView 					= null;		// new photo / no photo
	private Button			button 						= null;		// takePicture
	// ====== Image Data Layout ======
	private ProgressBar		progressBar					= null;
	private RelativeLayout	imagelayout					= null;
	private ImageButton		imageButton0				= null;
	private ImageButton		imageButton1				= null;
	private ImageButton		imageButton2				= null;
	private ImageButton		imageButton3				= null;
	private ImageButton		imageButton4				= null;
	private TextView		imageCountText				= null;		// ex. 6 images -> +1
	
	/**
	 * Defaults to Photo; setBitmaps reads it only for the one-image tag, and setDataType uses it
	 * to choose scaling.
	 */
	private Type.DataType mType							= Type.DataType.Photo;
	/**
	 * Stays (0, 0) until setlayout runs; setBitmaps derives every width and height from it.
	 */
	private Point			imageCellSize = new Point(0, 0);
	/**
	 * The dp-to-pixel factor: outer margins are 10 times it and gaps between images are 2 times
	 * it.
	 */
	private float			density		= 0;
	
	// ============================
	//  Public Method
	// ============================
	public PhotoBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final View v = LayoutInflater.from(getContext()).inflate(R.layout.new_image_cell, this);
		textView 		= (TextView) v.findViewById(R.id.new_image_cell_text);
		button 			= (Button) v.findViewById(R.id.new_image_cell_btn);
		
		imagelayout		= (RelativeLayout) v.findViewById(R.id.new_image_cell_image_layout);
		progressBar		= (ProgressBar) v.findViewById(R.id.new_image_cell_progress);
		imageButton0	= (ImageButton) v.findViewById(R.id.new_image_cell_imageBtn0);
		imageButton1	= (ImageButton) v.findViewById(R.id.new_image_cell_imageBtn1);
		imageButton2	= (ImageButton) v.findViewById(R.id.new_image_cell_imageBtn2);
		imageButton3	= (ImageButton) v.findViewById(R.id.new_image_cell_imageBtn3);
		imageButton4	= (ImageButton) v.findViewById(R.id.new_image_cell_imageBtn4);

		imageCountText	= (TextView) v.findViewById(R.id.new_image_cell_count_text);
	}
	
	// ==== public() ====
	public void setlayout(Point imageCellSize, float density) {
		this.imageCellSize 	= imageCellSize;
		this.density 		= density;
		
		// Example: with density 2 and a 400x300 cell, margin is 20 and the image area is 360x260,
		// with zero top margin.
		final int margin 	= Math.round(density * 10f);				// left / right / down
		final int width 	= imageCellSize.x 	- (margin * 2);
		final int height	= imageCellSize.y	- (margin * 2);
		
		setViewLayout(imagelayout, margin, 0, margin, margin, width, height);
		imagelayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// Buttons stay hidden until setBitmaps decides which ones to show.
		imageButtonsHidden(true);
	}
	
	public void setBitmaps(ArrayList<Bitmap> bitmaps, int totalImage) {
		// These are the same margins setlayout used, so the computed area matches the image
		// layout's size.
		final int margin1 	= Math.round(density * 10f);				// left / right / down
		final int margin2 	= Math.round(density * 2f);					// between image
		final int width 	= imageCellSize.x 	- (margin1 * 2);
		final int height	= imageCellSize.y	- (margin1 * 2);
		
		imageCountText.setVisibility(View.GONE);
		// Resets everything first, so buttons or the count text from an earlier, larger set do not
		// linger. A list of 0 or more than 5 bitmaps matches no branch below and leaves every
		// button hidden.
		imageButtonsHidden(true);
		
		if (bitmaps.size() == 1) {
			// show image larger ex. (compress)
			setViewLayout(imageButton0, 0, 0, 0, 0, width, height);
			imageButton0.setVisibility(View.VISIBLE);
			imageButton0.setImageBitmap(bitmaps.get(0)); 
			if (mType == Type.DataType.Photo) {
				// For InstructorSign, the single image gets tag -1 rather than an index; other
				// types leave the tag untouched.
				imageButton0.setTag(0);
			} else if (mType == Type.DataType.InstructorSign) {
				imageButton0.setTag(-1);
			}
		} else if (bitmaps.size() == 2) {
			// Two full-width rows. With height 260 and gap 4, h = round(256 / 2) = 128 and the
			// second row starts at top 132.
			int h = Math.round((float) (height - margin2) / 2f);
			
			setViewLayout(imageButton0, 0, 0, width, h);
			imageButton0.setVisibility(View.VISIBLE);
			imageButton0.setImageBitmap(bitmaps.get(0));
			imageButton0.setTag(0);
			
			setViewLayout(imageButton1, 0, h + margin2, width, h);
			imageButton1.setVisibility(View.VISIBLE);
			imageButton1.setImageBitmap(bitmaps.get(1));
			imageButton1.setTag(1);
		} else if (bitmaps.size() == 3) {
			// One full-width top row over two half-width cells. With width 360, w = round(356 / 2)
			// = 178, and the right cell starts at left 182.
			int w = Math.round((float) (width - margin2) / 2f);
			int h = Math.round((float) (height - margin2) / 2f);
			
			setViewLayout(imageButton0, 0, 0, width, h);
			imageButton0.setVisibility(View.VISIBLE);
			imageButton0.setImageBitmap(bitmaps.get(0));
			imageButton0.setTag(0);
			
			setViewLayout(imageButton1, 0, h + margin2, w, h);
			imageButton1.setVisibility(View.VISIBLE);
			imageButton1.setImageBitmap(bitmaps.get(1));
			imageButton1.setTag(1);
			
			setViewLayout(imageButton2, w + margin2, h + margin2, w, h);
			imageButton2.setVisibility(View.VISIBLE);
			imageButton2.setImageBitmap(bitmaps.get(2));
			imageButton2.setTag(2);				
		} else if (bitmaps.size() == 4) {
			// A 2x2 grid filled column by column: 0 top-left, 1 bottom-left, 2 top-right, 3
			// bottom-right.
			int w = Math.round((float) (width - margin2) / 2f);
			int h = Math.round((float) (height - margin2) / 2f);
			
			setViewLayout(imageButton0, 0, 0, w, h);
			imageButton0.setVisibility(View.VISIBLE);
			imageButton0.setImageBitmap(bitmaps.get(0));
			imageButton0.setTag(0);
			
			setViewLayout(imageButton1, 0, h + margin2, w, h);
			imageButton1.setVisibility(View.VISIBLE);
			imageButton1.setImageBitmap(bitmaps.get(1));
			imageButton1.setTag(1);

			setViewLayout(imageButton2, w + margin2, 0, w, h);
			imageButton2.setVisibility(View.VISIBLE);
			imageButton2.setImageBitmap(bitmaps.get(2));
			imageButton2.setTag(2);				

			setViewLayout(imageButton3, w + margin2, h + margin2, w, h);
			imageButton3.setVisibility(View.VISIBLE);
			imageButton3.setImageBitmap(bitmaps.get(3));
			imageButton3.setTag(3);	
		} else if (bitmaps.size() == 5) {
			int w = Math.round((float) (width - margin2) / 2f);
			int h1 = Math.round((float) (height - margin2) / 2f);
			// The left column holds two cells of height h1 and the right column three of height
			// h2. With height 260, h2 = round(252 / 3) = 84, giving right-column tops 0, 88 and
			// 176.
			int h2 = Math.round((float) (height - 2 * margin2) / 3f);
			
			setViewLayout(imageButton0, 0, 0, w, h1);
			imageButton0.setVisibility(View.VISIBLE);
			imageButton0.setImageBitmap(bitmaps.get(0));
			imageButton0.setTag(0);
			
			setViewLayout(imageButton1, 0, h1 + margin2, w, h1);
			imageButton1.setVisibility(View.VISIBLE);
			imageButton1.setImageBitmap(bitmaps.get(1));
			imageButton1.setTag(1);

			setViewLayout(imageButton2, w + margin2, 0, w, h2);
			imageButton2.setVisibility(View.VISIBLE);
			imageButton2.setImageBitmap(bitmaps.get(2));
			imageButton2.setTag(2);				

			setViewLayout(imageButton3, w + margin2, h2 + margin2, w, h2);
			imageButton3.setVisibility(View.VISIBLE);
			imageButton3.setImageBitmap(bitmaps.get(3));
			imageButton3.setTag(3);	

			setViewLayout(imageButton4, w + margin2, 2 * (h2 + margin2), w, h2);
			imageButton4.setVisibility(View.VISIBLE);
			imageButton4.setImageBitmap(bitmaps.get(4));
			imageButton4.setTag(4);	
			
			// The "+N" text sits over the fifth cell at the same position and size. Example: 8
			// images show "+3".
			if (totalImage > 5) {
				String str = "+" + (totalImage - 5);
				imageCountText.setVisibility(View.VISIBLE);
				setViewLayout(imageCountText, w + margin2, 2 * (h2 + margin2), w, h2);
				imageCountText.setText(str);
			}
		}
		// The progress bar is hidden on every path, including when no branch matched.
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the whole image area, not just the buttons, so the cell shows only its text and
	 * button.
	 */
	public void noImage() {
		imageButtonsHidden(true);
		imagelayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void imageButtonsHidden(boolean hidden) {
		if (hidden) {
			imageButton0.setVisibility(View.GONE);
			imageButton1.setVisibility(View.GONE);
			imageButton2.setVisibility(View.GONE);
			imageButton3.setVisibility(View.GONE);
			imageButton4.setVisibility(View.GONE);
		} else {
			imageButton0.setVisibility(View.VISIBLE);
			imageButton1.setVisibility(View.VISIBLE);
			imageButton2.setVisibility(View.VISIBLE);
			imageButton3.setVisibility(View.VISIBLE);
			imageButton4.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTextView(String str) {
		textView.setText(str);
	}
	
	public void setButtonText(String str) {
		button.setText(str);
	}
	
	public void setButtonTag(int i) {
		// Stored as a boxed Integer tag, which a click handler can read back to identify the
		// button.
		button.setTag(Integer.valueOf(i));
	}
	
	private void setImageScaleType(ImageView.ScaleType scaleType) {
		imageButton0.setScaleType(scaleType);
		imageButton1.setScaleType(scaleType);
		imageButton2.setScaleType(scaleType);
		imageButton3.setScaleType(scaleType);
		imageButton4.setScaleType(scaleType);
	}
	
	public void setDataType(Type.DataType type) {
		mType = type;
		// Photos are cropped to fill their cells, and signatures are fitted inside without
		// cropping; any other type leaves the scale types and text size unchanged.
		if (this.mType == Type.DataType.Photo) {
			setImageScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (this.mType == Type.DataType.InstructorSign) {
			setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			textView.setTextSize(15f);
		}
	}
	
	public RelativeLayout getLayoutForBitmap() {
		return imagelayout;
	}
	
	// ============================
	//  Private Method
	// ============================
	private void setViewLayout(View v, int left, int top, int w, int h) {
		setViewLayout(v, left, top, 0, 0, w, h); 			// right, down = 0 
	}
	
	private void setViewLayout(View v, int left, int top, int right, int down, int w, int h) {
		// The view's layout params must be MarginLayoutParams, as they are for children of this
		// RelativeLayout; any other type makes this cast throw.
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		params.setMargins(left, top, right, down);
		v.setLayoutParams(params);
		// Width and height are written into the same params object that is already attached to the
		// view.
		v.getLayoutParams().width = w;
		v.getLayoutParams().height = h;
	}
}
