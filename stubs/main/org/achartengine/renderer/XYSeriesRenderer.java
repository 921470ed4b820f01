// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses. How one series' line is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * The colour and width of one series' line.
 */
public class XYSeriesRenderer {

	private int mColor = Color.BLUE;
	private float mLineWidth = 1;

	public void setColor(int pColor){
		mColor = pColor;
	}

	public void setLineWidth(float pLineWidth){
		mLineWidth = pLineWidth;
	}

	// Read by GraphicalView.

	public int getColor(){
		return mColor;
	}

	public float getLineWidth(){
		return mLineWidth;
	}
}
