/*
 * Runs the instrument's Bluetooth link and turns what it sends back into saved traces. connect
 * opens a GATT client. The callbacks then discover the UART service, enable notifications and
 * report the link as up. sendSettingData frames a command with PacketManager.makePacket, and
 * sendData writes that frame piece by piece. Each notification goes through PacketManager, and
 * every finished frame is dispatched by its command byte. Trace data frames and event frames build
 * up in packetManager.rxBigData and rawEvents until an end frame makes saveTrace write the .sor
 * file, which clears both again. Starting a measurement with command 17 or 33 also clears both.
 */
package com.alnevex.otdrofix2.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.parser.PacketManager;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.sorWriteFramework.SorWriter;
import com.alnevex.otdrofix2.view.measurement.SetParams;
import com.alnevex.otdrofix2.view.setting.SecretMode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The link to the OFIX over BLE (Nordic UART service). Frames go out in pieces of at most 18 bytes,
 * each written after the previous write is confirmed. Notified pieces are joined by PacketManager;
 * the frames are handled on the thread that delivers the notifications (onCharacteristicChanged
 * reads the characteristic's value), and so are the callbacks. Whether the link is up is kept in
 * PrefManager.isBTConnected().
 */
public class BTService extends Service {
	private static final String TAG = "BTService";

	/**
	 * The link needs this service: onServicesDiscovered disconnects when the device does not offer
	 * it.
	 */
	private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID UART_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID UART_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	/**
	 * This is the standard Client Characteristic Configuration descriptor, 0x2902. Writing
	 * ENABLE_NOTIFICATION_VALUE to it makes the peer start sending notifications.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * A frame is its payload plus 6 bytes. A command 29 frame with its 1-byte payload is 7 bytes
	 * and goes as one piece, while a 25-byte frame goes as 18 bytes and then 7.
	 */
	private static final int SEND_SIZE = 18;

	public interface BTServiceCallback {
		/** 1 connected, 2 an established link dropped, 3 link not made. */
		void onConnectState(int state);
		/**
		 * The count is of 0x32 data frames since the last measurement start or save.
		 */
		void onReceivePacketCount(int receiveCnt);
		/**
		 * The argument is the full path of the written file, folder and ".sor" included.
		 */
		void onSaveCompleted(String filename);
		/**
		 * Holds the payload of a command 29 frame, one boxed byte per element.
		 */
		void onDiagnostic(ArrayList<Byte> data);
		void onNack();
	}

	/**
	 * Clients that bind in the same process cast the IBinder from onBind to MainBinder and call
	 * getService.
	 */
	public class MainBinder extends Binder {
		public BTService getService() {
			return BTService.this;
		}
	}

	/** Filter mode sent with command 29 (SecretMode codes). */
	public int mode = SecretMode.ALL_ON;
	public PacketManager packetManager;

	private final IBinder mBinder = new MainBinder();
	/**
	 * Written from the caller's thread and read on the Bluetooth callback thread. While it is
	 * null, events are dropped.
	 */
	private volatile BTServiceCallback mCallback;
	private PrefManager pref;
	private BluetoothAdapter bluetoothAdapter;
	private volatile BluetoothGatt mGatt;
	/**
	 * Stays null until services are discovered and after any disconnect; sendData writes nothing
	 * while it is null.
	 */
	private volatile BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Becomes true only once the notification descriptor write completes. On disconnect it decides
	 * between state 2 and state 3.
	 */
	private volatile boolean linkUp;
	/**
	 * Starts with no permits. onCharacteristicWrite releases one for each confirmed write, and
	 * sendData waits for it before sending the next piece.
	 */
	private final Semaphore writeDone = new Semaphore(0);

	// the measurement in progress
	private int measureCommand;
	/**
	 * The decoded events, each {point index, value/1000, value/1000, kind 0..2}, as case 0x33
	 * reads them and saveTrace uses them.
	 */
	private int packetCount;
	private final ArrayList<int[]> rawEvents = new ArrayList<int[]>();

	@Override
	public void onCreate() {
		super.onCreate();
		pref = PrefManager.getInstance(this);
		// No link can exist while the service is being created, so any flag left from an earlier
		// run is cleared.
		pref.setBTConnected(false);
		packetManager = new PacketManager();
		// Null on hardware without Bluetooth, which bluetoothEnable checks.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Closing releases the GATT client. No onConnectionStateChange follows, so the flag is
		// cleared here.
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		pref.setBTConnected(false);
		super.onDestroy();
	}

	public void setBTServiceCallback(BTServiceCallback callback) {
		mCallback = callback;
	}

	public boolean bluetoothEnable() {
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/** Connects to the device; null reconnects to the last one. */
	public void connect(String address) {
		// A null address takes the stored one, and storing it again lets a later connect(null)
		// reach the same device.
		if (address == null)
			address = pref.getDeviceAddress();
		pref.setDeviceAddress(address);
		// Only one GATT client is kept: the old one is closed before a new one is made.
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		// Until the new link has discovered services and enabled notifications, sendData refuses
		// to write.
		linkUp = false;
		writeCharacteristic = null;
		pref.setBTConnected(false);
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		LogUtil.d(TAG, "connect " + address);
		// autoConnect is false, so this is a direct attempt, and its result arrives in
		// onConnectionStateChange.
		mGatt = device.connectGatt(this, false, gattCallback);
	}

	/** 29 sends mode, 17 and 33 the measurement settings, others (153 stop) no payload. */
	public void sendSettingData(SetParams params, int command) {
		// Command 29 sends mode as a single byte.
		byte[] payload;
		if (command == 29) {
			payload = new byte[] { (byte) mode };
		} else if (command == 17 || command == 33) {
			// 17 and 33 start a measurement, so the data and events of any earlier trace are
			// cleared first. measureCommand is kept so that saveTrace can name the file.
			payload = params.getBytes();
			measureCommand = command;
			packetCount = 0;
			packetManager.rxBigData.clear();
			rawEvents.clear();
		} else {
			// With no payload the frame is the 6 framing bytes only.
			payload = new byte[0];
		}
		sendData(PacketManager.makePacket(command, payload));
	}

	/** Writes the bytes in pieces of at most 18, each after the previous one is confirmed. */
	public synchronized void sendData(byte[] data) {
		// The fields are copied to locals because the callback thread can null them while the loop
		// runs. The method is synchronized so that pieces from two callers do not interleave.
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = writeCharacteristic;
		if (gatt == null || characteristic == null) {
			LogUtil.d(TAG, "sendData: not connected");
			return;
		}
		// A 40-byte frame goes as pieces starting at 0, 18 and 36, of 18, 18 and 4 bytes.
		for (int pos = 0; pos < data.length; pos += SEND_SIZE) {
			// Draining first stops a leftover permit from an earlier write from ending this wait
			// early.
			writeDone.drainPermits();
			characteristic.setValue(Arrays.copyOfRange(data, pos, Math.min(data.length, pos + SEND_SIZE)));
			// When the stack refuses a write, the rest of the frame is not sent.
			if (!gatt.writeCharacteristic(characteristic))
				return;
			try {
				// Waits up to one second for confirmation. The result is not checked, so after a
				// timeout the next piece is written anyway.
				writeDone.tryAcquire(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void reportState(int state) {
		if (mCallback != null)
			mCallback.onConnectState(state);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// Connecting only starts discovery; the link is reported up later, in onDescriptorWrite.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogUtil.d(TAG, "onConnectionStateChange " + status + " " + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// wasUp tells a dropped link (2) from a failed attempt (3).
				boolean wasUp = linkUp;
				linkUp = false;
				writeCharacteristic = null;
				pref.setBTConnected(false);
				gatt.close();
				// connect may already have replaced mGatt with a new client, and only the current
				// one is cleared.
				if (mGatt == gatt)
					mGatt = null;
				reportState(wasUp ? 2 : 3);
			}
		}

		// Without the UART service it disconnects, and the disconnect callback then reports 3.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UART_SERVICE);
			if (service == null) {
				gatt.disconnect();
				return;
			}
			writeCharacteristic = service.getCharacteristic(UART_WRITE);
			BluetoothGattCharacteristic notify = service.getCharacteristic(UART_NOTIFY);
			// Both steps are needed: the local switch routes notifications to this callback, and
			// the descriptor write tells the peer to send them.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		// The link counts as up only from here on.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			linkUp = true;
			pref.setBTConnected(true);
			reportState(1);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Releases one permit for each confirmed write and wakes sendData.
			writeDone.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// One notification can finish no frames or several, so the queue is drained each time.
			packetManager.addData(characteristic.getValue());
			byte[] frame;
			while ((frame = packetManager.pollFrame()) != null)
				handleFrame(frame);
		}
	};

	/**
	 * Reads four bytes big-endian: 00 00 03 E8 gives 1000.
	 */
	private static int readInt(byte[] b, int i) {
		return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	/**
	 * Reads two bytes big-endian with the sign extended, so FF FF gives -1; callers that want the
	 * unsigned value mask with 0xFFFF.
	 */
	private static int readShort(byte[] b, int i) {
		return (short) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF));
	}

	private void handleFrame(byte[] frame) {
		// The command is byte 1. The payload runs from byte 4 up to the checksum and ETX, so a
		// 10-byte frame has payload bytes 4 to 7.
		int command = frame[1] & 0xFF;
		byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 2);
		LogUtil.d(TAG, "frame " + command + " length " + payload.length);
		switch (command) {
		case 29: {
			ArrayList<Byte> data = new ArrayList<Byte>();
			for (byte b : payload)
				data.add(b);
			if (mCallback != null)
				mCallback.onDiagnostic(data);
			break;
		}
		case 0x15:
			if (mCallback != null)
				mCallback.onNack();
			break;
		case 0x31:
			// auto parameters: range in metres, pulse in ns
			pref.setAutoKm(readInt(payload, 0) / 1000f);
			// With this decoding, a range of 25000 m is stored as 25.0 km, next to the pulse.
			pref.set___RealPulseWidth(readInt(payload, 4));
			pref.setAutoReceiveFlag(true);
			break;
		case 0x32:
			// frame number, then the points as unsigned shorts
			for (int i = 2; i < payload.length; i++)
				packetManager.rxBigData.add(payload[i]);
			// The 2-byte frame number is skipped and the rest is appended in arrival order, so the
			// points depend on frames coming in sequence.
			packetCount++;
			if (mCallback != null)
				mCallback.onReceivePacketCount(packetCount);
			break;
		// count is unsigned. Records are 9 bytes from offset 2: a 4-byte point index, two signed
		// 2-byte values and a kind byte. With count 2, the records start at 2 and 11.
		case 0x33: {
			int count = readShort(payload, 0) & 0xFFFF;
			for (int i = 0; i < count; i++) {
				int pos = 2 + i * 9;
				rawEvents.add(new int[] { readInt(payload, pos), readShort(payload, pos + 4),
						readShort(payload, pos + 6), payload[pos + 8] });
			}
			break;
		}
		// The end frame carries the point count and the settings, and it triggers the save.
		case 0x34:
			saveTrace(payload);
			break;
		}
	}

	/** Writes the received trace as a .sor file, named as the settings say. */
	private void saveTrace(byte[] end) {
		// End frame offsets: 0 is the point count, 8 the pulse, 12 the averages and 16 the range
		// in metres.
		int points = readInt(end, 0);

		EssentialParam param = new EssentialParam();
		ArrayList<Byte> data = packetManager.rxBigData;
		// Takes the smaller of the announced count and what arrived: with 1000 announced and 1980
		// bytes received, the trace has 990 points.
		param.points = new int[Math.min(points, data.size() / 2)];
		for (int i = 0; i < param.points.length; i++)
			param.points[i] = ((data.get(i * 2) & 0xFF) << 8) | (data.get(i * 2 + 1) & 0xFF);
		param.ior = pref.getIOREx();
		// the range in metres over the points: in real time fewer points cover the whole span
		param.spacingM = readInt(end, 16) / (double) points;
		param.wavelengthNm = pref.getChooseWaveLength();
		param.pulseNs = readInt(end, 8);
		param.averages = readInt(end, 12);
		param.averageTimeSec = pref.getSecond();
		param.lossThreshold = pref.getLossEventThresholdEx();
		param.reflThreshold = pref.getReflEventThresholdEx();
		param.endThreshold = pref.getEndOfFiber();
		String[] kinds = { "LOS", "REF", "END" };
		for (int[] e : rawEvents) {
			// The point index times the spacing, over 1000, gives km: point 2500 at 2 m is 5 km.
			// The other two values are in thousandths, so 350 becomes 0.35.
			param.events.add(new KeyEvents.EventItemReal((float) (e[0] * param.spacingM / 1000.0),
					e[1] / 1000f, e[2] / 1000f, kinds[e[3]]));
		}
		Date now = new Date();
		// The time is stored as seconds since the epoch.
		param.dateTime = now.getTime() / 1000;

		String name;
		if (measureCommand == 33) {
			// A command 33 measurement always overwrites the same "buffer" file.
			name = "buffer";
		} else if (pref.getSaveSOR()) {
			// Prefix naming joins prefix and counter, then stores the counter plus one: prefix "A"
			// with core "7" saves A_7 and leaves 8 for next time.
			if (pref.getPrefixChk()) {
				String core = pref.getCoreSOR();
				name = pref.getPrefixSOR() + "_" + core;
				pref.setCoreSOR(String.valueOf(Integer.parseInt(core) + 1));
			} else {
				// Otherwise the file is named by the local time, to the second.
				name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(now);
			}
		} else {
			name = Const.BASIC_SOR_NAME_MS;
		}
		String path = Const.BASIC_PATH + name + ".sor";

		// The data is cleared before the write, whether it succeeds or not.
		packetManager.rxBigData.clear();
		rawEvents.clear();
		packetCount = 0;
		try {
			new File(Const.BASIC_PATH).mkdirs();
			SorWriter.write(param, path);
		} catch (IOException e) {
			LogUtil.e(TAG, "save failed: " + e.getMessage());
			// After a failed write, neither the stored name nor the callback is updated.
			return;
		}
		// The stored name has no folder and no extension; the date and time are stored in their
		// own formats.
		pref.setSORFileName(name);
		pref.setDate(new SimpleDateFormat("yyyy/MM/dd").format(now));
		pref.setTime(new SimpleDateFormat("HH:mm:ss").format(now));
		if (mCallback != null)
			mCallback.onSaveCompleted(path);
	}
}
