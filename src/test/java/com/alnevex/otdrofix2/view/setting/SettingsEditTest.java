/*
 * Tests SettingActivityEx editing: a fresh screen and a fake host are opened before each test and
 * the host is closed afterwards. Clicking a label opens an AlertDialog around an EditText, and OK
 * writes the typed value to PrefManager, after checks and clamping. Check boxes are stored only by
 * Confirm or by the OK button of the dialog that the back key opens.
 */
package com.alnevex.otdrofix2.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditTest {
	private SettingActivityEx a;
	private PrefManager pref;
	private OfixHost host;

	@Before
	public void open() {
		// The host exists for the whole test and is closed in close(), so each test starts from a
		// new host.
		host = new OfixHost();
		a = Robolectric.buildActivity(SettingActivityEx.class).setup().get();
		pref = PrefManager.getInstance(a);
	}

	@After
	public void close() {
		host.close();
	}

	/** Clicks a label, types into the dialog it opens and presses OK. */
	private void edit(int id, String typed) {
		a.findViewById(id).performClick();
		// Assumes the latest dialog is the one this click opened and that its view is an EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the OK handler run before the test checks preferences or toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editsPrefixCoreAndThresholds() {
		edit(R.id.prefixSOR, "Seoul");
		// "1.2" is stored and shown as "12": the dot is removed from the core value.
		edit(R.id.coreSOR, "1.2");
		assertEquals("Seoul", pref.getPrefixSOR());
		assertEquals("12", pref.getCoreSOR());
		assertEquals("12", ((TextView) a.findViewById(R.id.coreSOR)).getText().toString());

		// 1.5 is above the allowed loss threshold; the stored value becomes 0.9 and the loss_warn
		// toast is shown.
		edit(R.id.textLossEventThreshold, "1.5");
		assertEquals(0.9f, pref.getLossEventThresholdEx(), 0);
		assertEquals(a.getString(R.string.loss_warn), ShadowToast.getTextOfLatestToast());
		edit(R.id.textLossEventThreshold, "0.5");
		assertEquals(0.5f, pref.getLossEventThresholdEx(), 0);
		edit(R.id.textReflEventThreshold, "2.5");
		assertEquals(2.5f, pref.getReflEventThresholdEx(), 0);

		// An empty field or a lone dot keeps the stored thresholds.
		edit(R.id.textLossEventThreshold, "");
		edit(R.id.textLossEventThreshold, ".");
		edit(R.id.textReflEventThreshold, "");
		edit(R.id.textReflEventThreshold, ".");
		// All four ignored inputs leave the last valid values, 0.5 and 2.5.
		assertEquals(0.5f, pref.getLossEventThresholdEx(), 0);
		assertEquals(2.5f, pref.getReflEventThresholdEx(), 0);
	}

	@Test
	public void checkBoxRulesAndConfirm() {
		CheckBox manual = a.findViewById(R.id.manualSave);
		CheckBox prefix = a.findViewById(R.id.prefixChk);
		// The two boxes exclude each other: checking prefix unchecks manual, and checking manual
		// again unchecks prefix.
		manual.performClick();
		prefix.performClick();
		assertFalse(manual.isChecked());
		manual.performClick();
		assertFalse(prefix.isChecked());

		edit(R.id.prefixSOR, "Seoul");
		edit(R.id.coreSOR, "3");
		prefix.setChecked(true);
		// Confirm stores the prefix flag with save mode 0 and closes the screen.
		a.findViewById(R.id.btnConfirm).performClick();
		assertTrue(pref.getPrefixChk());
		assertEquals(0, pref.getSorSaveMode());
		assertTrue(a.isFinishing());

		// A second screen with saveSOR unchecked: Confirm then also stores the prefix flag as
		// false and the core as "", although the first screen saved "3".
		a = Robolectric.buildActivity(SettingActivityEx.class).setup().get();
		((CheckBox) a.findViewById(R.id.saveSOR)).setChecked(false);
		a.findViewById(R.id.btnConfirm).performClick();
		assertFalse(pref.getSaveSOR());
		assertFalse(pref.getPrefixChk());
		assertEquals("", pref.getCoreSOR());
	}

	@Test
	public void backAsksOkNoOrCancel() {
		((CheckBox) a.findViewById(R.id.savePDF)).setChecked(true);
		// NEUTRAL closes the dialog without saving or leaving the screen, so savePDF is still
		// false; POSITIVE saves it and finishes.
		pressBackAnd(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(pref.getSavePDF());
		assertFalse(a.isFinishing());
		pressBackAnd(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pref.getSavePDF());
		assertTrue(a.isFinishing());
	}

	private void pressBackAnd(int button) {
		// A full back press needs both the down and the up event before the screen shows its
		// confirm dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
