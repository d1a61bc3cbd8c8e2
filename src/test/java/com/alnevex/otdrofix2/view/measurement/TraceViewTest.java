package com.alnevex.otdrofix2.view.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents.EventItemReal;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.sorWriteFramework.SorWriter;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Trace navigation, the event map and the screenshot on a loaded 10 km trace. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TraceViewTest {
	private final OfixHost host = new OfixHost();
	private MeasureActivity a;

	@After
	public void close() {
		host.close();
	}

	/** 2000 points 5 m apart, 0.8 dB/km, a connector at 2 km, a splice at 5 km, the end at 9 km. */
	private void openTrace(String name) throws Exception {
		EssentialParam p = new EssentialParam();
		p.points = new int[2000];
		for (int i = 0; i < p.points.length; i++)
			p.points[i] = i * 4 + (i >= 400 ? 500 : 0) + (i >= 1000 ? 200 : 0) + (i >= 1800 ? 20000 : 0);
		p.spacingM = 5;
		p.wavelengthNm = 1310;
		p.pulseNs = 100;
		p.ior = 1.4682f;
		p.averages = 1024;
		p.events.add(new EventItemReal(2, 0.5f, -40, "REF"));
		p.events.add(new EventItemReal(5, 0.2f, 0, "LOS"));
		p.events.add(new EventItemReal(9, 0, -20, "END"));
		new File(Const.BASIC_PATH).mkdirs();
		SorWriter.write(p, Const.BASIC_PATH + name + ".sor");

		ActivityController<MeasureActivity> c = Robolectric.buildActivity(MeasureActivity.class).setup();
		a = c.get();
		View empty = chart();
		PrefManager.getInstance(a).setSORFileName(name);
		PrefManager.getInstance(a).setOpenModFile(2);
		c.pause().resume();
		assertTrue(OfixHost.idleUntil(() -> chart() != empty, 5000));
	}

	private GraphicalView chart() {
		return (GraphicalView) ((ViewGroup) a.findViewById(R.id.graphLayout)).getChildAt(0);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void zoomArrowsAndBarDragMoveTheReadOuts() throws Exception {
		openTrace("nav");
		// the load puts A after the launch dead zone and B on the last event
		assertEquals("0.0400", text(R.id.textMeasureA));
		assertEquals("9.0000", text(R.id.textMeasureB));
		assertEquals("-27.900", text(R.id.textMeasureBdB));

		click(R.id.btnImgA);
		click(R.id.btnPlus);
		assertEquals(5, a.renderer.getXAxisMax() - a.renderer.getXAxisMin(), 1e-9);
		// one slow step is 1/200 of the zoomed 5 km, snapped to a sample
		View left = a.findViewById(R.id.leftArrow);
		touch(left, MotionEvent.ACTION_DOWN, 1, 1);
		touch(left, MotionEvent.ACTION_UP, 1, 1);
		assertEquals("0.0150", text(R.id.textMeasureA));
		assertEquals("-0.012", text(R.id.textMeasureAdB));

		// B lies outside 0..5 km, so selecting it brings it to the three-quarter point
		click(R.id.btnImgB);
		assertEquals("3.7500", text(R.id.textMeasureB));
		// held fast arrow: one step at once and one more after 300 ms, 1/20 of 5 km each
		View fast = a.findViewById(R.id.rightArrowFast);
		touch(fast, MotionEvent.ACTION_DOWN, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		touch(fast, MotionEvent.ACTION_UP, 1, 1);
		assertEquals("4.2500", text(R.id.textMeasureB));
		assertEquals("-3.900", text(R.id.textMeasureBdB));
		assertEquals("4.2350", text(R.id.textMeasureA_B));
		assertEquals("3.888", text(R.id.textMeasureA_BdB));
		assertEquals("0.918", text(R.id.textdBPerKm));

		// Y zoom halves the 40 dB span around B's level
		click(R.id.btnPlusY);
		assertEquals(-13.9, a.renderer.getYAxisMin(), 1e-6);
		assertEquals(6.1, a.renderer.getYAxisMax(), 1e-6);

		// long-press the A bar where it is drawn and drag it half the plot width to the right
		GraphicalView v = chart();
		int[] m = a.renderer.getMargins();
		float w = v.getWidth() - m[1] - m[3];
		float x = m[1] + 0.015f / 5 * w;
		float y = m[0] + (v.getHeight() - m[0] - m[2]) / 4f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		v.performLongClick();
		touch(v, MotionEvent.ACTION_MOVE, x + w / 2, y);
		touch(v, MotionEvent.ACTION_UP, x + w / 2, y);
		assertEquals("2.5150", text(R.id.textMeasureA));
		assertEquals("-2.512", text(R.id.textMeasureAdB));

		click(R.id.btnMinus);
		assertEquals(0, a.renderer.getXAxisMin(), 0);
		assertEquals(10, a.renderer.getXAxisMax(), 1e-6);
	}

	@Test
	public void finerThanOneSampleTheBarMovesInQuarterStepsAndTheDbIsInterpolated() throws Exception {
		openTrace("fine");
		click(R.id.btnImgA);
		for (int i = 0; i < 5; i++)
			click(R.id.btnPlus);
		// 0.3125 km / 200 is under half a sample (5 m): each tap moves A a quarter sample
		View left = a.findViewById(R.id.leftArrow);
		for (int i = 0; i < 2; i++) {
			touch(left, MotionEvent.ACTION_DOWN, 1, 1);
			touch(left, MotionEvent.ACTION_UP, 1, 1);
		}
		assertEquals("0.0375", text(R.id.textMeasureA));
		// half way between the samples at 35 m (-0.028) and 40 m (-0.032)
		assertEquals("-0.030", text(R.id.textMeasureAdB));
	}

	@Test
	public void mapButtonSwapsTheChartForTheEventMapAndBack() throws Exception {
		openTrace("map");
		click(R.id.mapMode);
		ViewGroup map = a.findViewById(R.id.mapLayout);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.graphLayout).getVisibility());
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof TextView)
				labels.append(((TextView) map.getChildAt(i)).getText()).append('|');
		assertTrue(labels.toString(), labels.toString().contains("|CON|"));
		assertTrue(labels.toString(), labels.toString().contains("|SPLICE|"));
		assertTrue(labels.toString(), labels.toString().contains("Total Distance: 9.000km"));

		// real time does not start over the map, and the save settings it overrides stay
		PrefManager pref = PrefManager.getInstance(a);
		pref.setSavePDF(true);
		click(R.id.btnRealTime);
		assertEquals(a.getString(R.string.mapmode_realtime), ShadowToast.getTextOfLatestToast());
		assertTrue(pref.getSavePDF());

		click(R.id.mapMode);
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.graphLayout).getVisibility());
	}

	@Test
	public void screenButtonWritesTheGraphAsJpeg() throws Exception {
		openTrace("shot");
		click(R.id.btnScreen);
		// Robolectric gives each test its own external storage, which Const's paths keep from the first
		File dir = new File(Environment.getExternalStorageDirectory(), "GCIotdr/screenshots");
		byte[] jpg = Files.readAllBytes(new File(dir, "shot.jpg").toPath());
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}
}
