// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses. A series of (x, y) points drawn on one Y scale.
package org.achartengine.model;

import java.util.ArrayList;

/**
 * Points in the order they were added, with the index of the Y scale they are drawn on.
 */
public class XYSeries {

	private final String mTitle;
	private final int mScaleNumber;
	private final ArrayList<Double> mX = new ArrayList<Double>();
	private final ArrayList<Double> mY = new ArrayList<Double>();

	public XYSeries(String pTitle, int pScaleNumber){
		mTitle = pTitle;
		mScaleNumber = pScaleNumber;
	}

	public void add(double pX, double pY){
		mX.add(pX);
		mY.add(pY);
	}

	// Read by GraphicalView.

	public int getScaleNumber(){
		return mScaleNumber;
	}

	public int getItemCount(){
		return mX.size();
	}

	public double getX(int pIndex){
		return mX.get(pIndex);
	}

	public double getY(int pIndex){
		return mY.get(pIndex);
	}
}
