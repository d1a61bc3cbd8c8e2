/*
 * Checks that PacketManager's frame builder and its reassembly queue agree. Bytes go in through
 * addData in any split, and pollFrame returns whole frames in order or null. Stray bytes and
 * frames with a bad checksum are skipped, and clearQueue throws away a partly received frame.
 */
package com.alnevex.otdrofix2.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketManagerTest {

	@Test
	public void framesSplitAndJoinedAcrossPiecesComeOutWhole() {
		// The payload contains 0x02 and 0x03, the start and end bytes. The parser must therefore
		// use the length field, not the first 0x03, to find the end of the frame.
		byte[] a = PacketManager.makePacket(0x32, new byte[] { 0, 1, 0x12, 0x34, 0x02, 0x03 });
		byte[] b = PacketManager.makePacket(0x15, new byte[0]);
		// 0x02 | cmd | len | payload | XOR(cmd, len, payload) | 0x03
		assertArrayEquals(new byte[] { 0x02, 0x15, 0, 0, 0x15, 0x03 }, b);

		PacketManager pm = new PacketManager();
		// The leading 0x55 is not a start byte, so it has to be skipped before the frame that
		// follows it.
		pm.addData(new byte[] { 0x55 });                       // stray byte
		pm.addData(Arrays.copyOfRange(a, 0, 3));
		pm.addData(Arrays.copyOfRange(a, 3, 7));
		// Only 7 of the 12 bytes of a (start, command, two length bytes, six payload bytes,
		// checksum, end) have arrived, so no frame is ready yet.
		assertNull(pm.pollFrame());
		// The last 5 bytes of a and all 6 bytes of b come in one 11-byte piece, so a single
		// addData can complete one frame and hold the next.
		byte[] rest = new byte[a.length - 7 + b.length];      // end of a and all of b in one piece
		System.arraycopy(a, 7, rest, 0, a.length - 7);
		System.arraycopy(b, 0, rest, a.length - 7, b.length);
		pm.addData(rest);

		assertArrayEquals(a, pm.pollFrame());
		assertArrayEquals(b, pm.pollFrame());
		assertNull(pm.pollFrame());
	}

	@Test
	public void badChecksumIsSkippedAndTheNextFrameFound() {
		byte[] bad = PacketManager.makePacket(29, new byte[] { 1 });
		// This flips a bit in the checksum byte just before the end byte, so the frame is well
		// formed but its XOR no longer matches.
		bad[bad.length - 2] ^= 0x40;
		byte[] good = PacketManager.makePacket(0x34, new byte[] { 0, 0, 0, 5 });
		byte[] both = new byte[bad.length + good.length];
		System.arraycopy(bad, 0, both, 0, bad.length);
		System.arraycopy(good, 0, both, bad.length, good.length);

		PacketManager pm = new PacketManager();
		pm.addData(both);

		assertArrayEquals(good, pm.pollFrame());
		assertNull(pm.pollFrame());
	}

	@Test
	public void clearQueueDropsTheStartOfAHalfReceivedFrame() {
		byte[] f = PacketManager.makePacket(0x32, new byte[] { 0, 1, 0, 7 });
		PacketManager pm = new PacketManager();
		pm.addData(Arrays.copyOfRange(f, 0, 5));
		// The 5 bytes kept run from the start byte through the first payload byte. After the
		// clear, the rest is 01 00 07 30 03 (checksum 0x32^0x04^0x01^0x07 = 0x30), which has no
		// 0x02 start byte, so nothing can be parsed from it.
		pm.clearQueue();
		pm.addData(Arrays.copyOfRange(f, 5, f.length));

		assertNull(pm.pollFrame());
	}
}
