package com.alnevex.otdrofix2.parser;

import android.content.Context;

import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.sor.Sor;

/**
 * Reads a .sor file into a Sor off the UI thread. The callbacks run on this thread, so the caller
 * posts to the UI thread itself.
 */
public class OpenSorFileThread extends Thread {
    private static final String TAG = "OpenSorFileThread";

    public interface OpenSorCallback {
        void onError();
        void onCompleted(boolean isCompleted, Sor sor);
    }

    private final String filename;
    private final OpenSorCallback callback;

    public OpenSorFileThread(Context context, String filename, OpenSorCallback callback) {
        this.filename = filename;
        this.callback = callback;
    }

    @Override
    public void run() {
        Sor sor;
        try {
            sor = Sor.read(filename);
        } catch (Exception e) {
            LogUtil.e(TAG, "open " + filename + ": " + e);
            callback.onError();
            return;
        }
        callback.onCompleted(true, sor);
    }
}
