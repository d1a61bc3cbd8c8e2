/*
 * Holds measurement settings as plain fields with getters and setters and renders them two ways:
 * getString writes seven of them as index;value text lines, and getBytes packs ten of them into a
 * fixed 36-byte block through CommonUtil converters. Setters store values as given without checks,
 * so both outputs reflect whatever was set last, with defaults of zero or an empty string. Callers
 * fill the fields first and then call either renderer; the object keeps no other state.
 */
package com.alnevex.otdrofix2.view.measurement;

import com.alnevex.otdrofix2.common.CommonUtil;

public class SetParams {
    private String pixDistance = "";
    private int dynamicRange = 0;
    private int pulse = 0;
    private int waveLength = 0;
    private int avrTime = 0;
    private int logCount = 0;
    private int fiberUnit = 0;
    private float ior = 0.0f;
    private float rso = 0.0f;
    private int fiberEx = 0;
    private int waveLenEx = 0;
    /**
     * No initializer, so it starts at Java's default of 0, as eventThreshold10Ex does.
     */
    private int codeLenEx;
    private int txModeEx = 0;
    private int distanceEx = 0;
    private int distanceSpanEx = 0;
    private int pulseWidthEx = 0;
    /**
     * A long, unlike the other integer settings, yet getBytes gives it only four bytes at offset
     * 24.
     */
    private long samplingMhzEx = 0;
    private int averageEx = 0;
    private int readLenEx = 0;
    private float IOREx = 0.0f;
    private int eventThreshold10Ex;

    public String getPixDistance() {
        return pixDistance;
    }
    public void setPixDistance(String pixDistance) {
        this.pixDistance = pixDistance;
    }
    public int getDynamicRange() {
        return dynamicRange;
    }
    public void setDynamicRange(int dynamicRange) {
        this.dynamicRange = dynamicRange;
    }
    public int getPulse() {
        return pulse;
    }
    /**
     * The only setter for pulse, which getString writes as entry 2.
     */
    public void setPulseOld(int pulse) {
        this.pulse = pulse;
    }
    public int getWaveLength() {
        return waveLength;
    }
    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }
    public int getAvrTime() {
        return avrTime;
    }
    public void setAvrTime(int avrTime) {
        this.avrTime = avrTime;
    }
    public int getLogCount() {
        return logCount;
    }
    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }
    public int getFiberUnit() {
        return fiberUnit;
    }
    public void setFiberUnit(int fiberUnit) {
        this.fiberUnit = fiberUnit;
    }
    public float getIor() {
        return ior;
    }
    public void setIor(float ior) {
        this.ior = ior;
    }
    public float getRso() {
        return rso;
    }
    public void setRso(float rso) {
        this.rso = rso;
    }

    public int getFiberEx() {
        return fiberEx;
    }
    public void setFiberEx(int fiberEx) {
        this.fiberEx = fiberEx;
    }
    public int getWaveLenEx() {
        return waveLenEx;
    }
    public void setWaveLenEx(int waveLenEx) {
        this.waveLenEx = waveLenEx;
    }
    public int getCodeLenEx() {
        return codeLenEx;
    }
    public void setCodeLenEx(int codeLenEx) {
        this.codeLenEx = codeLenEx;
    }
    public int getTxModeEx() {
        return txModeEx;
    }
    public void setTxModeEx(int txModeEx) {
        this.txModeEx = txModeEx;
    }
    /**
     * Backed by distanceEx; this value fills bytes 0 to 3 of the getBytes block.
     */
    public int getDistanceSpanEx() {
        return distanceEx;
    }
    public void setDistanceSpanEx(int distanceEx) {
        this.distanceEx = distanceEx;
    }
    public int getPulseWidthEx() {
        return pulseWidthEx;
    }
    public void setPulseWidthEx(int pulseWidthEx) {
        this.pulseWidthEx = pulseWidthEx;
    }
    public long getSamplingMhzEx() {
        return samplingMhzEx;
    }
    public void setSamplingMhzEx(long samplingMhzEx) {
        this.samplingMhzEx = samplingMhzEx;
    }
    public int getAverageEx() {
        return averageEx;
    }
    public void setAverageEx(int averageEx) {
        this.averageEx = averageEx;
    }
    public int getReadLenEx() {
        return readLenEx;
    }
    public void setReadLenEx(int readLenEx) {
        this.readLenEx = readLenEx;
    }
    public float getIOREx() {
        return IOREx;
    }
    public void setIOREx(float IOREx) {
        this.IOREx = IOREx;
    }
    public void setEventThreshold10Ex(int eventThreshold10Ex) {
        this.eventThreshold10Ex = eventThreshold10Ex;
    }
    public int getEventThreshold10Ex() {
        return eventThreshold10Ex;
    }

    /**
     * Builds seven lines numbered 0 to 6, each made of the index, a semicolon, the value and a
     * newline. With defaults the text begins with 0; and a newline, because pixDistance is empty,
     * followed by 1;0 for the zero dynamic range.
     */
    public String getString() {
        String txt = "0;" + getPixDistance() +"\n";
        txt += "1;" + getDynamicRange() +"\n";
        txt += "2;" + getPulse() +"\n";
        txt += "3;" + getWaveLength() +"\n";
        txt += "4;" + getAvrTime() +"\n";
        txt += "5;" + getLogCount() +"\n";
        txt += "6;" + getFiberUnit() +"\n";
        return txt;
    }


    // Packs the settings into a fixed 36-byte block.
    public byte[] getBytes() {
        // Size 36 is the sum of the steps below: five 4-byte fields (20), two 2-byte fields (4)
        // and three more 4-byte fields (12).
        byte[] packBuf = new byte[36];
        // Write offset, advanced by each field's fixed width: 0, 4, 8, 12 and 16 for the first
        // five fields, 20 and 22 for the two short ones, then 24, 28 and 32.
        int index = 0;
        byte[] value;

        // distance span, 4 bytes
        value = CommonUtil.convert4Byte(getDistanceSpanEx());
        // Bytes 0 to 3 take distanceEx, set through setDistanceSpanEx.
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // averaging time, 4 bytes
        value = CommonUtil.convert4Byte(getAvrTime());
        // avrTime is the one field that appears both in getString and in this block.
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // pulse width, 4 bytes
        value = CommonUtil.convert4Byte(getPulseWidthEx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // IOR, 4 bytes
        value = CommonUtil.convert4Byte(getIOREx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // wavelength, 4 bytes
        value = CommonUtil.convert4Byte(getWaveLenEx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // tx mode, 2 bytes
        value = CommonUtil.convert2Byte(getTxModeEx());
        // The two 2-byte fields sit at offsets 20 and 22, which keeps the remaining 4-byte fields
        // on 24, 28 and 32.
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 2;

        // event threshold, 2 bytes
        value = CommonUtil.convert2Byte(getEventThreshold10Ex());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 2;

        // sampling MHz, 4 bytes
        value = CommonUtil.convert4Byte(getSamplingMhzEx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // average, 4 bytes
        value = CommonUtil.convert4Byte(getAverageEx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        index += 4;

        // read length, 4 bytes
        value = CommonUtil.convert4Byte(getReadLenEx());
        System.arraycopy(value, 0, packBuf, index, value.length);
        // index reaches 36 here, exactly the buffer length, so the fields fill the buffer with no
        // gap.
        index += 4;


        return packBuf;
    }
}
