package com.alnevex.otdrofix2.sor;

import com.alnevex.otdrofix2.common.Const;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * FxdParams block. AW is in 0.1 nm, PWU in ns, DS is the time (100 ps units) that 10000 points
 * take, GI is the group index times 100000, thresholds are in dB times 1000.
 */
public class FxdParams {
    private long DTS_dateTimeStamp;
    private int AW_actualWavelength;
    private ArrayList<Integer> PWU_pulseWidthsUsed = new ArrayList<Integer>();
    private ArrayList<Long> DS_dataSpacing = new ArrayList<Long>();
    private ArrayList<Long> NPPW_numOfDataPoints = new ArrayList<Long>();
    private int GI_groupIndex;
    private int NAV_numOfAverage;
    private int AT_averageTime;
    private int ARD_aquisitionRangeDistance;
    private int LT_lossThreshold;
    private int RT_reflectanceThreshold;
    private int EOT_endOfFiberThreshold;

    FxdParams(ByteBuffer buf) {
        DTS_dateTimeStamp = buf.getInt() & 0xFFFFFFFFL;
        Sor.readFixed(buf, 2);  // units of distance
        AW_actualWavelength = buf.getShort() & 0xFFFF;
        buf.getInt();           // acquisition offset
        buf.getInt();           // acquisition offset distance
        int tpw = buf.getShort() & 0xFFFF;
        for (int i = 0; i < tpw; i++)
            PWU_pulseWidthsUsed.add(buf.getShort() & 0xFFFF);
        for (int i = 0; i < tpw; i++)
            DS_dataSpacing.add(buf.getInt() & 0xFFFFFFFFL);
        for (int i = 0; i < tpw; i++)
            NPPW_numOfDataPoints.add(buf.getInt() & 0xFFFFFFFFL);
        GI_groupIndex = buf.getInt();
        buf.getShort();         // backscatter coefficient
        NAV_numOfAverage = buf.getInt();
        AT_averageTime = buf.getShort() & 0xFFFF;
        buf.getInt();           // acquisition range
        ARD_aquisitionRangeDistance = buf.getInt();
        buf.getInt();           // front panel offset
        buf.getShort();         // noise floor level
        buf.getShort();         // noise floor scale factor
        buf.getShort();         // power offset first point
        LT_lossThreshold = buf.getShort() & 0xFFFF;
        RT_reflectanceThreshold = buf.getShort() & 0xFFFF;
        EOT_endOfFiberThreshold = buf.getShort() & 0xFFFF;
    }

    /** Distance between two data points in km (DS is one-way time). */
    private double spacingKm() {
        return DS_dataSpacing.get(0) * 1e-14 * Const.LIGHT_SPEED / (GI_groupIndex / 100000.0) / 1000.0;
    }

    public double realDistanceKm() {
        return realDataCount() * spacingKm();
    }

    public int realDataCount() {
        return NPPW_numOfDataPoints.get(0).intValue();
    }

    public void setARD_aquisitionRangeDistance(int ARD_aquisitionRangeDistance) {
        this.ARD_aquisitionRangeDistance = ARD_aquisitionRangeDistance;
    }

    public long getDTS_dateTimeStamp() {
        return DTS_dateTimeStamp;
    }

    public int getAW_actualWavelength() {
        return AW_actualWavelength;
    }

    public ArrayList<Integer> getPWU_pulseWidthsUsed() {
        return PWU_pulseWidthsUsed;
    }

    public int getGI_groupIndex() {
        return GI_groupIndex;
    }

    public int getNAV_numOfAverage() {
        return NAV_numOfAverage;
    }

    public int getAT_averageTime() {
        return AT_averageTime;
    }

    public int getLT_lossThreshold() {
        return LT_lossThreshold;
    }

    public int getRT_reflectanceThreshold() {
        return RT_reflectanceThreshold;
    }

    public int getEOT_endOfFiberThreshold() {
        return EOT_endOfFiberThreshold;
    }
}
