/*
 * Runs the launcher against an OfixHost and checks its two roles. Opened directly, it lists the
 * bonded devices and its three buttons start the measure, extended settings and settings screens.
 * Opened for a result from MeasureActivity, tapping a device starts the connection and finishes
 * the launcher without RESULT_OK.
 */
package com.alnevex.otdrofix2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ListView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.device.OfixDevice;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.measurement.MeasureActivity;
import com.alnevex.otdrofix2.view.setting.SettingActivity;
import com.alnevex.otdrofix2.view.setting.SettingActivityEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher lists the bonded devices, opens the three screens and is the device picker. */
@RunWith(RobolectricTestRunner.class)
public class OtdrMainActivityTest {
	private OfixHost host;
	private OtdrMainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		// OfixDevice adds the instrument to ShadowBluetoothAdapter's bonded devices.
		host = new OfixHost();
		// setup() runs onCreate and onResume, so the device list is filled before any test reads
		// it.
		main = Robolectric.buildActivity(OtdrMainActivity.class).setup().get();
		list = main.findViewById(R.id.listMainDevices);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void listsBondedDevicesAndOpensTheThreeScreens() {
		assertEquals(1, list.getAdapter().getCount());
		// Each row is the device name and its address, separated by a newline.
		assertEquals(OfixDevice.NAME + "\n" + OfixDevice.ADDRESS, list.getAdapter().getItem(0));
		int[] buttons = {R.id.btnMainMeasure, R.id.btnMainSettingEx, R.id.btnMainSetting};
		Class<?>[] screens = {MeasureActivity.class, SettingActivityEx.class, SettingActivity.class};
		// buttons and screens are paired by index, and each click is checked against the next
		// activity the launcher started.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void asThePickerItConnectsAndReturnsWithoutOk() {
		// MeasureActivity reads request code 1 with RESULT_OK as a span choice.
		shadowOf(main).setCallingActivity(new ComponentName(main, MeasureActivity.class));
		// Only the position argument is used to pick the row, so a null view is enough; row 0 is
		// the one bonded instrument.
		list.performItemClick(null, 0, 0);
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
		// The launcher finishes at once while the connection completes later, so this polls for
		// the connected flag for up to 5000 ms.
		assertTrue(OfixHost.idleUntil(() -> PrefManager.getInstance(main).isBTConnected(), 5000));
	}
}
