/*
 * Writes a made-up trace with SorWriter, reads it back with Sor.read, and compares the fields with
 * what was written. The file's last two bytes must match a separately coded CRC-16. A trace that
 * is read and written again unchanged must give the same bytes. A block the reader does not know,
 * added to the Map and to the body, must not stop it from reading the rest.
 */
package com.alnevex.otdrofix2.sorWriteFramework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnevex.otdrofix2.sor.FxdParams;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

public class SorWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static EssentialParam trace() {
        EssentialParam p = new EssentialParam();
        // 2000 points, with the first 1500 rising by 2 from 5000 and the rest at 65535. That gives
        // known values at both ends for assertTrace to check.
        p.points = new int[2000];
        for (int i = 0; i < p.points.length; i++)
            p.points[i] = i < 1500 ? 5000 + i * 2 : 65535;
        // 2000 points at 2.5 m each make 5000 m, which is the 5.0 km that assertTrace expects.
        p.spacingM = 2.5;
        p.wavelengthNm = 1550;
        p.pulseNs = 100;
        p.ior = 1.4682f;
        p.averages = 1024;
        p.averageTimeSec = 30;
        p.lossThreshold = 0.3f;
        p.reflThreshold = 0.3f;
        p.endThreshold = 3f;
        p.events.add(new KeyEvents.EventItemReal(0.5f, 0.45f, -42.5f, "REF"));
        p.events.add(new KeyEvents.EventItemReal(2.0f, 0.12f, 0f, "LOS"));
        p.events.add(new KeyEvents.EventItemReal(3.75f, 12.3f, -20f, "END"));
        p.dateTime = 1700000000L;
        return p;
    }

    /** CRC-16/CCITT-FALSE, byte-wise form (differs from the writer's bit loop). */
    private static int crc(byte[] data, int len) {
        // crc runs only over the first len bytes, so the caller can leave out the two trailing
        // bytes that hold the stored checksum.
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xFFFF;
            crc ^= data[i] & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc;
    }

    private static void assertTrace(Sor sor) {
        FxdParams fxd = sor.getFixedParams();
        ArrayList<Short> dsf = sor.getDataParams().getFactorList().get(0).getDSFList();
        // The data points are stored as Short, so the mask turns 65535, read back as -1, into its
        // unsigned value.
        assertEquals(5000, dsf.get(0) & 0xFFFF);
        assertEquals(65535, dsf.get(1999) & 0xFFFF);
        assertEquals(2000, fxd.realDataCount());
        assertEquals(5.0, fxd.realDistanceKm(), 1e-4);
        // The wavelength is stored in tenths of a nanometre (1550 becomes 15500). The group index
        // is stored times 100000 (1.4682 becomes 146820).
        assertEquals(15500, fxd.getAW_actualWavelength());
        assertEquals(100, (int) fxd.getPWU_pulseWidthsUsed().get(0));
        assertEquals(146820, fxd.getGI_groupIndex());
        assertEquals(1024, fxd.getNAV_numOfAverage());
        ArrayList<KeyEvents.EventItemReal> ev = sor.getEventListForRead();
        assertEquals(3, ev.size());
        assertEquals(0.5f, ev.get(0).getEventLocationKm(), 1e-4);
        assertEquals(-42.5f, ev.get(0).getEventReflect(), 1e-4);
        assertEquals("REF", ev.get(0).getEventCmt());
        assertEquals("LOS", ev.get(1).getEventCmt());
        assertEquals(3.75f, ev.get(2).getEventLocationKm(), 1e-4);
        assertEquals(12.3f, ev.get(2).getEventLoss(), 1e-4);
        assertEquals("END", ev.get(2).getEventCmt());
    }

    @Test
    public void writtenTraceReadsBackWithValidChecksum() throws Exception {
        // 0x29B1 is the standard check value of CRC-16/CCITT-FALSE for "123456789", so this tests
        // the helper before it is used on the file.
        assertEquals(0x29B1, crc("123456789".getBytes("US-ASCII"), 9));
        File f = tmp.newFile("t.sor");
        SorWriter.write(trace(), f.getPath());

        byte[] bytes = Files.readAllBytes(f.toPath());
        // The stored checksum is little-endian: the low byte comes first.
        int stored = (bytes[bytes.length - 2] & 0xFF) | (bytes[bytes.length - 1] & 0xFF) << 8;
        assertEquals(crc(bytes, bytes.length - 2), stored);
        assertTrace(Sor.read(f.getPath()));

        // A read trace written again unchanged gives the same file.
        File again = tmp.newFile("again.sor");
        // The write-read-write must give the same bytes, so fromSor has to carry back every field
        // the writer uses.
        SorWriter.write(EssentialParam.fromSor(Sor.read(f.getPath())), again.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(again.toPath()));
    }

    @Test
    public void readerPassesOverUnknownBlock() throws Exception {
        File f = tmp.newFile("t.sor");
        SorWriter.write(trace(), f.getPath());
        byte[] in = Files.readAllBytes(f.toPath());
        ByteBuffer map = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        // In the Map block the int at offset 6 is the Map's size in bytes, and the short at offset
        // 10 is its number of entries. The entries start at offset 12.
        int mapSize = map.getInt(6);
        // This 13-byte Map entry is the name "Vendor" ending in 0, then revision 200 as a
        // little-endian short, then block size 11 as a little-endian int. 11 is the length of the
        // block below.
        byte[] entry = {'V', 'e', 'n', 'd', 'o', 'r', 0, (byte) 200, 0, 11, 0, 0, 0};
        byte[] block = {'V', 'e', 'n', 'd', 'o', 'r', 0, 1, 2, 3, 4};
        // The vendor block is listed first in the Map and placed first after it.
        ByteBuffer out = ByteBuffer.allocate(in.length + entry.length + block.length).order(ByteOrder.LITTLE_ENDIAN);
        // The order is: the 12-byte Map header, the new entry, the old entries, the Vendor block,
        // then the rest of the original file from the end of the old Map.
        out.put(in, 0, 12).put(entry).put(in, 12, mapSize - 12).put(block).put(in, mapSize, in.length - mapSize);
        // The Map size and entry count are raised to match the inserted entry, so the reader still
        // finds every block where the Map says it is.
        out.putInt(6, mapSize + entry.length);
        out.putShort(10, (short) (map.getShort(10) + 1));
        File g = tmp.newFile("vendor.sor");
        Files.write(g.toPath(), out.array());
        assertTrace(Sor.read(g.getPath()));
    }
}
