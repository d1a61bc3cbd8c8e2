package com.alnevex.otdrofix2.common;

/** Text parsing, byte packing (big-endian, as the instrument's protocol) and trace geometry. */
public class CommonUtil {
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Keeps the digits and the decimal point: "10 ns" gives "10", "1.4682" stays "1.4682". */
	public static String convertStringToDigString(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if ((c >= '0' && c <= '9') || c == '.') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static byte[] convert4Byte(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] convert4Byte(long value) {
		return convert4Byte((int) value);
	}

	public static byte[] convert4Byte(float value) {
		return convert4Byte(Float.floatToIntBits(value));
	}

	public static byte[] convert2Byte(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short convertByteArrayToShort(byte[] bytes) {
		return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
	}

	/** The sampling rate in MHz for a span in km: the shorter the span, the faster; HR mode doubles it. */
	public static long calSamplingMhz(float span, boolean hrMode) {
		long mhz;
		if (span <= 2) {
			mhz = 200;
		} else if (span <= 5) {
			mhz = 100;
		} else if (span <= 10) {
			mhz = 50;
		} else if (span <= 30) {
			mhz = 25;
		} else if (span <= 60) {
			mhz = 10;
		} else {
			mhz = 5;
		}
		return hrMode ? mhz * 2 : mhz;
	}

	/** Metres between two points sampled at this rate: c / (2 * IOR * rate). */
	private static double calSpacingM(float ior, long samplingMhz) {
		return Const.LIGHT_SPEED / (2.0 * ior * samplingMhz * 1e6);
	}

	/** The points that cover the span at the span's sampling rate. */
	public static int calReadLen(float span, float ior, boolean hrMode) {
		return (int) Math.ceil(span * 1000.0 / calSpacingM(ior, calSamplingMhz(span, hrMode)));
	}
}
