package com.alnevex.otdrofix2.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.sorWriteFramework.SorWriter;
import com.alnevex.otdrofix2.view.measurement.MeasureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** Job 9: the event list from the measure screen; pick moves the bar, Add/Delete write <name>_MOD.sor. */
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
		EssentialParam p = new EssentialParam();
		p.points = new int[4000];
		for (int i = 0; i < p.points.length; i++)
			p.points[i] = 3000 + i * 5;
		p.spacingM = 1.25;
		p.wavelengthNm = 1310;
		p.pulseNs = 30;
		p.ior = 1.47f;
		p.averages = 256;
		p.events.add(new KeyEvents.EventItemReal(0.5f, 0.4f, -45f, "REF"));
		p.events.add(new KeyEvents.EventItemReal(2.0f, 0.1f, 0f, "LOS"));
		p.events.add(new KeyEvents.EventItemReal(4.5f, 10f, -20f, "END"));
		new File(Const.BASIC_PATH).mkdirs();
		SorWriter.write(p, Const.BASIC_PATH + "evt.sor");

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
