package com.alnevex.otdrofix2.sor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * DataPts block: the total point count, then one set of unsigned 16-bit points per scale factor.
 * A point is the loss in dB times the scale factor (1000 here).
 */
public class DataPts {
    private int TNDP_totalNumberOfDataPoints;
    private ArrayList<Dtp_ScaleFactor> factorList = new ArrayList<Dtp_ScaleFactor>();

    DataPts(ByteBuffer buf) {
        TNDP_totalNumberOfDataPoints = buf.getInt();
        int tsf = buf.getShort() & 0xFFFF;
        for (int i = 0; i < tsf; i++) {
            Dtp_ScaleFactor factor = new Dtp_ScaleFactor();
            int tps = buf.getInt();
            factor.SF_scaleFactor = buf.getShort() & 0xFFFF;
            for (int p = 0; p < tps; p++)
                factor.DSFList.add(buf.getShort());
            factorList.add(factor);
        }
    }

    public int getTNDP_totalNumberOfDataPoints() {
        return TNDP_totalNumberOfDataPoints;
    }

    public ArrayList<Dtp_ScaleFactor> getFactorList() {
        return factorList;
    }

    public static class Dtp_ScaleFactor {
        private int SF_scaleFactor;
        private ArrayList<Short> DSFList = new ArrayList<Short>();

        public int getSF_scaleFactor() {
            return SF_scaleFactor;
        }

        /** The points as stored; mask with 0xFFFF to read them unsigned. */
        public ArrayList<Short> getDSFList() {
            return DSFList;
        }
    }
}
