/*
 * Activity with three switches that binds to BTService and, on OK, stores the two filter switch
 * states in PrefManager and sends a matching mode code to the device through the service. onCreate
 * finds the views, wires the buttons in switchOption and starts binding; mServiceConnection sets
 * mBTService when the binding completes, and OK taps do nothing until then. Cancel and Back close
 * the screen without sending anything, Cancel after writing all three flags as true. onDestroy
 * releases the binding.
 */
package com.alnevex.otdrofix2.view.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.measurement.SetParams;

import java.util.ArrayList;

public class SecretMode extends Activity {

	/**
	 * Set in onServiceConnected and cleared on disconnect; bindingService skips a new bind while
	 * it is true.
	 */
	private boolean isBinding = false;
	private Context context;
	/**
	 * Values written to mBTService.mode; SendCommand uses ALL_ON, ALL_OFF, OFF_OFF_ON and
	 * OFF_ON_OFF.
	 */
	public static final int ALL_ON = 1, OFF_ON_ON = 3, OFF_OFF_ON = 4, OFF_ON_OFF = 5, ON_OFF_OFF = 6, ON_ON_OFF = 7,
			ON_OFF_ON = 8, ALL_OFF = 9;

	private Switch normalize, filter1, filter2;
	private Button ok, cancel;
	/**
	 * Replaced by a fresh SetParams with default values on every send.
	 */
	public SetParams setParams;

	private PrefManager pref;
	private BTService mBTService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_mode);
		context = this;
		pref = PrefManager.getInstance(this);

		normalize = (Switch) findViewById(R.id.switch1);
		filter1 = (Switch) findViewById(R.id.switch2);
		filter2 = (Switch) findViewById(R.id.switch3);
		ok = (Button) findViewById(R.id.button1);
		cancel = (Button) findViewById(R.id.button2);

		switchOption();
		bindingService();
	}

	public void switchOption() {
		// The normalize switch starts checked whatever is stored, and SendCommand never reads it.
		normalize.setChecked(true);
		if (pref.getFilter1Check())
			filter1.setChecked(true);
		else
			filter1.setChecked(false);
		if (pref.getFilter2Check())
			filter2.setChecked(true);
		else
			filter2.setChecked(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs mBTService, which stays null until onServiceConnected has run; a tap before
				// that does nothing.
				if (mBTService == null)
					return;
				SendCommand();
				Toast.makeText(context, "Saved Successfully", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pref.setNormalizeCheck(true);
				pref.setFilter1Check(true);
				pref.setFilter2Check(true);
				Toast.makeText(context, "Set to Default(ALL_ON)", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * BIND_AUTO_CREATE lets the bind start BTService if it is not already running.
	 */
	private void bindingService() {
		if (!isBinding) {
			Intent intent = new Intent(context, BTService.class);
			bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtil.d("Freesoft", "onServiceConnected Service Connected");
			isBinding = true;
			// Casting the binder to BTService.MainBinder yields the service instance; from this
			// point OK taps take effect.
			mBTService = ((BTService.MainBinder) service).getService();
			// Every handler in this callback is empty, so service events are dropped while this
			// screen is bound.
			mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {
				@Override
				public void onReceivePacketCount(int receiveCnt) {
				}

				@Override
				public void onConnectState(int state) {
				}

				@Override
				public void onSaveCompleted(String fileName) {
				}

				@Override
				public void onNack() {
				}

				@Override
				public void onDiagnostic(final ArrayList<Byte> dataBytes) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

						}
					});
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// With mBTService cleared, OK becomes a no-op again until the service reconnects.
			mBTService = null;
			isBinding = false;
		}
	};

	// Stores the filter switches and sends the matching mode to the device.
	public void SendCommand() {
		// Exactly one branch matches any pair of filter states: both on gives ALL_ON, both off
		// ALL_OFF, only filter2 OFF_OFF_ON, only filter1 OFF_ON_OFF. Each sets mBTService.mode
		// before calling sendSettingData with code 29, and only the both-on branch also writes the
		// normalize flag.
		if (filter1.isChecked() && filter2.isChecked()) {
			pref.setNormalizeCheck(true);
			pref.setFilter1Check(true);
			pref.setFilter2Check(true);
			mBTService.mode = ALL_ON;
			setParams = new SetParams();
			mBTService.sendSettingData(setParams, 29);
		} else if (!filter1.isChecked() && !filter2.isChecked()) {
			pref.setFilter1Check(false);
			pref.setFilter2Check(false);
			mBTService.mode = ALL_OFF;
			setParams = new SetParams();
			mBTService.sendSettingData(setParams, 29);
		} else if (!filter1.isChecked() && filter2.isChecked()) {
			pref.setFilter1Check(false);
			pref.setFilter2Check(true);
			mBTService.mode = OFF_OFF_ON;
			setParams = new SetParams();
			mBTService.sendSettingData(setParams, 29);
		} else if (filter1.isChecked() && !filter2.isChecked()) {
			pref.setFilter1Check(true);
			pref.setFilter2Check(false);
			mBTService.mode = OFF_ON_OFF;
			setParams = new SetParams();
			mBTService.sendSettingData(setParams, 29);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		super.onDestroy();
	}
}
