// Stands in for AChartEngine's GraphicalView (org.achartengine), written from the app's calls,
// not from the library's source.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

/**
 * Draws the dataset as lines inside the renderer's margins: x in [xMin, xMax] maps to the width
 * and y in [yMin, yMax] to the height (y grows upwards). Remembers the last touch, so that
 * getCurrentSeriesAndPoint can tell which series lies under it.
 */
public class GraphicalView extends View {
	private static final float TRIANGLE_SIZE = 12;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;
	private boolean touched = false;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** Redraws the chart, from any thread. */
	public void repaint() {
		postInvalidate();
	}

	/**
	 * Only records the touch point for getCurrentSeriesAndPoint. Unlike AChartEngine, where the
	 * view pans and zooms on touch when those are enabled, this stub never changes the axis range
	 * on touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		touched = true;
		return super.dispatchTouchEvent(event);
	}

	/** The series with the point nearest the last touch, within the selectable buffer, else null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!touched) {
			return null;
		}
		double best = renderer.getSelectableBuffer();
		int bestSeries = -1;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double d = Math.hypot(toScreenX(series.getX(i)) - touchX, toScreenY(series.getY(i)) - touchY);
				if (d <= best) {
					best = d;
					bestSeries = s;
				}
			}
		}
		// The selection holds only the series index. AChartEngine's SeriesSelection also carries
		// the point index and that point's x and y values.
		return bestSeries < 0 ? null : new SeriesSelection(bestSeries);
	}

	private float left() {
		return renderer.getMargins()[1];
	}

	private float top() {
		return renderer.getMargins()[0];
	}

	private float right() {
		return getWidth() - renderer.getMargins()[3];
	}

	private float bottom() {
		return getHeight() - renderer.getMargins()[2];
	}

	private float toScreenX(double x) {
		double xMin = renderer.getXAxisMin();
		return (float) (left() + (x - xMin) * (right() - left()) / (renderer.getXAxisMax() - xMin));
	}

	private float toScreenY(double y) {
		double yMin = renderer.getYAxisMin();
		return (float) (bottom() - (y - yMin) * (bottom() - top()) / (renderer.getYAxisMax() - yMin));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left(), top(), right(), bottom(), paint);

		drawAxes(canvas);

		canvas.save();
		canvas.clipRect(left(), top(), right(), bottom());
		for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
			drawSeries(canvas, dataset.getSeriesAt(s), r.getSeriesRendererAt(s));
		}
		canvas.restore();
	}

	private void drawAxes(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		paint.setStrokeWidth(1);
		paint.setTextSize(r.getLabelsTextSize());

		double xStep = niceStep(r.getXAxisMax() - r.getXAxisMin(), r.getXLabels());
		for (long k = (long) Math.ceil(r.getXAxisMin() / xStep); xStep > 0 && k * xStep <= r.getXAxisMax() + xStep / 1000; k++) {
			float sx = toScreenX(k * xStep);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(sx, top(), sx, bottom(), paint);
			}
			paint.setColor(r.getXLabelsColor());
			paint.setTextAlign(r.getXLabelsAlign());
			canvas.drawText(label(k * xStep, xStep), sx, bottom() + r.getLabelsTextSize(), paint);
		}
		double yStep = niceStep(r.getYAxisMax() - r.getYAxisMin(), r.getYLabels());
		for (long k = (long) Math.ceil(r.getYAxisMin() / yStep); yStep > 0 && k * yStep <= r.getYAxisMax() + yStep / 1000; k++) {
			float sy = toScreenY(k * yStep);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left(), sy, right(), sy, paint);
			}
			paint.setColor(r.getYLabelsColor());
			paint.setTextAlign(r.getYLabelsAlign());
			canvas.drawText(label(k * yStep, yStep), left() - r.getYLabelsPadding(), sy + r.getLabelsTextSize() / 3, paint);
		}

		paint.setColor(r.getAxesColor());
		canvas.drawLine(left(), bottom(), right(), bottom(), paint);
		canvas.drawLine(left(), top(), left(), bottom(), paint);

		if (r.getAxisTitleTextSize() > 0) {
			paint.setColor(r.getLabelsColor());
			paint.setTextSize(r.getAxisTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			float midX = (left() + right()) / 2;
			canvas.drawText(r.getChartTitle(), midX, r.getAxisTitleTextSize(), paint);
			canvas.drawText(r.getXTitle(), midX, getHeight() - 2, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(r.getYTitle(), 2, r.getAxisTitleTextSize(), paint);
		}
	}

	/** A round step (1, 2 or 5 times a power of ten) giving about count labels; 0 for an empty range. */
	private static double niceStep(double range, int count) {
		if (!(range > 0) || count <= 0) {
			return 0;
		}
		double mag = Math.pow(10, Math.floor(Math.log10(range / count)));
		double f = range / count / mag;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
	}

	/** As many decimals as the step has. */
	private static String label(double value, double step) {
		int decimals = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
		int n = series.getItemCount();
		paint.setColor(sr.getColor());
		paint.setStrokeWidth(sr.getLineWidth());
		paint.setStyle(Paint.Style.STROKE);
		if (n > 1) {
			Path path = new Path();
			boolean started = false;
			for (int i = 0; i < n; i++) {
				// only the points in the visible x range and their neighbours outside it
				boolean before = i + 1 < n && series.getX(i + 1) < renderer.getXAxisMin();
				boolean after = i > 0 && series.getX(i - 1) > renderer.getXAxisMax();
				if (before || after) {
					continue;
				}
				float sx = toScreenX(series.getX(i));
				float sy = toScreenY(series.getY(i));
				if (started) {
					path.lineTo(sx, sy);
				} else {
					path.moveTo(sx, sy);
					started = true;
				}
			}
			canvas.drawPath(path, paint);
		}
		if (sr.getPointStyle() == PointStyle.TRIANGLE) {
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				float sx = toScreenX(series.getX(i));
				float sy = toScreenY(series.getY(i));
				Path t = new Path();
				t.moveTo(sx, sy - TRIANGLE_SIZE);
				t.lineTo(sx - TRIANGLE_SIZE, sy + TRIANGLE_SIZE);
				t.lineTo(sx + TRIANGLE_SIZE, sy + TRIANGLE_SIZE);
				t.close();
				canvas.drawPath(t, paint);
			}
		} else if (n == 1) {
			canvas.drawPoint(toScreenX(series.getX(0)), toScreenY(series.getY(0)), paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(sr.getAnnotationsColor());
		paint.setTextSize(sr.getAnnotationsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < series.getAnnotationCount(); i++) {
			canvas.drawText(series.getAnnotationAt(i), toScreenX(series.getAnnotationX(i)),
					toScreenY(series.getAnnotationY(i)), paint);
		}
	}
}
