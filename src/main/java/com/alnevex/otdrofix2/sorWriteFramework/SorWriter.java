package com.alnevex.otdrofix2.sorWriteFramework;

import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.sor.KeyEvents;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a Bellcore/Telcordia SR-4731 issue 2 file: Map, GenParams, SupParams, FxdParams,
 * KeyEvents, DataPts and Cksum, little-endian, strings zero-terminated. The checksum is
 * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) over every byte before it.
 */
public class SorWriter {
    private static final int REVISION = 200;

    public static void write(EssentialParam p, String path) throws IOException {
        int gi = Math.round(p.ior * 100000);
        // One-way time of 10000 points in 100 ps units.
        long ds = Math.round(p.spacingM * p.ior / Const.LIGHT_SPEED * 1e14);
        int n = p.points.length;

        ByteArrayOutputStream gen = new ByteArrayOutputStream();
        str(gen, "GenParams");
        fixed(gen, "EN");
        str(gen, "");           // cable ID
        str(gen, "");           // fibre ID
        u16(gen, 652);          // fibre type
        u16(gen, p.wavelengthNm);
        str(gen, "");           // originating location
        str(gen, "");           // terminating location
        str(gen, "");           // cable code
        fixed(gen, "BC");       // current data flag
        u32(gen, 0);            // user offset
        u32(gen, 0);            // user offset distance
        str(gen, "");           // operator
        str(gen, "");           // comment

        ByteArrayOutputStream sup = new ByteArrayOutputStream();
        str(sup, "SupParams");
        str(sup, "");           // supplier
        str(sup, "OFIX");       // OTDR mainframe ID
        for (int i = 0; i < 5; i++)
            str(sup, "");       // mainframe SN, module ID, module SN, software revision, other

        ByteArrayOutputStream fxd = new ByteArrayOutputStream();
        str(fxd, "FxdParams");
        u32(fxd, p.dateTime);
        fixed(fxd, "mt");
        u16(fxd, p.wavelengthNm * 10);
        u32(fxd, 0);            // acquisition offset
        u32(fxd, 0);            // acquisition offset distance
        u16(fxd, 1);            // one pulse width
        u16(fxd, p.pulseNs);
        u32(fxd, ds);
        u32(fxd, n);
        u32(fxd, gi);
        u16(fxd, 0);            // backscatter coefficient
        u32(fxd, p.averages);
        u16(fxd, p.averageTimeSec);
        u32(fxd, ds * n / 10000);                       // acquisition range, 100 ps
        u32(fxd, Math.round(p.spacingM * n * 10));      // acquisition range distance, 0.1 m
        u32(fxd, 0);            // front panel offset
        u16(fxd, 0);            // noise floor level
        u16(fxd, 0);            // noise floor scale factor
        u16(fxd, 0);            // power offset first point
        u16(fxd, Math.round(p.lossThreshold * 1000));
        u16(fxd, Math.round(p.reflThreshold * 1000));
        u16(fxd, Math.round(p.endThreshold * 1000));
        fixed(fxd, "ST");       // trace type
        for (int i = 0; i < 4; i++)
            u32(fxd, 0);        // window coordinates

        ByteArrayOutputStream key = new ByteArrayOutputStream();
        str(key, "KeyEvents");
        u16(key, p.events.size());
        int num = 1;
        for (KeyEvents.EventItemReal e : p.events) {
            u16(key, num++);
            u32(key, Math.round(e.getEventLocationKm() * 1000.0 * p.ior / Const.LIGHT_SPEED * 1e10));
            u16(key, 0);        // attenuation coefficient of the lead-in fibre
            u16(key, Math.round(e.getEventLoss() * 1000));
            u32(key, Math.round(e.getEventReflect() * 1000));
            String cmt = e.getEventCmt();
            String kind = cmt.equals("REF") || (cmt.equals("END") && e.getEventReflect() != 0) ? "1" : "0";
            fixed(key, kind + (cmt.equals("END") ? "E" : "F") + "9999");
            fixed(key, "LS");
            for (int i = 0; i < 5; i++)
                u32(key, 0);    // marker locations
            str(key, "");       // comment
        }
        u32(key, 0);            // end-to-end loss
        u32(key, 0);            // end-to-end marker positions
        u32(key, 0);
        u16(key, 0);            // optical return loss
        u32(key, 0);            // ORL marker positions
        u32(key, 0);

        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        str(dat, "DataPts");
        u32(dat, n);
        u16(dat, 1);            // one scale factor
        u32(dat, n);
        u16(dat, 1000);
        for (int v : p.points)
            u16(dat, v);

        String[] names = {"GenParams", "SupParams", "FxdParams", "KeyEvents", "DataPts", "Cksum"};
        int[] sizes = {gen.size(), sup.size(), fxd.size(), key.size(), dat.size(), 8};
        int mapSize = 4 + 2 + 4 + 2;
        for (String name : names)
            mapSize += name.length() + 1 + 2 + 4;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        str(out, "Map");
        u16(out, REVISION);
        u32(out, mapSize);
        u16(out, names.length + 1);
        for (int i = 0; i < names.length; i++) {
            str(out, names[i]);
            u16(out, REVISION);
            u32(out, sizes[i]);
        }
        gen.writeTo(out);
        sup.writeTo(out);
        fxd.writeTo(out);
        key.writeTo(out);
        dat.writeTo(out);
        str(out, "Cksum");
        u16(out, crc16(out.toByteArray()));

        FileOutputStream fos = new FileOutputStream(path);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static void u32(ByteArrayOutputStream out, long v) {
        for (int i = 0; i < 4; i++)
            out.write((int) (v >> (8 * i)));
    }

    private static void fixed(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void str(ByteArrayOutputStream out, String s) {
        fixed(out, s);
        out.write(0);
    }
}
