/*
 * Tests SettingActivityEx and SecretMode against OfixHost, a simulated instrument reached through
 * a bound service. Each test gets a fresh host in setUp and closes it in tearDown. The device
 * fields are set before connect(), so the instrument reports them. Replies arrive asynchronously,
 * so the tests use idleUntil to run the looper until a condition holds or the time limit passes.
 * The frames that the screens send are read back from host.device. SecretMode's OK button only
 * acts once the service is connected. Its two switches are stored in PrefManager and sent as one
 * mode byte.
 */
package com.alnevex.otdrofix2.view.setting;

import static com.alnevex.otdrofix2.device.OfixHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.device.OfixDevice;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings show the instrument's reply; developer mode and the SecretMode filters. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentSettingsTest {
	/**
	 * A new host is created for each test and closed after it, so no connection or received frame
	 * carries over into the next test.
	 */
	private OfixHost host;
	private PrefManager pref;

	@Before
	public void setUp() {
		host = new OfixHost();
		// Uses the application context to read the preferences the screens write.
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void showsTheSettingsVersionAndTheModuleOfAnInstrumentInPmMode() {
		// Set before connect() so the simulated instrument answers with hardware code 1111 and
		// module type 3.
		host.device.hardwareCode = 1111;
		host.device.moduleType = 3;
		host.connect();
		ActivityController<SettingActivityEx> c = Robolectric.buildActivity(SettingActivityEx.class).setup();
		SettingActivityEx s = c.get();
		TextView hw = s.findViewById(R.id.otdrrHW);

		// The label changes only after the instrument's reply is handled, so the test polls for up
		// to 5000 ms. With these values the label reads "PM Mode".
		assertTrue(idleUntil(() -> "PM Mode".equals(hw.getText().toString()), 5000));
		assertEquals("3", ((TextView) s.findViewById(R.id.platfSW)).getText().toString());
		// The module type 3 from the reply is also stored as wavelength 3, and the hardware code
		// is stored as text.
		assertEquals(3, pref.getWaveLength());
		assertEquals("1111", pref.getOtdrHW());
		assertEquals("1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());
		assertEquals("1.4682", ((TextView) s.findViewById(R.id.textIOR)).getText().toString());

		// closing the screen lets go of the service
		ServiceConnection conn = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		// Tearing the activity down must unbind the connection recorded above.
		c.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(conn));
	}

	/**
	 * A long press opens a dialog whose view is the password EditText. Idling the main looper
	 * after OK lets the toast or the activity start that OK posts take place before the caller
	 * checks.
	 */
	private void enterPassword(TextView hw, String password) {
		hw.performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressOnHardware2020AsksThePasswordForSecretMode() {
		// With hardware code 2020 the label shows the code itself, and a long press asks for the
		// password.
		host.device.hardwareCode = 2020;
		host.connect();
		SettingActivityEx s = Robolectric.buildActivity(SettingActivityEx.class).setup().get();
		TextView hw = s.findViewById(R.id.otdrrHW);
		assertTrue(idleUntil(() -> "2020".equals(hw.getText().toString()), 5000));

		enterPassword(hw, "123");
		// A wrong password only shows a toast; no activity is started.
		assertEquals("비번이 잘 못 입력되었습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		enterPassword(hw, "877");
		assertEquals(SecretMode.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Polls until the fake device has recorded a frame for this command. On timeout the second
	 * find returns null, so a missing frame fails at the caller.
	 */
	private OfixDevice.Frame await(int command) {
		idleUntil(() -> host.device.find(command, 0) != null, 5000);
		return host.device.find(command, 0);
	}

	/**
	 * Idles after setup so the service connection is delivered before the test presses OK; without
	 * a connection OK does nothing.
	 */
	private SecretMode open() {
		SecretMode s = Robolectric.buildActivity(SecretMode.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	@Test
	public void okStoresTheSwitchesAndSendsTheirMode() {
		// Each row gives the state of filter 1, the state of filter 2 and the mode byte expected
		// for that pair, e.g. filter 1 off and filter 2 on gives OFF_OFF_ON.
		host.connect();
		// filter 1, filter 2, mode code
		int[][] cases = { { 0, 1, SecretMode.OFF_OFF_ON }, { 1, 0, SecretMode.OFF_ON_OFF },
				{ 0, 0, SecretMode.ALL_OFF }, { 1, 1, SecretMode.ALL_ON } };
		for (int[] c : cases) {
			// Clearing the received frames makes await(29) find this round's frame and not the one
			// from the round before.
			host.device.received.clear();
			SecretMode s = open();
			((Switch) s.findViewById(R.id.switch2)).setChecked(c[0] == 1);
			((Switch) s.findViewById(R.id.switch3)).setChecked(c[1] == 1);
			s.findViewById(R.id.button1).performClick();

			// Command 29 carries exactly one byte, the mode code.
			assertArrayEquals(new byte[] { (byte) c[2] }, await(29).payload);
			assertEquals(c[0] == 1, pref.getFilter1Check());
			assertEquals(c[1] == 1, pref.getFilter2Check());
			assertTrue(s.isFinishing());
		}
	}

	@Test
	public void okBeforeTheServiceConnectsDoesNothing() {
		// The looper is not idled here, so the service connection has not been delivered and the
		// first OK is ignored. After idle() the same click finishes the screen.
		SecretMode s = Robolectric.buildActivity(SecretMode.class).create().start().resume().get();
		s.findViewById(R.id.button1).performClick();
		assertFalse(s.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.button1).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void cancelPutsTheSwitchesBackToAllOn() {
		// Both filters are set to false first, so the assertions show that Cancel writes true and
		// does not just keep the old value.
		pref.setFilter1Check(false);
		pref.setFilter2Check(false);
		SecretMode s = open();
		s.findViewById(R.id.button2).performClick();

		assertTrue(pref.getFilter1Check());
		assertTrue(pref.getFilter2Check());
		assertTrue(s.isFinishing());
	}
}
