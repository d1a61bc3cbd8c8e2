// Stands in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer), written from the
// app's calls, not from the library's source.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: line colour and width, point marker, annotation text. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float lineWidth = 1;
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints = false;
	private int annotationsColor = Color.BLACK;
	private float annotationsTextSize = 10;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setAnnotationsColor(int color) {
		this.annotationsColor = color;
	}

	public void setAnnotationsTextSize(float size) {
		this.annotationsTextSize = size;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public int getAnnotationsColor() {
		return annotationsColor;
	}

	public float getAnnotationsTextSize() {
		return annotationsTextSize;
	}
}
