package com.alnevex.otdrofix2.sor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * One trace read from a Bellcore/Telcordia SR-4731 issue 2 file. The blocks are found through the
 * Map block, which lists every block after it with its size, in file order. Blocks this app does
 * not use (SupParams, Cksum, vendor blocks) are passed over.
 */
public class Sor {
    private GenParams genParams;
    private FxdParams fixedParams;
    private KeyEvents keyEvents;
    private DataPts dataParams;

    public static Sor read(String path) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
        buf.order(ByteOrder.LITTLE_ENDIAN);
        if (!"Map".equals(readString(buf)))
            throw new IOException("not an SR-4731 issue 2 file: " + path);
        buf.getShort();             // revision
        int offset = buf.getInt();  // the Map block's own size: the next block starts there
        int count = buf.getShort() & 0xFFFF;

        Sor sor = new Sor();
        // The count includes the Map block itself.
        for (int i = 1; i < count; i++) {
            String name = readString(buf);
            buf.getShort();         // revision
            int size = buf.getInt();
            ByteBuffer block = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            block.position(offset);
            readString(block);      // the block's own name
            if (name.equals("GenParams"))
                sor.genParams = new GenParams(block);
            else if (name.equals("FxdParams"))
                sor.fixedParams = new FxdParams(block);
            else if (name.equals("KeyEvents"))
                sor.keyEvents = new KeyEvents(block);
            else if (name.equals("DataPts"))
                sor.dataParams = new DataPts(block);
            offset += size;
        }
        // Event distances come from the propagation time and the group index.
        if (sor.keyEvents != null)
            sor.keyEvents.setLocations(sor.fixedParams.getGI_groupIndex());
        return sor;
    }

    /** Reads a zero-terminated ASCII string. */
    static String readString(ByteBuffer buf) {
        StringBuilder sb = new StringBuilder();
        byte b;
        while ((b = buf.get()) != 0)
            sb.append((char) (b & 0xFF));
        return sb.toString();
    }

    /** Reads a fixed-length ASCII field, such as "EN" or the six characters of an event code. */
    static String readFixed(ByteBuffer buf, int len) {
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    public GenParams getGenParams() {
        return genParams;
    }

    public FxdParams getFixedParams() {
        return fixedParams;
    }

    public DataPts getDataParams() {
        return dataParams;
    }

    public ArrayList<KeyEvents.EventItemReal> getEventListForRead() {
        if (keyEvents == null)
            return new ArrayList<KeyEvents.EventItemReal>();
        return keyEvents.getEventList();
    }
}
