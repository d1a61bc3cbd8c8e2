package com.alnevex.otdrofix2.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.preference.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 14: manual save renames the saved .sor to the typed name; an empty name only toasts. */
@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {

	@Test
	public void renamesTheSavedTraceAndRefusesAnEmptyName() throws Exception {
		File saved = new File(Const.BASIC_PATH + "20240501_101500.sor");
		saved.getParentFile().mkdirs();
		assertTrue(saved.createNewFile());
		PrefManager pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		pref.setSORFileName("20240501_101500");
		SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class).setup().get();
		assertEquals("20240501_101500.sor", ((TextView) dialog.findViewById(R.id.textSaveOldName)).getText().toString());

		dialog.findViewById(R.id.btnSaveOk).performClick();
		assertEquals(dialog.getString(R.string.view_save_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.exists());
		assertFalse(dialog.isFinishing());

		((EditText) dialog.findViewById(R.id.editSaveName)).setText("ODF_A12");
		dialog.findViewById(R.id.btnSaveOk).performClick();
		assertFalse(saved.exists());
		assertTrue(new File(Const.BASIC_PATH + "ODF_A12.sor").exists());
		assertEquals("ODF_A12", pref.getSORFileName());
		assertTrue(dialog.isFinishing());
	}
}
