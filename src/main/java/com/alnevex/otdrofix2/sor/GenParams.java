package com.alnevex.otdrofix2.sor;

import java.nio.ByteBuffer;

/** GenParams block: only the fields up to the fibre type are read. */
public class GenParams {
    /** ITU-T fibre type without letters, e.g. 652. */
    public int FT_fiberType;

    GenParams(ByteBuffer buf) {
        Sor.readFixed(buf, 2);  // language code
        Sor.readString(buf);    // cable ID
        Sor.readString(buf);    // fibre ID
        FT_fiberType = buf.getShort() & 0xFFFF;
    }
}
