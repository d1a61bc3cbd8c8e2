package com.alnevex.otdrofix2.sorWriteFramework;

import com.alnevex.otdrofix2.sor.FxdParams;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;

import java.util.ArrayList;

/** What SorWriter needs to write one trace, in physical units. */
public class EssentialParam {
    /** Loss in dB x 1000, 0..65535. */
    public int[] points;
    /** Metres between two points. */
    public double spacingM;
    public int wavelengthNm;
    public int pulseNs;
    public float ior;
    public int averages;
    public int averageTimeSec;
    public float lossThreshold;
    public float reflThreshold;
    public float endThreshold;
    public ArrayList<KeyEvents.EventItemReal> events = new ArrayList<KeyEvents.EventItemReal>();
    /** Seconds since 1970. */
    public long dateTime;

    /** Takes a read trace back, so that it can be written again with another event list. */
    public static EssentialParam fromSor(Sor sor) {
        EssentialParam p = new EssentialParam();
        FxdParams fxd = sor.getFixedParams();
        ArrayList<Short> dsf = sor.getDataParams().getFactorList().get(0).getDSFList();
        p.points = new int[dsf.size()];
        for (int i = 0; i < p.points.length; i++)
            p.points[i] = dsf.get(i) & 0xFFFF;
        p.spacingM = fxd.realDistanceKm() * 1000.0 / fxd.realDataCount();
        p.wavelengthNm = fxd.getAW_actualWavelength() / 10;
        p.pulseNs = fxd.getPWU_pulseWidthsUsed().get(0);
        p.ior = fxd.getGI_groupIndex() / 100000f;
        p.averages = fxd.getNAV_numOfAverage();
        p.averageTimeSec = fxd.getAT_averageTime();
        p.lossThreshold = fxd.getLT_lossThreshold() / 1000f;
        p.reflThreshold = fxd.getRT_reflectanceThreshold() / 1000f;
        p.endThreshold = fxd.getEOT_endOfFiberThreshold() / 1000f;
        p.events = sor.getEventListForRead();
        p.dateTime = fxd.getDTS_dateTimeStamp();
        return p;
    }
}
