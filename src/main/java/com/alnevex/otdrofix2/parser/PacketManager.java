package com.alnevex.otdrofix2.parser;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Joins the pieces the instrument notifies into frames
 * 0x02 | command | length (2, big-endian) | payload | XOR(command, length, payload) | 0x03
 * and queues the complete ones. rxBigData holds the trace bytes of the measurement in progress.
 */
public class PacketManager {
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	// The largest payload the instrument sends is a real-time data frame: 2 + 200 * 2 bytes.
	private static final int MAX_PAYLOAD = 1024;

	public ArrayList<Byte> rxBigData = new ArrayList<Byte>();

	private final ArrayList<Byte> rxBuffer = new ArrayList<Byte>();
	private final LinkedList<byte[]> frameQueue = new LinkedList<byte[]>();

	/** Builds one frame around the payload. */
	public static byte[] makePacket(int command, byte[] payload) {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = STX;
		frame[1] = (byte) command;
		frame[2] = (byte) (payload.length >> 8);
		frame[3] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		frame[frame.length - 2] = checksum(frame, frame.length - 2);
		frame[frame.length - 1] = ETX;
		return frame;
	}

	// XOR of the bytes from the command up to, not including, end.
	private static byte checksum(byte[] frame, int end) {
		byte sum = 0;
		for (int i = 1; i < end; i++)
			sum ^= frame[i];
		return sum;
	}

	/** Appends a notified piece and queues every frame it completes. */
	public synchronized void addData(byte[] piece) {
		for (byte b : piece)
			rxBuffer.add(b);

		while (true) {
			// A byte that cannot start a frame is dropped.
			while (!rxBuffer.isEmpty() && rxBuffer.get(0) != STX)
				rxBuffer.remove(0);
			if (rxBuffer.size() < 4)
				return;
			int len = ((rxBuffer.get(2) & 0xFF) << 8) | (rxBuffer.get(3) & 0xFF);
			if (len > MAX_PAYLOAD) {
				rxBuffer.remove(0);
				continue;
			}
			if (rxBuffer.size() < len + 6)
				return;

			byte[] frame = new byte[len + 6];
			for (int i = 0; i < frame.length; i++)
				frame[i] = rxBuffer.get(i);
			if (frame[frame.length - 1] == ETX && frame[frame.length - 2] == checksum(frame, frame.length - 2)) {
				frameQueue.add(frame);
				rxBuffer.subList(0, frame.length).clear();
			} else {
				// Not a frame after all: look for the next start byte.
				rxBuffer.remove(0);
			}
		}
	}

	/** The oldest complete frame, or null. */
	public synchronized byte[] pollFrame() {
		return frameQueue.poll();
	}

	/** Drops the queued frames and any piece still waiting for the rest of its frame. */
	public synchronized void clearQueue() {
		frameQueue.clear();
		rxBuffer.clear();
	}
}
