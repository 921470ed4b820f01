/*
 * Builds a line-chart view that plots depth and temperature samples against their sample index,
 * each on its own Y scale. createGraphView first turns the two arrays into series, then sets up
 * the style and axis ranges, and returns the chart view. Depth uses scale 0 and temperature uses
 * scale 1. Labels, axes, legend, pan and zoom are all switched off, so only the lines and the
 * depth grid are drawn.
 */
package jp.quarotia.divinglog.graph;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MyGraph {

	public GraphicalView createGraphView(double[] pDepth,double[] pTemp,
			Context pContext){

		GraphicalView view = null;
		
		XYSeries depthSeries = new XYSeries("depth", 0);
		// Starts at 0 and only ever moves lower, so it ends as the smallest depth sample, or stays
		// 0 when no sample is below zero.
		double minDepth = 0;
		for (int i=0; i<pDepth.length; i++){
			double depth = pDepth[i];
			depthSeries.add(i,depth);
			if (minDepth > depth){
				minDepth = depth;
			}
		}
		XYSeries tempSeries = new XYSeries("temp", 1);
		for (int i=0; i<pTemp.length; i++){
			tempSeries.add(i,pTemp[i]);
		}
		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		dataSet.addSeries(0,depthSeries);
		dataSet.addSeries(1,tempSeries);
	
		//水深のレンダラー作成
		XYSeriesRenderer depthRenderer = new XYSeriesRenderer();
		depthRenderer.setColor(Color.rgb(253, 0, 117));
		depthRenderer.setLineWidth(3);
		//温度のレンダラー作成
		XYSeriesRenderer tempRenderer = new XYSeriesRenderer();
		tempRenderer.setColor(Color.rgb(255,241,0));
		tempRenderer.setLineWidth(3);
		
		// Two Y scales: index 0 matches the depth series and index 1 matches the temperature
		// series, as added to dataSet.
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer(2);
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setShowLabels(false);
		multiRenderer.setShowAxes(false);
		multiRenderer.setShowLegend(false);
		multiRenderer.setXAxisMin(0);
		// The X range comes only from the depth count, so temperature samples past that index fall
		// outside the plot.
		multiRenderer.setXAxisMax(pDepth.length-1);
		// The depth scale runs from 10% below the lowest sample up to 0; for example, minDepth -20
		// gives a range of -22 to 0. The temperature scale is fixed at 0 to 30.
		multiRenderer.setYAxisMin(minDepth * 1.1 ,0);
		multiRenderer.setYAxisMin(0,1);
		multiRenderer.setYAxisMax(0,0);
		multiRenderer.setYAxisMax(30,1);
		multiRenderer.setShowGrid(true);
		multiRenderer.setGridColor(Color.rgb(82, 181, 231), 0);
		multiRenderer.setGridColor(Color.TRANSPARENT, 1);
		multiRenderer.setMargins(new int[]{ 0, 0, 0, 0 });
		// Renderers pair with series by order, so the depth renderer must be added first.
		multiRenderer.addSeriesRenderer(depthRenderer);
		multiRenderer.addSeriesRenderer(tempRenderer);
		
		view = ChartFactory.getLineChartView(pContext, dataSet, multiRenderer);
		view.setBackgroundColor(Color.TRANSPARENT);
		
		return view;
	}
}
