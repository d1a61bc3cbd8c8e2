/*
 * Drives MeasureActivity against the OfixDevice behind OfixHost and checks the settings payload
 * that each measurement or real-time run sends, plus what the app saves and shows afterwards. Each
 * test connects the host in setUp, opens the activity, and waits until the preferences hold the
 * device's hardware code before it clicks anything. Helpers record the size of dev.received before
 * a click and search only the frames from that index on, so a frame from an earlier run never
 * satisfies a wait. Preferences go through the PrefManager instance, so a test sets them before
 * open() when the activity must read them as it starts.
 */
package com.alnevex.otdrofix2.view.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixDevice;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/** Measuring with MeasureActivity against the OFIX stand-in, and the rules of SetParams. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	/**
	 * host is closed after every test and dev is its device, whose received list the helpers scan
	 * for the frames the app sent.
	 */
	private OfixHost host;
	private OfixDevice dev;
	private PrefManager pref;
	private MeasureActivity act;

	@Before
	public void setUp() {
		host = new OfixHost();
		dev = host.device;
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		// The host is connected before open(), so the activity is built with the device already
		// connected.
		host.connect();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void open() {
		// setup() carries the activity through create, start and resume, so it is on screen and
		// has begun its exchange with the device.
		act = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// Waits up to 5000 ms until the stored hardware code equals dev.hardwareCode as a string.
		// Clicking before that could race the start-up exchange.
		assertTrue(OfixHost.idleUntil(() -> pref.getOtdrHW().equals("" + dev.hardwareCode), 5000));
	}

	/**
	 * Polls for up to 25 s for dev.find(command, from) to give a frame, fails with the command in
	 * the message if none comes, and then returns the frame by searching once more.
	 */
	private OfixDevice.Frame await(int command, int from) {
		assertTrue("no frame " + command, OfixHost.idleUntil(() -> dev.find(command, from) != null, 25000));
		return dev.find(command, from);
	}

	/** Clicks the view; the payload of the first frame with this command that follows. */
	private ByteBuffer press(int id, int command) {
		// The index is taken before the click, so an older frame with the same command cannot
		// match.
		int from = dev.received.size();
		act.findViewById(id).performClick();
		// ByteBuffer.wrap uses big-endian order, and the tests read the fields at fixed byte
		// offsets.
		return ByteBuffer.wrap(await(command, from).payload);
	}

	/** Measure, then wait until the instrument is stopped after the trace. */
	private ByteBuffer measure() throws InterruptedException {
		int from = dev.received.size();
		// The start index is taken before press, so the 0x99 stop frame awaited next belongs to
		// this run.
		ByteBuffer p = press(R.id.btnMeasure, 17);
		await(0x99, from);
		Thread.sleep(300); // cancel() clears the queues 200 ms after its stop
		// The condition never holds, so idleUntil spends its whole 100 ms. This gives pending work
		// a fixed time to finish before the test reads results.
		OfixHost.idleUntil(() -> false, 100);
		return p;
	}

	/** Real time on and off again. */
	private ByteBuffer realTime() throws InterruptedException {
		// The first click starts real time and yields its command-33 payload. The second must send
		// 0x99, which leaves real time off for the next call.
		ByteBuffer p = press(R.id.btnRealTime, 33);
		press(R.id.btnRealTime, 0x99);
		Thread.sleep(300);
		return p;
	}

	/** The value chosen in the picker that the view opens. */
	private void pick(int id, String value) {
		act.findViewById(id).performClick();
		// The click starts a picker activity. Answering it with RESULT_OK and SELECTED_VALUE
		// delivers the choice to the activity without showing the picker.
		Intent picker = shadowOf(act).getNextStartedActivity();
		shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_VALUE", value));
	}

	@Test
	public void measureSendsSettingsSavesLoadsAndDraws() throws Exception {
		open();
		int from = dev.received.size();
		ByteBuffer p = press(R.id.btnMeasure, 17);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Averaging", shadowOf(dialog).getMessage().toString());
		// fresh install: 10 km, auto pulse (100 ns), 1310 nm, IOR 1.4682, Normal, 1610 loss 0.3
		int readLen = CommonUtil.calReadLen(10, 1.4682f, false);
		// The settings frame reaches the device in three pieces of 18, 18 and 6 bytes, 42 in all.
		assertEquals(Arrays.asList(18, 18, 6), dev.find(17, from).pieces);
		// The payload is read as follows: the span in km at 0; the pulse divided by 5 at 8 (auto
		// 100 ns gives 20); the IOR float at 12; the wavelength code at 16 (1 for 1310); a short
		// at 20; the packed threshold at 22 (loss 0.3 gives 3); the averaging count at 28; and the
		// read length at 32.
		assertEquals(10, p.getInt(0));
		assertEquals(20, p.getInt(8));
		assertEquals(1.4682f, p.getFloat(12), 0);
		assertEquals(1, p.getInt(16));
		assertEquals(0, p.getShort(20));
		assertEquals(3, p.getShort(22));
		assertEquals(50, p.getInt(24));
		assertEquals(16384, p.getInt(28));
		assertEquals(readLen, p.getInt(32));
		await(0x99, from);
		OfixHost.idleUntil(() -> false, 100);
		// After the stop the progress dialog is gone and its progress has moved past 1.
		assertFalse(dialog.isShowing());
		assertTrue(dialog.getProgress() > 1);

		String name = pref.getSORFileName();
		// The saved name is eight digits, an underscore and six digits.
		assertTrue(name, name.matches("\\d{8}_\\d{6}"));
		// The trace is read back from Const.BASIC_PATH, and its point count must equal the read
		// length that was sent.
		Sor sor = Sor.read(Const.BASIC_PATH + name + ".sor");
		assertEquals(readLen, sor.getDataParams().getTNDP_totalNumberOfDataPoints());
		ArrayList<KeyEvents.EventItemReal> events = sor.getEventListForRead();
		// The returned trace holds a REF at 1.2 km, a LOS, and an END at 6 km.
		assertEquals(3, events.size());
		assertEquals("REF", events.get(0).getEventCmt());
		assertEquals(1.2, events.get(0).getEventLocationKm(), 0.01);
		assertEquals("LOS", events.get(1).getEventCmt());
		assertEquals("END", events.get(2).getEventCmt());
		assertEquals(6.0, events.get(2).getEventLocationKm(), 0.01);

		assertEquals(name + ".sor", ((TextView) act.findViewById(R.id.textFileNo)).getText().toString());
		// A just past the launch, B at the splice: 0.35 dB/km over 3.5 km, the connector's 0.45 dB
		// and the splice's 0.15 dB
		assertEquals(0.35 * 3.5 + 0.45 + 0.15, pref.getCumulateLoss2(), 0.03);
	}

	@Test
	public void nackForAMissingWavelengthToastsAndReenables() throws Exception {
		open();
		// The test expects the device to refuse 1625. The app must then toast error_wave, keep the
		// picker clickable and close the dialog.
		pick(R.id.chooseWavelength, "1625");
		measure();
		assertTrue(ShadowToast.showedToast(act.getString(R.string.error_wave)));
		assertTrue(act.findViewById(R.id.chooseWavelength).isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void silentInstrumentTimesOut() throws Exception {
		open();
		// The device is set silent, so no data comes back. The app still sends the 0x99 frame that
		// measure() waits for, and the timeout toast must follow within 2 s.
		dev.silent = true;
		measure();
		assertTrue(OfixHost.idleUntil(() -> ShadowToast.showedToast("Data is no more received"), 2000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void autoPonSpanReportsTheInstrumentsRange() throws Exception {
		// XLS saving is set before open(), so the report is written for this run.
		pref.setSaveXLS(true);
		open();
		pick(R.id.textDistanceSpan, "AUTO-PON");
		ByteBuffer p = measure();
		// AUTO-PON sends span 0 and a threshold field of 9, which is the loss threshold of 0.9
		// that AUTO-PON sets.
		assertEquals(0, p.getInt(0));
		assertEquals(9, p.getShort(22));
		// "Auto Param Calculating", replaced by "Analyzing" once the range came (both then show
		// "Transfering")
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// The auto span reported back is kept as 10 km.
		assertEquals(10f, pref.getAutoKm(), 0);
		File xls = new File(Environment.getExternalStorageDirectory(), "GCIotdr/excel/" + pref.getSORFileName() + ".xls");
		assertTrue(OfixHost.idleUntil(xls::exists, 5000));
		// Every cell of the first sheet is scanned for the auto span label.
		boolean found = false;
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			for (Row row : book.getSheetAt(0))
				for (Cell cell : row)
					found |= cell.toString().equals("Auto-10.0 Km");
		}
		assertTrue(found);
		// Picking a fixed span restores the loss threshold of 0.3 that held before AUTO-PON.
		pick(R.id.textDistanceSpan, "10");
		assertEquals(0.3f, pref.getLossEventThresholdEx(), 0);
	}

	@Test
	public void realTimeRepeatsLockedAndRestoresOnStop() throws Exception {
		// These save settings are checked again after the stop, and real time must leave them as
		// set here.
		pref.setSavePDF(true);
		pref.setSaveSOR(false);
		pref.setPrefixChk(true);
		pref.setCoreSOR("7");
		open();
		ByteBuffer p = press(R.id.btnRealTime, 33);
		// Real time sends 1024 averages, where a normal measurement sends 16384. While real time
		// runs, IOR is locked.
		assertEquals(1024, p.getInt(28));
		assertFalse(act.findViewById(R.id.textIOR).isClickable());
		int traces = dev.tracesSent;
		// Waits until the device has sent at least two more traces.
		assertTrue(OfixHost.idleUntil(() -> dev.tracesSent >= traces + 2, 10000));
		assertTrue(new File(Const.BASIC_PATH + "buffer.sor").exists());
		// the fewer points reach the span: the fibre end at 6 km is in the trace
		dev.silent = true;
		OfixHost.idleUntil(() -> false, 1000);
		ArrayList<KeyEvents.EventItemReal> events = Sor.read(Const.BASIC_PATH + "buffer.sor").getEventListForRead();
		assertEquals("END", events.get(events.size() - 1).getEventCmt());
		assertEquals(6.0, events.get(events.size() - 1).getEventLocationKm(), 0.02);
		assertEquals("10.0 Km", ((TextView) act.findViewById(R.id.textDistanceSpan)).getText().toString());
		dev.silent = false;

		int from = dev.received.size();
		// A span change during real time must send a stop and then a new command-33 frame carrying
		// 5 km.
		pick(R.id.textDistanceSpan, "5");
		await(0x99, from);
		assertEquals(5, ByteBuffer.wrap(await(33, from).payload).getInt(0));

		// The stop restores the 16384 averages and every save setting changed in this test.
		press(R.id.btnRealTime, 0x99);
		assertEquals(16384, pref.getAverageEx());
		assertTrue(pref.getSavePDF());
		assertFalse(pref.getSaveSOR());
		assertTrue(pref.getPrefixChk());
		assertEquals("7", pref.getCoreSOR());
		assertTrue(act.findViewById(R.id.textIOR).isClickable());
	}

	@Test
	public void backAsksThenOkStopsAndCloses() {
		open();
		// Back opens a confirmation. Its positive button must send the 0x99 stop frame and finish
		// the activity.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int from = dev.received.size();
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		await(0x99, from);
		assertTrue(act.isFinishing());
	}

	@Test
	public void autoPulseFollowsTheSpan() throws Exception {
		open();
		String[] spans = {"0.5", "1", "5", "30", "80", "150", "200"};
		int[] pulses = {10, 20, 50, 500, 2000, 5000, 10000};
		for (int i = 0; i < spans.length; i++) {
			pick(R.id.textDistanceSpan, spans[i]);
			// The auto pulse goes out divided by 5. For example, 30 km picks 500 ns, so 100 is
			// sent. The span is used as the failure message.
			assertEquals(spans[i], pulses[i] / 5, measure().getInt(8));
		}
	}

	@Test
	public void wavelengthsGoOutAsProtocolCodes() throws Exception {
		// The device's wavelength list is set before open(), so the picker offers these
		// wavelengths.
		dev.wavelengths = new int[] {1550, 1625, 1650, 850, 1300};
		open();
		String[] waves = {"1550", "1625", "1650", "850", "1300"};
		for (int i = 0; i < waves.length; i++) {
			pick(R.id.chooseWavelength, waves[i]);
			// The codes run from 2 for 1550 to 6 for 1300 in this order, while 1310 is 1.
			assertEquals(waves[i], i + 2, measure().getInt(16));
		}
	}

	@Test
	public void codedTxModeFollowsAutoSpanAndHrMode() throws Exception {
		pref.setTxModeEx("Coded");
		pref.setHrMode(true);
		open();
		// With the Coded mode, the field at 20 is 64 for the fixed 10 km span with HR mode, 48 for
		// the AUTO span with HR mode, and 81 for AUTO without it.
		assertEquals(64, measure().getShort(20));
		pick(R.id.textDistanceSpan, "AUTO");
		assertEquals(48, measure().getShort(20));
		pref.setHrMode(false);
		pick(R.id.textDistanceSpan, "AUTO");
		assertEquals(81, measure().getShort(20));
	}

	@Test
	public void thresholdsArePackedByHardware() throws Exception {
		open();
		pref.setLossEventThresholdEx(0.5f);
		// On the default hardware a loss threshold of 0.5 is packed as 5, in tenths.
		assertEquals(5, measure().getShort(22));
		pref.setOtdrHW("2020");
		pref.setReflEventThresholdEx(0.7f);
		pref.setLossEventThresholdEx(0.3f);
		// With hardware 2020 the field carries both thresholds. Reflectance 0.7 and loss 0.3 give
		// 730.
		assertEquals(730, measure().getShort(22));
	}

	@Test
	public void realTimeDecimatesTheReadLength() throws Exception {
		open();
		int len10 = CommonUtil.calReadLen(10, 1.4682f, false);
		// At 10 km the read length is divided by 8 on the default hardware and by 6 on hardware
		// 2020. At 5 km it is divided by 4 and decim is stored as 5, and at 1 km the full length
		// is sent.
		assertEquals(len10 / 8, realTime().getInt(32));
		pref.setOtdrHW("2020");
		assertEquals(len10 / 6, realTime().getInt(32));
		pick(R.id.textDistanceSpan, "5");
		assertEquals(CommonUtil.calReadLen(5, 1.4682f, false) / 4, realTime().getInt(32));
		assertEquals(5, pref.getDecim());
		pick(R.id.textDistanceSpan, "1");
		assertEquals(CommonUtil.calReadLen(1, 1.4682f, false), realTime().getInt(32));
	}
}
