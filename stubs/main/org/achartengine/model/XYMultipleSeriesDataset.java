// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses. The series of one chart.
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The series drawn together; series i is drawn with the renderer's series renderer i.
 */
public class XYMultipleSeriesDataset {

	private final ArrayList<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(int pIndex, XYSeries pSeries){
		mSeries.add(pIndex, pSeries);
	}

	// Read by GraphicalView.

	public int getSeriesCount(){
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int pIndex){
		return mSeries.get(pIndex);
	}
}
