package com.alnevex.otdrofix2.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import com.alnevex.otdrofix2.view.measurement.MeasureActivity;
import com.alnevex.otdrofix2.view.measurement.TraceFileJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/**
 * The event list from the measure screen; pick moves the bar, Add/Delete write
 * <name>_MOD.sor, whose name manual save asks once.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListDialogTest {
	private OfixHost host;
	private ActivityController<MeasureActivity> controller;
	private MeasureActivity m;
	private PrefManager pref;

	/** The measure screen with evt.sor (events at 0.5, 2.0 and 4.5 km) loaded. */
	@Before
	public void open() throws Exception {
		host = new OfixHost();
		TraceFileJobsTest.writeTrace("evt", new KeyEvents.EventItemReal(0.5f, 0.4f, -45f, "REF"),
				new KeyEvents.EventItemReal(2.0f, 0.1f, 0f, "LOS"), new KeyEvents.EventItemReal(4.5f, 10f, -20f, "END"));

		controller = Robolectric.buildActivity(MeasureActivity.class).setup();
		m = controller.get();
		pref = PrefManager.getInstance(m);
		pref.setSORFileName("evt");
		pref.setOpenModFile(2);
		resumeUntilFileLabel("evt.sor");
	}

	@After
	public void close() {
		host.close();
	}

	private void resumeUntilFileLabel(String name) {
		controller.pause().resume();
		TextView label = m.findViewById(R.id.textFileNo);
		assertTrue(OfixHost.idleUntil(() -> label.getText().toString().equals(name), 5000));
	}

	/** Presses the Event button and starts the dialog with the intent it sent. */
	private EventListDialog openList(int expectedEvents) {
		m.findViewById(R.id.btnEvent).performClick();
		EventListDialog d = Robolectric.buildActivity(EventListDialog.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		assertEquals(expectedEvents, ((ListView) d.findViewById(R.id.listEvents)).getAdapter().getCount());
		return d;
	}

	private static void check(EventListDialog d, int position) {
		ListView list = d.findViewById(R.id.listEvents);
		list.performItemClick(null, position, position);
	}

	@Test
	public void pickingAnEventMovesTheSelectedBar() {
		m.findViewById(R.id.btnImgA).performClick();
		EventListDialog d = openList(3);
		String row = (String) ((ListView) d.findViewById(R.id.listEvents)).getAdapter().getItem(1);
		assertTrue(row, row.startsWith("2  LOS  2.0000 km") && row.endsWith(String.format("%.2f dB", pref.getCumulateLoss2())));
		check(d, 1);
		d.findViewById(R.id.btnEventOk).performClick();
		assertEquals(2.0f, pref.getEventClick(), 1e-3);

		controller.pause().resume();
		assertEquals(2.0, m.aBarXValue, 1e-3);
		// the pick moves the bar once: a later step sticks across returns to the screen
		tap(R.id.rightArrowFast);
		double moved = m.aBarXValue;
		assertTrue(moved > 2.1);
		openList(3).findViewById(R.id.btnEventOk).performClick();
		controller.pause().resume();
		assertEquals(moved, m.aBarXValue, 1e-9);

		// after a Delete the pick still moves the bar, on the _MOD.sor that stays shown
		deleteSecondEvent(3);
		pick(2, 1);
		assertEquals(4.5, m.aBarXValue, 1e-3);
		assertEquals("evt_MOD.sor", ((TextView) m.findViewById(R.id.textFileNo)).getText().toString());
	}

	private void tap(int id) {
		View v = m.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Picks the event at this row and returns to the screen, which moves the selected bar there. */
	private void pick(int events, int row) {
		EventListDialog d = openList(events);
		check(d, row);
		d.findViewById(R.id.btnEventOk).performClick();
		returnToScreen();
	}

	/** Back on the screen, once the trace that it loads again is in. */
	private void returnToScreen() {
		controller.pause().resume();
		OfixHost.idleUntil(() -> false, 500); // manual save leaves the file label alone
	}

	private static void assertInDistanceOrder(ArrayList<KeyEvents.EventItemReal> events) {
		for (int i = 1; i < events.size(); i++)
			assertTrue(events.get(i - 1).getEventLocationKm() <= events.get(i).getEventLocationKm());
	}

	@Test
	public void addPutsTheEventInDistanceOrderWhereverTheBarIs() throws Exception {
		String mod = Const.BASIC_PATH + "evt_MOD.sor";
		// A on the event at 2.0 km
		m.findViewById(R.id.btnImgA).performClick();
		pick(3, 1);
		assertEquals(2.0, m.aBarXValue, 1e-3);
		openList(3).findViewById(R.id.btnEventAdd).performClick();
		ArrayList<KeyEvents.EventItemReal> events = Sor.read(mod).getEventListForRead();
		assertEquals(4, events.size());
		assertInDistanceOrder(events);
		resumeUntilFileLabel("evt_MOD.sor");

		// A at 0 km
		tap(R.id.leftArrowFast);
		assertEquals(0.0, m.aBarXValue, 0);
		openList(4).findViewById(R.id.btnEventAdd).performClick();
		events = Sor.read(mod).getEventListForRead();
		assertEquals(5, events.size());
		assertInDistanceOrder(events);
		assertEquals(0f, events.get(0).getEventLocationKm(), 1e-3);
	}

	/** Deletes the second event and returns to the screen. */
	private void deleteSecondEvent(int events) {
		EventListDialog d = openList(events);
		check(d, 1);
		d.findViewById(R.id.btnEventDelete).performClick();
		returnToScreen();
	}

	@Test
	public void manualSaveAsksOnceForTheModifiedTrace() throws Exception {
		pref.setSorSaveMode(1);
		deleteSecondEvent(3);
		Intent ask = shadowOf(m).getNextStartedActivity();
		assertEquals(SaveDialog.class.getName(), ask.getComponent().getClassName());
		// Back: later returns ask no more
		Robolectric.buildActivity(SaveDialog.class, ask).setup().get().onBackPressed();
		returnToScreen();
		returnToScreen();
		assertNull(shadowOf(m).getNextStartedActivity());

		deleteSecondEvent(2);
		SaveDialog save = Robolectric.buildActivity(SaveDialog.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("evt_MOD.sor", ((TextView) save.findViewById(R.id.textSaveOldName)).getText().toString());
		((EditText) save.findViewById(R.id.editSaveName)).setText("ODF_B7");
		save.findViewById(R.id.btnSaveOk).performClick();
		returnToScreen();
		returnToScreen();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals("ODF_B7", pref.getSORFileName());
		assertFalse(new File(Const.BASIC_PATH + "evt_MOD.sor").exists());
		ArrayList<KeyEvents.EventItemReal> events = Sor.read(Const.BASIC_PATH + "ODF_B7.sor").getEventListForRead();
		assertEquals(1, events.size());
		assertEquals(0.5f, events.get(0).getEventLocationKm(), 1e-3);
	}

	@Test
	public void addAndDeleteWriteTheModTraceThatThenLoads() throws Exception {
		String mod = Const.BASIC_PATH + "evt_MOD.sor";
		// After the load the A bar sits at 0.04 km, before the first event.
		EventListDialog d = openList(3);
		d.findViewById(R.id.btnEventAdd).performClick();
		assertTrue(d.isFinishing());
		assertEquals(mod, pref.getNewModSorName());
		ArrayList<KeyEvents.EventItemReal> events = Sor.read(mod).getEventListForRead();
		assertEquals(4, events.size());
		assertEquals(pref.getDistAbar(), events.get(0).getEventLocationKm(), 1e-3);
		// the trace only falls after A, so the added event has no reflection
		assertEquals(0f, events.get(0).getEventReflect(), 0);
		assertEquals("LOS", events.get(0).getEventCmt());
		resumeUntilFileLabel("evt_MOD.sor");

		d = openList(4);
		check(d, 2);
		d.findViewById(R.id.btnEventDelete).performClick();
		events = Sor.read(mod).getEventListForRead();
		assertEquals(3, events.size());
		assertEquals(4.5f, events.get(2).getEventLocationKm(), 1e-3);
		assertEquals(0.5f, events.get(1).getEventLocationKm(), 1e-3);
	}
}
