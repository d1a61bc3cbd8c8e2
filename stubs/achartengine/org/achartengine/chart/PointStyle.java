// Stands in for AChartEngine's PointStyle (org.achartengine.chart), written from the app's calls,
// not from the library's source.
package org.achartengine.chart;

/** The marker drawn at each point of a series. */
public enum PointStyle {
	POINT, TRIANGLE
}
