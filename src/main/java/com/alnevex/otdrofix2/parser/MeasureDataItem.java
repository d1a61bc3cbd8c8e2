package com.alnevex.otdrofix2.parser;

import java.util.ArrayList;

/** A trace read from a text file: distances (km), losses (dB) and the distance between points. */
public class MeasureDataItem {
    private final ArrayList<Float> arrXValue;
    private final ArrayList<Float> arrYValue;
    private final float pixelDistance;

    public MeasureDataItem(ArrayList<Float> arrXValue, ArrayList<Float> arrYValue, float pixelDistance) {
        this.arrXValue = arrXValue;
        this.arrYValue = arrYValue;
        this.pixelDistance = pixelDistance;
    }

    public ArrayList<Float> getArrXValue() {
        return arrXValue;
    }

    public ArrayList<Float> getArrYValue() {
        return arrYValue;
    }

    public float getPixelDistance() {
        return pixelDistance;
    }
}
