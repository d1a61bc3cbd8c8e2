/*
 * Plain JUnit checks of CommonUtil's static helpers: pulling numbers out of labels, big-endian
 * byte packing, and the sampling rate and read length for a span.
 */
package com.alnevex.otdrofix2.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void parsesNumbersOutOfLabels() {
		assertEquals("10", CommonUtil.convertStringToDigString("10 ns"));
		assertEquals("1.4682", CommonUtil.convertStringToDigString("1.4682"));
		assertEquals("1310", CommonUtil.convertStringToDigString("SM1310nm"));
		assertTrue(CommonUtil.isNull(" "));
	}

	@Test
	public void packsBigEndian() {
		// 12345 is 0x3039, so as four big-endian bytes it is 00 00 30 39. The float is packed from
		// its IEEE-754 bits, and 530 is 0x0212.
		assertArrayEquals(new byte[] { 0, 0, 0x30, 0x39 }, CommonUtil.convert4Byte(12345));
		assertArrayEquals(new byte[] { 0x3F, (byte) 0xBB, (byte) 0xED, (byte) 0xFA }, CommonUtil.convert4Byte(1.4682f));
		assertArrayEquals(new byte[] { 0x02, 0x12 }, CommonUtil.convert2Byte(530));
		assertEquals(2020, CommonUtil.convertByteArrayToShort(new byte[] { 0x07, (byte) 0xE4 }));
	}

	@Test
	public void samplingRateFallsWithSpanAndHrModeDoublesIt() {
		long shortSpan = CommonUtil.calSamplingMhz(1, false);
		long longSpan = CommonUtil.calSamplingMhz(100, false);
		assertTrue(shortSpan > longSpan);
		assertEquals(2 * CommonUtil.calSamplingMhz(10, false), CommonUtil.calSamplingMhz(10, true));
	}

	@Test
	public void readLengthCoversTheSpan() {
		float ior = 1.4682f;
		long mhz = CommonUtil.calSamplingMhz(10, false);
		// This is the spacing in metres between samples: light speed divided by twice the group
		// index times the rate in Hz.
		double spacingM = 299792458.0 / (2 * ior * mhz * 1e6);
		int points = CommonUtil.calReadLen(10, ior, false);
		// Together the two bounds say the result is the smallest point count that reaches 10 km,
		// that is the ceiling of 10000 / spacing; a span of 0 gives 0 points.
		assertTrue(points * spacingM >= 10000);
		assertTrue((points - 1) * spacingM < 10000);
		assertEquals(0, CommonUtil.calReadLen(0, ior, false));
	}
}
