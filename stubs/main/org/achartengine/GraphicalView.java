// Stand-in for AChartEngine 1.2.0, which is not on Maven Central: a small working replacement for
// the members graph/MyGraph uses. This view really draws the line chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart: inside the renderer's margins, an optional grid in each Y scale's grid colour,
 * then every series as a line in its renderer's colour and width, against the shared X range and
 * the Y range of the series' own scale. Lines are clipped to the plot.
 */
public class GraphicalView extends View {

	// Equal steps of the grid on each axis.
	private static final int GRID_STEPS = 5;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// The grid is drawn without anti-aliasing so its 1 px lines stay crisp.
	private final Paint mGridPaint = new Paint(0);

	GraphicalView(Context pContext,
			XYMultipleSeriesDataset pDataset,
			XYMultipleSeriesRenderer pRenderer){
		super(pContext);
		mDataset = pDataset;
		mRenderer = pRenderer;
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		super.onDraw(pCanvas);

		int[] margins = mRenderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2];
		if (right <= left || bottom <= top){
			return;
		}

		if (mRenderer.isShowGrid()){
			for (int scale = 0; scale < mRenderer.getScalesCount(); scale++){
				mGridPaint.setColor(mRenderer.getGridColor(scale));
				for (int i = 0; i <= GRID_STEPS; i++){
					float x = left + (right - left) * i / GRID_STEPS;
					float y = top + (bottom - top) * i / GRID_STEPS;
					pCanvas.drawLine(x, top, x, bottom, mGridPaint);
					pCanvas.drawLine(left, y, right, y, mGridPaint);
				}
			}
		}

		double[] xRange = range(mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), -1, true);
		pCanvas.save();
		pCanvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < mDataset.getSeriesCount(); i++){
			XYSeries series = mDataset.getSeriesAt(i);
			if (series.getItemCount() == 0){
				continue;
			}
			int scale = series.getScaleNumber();
			double[] yRange = range(mRenderer.getYAxisMin(scale), mRenderer.getYAxisMax(scale), scale, false);
			Path path = new Path();
			for (int j = 0; j < series.getItemCount(); j++){
				float x = (float)(left + (series.getX(j) - xRange[0]) / (xRange[1] - xRange[0]) * (right - left));
				float y = (float)(bottom - (series.getY(j) - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top));
				if (j == 0){
					path.moveTo(x, y);
				}
				else{
					path.lineTo(x, y);
				}
			}
			XYSeriesRenderer renderer = mRenderer.getSeriesRendererAt(i);
			mPaint.setColor(renderer.getColor());
			mPaint.setStrokeWidth(renderer.getLineWidth());
			pCanvas.drawPath(path, mPaint);
		}
		pCanvas.restore();
	}

	/**
	 * The renderer's range, with unset ends taken from the data (all series for X, the series on
	 * the scale for Y). An empty range is widened by 1 so points still get a place.
	 */
	private double[] range(double pMin, double pMax, int pScale, boolean pX){
		double min = pMin;
		double max = pMax;
		if (Double.isNaN(min) || Double.isNaN(max)){
			double dataMin = Double.POSITIVE_INFINITY;
			double dataMax = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < mDataset.getSeriesCount(); i++){
				XYSeries series = mDataset.getSeriesAt(i);
				if (!pX && series.getScaleNumber() != pScale){
					continue;
				}
				for (int j = 0; j < series.getItemCount(); j++){
					double value = pX ? series.getX(j) : series.getY(j);
					dataMin = Math.min(dataMin, value);
					dataMax = Math.max(dataMax, value);
				}
			}
			if (Double.isNaN(min)){
				min = dataMin;
			}
			if (Double.isNaN(max)){
				max = dataMax;
			}
		}
		if (!(max > min)){
			max = min + 1;
		}
		return new double[]{min, max};
	}
}
