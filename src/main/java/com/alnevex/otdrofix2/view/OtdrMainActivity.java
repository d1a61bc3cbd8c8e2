/*
 * Binds BTService in onCreate and unbinds it in onDestroy, and device taps reach the service
 * through the reference the binder callback stores. The bonded devices fill two lists built in the
 * same loop, a display row and an address, so a tapped row's position is also the index of its
 * address.
 */
package com.alnevex.otdrofix2.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.view.measurement.MeasureActivity;
import com.alnevex.otdrofix2.view.setting.SettingActivity;
import com.alnevex.otdrofix2.view.setting.SettingActivityEx;

import java.util.ArrayList;

/**
 * Launcher: lists the bonded Bluetooth devices and opens the measurement and settings screens.
 * Picking a device connects BTService to it. MeasureActivity also opens this screen as its device
 * picker (PICK_DEVICE_REQUEST); there it closes after the pick without RESULT_OK, because
 * MeasureActivity reads request code 1 with RESULT_OK as a span choice.
 */
public class OtdrMainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "OtdrMainActivity";

	private BTService mBTService;
	/**
	 * Kept in step with the adapter's rows: index i holds the address of row i.
	 */
	private final ArrayList<String> addresses = new ArrayList<String>();

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to BTService.MainBinder, so it must come from the BTService bound
			// in onCreate.
			mBTService = ((BTService.MainBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBTService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ArrayList<String> names = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			// The row text is the device name, a line break, then its address.
			names.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		ListView listDevices = findViewById(R.id.listMainDevices);
		listDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d(TAG, "connect " + addresses.get(position));
				mBTService.connect(addresses.get(position));
				// getCallingActivity is non-null only when this screen was started for a result,
				// so a launch from the home screen stays open after connecting.
				if (getCallingActivity() != null) {
					finish();
				}
			}
		});

		findViewById(R.id.btnMainMeasure).setOnClickListener(this);
		findViewById(R.id.btnMainSettingEx).setOnClickListener(this);
		findViewById(R.id.btnMainSetting).setOnClickListener(this);

		// BIND_AUTO_CREATE creates the service if it is not running, and mBTService is set later
		// in onServiceConnected.
		bindService(new Intent(this, BTService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMainMeasure:
				startActivity(new Intent(this, MeasureActivity.class));
				break;
			case R.id.btnMainSettingEx:
				startActivity(new Intent(this, SettingActivityEx.class));
				break;
			case R.id.btnMainSetting:
				startActivity(new Intent(this, SettingActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate, using the same connection object.
		unbindService(mServiceConnection);
		super.onDestroy();
	}
}
