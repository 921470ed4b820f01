// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses. The chart's ranges, grid and margins, and one renderer per
// series.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings of the whole chart. Each Y scale has its own range and grid colour. The stand-in draws
 * no labels, axes or legend and handles no touches, so those settings are accepted and ignored.
 */
public class XYMultipleSeriesRenderer {

	private final ArrayList<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private double mXMin = Double.NaN;
	private double mXMax = Double.NaN;
	private final double[] mYMin;
	private final double[] mYMax;
	private final int[] mGridColor;
	private boolean mShowGrid = false;
	// top, left, bottom, right in pixels
	private int[] mMargins = new int[]{20, 30, 10, 20};

	public XYMultipleSeriesRenderer(int pScaleNumber){
		mYMin = new double[pScaleNumber];
		mYMax = new double[pScaleNumber];
		mGridColor = new int[pScaleNumber];
		Arrays.fill(mYMin, Double.NaN);
		Arrays.fill(mYMax, Double.NaN);
		Arrays.fill(mGridColor, Color.argb(75, 200, 200, 200));
	}

	public void setPanEnabled(boolean pX, boolean pY){
	}

	public void setZoomEnabled(boolean pX, boolean pY){
	}

	public void setShowLabels(boolean pShow){
	}

	public void setShowAxes(boolean pShow){
	}

	public void setShowLegend(boolean pShow){
	}

	public void setXAxisMin(double pMin){
		mXMin = pMin;
	}

	public void setXAxisMax(double pMax){
		mXMax = pMax;
	}

	public void setYAxisMin(double pMin, int pScale){
		mYMin[pScale] = pMin;
	}

	public void setYAxisMax(double pMax, int pScale){
		mYMax[pScale] = pMax;
	}

	public void setShowGrid(boolean pShow){
		mShowGrid = pShow;
	}

	public void setGridColor(int pColor, int pScale){
		mGridColor[pScale] = pColor;
	}

	/**
	 * Margins around the plot: top, left, bottom, right.
	 */
	public void setMargins(int[] pMargins){
		mMargins = pMargins;
	}

	public void addSeriesRenderer(XYSeriesRenderer pRenderer){
		mRenderers.add(pRenderer);
	}

	// Read by GraphicalView. An unset range is NaN and is taken from the data.

	public XYSeriesRenderer getSeriesRendererAt(int pIndex){
		return mRenderers.get(pIndex);
	}

	public int getScalesCount(){
		return mYMin.length;
	}

	public double getXAxisMin(){
		return mXMin;
	}

	public double getXAxisMax(){
		return mXMax;
	}

	public double getYAxisMin(int pScale){
		return mYMin[pScale];
	}

	public double getYAxisMax(int pScale){
		return mYMax[pScale];
	}

	public boolean isShowGrid(){
		return mShowGrid;
	}

	public int getGridColor(int pScale){
		return mGridColor[pScale];
	}

	public int[] getMargins(){
		return mMargins;
	}
}
