// Stands in for AChartEngine's SeriesSelection (org.achartengine.model), written from the app's
// calls, not from the library's source.
package org.achartengine.model;

/** The series that a touch picked. */
public class SeriesSelection {
	private final int seriesIndex;

	public SeriesSelection(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}
}
