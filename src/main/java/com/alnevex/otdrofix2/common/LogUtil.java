/*
 * Wraps android.util.Log behind switches. d discards its message, e and w log only while
 * CommonGlobal.LOG_E_MODE is set, and sysout prints through logModeSetting.
 */
package com.alnevex.otdrofix2.common;

import android.util.Log;

public class LogUtil {
	public static int LOG_MODE = Log.DEBUG;
	public static final int LOG_DISABLE = 0;

	/**
	 * for Debugging - On/Off
	 */
	public static int logModeSetting(boolean log_mode) {
		int resultLogMode;

		// A true flag returns LOG_DISABLE (0), which sysout matches no case for, so output is
		// suppressed. False returns LOG_MODE (Log.DEBUG by default).
		if (log_mode) {
			resultLogMode = LOG_DISABLE;
		} else {
			resultLogMode = LOG_MODE;
		}

		return resultLogMode;
	}

	/** Debug logging is disabled. */
	public static void d(String TAG, String message) {
	}

	@SuppressWarnings("static-access")
	public static void e(String TAG, String message) {
		if (CommonGlobal.LOG_E_MODE) {
			Log.e(TAG, message);
		}
	}

	@SuppressWarnings("static-access")
	public static void w(String TAG, String message) {
		if (CommonGlobal.LOG_E_MODE) {
			Log.w(TAG, message);
		}
	}

	@SuppressWarnings("static-access")
	public static void sysout(String print) {
		// Output occurs only for the five Log level values. LOG_DISABLE or any other number skips
		// every case.
		switch (logModeSetting(CommonGlobal.log_mode)) {
		case Log.INFO:
			System.out.println(print);
			break;
		case Log.VERBOSE:
			System.out.println(print);
			break;
		case Log.DEBUG:
			System.out.println(print);
			break;
		case Log.WARN:
			System.out.println(print);
			break;
		case Log.ERROR:
			System.out.println(print);
			break;
		}
	}

}
