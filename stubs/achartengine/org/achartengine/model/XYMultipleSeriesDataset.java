// Stands in for AChartEngine's XYMultipleSeriesDataset (org.achartengine.model), written from the
// app's calls, not from the library's source.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order; the index is the one SeriesSelection reports. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public void clear() {
		series.clear();
	}
}
