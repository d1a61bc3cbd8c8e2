/*
 * Stand-in for the part of the Android host around the OFIX instrument that Robolectric leaves out
 * (test code): the one BTService that every bindService caller gets, the permissions the user grants
 * at install, and waiting for what the instrument's thread sets off on the main looper.
 */
package com.alnevex.otdrofix2.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.preference.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class OfixHost {
	public final OfixDevice device;
	public final BTService service;

	/** Attaches the instrument and creates the BTService that bindService hands out. */
	public OfixHost() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		device = new OfixDevice();
		service = Robolectric.setupService(BTService.class);
		Intent intent = new Intent(app, BTService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTService.class),
				service.onBind(intent));
	}

	/** Connects BTService to the instrument, as picking it on the launcher does. */
	public void connect() {
		service.connect(OfixDevice.ADDRESS);
		idleUntil(() -> PrefManager.getInstance(service).isBTConnected(), 5000);
	}

	public void close() {
		device.close();
	}

	/**
	 * Runs the main looper, its clock kept in step with the real one, until the condition holds or
	 * timeoutMs passes; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
