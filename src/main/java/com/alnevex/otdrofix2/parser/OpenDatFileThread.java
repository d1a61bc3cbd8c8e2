/*
 * Reads a text trace on its own thread. run opens the file and parses the first two
 * whitespace-separated numbers of each non-blank line into the x and y lists. It then passes them,
 * with the gap between the first two x values, to the callback. Each run calls exactly one of
 * onError and onCompleted.
 */
package com.alnevex.otdrofix2.parser;

import android.content.Context;

import com.alnevex.otdrofix2.common.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Reads a plain-text trace, one "km dB" pair a line, off the UI thread. The callbacks run on this
 * thread.
 */
public class OpenDatFileThread extends Thread {
    private static final String TAG = "OpenDatFileThread";

    public interface Callback {
        void onError();
        void onCompleted(boolean isCompleted, MeasureDataItem measureDataItem);
    }

    private final String filename;
    private final Callback callback;

    public OpenDatFileThread(Context context, String filename, Callback callback) {
        this.filename = filename;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<Float> x = new ArrayList<Float>();
        ArrayList<Float> y = new ArrayList<Float>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0)
                        continue;
                    // "0.5   -3.2 x" gives 0.5 and -3.2, and extra columns are ignored. A line
                    // with one number or with non-numbers throws, and that fails the whole file.
                    String[] parts = line.split("\\s+");
                    x.add(Float.valueOf(parts[0]));
                    y.add(Float.valueOf(parts[1]));
                }
            } finally {
                // Closing in finally releases the file even when a line fails to parse.
                reader.close();
            }
        } catch (Exception e) {
            // Any failure ends the run with onError, and no partial data is passed on.
            LogUtil.e(TAG, "open " + filename + ": " + e);
            callback.onError();
            return;
        }
        // The points are evenly spaced, so the first step gives the distance between them.
        float pixelDistance = x.size() > 1 ? x.get(1) - x.get(0) : 0f;
        // An empty file still completes, with empty lists and a spacing of 0; x values 0.000 and
        // 0.005 give 0.005.
        callback.onCompleted(true, new MeasureDataItem(x, y, pixelDistance));
    }
}
