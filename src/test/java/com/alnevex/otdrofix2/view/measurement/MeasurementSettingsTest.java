/*
 * Checks each measurement setting of MeasureActivity. A click opens a ListViewPopup or a text
 * dialog, the test answers it, and then checks both the stored preference and the label. An
 * OfixHost is built before each activity and closed after it, but it is never connected here, so
 * only the settings logic runs. The derived values are checked as well: averaging counts that
 * scale with the span, and read lengths that follow the span and the IOR.
 */
package com.alnevex.otdrofix2.view.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.common.ListViewPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The measurement settings of the measure screen, each through its picker or dialog. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementSettingsTest {
	private OfixHost host;
	private MeasureActivity a;
	private PrefManager pref;

	@Before
	public void open() {
		// The host exists before the activity is built.
		host = new OfixHost();
		a = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		pref = PrefManager.getInstance(a);
	}

	@After
	public void close() {
		host.close();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a setting, checks the list it offers holds the value, and answers the picker with it. */
	private void pick(int id, String value) {
		a.findViewById(id).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		// The request must target ListViewPopup and its ITEMS must hold the value. A value the
		// screen does not offer therefore fails the test instead of being slipped in.
		assertEquals(ListViewPopup.class.getName(), request.getComponent().getClassName());
		int position = Arrays.asList(request.getStringArrayExtra("ITEMS")).indexOf(value);
		assertTrue(value, position >= 0);
		// POSITION is the value's index in ITEMS, passed along with the chosen value.
		Intent data = new Intent().putExtra("SELECTED_VALUE", value).putExtra("POSITION", position);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}

	/** Taps a setting, types into the dialog it opens and presses OK. */
	private void type(int id, String typed) {
		a.findViewById(id).performClick();
		// The dialog's custom view is the EditText. The main looper is idled after OK so that work
		// posted by the listener runs before the checks.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wavelengthSpanAndAveragingTiers() {
		pick(R.id.chooseWavelength, "1550");
		assertEquals(1550, pref.getChooseWaveLength());
		assertEquals("1550", text(R.id.chooseWavelength));

		// Up to 20 km the counts are the base counts times 4: the 10 km default opens at 10 s.
		assertEquals("10.0 Km", text(R.id.textDistanceSpan));
		assertEquals(a.getString(R.string.eight_sec), text(R.id.textAverage));
		pick(R.id.textAverage, "2 min");
		// At 2 min the base count is 65536, which is 262144 after the times-4 rule up to 20 km.
		assertEquals(65536 * 4, pref.getAverageEx());
		assertEquals("2 min", text(R.id.textAverage));

		// A new span keeps the chosen time and rescales its count: times 2 up to 50 km.
		pick(R.id.textDistanceSpan, "30");
		assertEquals(30f, pref.getDistanceSpanEx(), 0);
		assertEquals("30.0 Km", text(R.id.textDistanceSpan));
		// At 30 km the same 2 min becomes 65536 times 2, which is 131072.
		assertEquals(65536 * 2, pref.getAverageEx());
		// The read length is recomputed for 30 km with the current IOR.
		assertEquals(CommonUtil.calReadLen(30f, pref.getIOREx(), false), pref.getReadLenEx());
		pick(R.id.textAverage, "5 sec");
		// At 5 sec the base count is 2048, giving 4096 at this span, and the label shows four_sec.
		assertEquals(2048 * 2, pref.getAverageEx());
		assertEquals(a.getString(R.string.four_sec), text(R.id.textAverage));

		// Above 50 km the base counts, and the shortest time is 1 s.
		pick(R.id.textDistanceSpan, "80");
		// At 80 km the 5 sec choice falls back to its base count of 2048.
		assertEquals(2048, pref.getAverageEx());
		pick(R.id.textAverage, "1 sec");
		assertEquals(1024, pref.getAverageEx());
		assertEquals("1 sec", text(R.id.textAverage));
	}

	@Test
	public void pulseWidthAndItsWarningWhileSpanIsAuto() {
		pick(R.id.textDistanceSpan, "AUTO");
		// AUTO stores a span of 0, shows Span-Auto on the pulse label and disables that label.
		assertEquals(0f, pref.getDistanceSpanEx(), 0);
		assertEquals("Auto", text(R.id.textDistanceSpan));
		assertEquals("Span-Auto", text(R.id.textPulseWidth));
		assertFalse(a.findViewById(R.id.textPulseWidth).isEnabled());
		// Tapping the pulse label shows span_warning and starts no picker.
		a.findViewById(R.id.textPulseWidth).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(a.getString(R.string.span_warning),
				((TextView) warning.findViewById(R.id.textDialogMessage)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		pick(R.id.textDistanceSpan, "10");
		assertTrue(a.findViewById(R.id.textPulseWidth).isEnabled());
		pick(R.id.textPulseWidth, "100");
		// A fixed pulse is stored in ns, while Auto is stored as -1.
		assertEquals(100, pref.getPulseWidthEx());
		assertEquals("100 ns", text(R.id.textPulseWidth));
		pick(R.id.textPulseWidth, "Auto");
		assertEquals(-1, pref.getPulseWidthEx());
		assertEquals("Auto", text(R.id.textPulseWidth));
	}

	@Test
	public void autoPonChosenTwiceStillRestoresTheLossThreshold() {
		// The loss threshold of 0.2 is kept when AUTO-PON raises it to 0.9. Choosing AUTO-PON a
		// second time must not overwrite the kept value, so the fixed span brings back 0.2.
		pref.setLossEventThresholdEx(0.2f);
		pick(R.id.textDistanceSpan, "AUTO-PON");
		assertEquals(0.9f, pref.getLossEventThresholdEx(), 0);
		pick(R.id.textDistanceSpan, "AUTO-PON");
		pick(R.id.textDistanceSpan, "10");
		assertEquals(0.2f, pref.getLossEventThresholdEx(), 0);
	}

	@Test
	public void iorAndLaunchPosition() {
		// The default IOR is shown with four decimals.
		assertEquals("1.4682", text(R.id.textIOR));
		type(R.id.textIOR, "1.47");
		assertEquals(1.47f, pref.getIOREx(), 0);
		assertEquals(CommonUtil.calReadLen(10f, 1.47f, false), pref.getReadLenEx());
		// An entry of "." stores 1.46, and an empty entry after 1.47 also ends at 1.46. The read
		// length follows the new IOR.
		type(R.id.textIOR, ".");
		assertEquals(1.46f, pref.getIOREx(), 0);
		type(R.id.textIOR, "1.47");
		type(R.id.textIOR, "");
		assertEquals(1.46f, pref.getIOREx(), 0);
		assertEquals("1.46", text(R.id.textIOR));
		assertEquals(CommonUtil.calReadLen(10f, 1.46f, false), pref.getReadLenEx());

		// The launch position is in metres. Both "." and an empty entry reset it to 0.0 m.
		assertEquals("0.0 m", text(R.id.textStartPos));
		type(R.id.textStartPos, "25.5");
		assertEquals(25.5f, pref.getStartPos(), 0);
		assertEquals("25.5 m", text(R.id.textStartPos));
		type(R.id.textStartPos, ".");
		assertEquals(0f, pref.getStartPos(), 0);
		assertEquals("0.0 m", text(R.id.textStartPos));
		type(R.id.textStartPos, "25.5");
		type(R.id.textStartPos, "");
		assertEquals(0f, pref.getStartPos(), 0);
		assertEquals("0.0 m", text(R.id.textStartPos));
	}
}
