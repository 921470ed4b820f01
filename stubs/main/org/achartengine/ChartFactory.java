// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views.
 */
public class ChartFactory {

	private ChartFactory(){
	}

	/**
	 * A view drawing each series of the dataset as a line, with the renderer's settings.
	 */
	public static GraphicalView getLineChartView(Context pContext,
			XYMultipleSeriesDataset pDataset,
			XYMultipleSeriesRenderer pRenderer){
		return new GraphicalView(pContext, pDataset, pRenderer);
	}
}
