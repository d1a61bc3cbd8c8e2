/*
 * Checks the Bluetooth link from the measure screen's side and the file names that received traces
 * are stored under. Each test gets a fresh OfixHost and the app's PrefManager, which keeps the
 * connected flag and naming settings. Link events come from Robolectric's Bluetooth shadows.
 * Main-looper idling or idleUntil polling then lets the callbacks reach the activity before the
 * checks run.
 */
package com.alnevex.otdrofix2.bluetooth;

import static com.alnevex.otdrofix2.device.OfixHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixDevice;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.OtdrMainActivity;
import com.alnevex.otdrofix2.view.measurement.MeasureActivity;
import com.alnevex.otdrofix2.view.measurement.SetParams;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting to the instrument, and the names received traces are saved under. */
@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
	private OfixHost host;
	private PrefManager pref;

	@Before
	public void setUp() {
		host = new OfixHost();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * This runs every task queued on the main looper, so callbacks posted from Bluetooth events
	 * reach the activity before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This takes the most recently opened GATT on the instrument and reports it disconnected,
	 * which acts like the instrument dropping the link.
	 */
	private void dropLink() {
		List<BluetoothGatt> gatts = shadowOf(host.device.device).getBluetoothGatts();
		shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(OfixDevice.ADDRESS);
	}

	@Test
	public void tappingTheIconReconnectsToTheStoredDevice() {
		host.connect();
		dropLink();
		// The flag must be false here so the later tap has to reconnect; otherwise the check for
		// ble_active would pass without any reconnect.
		assertFalse(pref.isBTConnected());
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		idle();
		View icon = m.findViewById(R.id.bleConnectStatus);
		// with Bluetooth off the tap asks to turn it on, and the connect follows the user's yes
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		icon.performClick();
		// The enable request is started for a result, so the test replays the user's yes below
		// with receiveResult.
		Intent ask = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(m).receiveResult(ask, Activity.RESULT_OK, null);
		// Reconnection is asynchronous, so this polls for the stored connected flag for up to 5000
		// ms instead of checking it once.
		assertTrue(idleUntil(() -> pref.isBTConnected(), 5000));
		assertEquals(R.drawable.ble_active, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void droppedLinkAlertsOnTheMeasureScreenAndOkClosesIt() {
		host.connect();
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		idle();
		// The link is dropped only after the screen is open and idle, so the disconnect arrives as
		// a lost connection on a live screen.
		dropLink();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.check_ble), shadowOf(alert).getMessage().toString());
		// Pressing OK on the check_ble alert is what closes the measure screen.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(m.isFinishing());
	}

	@Test
	public void linkNotMadeGreysTheIconAndTappingItReopensThePicker() {
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		idle();
		// This address is not the instrument's, so the connect attempt has nothing to reach; the
		// shadow then reports the given status with STATE_DISCONNECTED.
		BluetoothDevice away = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:0F:99:99");
		host.service.connect(away.getAddress());
		shadowOf(away).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();

		// A connection that was never made raises no alert, unlike a dropped one; it only leaves
		// the icon grey.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		View icon = m.findViewById(R.id.bleConnectStatus);
		assertEquals(R.drawable.ble_disactive, shadowOf(icon.getBackground()).getCreatedFromResId());
		icon.performClick();
		// Tapping the grey icon restarts the launcher for a result, where it serves as the device
		// picker.
		assertEquals(OtdrMainActivity.class.getName(),
				shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void measureButtonsToastWhileBluetoothIsOff() {
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		idle();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		m.findViewById(R.id.btnMeasure).performClick();
		assertEquals(m.getString(R.string.ble_not_connected), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * This sends one measurement with fixed settings and waits up to 10 s for the received trace
	 * to be named and saved. The read length comes from calReadLen for the same 5 km and index, so
	 * the requested point count matches the span.
	 */
	private void measure(String expectedName) {
		SetParams params = new SetParams();
		params.setDistanceSpanEx(5);
		params.setPulseWidthEx(50 / 5);
		params.setIOREx(1.4682f);
		params.setWaveLenEx(1);
		params.setSamplingMhzEx(100);
		params.setReadLenEx(CommonUtil.calReadLen(5f, 1.4682f, false));
		host.service.sendSettingData(params, 17);
		// The name in prefs is checked before the file, because the file test only makes sense
		// once the trace has been saved under that name.
		assertTrue(idleUntil(() -> expectedName.equals(pref.getSORFileName()), 10000));
		assertTrue(new File(Const.BASIC_PATH + expectedName + ".sor").exists());
	}

	@Test
	public void tracesAreNamedByPrefixAndCoreOrTempWhenSorSavingIsOff() {
		pref.setPrefixChk(true);
		pref.setPrefixSOR("ODF");
		pref.setCoreSOR("7");
		host.connect();
		// With the prefix on, the name is the prefix, an underscore and the core number, so "ODF"
		// and "7" give "ODF_7". After the save the core number goes up by one, to "8".
		measure("ODF_7");
		assertEquals("8", pref.getCoreSOR());
		pref.setSaveSOR(false);
		// With SOR saving off, the prefix and core are not used and the trace is saved under
		// Const.BASIC_SOR_NAME_MS.
		measure(Const.BASIC_SOR_NAME_MS);
	}
}
