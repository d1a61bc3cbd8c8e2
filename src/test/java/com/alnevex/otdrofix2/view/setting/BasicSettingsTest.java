/*
 * Robolectric tests for SettingActivity that put values into PrefManager, open the screen and read
 * the button labels. They then drive the list picker the screen starts for a result, and check
 * what Confirm and Init do. Each pick is simulated by handing the picker's own intent back with a
 * SELECTED_VALUE extra. Confirm either writes every field to the preferences or, when a value is
 * out of range, stays open with a toast and stores nothing.
 */
package com.alnevex.otdrofix2.view.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.common.ListViewPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The basic settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BasicSettingsTest {

	/**
	 * setup() runs the activity through create, start and resume, so the labels already show the
	 * stored preferences when the test reads them.
	 */
	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Casts to Button, so an id whose view is not a Button fails here with a ClassCastException.
	 */
	private String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStoredValuesPicksFromListsAndSaves() {
		// The values are stored before the screen opens because the screen reads them while it
		// starts; a pulse of -1 is then shown as "Auto".
		PrefManager pref = PrefManager.getInstance(Robolectric.buildActivity(Activity.class).get());
		pref.setEndOfFiber(6);
		pref.setPulse(-1);
		SettingActivity a = open();
		assertEquals("6", text(a, R.id.btnFiber));
		assertEquals("Auto", text(a, R.id.btnPulseWidth));

		// Clicking the fiber button starts ListViewPopup for a result, with the full basic_fiber
		// array passed in the ITEMS extra.
		a.findViewById(R.id.btnFiber).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ListViewPopup.class.getName(), picker.getComponent().getClassName());
		assertArrayEquals(a.getResources().getStringArray(R.array.basic_fiber), picker.getStringArrayExtra("ITEMS"));
		// receiveResult delivers the reply as if the popup had returned "9"; nothing is stored
		// until Confirm is pressed.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_VALUE", "9"));
		a.findViewById(R.id.btnDistanceSpan).performClick();
		// The picked "15 km" comes back as 15f from getDistance, so the unit text is dropped when
		// it is saved.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SELECTED_VALUE", "15 km"));
		// Picking "SM1310nm" is saved as wavelength 1.
		a.findViewById(R.id.btnWaveLength).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SELECTED_VALUE", "SM1310nm"));

		((EditText) a.findViewById(R.id.editLoss)).setText("0.5");
		// Confirm stores every field at once, and the untouched pulse keeps its -1.
		a.findViewById(R.id.btnConfirm).performClick();
		assertEquals(9, pref.getEndOfFiber());
		assertEquals(0.5f, pref.getLossEventThresholdEx(), 0);
		assertEquals(15f, pref.getDistance(), 0);
		assertEquals(-1, pref.getPulse());
		assertEquals(1, pref.getWaveLength());
	}

	/**
	 * The fiber label is changed to 9 first, so the check on 7 shows that Init overwrites an
	 * edited field and does not just leave it at its start value.
	 */
	@Test
	public void initPutsBackTheDefaults() {
		SettingActivity a = open();
		((Button) a.findViewById(R.id.btnFiber)).setText("9");
		a.findViewById(R.id.btnInit).performClick();
		assertEquals("7", text(a, R.id.btnFiber));
		assertEquals("10 km", text(a, R.id.btnDistanceSpan));
		assertEquals("1.4682", text(a, R.id.btnIOR));
		assertEquals("SM1625nm", text(a, R.id.btnWaveLength));
		assertEquals("0.3", ((EditText) a.findViewById(R.id.editLoss)).getText().toString());
	}

	/**
	 * Each step corrects the field that failed before, so the next check is reached: fiber first,
	 * then distance span, then IOR.
	 */
	@Test
	public void confirmChecksTheRanges() {
		SettingActivity a = open();
		((Button) a.findViewById(R.id.btnFiber)).setText("11");
		a.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Out of Range.(5db ~ 10db)", ShadowToast.getTextOfLatestToast());
		// A rejected Confirm keeps the screen open and writes nothing, so the stored fiber value
		// is still 7.
		assertTrue(!a.isFinishing());
		assertEquals(7, PrefManager.getInstance(a).getEndOfFiber());

		((Button) a.findViewById(R.id.btnFiber)).setText("5");
		((Button) a.findViewById(R.id.btnDistanceSpan)).setText("40 km");
		a.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Out of Range.(0 ~ 30Km)", ShadowToast.getTextOfLatestToast());

		((Button) a.findViewById(R.id.btnDistanceSpan)).setText("10 km");
		((Button) a.findViewById(R.id.btnIOR)).setText("2.5");
		a.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Out of Range.(1.0f ~ 2.0f)", ShadowToast.getTextOfLatestToast());

		((Button) a.findViewById(R.id.btnIOR)).setText("Auto");
		a.findViewById(R.id.btnConfirm).performClick();
		// A text that is not a number gives the general input message instead of a range message.
		assertEquals("Please check the input value.", ShadowToast.getTextOfLatestToast());
	}
}
