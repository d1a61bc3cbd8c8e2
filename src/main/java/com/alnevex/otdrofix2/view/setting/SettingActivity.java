/*
 * Loads stored measurement options from PrefManager into a text view, a loss field, buttons and
 * two checkboxes, lets the user pick values from ListViewPopup lists, and writes them back on
 * Confirm. A pick returns through onActivityResult, which puts the chosen text on its button; on
 * Confirm readVariable parses every value again from that on-screen text, so what is shown is what
 * gets saved. setSettingValue writes only when readVariable passes its range checks, and onClick
 * turns a NumberFormatException into a toast. Init resets the views to Const defaults without
 * saving, and Cancel closes without saving.
 */
package com.alnevex.otdrofix2.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.common.CustomDialog;
import com.alnevex.otdrofix2.view.common.ListViewPopup;

import java.util.Locale;

public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SetupActivity";
	private Context context;

	// Request codes for value selection results
	private static final int REQ_DISTANCE = 1;
	private static final int REQ_PULSE = 3;
	private static final int REQ_IOR = 4;
	private static final int REQ_WAVE_LEN = 5;
	private static final int REQ_RSO = 6;
	private static final int REQ_FIBER = 7;

	/**
	 * Its text goes into mTechnique, which setSettingValue does not store.
	 */
	private TextView textTechnique;
	private EditText editLoss;

	private Button btnFiber;
	private Button btnDistance;
	private Button btnPulse;
	private Button btnIOR;
	private Button btnWaveLength;
	private Button btnConfirm;
	private Button btnCancel;
	private Button btnInit;

	private String mTechnique;
	private float mLoss;
	private float mDistance;
	private int mPulse;
	private float mIOR;
	private int mWaveLen;
	private int mSecond;
	private int mFiber;
	private int mFastMode;
	private int mSorSaveMode;
	private int mCodedPulseMode;

	private PrefManager pref;

	private CheckBox checkBoxSorSaveMode, checkBoxFastMode, checkBoxCodedPulseMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		pref = PrefManager.getInstance(this);
		setContentView(R.layout.activity_setup_new);
		initLayout();
		getSettingValue();
	}

	private void initLayout() {
		textTechnique = (TextView) findViewById(R.id.textAverage);
		textTechnique.setOnClickListener(this);
		editLoss = (EditText) findViewById(R.id.editLoss);
		btnFiber = (Button) findViewById(R.id.btnFiber);
		btnFiber.setOnClickListener(this);
		btnDistance = (Button) findViewById(R.id.btnDistanceSpan);
		btnDistance.setOnClickListener(this);
		btnPulse = (Button) findViewById(R.id.btnPulseWidth);
		btnPulse.setOnClickListener(this);
		btnIOR = (Button) findViewById(R.id.btnIOR);
		btnIOR.setOnClickListener(this);
		btnWaveLength = (Button) findViewById(R.id.btnWaveLength);
		btnWaveLength.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnInit = (Button) findViewById(R.id.btnInit);
		btnInit.setOnClickListener(this);

		checkBoxFastMode = (CheckBox) findViewById(R.id.checkbox);
		checkBoxSorSaveMode = (CheckBox) findViewById(R.id.checkBoxSorSaveMode);
	}

	private void getSettingValue() {
		textTechnique.setText(Const.DEFAULT_REFLECTION);
		editLoss.setText("" + pref.getLossEventThresholdEx());
		btnFiber.setText("" + pref.getEndOfFiber());
		btnDistance.setText(pref.getDistance() + " km");
		// A stored pulse of -1 shows as Auto, and readVariable turns Auto back into -1.
		btnPulse.setText(pref.getPulse() == -1 ? "Auto" : pref.getPulse() + " ns");
		// Formatted with four decimals under Locale.US, so the separator is a dot whatever the
		// device language.
		btnIOR.setText(String.format(Locale.US, "%.4f", pref.getIOREx()));
		// The list holds MM1300nm, SM1310nm, SM1625nm, so codes 1 and 2 are their own positions
		// and code 3 is position 0.
		btnWaveLength.setText(getResources().getStringArray(R.array.basic_wavelength)[pref.getWaveLength() % 3]);
		// Stored flags count as checked only when equal to 1.
		checkBoxFastMode.setChecked(pref.getFastMode() == 1);
		checkBoxSorSaveMode.setChecked(pref.getSorSaveMode() == 1);
	}

	private boolean setSettingValue() throws NumberFormatException {
		// A NumberFormatException from readVariable propagates before any preference is written. A
		// false result writes nothing and stops the saved dialog.
		boolean isResult = readVariable();
		if (!isResult)
			return false;

		// These m-values come from the readVariable call just made, not from the ones
		// onActivityResult set.
		pref.setLossEventThresholdEx(mLoss);
		pref.setEndOfFiber(mFiber);
		pref.setDistance(mDistance);
		pref.setSecond(mSecond);

		pref.setPulse(mPulse);
		pref.setIOR_usingIOREx(mIOR);
		pref.setWaveLength(mWaveLen);

		// Recomputes the same 1 or 0 that readVariable already put in mFastMode, and likewise for
		// mSorSaveMode below.
		if (checkBoxFastMode.isChecked()) {
			mFastMode = 1;
		} else {
			mFastMode = 0;
		}

		if (checkBoxSorSaveMode.isChecked()) {
			mSorSaveMode = 1;
		} else {
			mSorSaveMode = 0;
		}

		pref.setFastMode(mFastMode);
		pref.setSorSaveMode(mSorSaveMode);

		// Always true at this point, since the false case returned above.
		return isResult;
	}

	/**
	 * Parses every setting from the text now on screen, in field order, and returns false with a
	 * toast at the first value out of range, leaving later fields unread. An unparsable text, such
	 * as an empty loss field, throws NumberFormatException at that field.
	 */
	private boolean readVariable() throws NumberFormatException {
		// mTechnique

		mTechnique = textTechnique.getText().toString();
		// mLoss
		mLoss = Float.parseFloat(editLoss.getText().toString());
		// mFiber
		mFiber = Integer.parseInt(btnFiber.getText().toString());
		// Inclusive range: 5 and 10 pass, while 4 or 11 shows the toast and stops before distance
		// is read.
		if (mFiber < 5 || mFiber > 10) {
			Toast.makeText(context, "Out of Range.(5db ~ 10db)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// mDistance
		mDistance = Float.parseFloat(CommonUtil.convertStringToDigString(btnDistance.getText().toString()));
		// The button text carries a unit, as getSettingValue appends km, so it goes through
		// CommonUtil.convertStringToDigString before parsing; only values above 30 fail here, so
		// 30 passes and 30.5 does not.
		if (mDistance > 30) {
			Toast.makeText(context, "Out of Range.(0 ~ 30Km)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Auto maps to -1; any other text must reduce to a whole number or parseInt throws.
		if (!btnPulse.getText().equals("Auto")) {
			mPulse = Integer.parseInt(CommonUtil.convertStringToDigString(btnPulse.getText().toString()));
		} else {
			mPulse = -1;
		}

		mIOR = Float.parseFloat(CommonUtil.convertStringToDigString(btnIOR.getText().toString()));
		// Inclusive range: 1.0 and 2.0 pass, 2.0001 fails.
		if (mIOR < 1.0f || mIOR > 2.0f) {
			Toast.makeText(context, "Out of Range.(1.0f ~ 2.0f)", Toast.LENGTH_SHORT).show();
			return false;
		}

		// btnWaveLength확인하기
		if (btnWaveLength.getText().toString().equals("SM1310nm")) {
			// Codes 1 to 3 match the list positions getSettingValue reads back with % 3; text
			// matching none of the three names keeps the earlier mWaveLen.
			mWaveLen = 1;
		} else if (btnWaveLength.getText().toString().equals("SM1625nm")) {
			mWaveLen = 2;
		} else if (btnWaveLength.getText().toString().equals("MM1300nm")) {
			mWaveLen = 3;
		}

		if (checkBoxFastMode.isChecked()) {
			mFastMode = 1;
		} else {
			mFastMode = 0;
		}

		if (mFastMode != 0 && mFastMode != 1) {
			Toast.makeText(context, "Out of Range.(FastMode 0 , 1)", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (checkBoxSorSaveMode.isChecked()) {
			mSorSaveMode = 1;
		} else {
			mSorSaveMode = 0;
		}

		if (mSorSaveMode != 0 && mSorSaveMode != 1) {
			Toast.makeText(context, "Out of Range.(SorSaveMode 0 , 1)", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Sets each view from a resource list at a Const default position, except the loss field,
	 * which takes Const.DEFAULT_LOSS directly. Nothing is stored until Confirm, and the two
	 * checkboxes keep their state.
	 */
	private void getDefaultValue() {
		textTechnique.setText(Const.DEFAULT_REFLECTION);
		editLoss.setText(Const.DEFAULT_LOSS);
		btnFiber.setText(getResources().getStringArray(R.array.basic_fiber)[Const.DEFAULT_FIBER]);
		btnDistance.setText(getResources().getStringArray(R.array.basic_distance)[Const.DEFAULT_DISTANCE]);
		btnPulse.setText(getResources().getStringArray(R.array.basic_pulse)[Const.DEFAULT_PULSE]);
		btnIOR.setText(getResources().getStringArray(R.array.basic_ior)[Const.DEFAULT_IOR]);
		btnWaveLength.setText(getResources().getStringArray(R.array.basic_wavelength)[Const.DEFAULT_WAVE_LENGTH]);
	}

	/**
	 * The list goes to the popup as the ITEMS extra; onActivityResult reads the pick from
	 * SELECTED_VALUE and uses this request code to choose the button to update.
	 */
	private void showList(int arrayId, int requestCode) {
		Intent intent = new Intent(context, ListViewPopup.class);
		intent.putExtra("ITEMS", getResources().getStringArray(arrayId));
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnConfirm:
				// The saved dialog opens only on a true result; its button dismisses it and then
				// closes the screen.
				try {
					if (setSettingValue()) {
						CustomDialog customDialog = new CustomDialog(context);
						customDialog.setCancelable(false);
						customDialog.setTitle(R.string.common_dialog_title);
						customDialog.setMessage(R.string.dialog_msg_save_completed);
						customDialog.setPositiveButton(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
								finish();
							}
						});
						customDialog.setNegativeButton(null);
						customDialog.show();
					}
				} catch (NumberFormatException e) {
					// For example, a loss field left empty or holding letters ends up here, shown
					// as a toast instead of an uncaught exception.
					Toast.makeText(context, "Please check the input value.", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnInit:
				getDefaultValue();
				break;
			case R.id.btnFiber:
				showList(R.array.basic_fiber, REQ_FIBER);
				break;
			case R.id.btnDistanceSpan:
				showList(R.array.basic_distance, REQ_DISTANCE);
				break;
			case R.id.btnPulseWidth:
				showList(R.array.basic_pulse, REQ_PULSE);
				break;
			case R.id.btnIOR:
				showList(R.array.basic_ior, REQ_IOR);
				break;
			case R.id.btnWaveLength:
				showList(R.array.basic_wavelength, REQ_WAVE_LEN);
				break;
			case R.id.textAverage:
				if (textTechnique.getText().toString().equals("LS"))
					textTechnique.setText("LS");
				else
					textTechnique.setText("LS");
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK leaves every view unchanged.
		if (resultCode != RESULT_OK)
			return;
		String returnValue = data.getStringExtra("SELECTED_VALUE");
		switch (requestCode) {
			case REQ_DISTANCE:
				btnDistance.setText(returnValue);
				// Values set here only mirror the button; on Confirm readVariable parses the
				// button text again and overwrites them.
				mDistance = Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
				break;
			case REQ_PULSE:
				btnPulse.setText(returnValue);
				if (!btnPulse.getText().equals("Auto")) {
					mPulse = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
				} else {
					mPulse = -1;
				}
				break;
			case REQ_IOR:
				btnIOR.setText(returnValue);
				mIOR = Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
				break;
			case REQ_WAVE_LEN:
				btnWaveLength.setText(returnValue);
				// Parsed as a float and truncated to int; on Confirm readVariable replaces it by
				// matching the button text against the three names.
				mWaveLen = (int) Float.parseFloat(CommonUtil.convertStringToDigString(returnValue));
				break;
			case REQ_FIBER:
				btnFiber.setText(returnValue);
				mFiber = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
