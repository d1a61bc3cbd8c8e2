// Stands in for AChartEngine's XYSeries (org.achartengine.model), written from the app's calls,
// not from the library's source.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** One list of x/y points, with text annotations placed at chart values. */
public class XYSeries {
	private final List<double[]> points = new ArrayList<>();
	private final List<String> annotations = new ArrayList<>();
	private final List<double[]> annotationPoints = new ArrayList<>();

	/** The title would name the series in a legend, which the app hides. */
	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	public void addAnnotation(String text, double x, double y) {
		annotations.add(text);
		annotationPoints.add(new double[] { x, y });
	}

	public int getAnnotationCount() {
		return annotations.size();
	}

	public String getAnnotationAt(int index) {
		return annotations.get(index);
	}

	public double getAnnotationX(int index) {
		return annotationPoints.get(index)[0];
	}

	public double getAnnotationY(int index) {
		return annotationPoints.get(index)[1];
	}
}
