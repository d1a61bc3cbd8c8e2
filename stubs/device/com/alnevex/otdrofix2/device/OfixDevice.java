/*
 * Stand-in for the OFIX instrument (test code): a bonded BLE device with the Nordic UART service on
 * Robolectric's Bluetooth shadows. It reads the app's frames and answers them from its own thread.
 */
package com.alnevex.otdrofix2.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OfixDevice {
	public static final String ADDRESS = "00:1A:7D:0F:16:10";
	public static final String NAME = "OFIX-OTDR";
	private static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Protocol wavelength codes 1..6 and their wavelengths in nm. */
	private static final int[] CODE_NM = {0, 1310, 1550, 1625, 1650, 850, 1300};
	private static final double C = 299792458.0;
	/** The fibre on the port: connector at 1.2 km, splice at 3.5 km, end at 6 km. */
	private static final double FIBRE_KM = 6.0;
	/** Averaging time before the first data frame, and the time one data frame takes, ms. */
	private static final long AVERAGING_MS = 300;
	private static final long FRAME_MS = 10;

	/** Module type (reply bytes 12-13) and hardware code (bytes 32-33). */
	public volatile int moduleType = 2;
	public volatile int hardwareCode = 1610;
	/** Wavelengths (nm) the module has; the others are answered with a NACK. */
	public volatile int[] wavelengths = {1310, 1550};
	/** While set, frames are recorded but never answered. */
	public volatile boolean silent;
	/** Traces sent so far (one per command 17, one per real-time repeat). */
	public volatile int tracesSent;
	/** Every frame received, in order. */
	public final List<Frame> received = Collections.synchronizedList(new ArrayList<Frame>());

	public final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;
	private volatile boolean notifying;
	private final ByteArrayOutputStream rxBuf = new ByteArrayOutputStream();
	private final List<Integer> rxPieces = new ArrayList<Integer>();
	private final LinkedBlockingQueue<Object> inbox = new LinkedBlockingQueue<Object>();
	private volatile int stops;
	private final Random noise = new Random(1610);
	private final Thread thread;

	/** One frame the app wrote: command, payload and the sizes of the pieces it came in. */
	public static class Frame {
		public final int command;
		public final byte[] payload;
		public final List<Integer> pieces;

		Frame(int command, byte[] payload, List<Integer> pieces) {
			this.command = command;
			this.payload = payload;
			this.pieces = pieces;
		}
	}

	/** Turns Bluetooth on and adds the instrument to the bonded devices. */
	public OfixDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
		thread = new Thread(this::run, "OFIX");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		thread.interrupt();
	}

	/** The first frame with this command received at or after index from, else null. */
	public Frame find(int command, int from) {
		synchronized (received) {
			for (int i = from; i < received.size(); i++)
				if (received.get(i).command == command)
					return received.get(i);
		}
		return null;
	}

	// ---- GATT side (runs on the app's threads) ----

	private void onNewGattConnection(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(TX,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		gatt = newGatt;
		tx = notify;
		notifying = false;
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Link(app));
		// the link comes up a moment later, as over the air
		inbox.add(newGatt);
	}

	/** Sits between the GATT and the app's callback to see what the app writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (CCCD.equals(d.getUuid()))
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (RX.equals(c.getUuid()))
				collect(c.getValue());
			app.onCharacteristicWrite(g, c, status);
		}
	}

	/** Joins the written pieces into frames: 0x02 | cmd | len (2, BE) | payload | XOR | 0x03. */
	private synchronized void collect(byte[] piece) {
		if (piece == null || piece.length == 0)
			return;
		rxBuf.write(piece, 0, piece.length);
		rxPieces.add(piece.length);
		byte[] b = rxBuf.toByteArray();
		if (b[0] != 0x02) {
			rxBuf.reset();
			rxPieces.clear();
			return;
		}
		if (b.length < 4)
			return;
		int len = ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		if (b.length < len + 6)
			return;
		int cmd = b[1] & 0xFF;
		byte[] payload = Arrays.copyOfRange(b, 4, 4 + len);
		Frame frame = new Frame(cmd, payload, new ArrayList<Integer>(rxPieces));
		rxBuf.reset();
		rxPieces.clear();
		if (b[4 + len] != xor(b, 1, 3 + len) || b[5 + len] != 0x03)
			return;
		received.add(frame);
		if (cmd == 0x99)
			stops++;
		inbox.add(frame);
	}

	// ---- instrument side (its own thread) ----

	private void run() {
		byte[] realTime = null;
		try {
			while (true) {
				Object in = realTime == null ? inbox.take() : inbox.poll(500, TimeUnit.MILLISECONDS);
				if (in == null) {
					if (!silent)
						sendTrace(realTime, 33);
				} else if (in instanceof BluetoothGatt) {
					Thread.sleep(50);
					shadowOf((BluetoothGatt) in).notifyConnection(ADDRESS);
				} else if (!silent) {
					Frame f = (Frame) in;
					if (f.command == 29) {
						byte[] reply = new byte[40];
						reply[12] = (byte) (moduleType >> 8);
						reply[13] = (byte) moduleType;
						reply[32] = (byte) (hardwareCode >> 8);
						reply[33] = (byte) hardwareCode;
						send(29, reply);
					} else if (f.command == 0x99) {
						realTime = null;
					} else if (f.command == 17 || f.command == 33) {
						int wave = ByteBuffer.wrap(f.payload).getInt(16);
						if (!hasWavelength(wave)) {
							send(0x15, new byte[0]);
						} else if (f.command == 17) {
							sendTrace(f.payload, 17);
						} else {
							realTime = f.payload;
							sendTrace(f.payload, 33);
						}
					}
				}
			}
		} catch (InterruptedException e) {
			// closed
		}
	}

	private boolean hasWavelength(int code) {
		if (code < 1 || code >= CODE_NM.length)
			return false;
		for (int nm : wavelengths)
			if (nm == CODE_NM[code])
				return true;
		return false;
	}

	/**
	 * Measures the fibre with the settings of SetParams.getBytes(): span km (0), averaging time (4),
	 * pulse / 5 (8), IOR float (12), wavelength code (16), tx mode (20, 2), threshold (22, 2),
	 * sampling MHz (24), averages (28), read length (32): read-length points, spaced
	 * c / (2 * IOR * rate), every n-th of them when the read length is shorter than the span needs.
	 */
	private void sendTrace(byte[] params, int command) throws InterruptedException {
		int stopsAtStart = stops;
		ByteBuffer p = ByteBuffer.wrap(params);
		int pulseNs = p.getInt(8) * 5;
		float ior = p.getFloat(12);
		int wave = p.getInt(16);
		int txMode = p.getShort(20);
		long rate = p.getInt(24);
		int averages = p.getInt(28);
		int points = p.getInt(32);
		if (txMode == 81 || txMode == 48 || points == 0) {
			// auto span: the instrument picks the range from the fibre it sees
			double[] spans = {0.5, 1, 2, 5, 10, 20, 30, 50, 100, 150, 200};
			double km = spans[spans.length - 1];
			for (double s : spans) {
				if (s >= FIBRE_KM * 1.3) {
					km = s;
					break;
				}
			}
			double rangeM = km * 1000;
			pulseNs = km <= 0.5 ? 10 : km <= 1 ? 20 : km <= 5 ? 50 : km <= 10 ? 100 : km <= 20 ? 200 : km <= 30 ? 500 : 1000;
			rate = km <= 2 ? 200 : km <= 5 ? 100 : km <= 10 ? 50 : km <= 30 ? 25 : km <= 60 ? 10 : 5;
			points = (int) Math.ceil(rangeM / (C / (2.0 * ior * rate * 1e6)));
			byte[] auto = ByteBuffer.allocate(8).putInt((int) rangeM).putInt(pulseNs).array();
			send(0x31, auto);
		}
		Thread.sleep(AVERAGING_MS);
		double spacing = C / (2.0 * ior * rate * 1e6);
		spacing *= Math.max(1, Math.round(p.getInt(0) * 1000 / spacing / points));

		double slope = new double[] {0.35, 0.35, 0.2, 0.23, 0.25, 2.5, 0.5}[wave];
		int connector = (int) Math.round(1200 / spacing);
		int splice = (int) Math.round(3500 / spacing);
		int end = (int) Math.round(FIBRE_KM * 1000 / spacing);
		int[] trace = new int[points];
		// reflections (launch, connector, fibre end) take three points
		int width = 3;
		for (int i = 0; i < points; i++) {
			double db;
			if (i < end) {
				db = 2.0 + slope * i * spacing / 1000 + (i >= connector ? 0.45 : 0) + (i >= splice ? 0.15 : 0);
				if ((i >= connector && i < connector + width) || i < width)
					db -= 6.0;
			} else if (i < end + width) {
				db = 2.0 + slope * FIBRE_KM + 0.6 - 9.0;
			} else {
				db = 28.0 + noise.nextDouble() * 3.0;
			}
			trace[i] = (int) Math.round(Math.max(0, db) * 1000);
		}

		int perFrame = command == 17 ? 100 : 200;
		for (int n = 0; n * perFrame < points; n++) {
			if (stops != stopsAtStart)
				return;
			int count = Math.min(perFrame, points - n * perFrame);
			ByteBuffer data = ByteBuffer.allocate(2 + 2 * count).putShort((short) n);
			for (int i = 0; i < count; i++)
				data.putShort((short) trace[n * perFrame + i]);
			send(0x32, data.array());
			Thread.sleep(FRAME_MS);
		}

		// connector, splice and fibre end, where they lie inside the range
		ByteBuffer ev = ByteBuffer.allocate(2 + 3 * 9).putShort((short) 0);
		int count = 0;
		int[][] events = {{connector, 450, -30000, 1}, {splice, 150, 0, 0}, {end, 0, -14000, 2}};
		for (int[] e : events) {
			if (e[0] < points) {
				ev.putInt(e[0]).putShort((short) e[1]).putShort((short) e[2]).put((byte) e[3]);
				count++;
			}
		}
		byte[] evBytes = Arrays.copyOf(ev.putShort(0, (short) count).array(), 2 + count * 9);
		if (stops != stopsAtStart)
			return;
		send(0x33, evBytes);
		send(0x34, ByteBuffer.allocate(20).putInt(points).putInt((int) rate).putInt(pulseNs)
				.putInt(averages).putInt((int) Math.round(points * spacing)).array());
		tracesSent++;
	}

	/** Notifies one frame to the app in pieces of at most 20 bytes. */
	private void send(int command, byte[] payload) {
		if (!notifying)
			return;
		byte[] frame = new byte[payload.length + 6];
		frame[0] = 0x02;
		frame[1] = (byte) command;
		frame[2] = (byte) (payload.length >> 8);
		frame[3] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		frame[4 + payload.length] = xor(frame, 1, 3 + payload.length);
		frame[5 + payload.length] = 0x03;
		for (int i = 0; i < frame.length; i += 20) {
			byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
			tx.setValue(piece);
			app.onCharacteristicChanged(gatt, tx, piece);
		}
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i <= to; i++)
			x ^= b[i];
		return x;
	}
}
