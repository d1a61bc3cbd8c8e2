// Stands in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer), written from
// the app's calls, not from the library's source.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart-wide settings: visible axis range, margins, grid, labels, titles, and one
 * XYSeriesRenderer per series (same index as the dataset). The app zooms and pans by setting the
 * axis range itself.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
	// top, left, bottom, right, in pixels; room for the axis labels
	private int[] margins = { 20, 110, 60, 30 };
	private double xMin, xMax, yMin, yMax;
	private String chartTitle = "", xTitle = "", yTitle = "";
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private int marginsColor = Color.BLACK;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showGrid = false;
	private int xLabels = 5, yLabels = 5;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsPadding = 0;
	private int selectableBuffer = 15;

	public void addSeriesRenderer(XYSeriesRenderer r) {
		seriesRenderers.add(r);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public int[] getMargins() {
		return margins;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** Colour of the chart and axis titles. */
	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** One Y axis only: scale is always 0. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	/** Number of label steps along the x axis. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	/** Number of label steps along the y axis. */
	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	/** Gap in pixels between the y labels and the plot area. */
	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	/** How far in pixels from a point a touch still selects its series. */
	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	// The stand-in neither zooms, pans, clicks nor shows a legend by itself (the app sets the axis
	// range from its own buttons and touch listener), so these settings have nothing to act on.
	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomInLimitX(double limit) {
	}

	public void setZoomInLimitY(double limit) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setZoomRate(float rate) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setInScroll(boolean inScroll) {
	}

	// read by GraphicalView

	public String getChartTitle() {
		return chartTitle;
	}

	public String getXTitle() {
		return xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public int getXLabels() {
		return xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}
}
