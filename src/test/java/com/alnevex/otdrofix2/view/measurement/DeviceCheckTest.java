/*
 * Checks what the measure screen does with the instrument's hardware code. On open it sends a
 * command-29 frame, and the code in the reply is saved in PrefManager as a string. With code 2020
 * the screen stays open. With code 1111 it shows a toast and finishes, but still saves the code.
 * OfixHost's device records the frames it gets, and the tests read them back.
 */
package com.alnevex.otdrofix2.view.measurement;

import static com.alnevex.otdrofix2.device.OfixHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnevex.otdrofix2.device.OfixDevice;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.setting.SecretMode;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The measure screen asks the instrument for its hardware code on open. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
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
	 * This polls up to 5000 ms for a frame with this command, then looks it up again. It returns
	 * null if none arrived, so the caller's assertions fail on null.
	 */
	private OfixDevice.Frame await(int command) {
		idleUntil(() -> host.device.find(command, 0) != null, 5000);
		return host.device.find(command, 0);
	}

	@Test
	public void openingAsksForTheHardwareCodeAndStoresIt() {
		// The code is set before the connection so the device's first reply already carries it.
		host.device.hardwareCode = 2020;
		host.connect();
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();

		OfixDevice.Frame f = await(29);
		assertArrayEquals(new byte[] { SecretMode.ALL_ON }, f.payload);
		// A frame with a one-byte payload is 7 bytes: start, command, two length bytes, payload,
		// checksum, end. A single piece of 7 means the frame was sent in one write.
		assertEquals(Arrays.asList(7), f.pieces);
		// The code is stored as its decimal string.
		assertTrue(idleUntil(() -> "2020".equals(pref.getOtdrHW()), 5000));
		assertFalse(m.isFinishing());
	}

	@Test
	public void pmModeClosesTheScreen() {
		host.device.hardwareCode = 1111;
		host.connect();
		MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class).setup().get();

		// Closing happens after the reply is handled, so the test waits for isFinishing rather
		// than checking it once.
		assertTrue(idleUntil(m::isFinishing, 5000));
		assertEquals("1111", pref.getOtdrHW());
		assertEquals("Please turn on OTDR Mode on the OFIX", ShadowToast.getTextOfLatestToast());
	}
}
