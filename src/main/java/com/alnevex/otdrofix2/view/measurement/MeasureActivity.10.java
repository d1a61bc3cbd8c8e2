package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import java.util.ArrayList;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public boolean barAFlag, barBFlag;

    private PrefManager pref;

    private Sor orgSor;

    private Context context;

    private BTService mBTService;

    private double[] xDataArray1, yDataArray1;

    private double currentMinX, currentMaxX;

    private double m_step;

    private int mMode = 0;
    private ArrayList<KeyEvents.EventItemReal> eventList1;
    private GraphicalView chartView;
    private XYMultipleSeriesDataset dataset;
    XYMultipleSeriesRenderer renderer;
    public TextView textMeasureAdB, textMeasureBdB;

    public double aBarXValue = 0.0d, bBarXValue = 0.0d;

    private int mySeq = 0;

    private ProgressDialog progressDialog;

    private boolean m_dialogFlag, mTimeoutFlag;

    private TextView textMeasureA_BdB, textMeasureA_B, textMeasureA, textMeasureB;

    private TextView textdBPerKm;

    private Button rightArrow, leftArrow, rightArrowFast, leftArrowFast;

    private ProgressBar progress;

    private int seriesIndex;

    private int realTimeMode;

    private int AdetailDelta = 0, BdetailDelta = 0;

    public abstract class LongTouchIntervalListener implements View.OnTouchListener {

        private final long touchIntervalMills;

        /**
         * touchTime holds the clock time of the press, so any press passes the 2000 test in
         * touchInterval. Setting it to 0 on release is what stops further repeats.
         */
        private long time;
        private long touchTime;

        private Handler handler = new Handler();

        private final Runnable touchInterval = new Runnable() {
            @Override
            public void run() {
                onTouchInterval();

                // keep repeating while the button is held down
                if (touchTime > 2000) {
                    handler.postDelayed(this, touchIntervalMills);
                }
            }
        };

        public abstract void onTouchInterval();

        public LongTouchIntervalListener(long touchIntervalMills) {
            // A zero or negative interval is rejected. Otherwise the repeat would be posted with
            // no delay.
            if (touchIntervalMills <= 0) {
                throw new IllegalArgumentException("Touch touch interval must be more than zero");
            } else {
                this.touchIntervalMills = touchIntervalMills;
            }
        }

        public void onTouchIntervalUp() {
            selectArrow(false, false);
            selectArrowFast(false, false);
            leftArrow.getBackground().setAlpha(150);
            rightArrow.getBackground().setAlpha(150);
            leftArrowFast.getBackground().setAlpha(150);
            rightArrowFast.getBackground().setAlpha(150);

            // On release, the arrows are dimmed, the chart is redrawn for both bars and
            // seriesIndex is reset to -1.
            updateChartView(aBarXValue, bBarXValue, 1);
            chartView.invalidate();
            seriesIndex = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stepping needs bar A or bar B to be selected. Without one, the touch is
                    // consumed and only a toast is shown.
                    if (barAFlag || barBFlag) {
                        touchTime = System.currentTimeMillis();
                        handler.postDelayed(touchInterval, touchIntervalMills);
                        // Fires once at once, then again after each interval until release.
                        onTouchInterval();
                    } else {
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchTime = 0;
                    handler.removeCallbacks(touchInterval);
                    onTouchIntervalUp();
                    return true;
            }

            return false;
        }
    }


    private void updateSummeryViewOld() {

        if (orgSor == null)
            return;

        double aPos = aBarXValue;
        double bPos = bBarXValue;

        this.textMeasureA.setText(String.format("%.4f", aPos));//Km
        this.textMeasureB.setText(String.format("%.4f", bPos));//Km
        this.textMeasureA_B.setText(String.format("%.4f", Math.abs(aPos - bPos)));//Km

        double aLoss = 0.0d;
        double bLoss = 0.0d;

        if (xDataArray1 != null) {
            // This index treats one sample as one metre: 1.2345 km gives index 1234. The result is
            // clamped to the array on both ends.
            int aBarLoc = (int) (aBarXValue * 1000.0);
            aBarLoc = aBarLoc >= yDataArray1.length ? yDataArray1.length - 1 : aBarLoc;

            int bBarLoc = (int) (bBarXValue * 1000.0);
            bBarLoc = bBarLoc >= yDataArray1.length ? yDataArray1.length - 1 : bBarLoc;

            if (aBarLoc < 0) aBarLoc = 0;
            if (bBarLoc < 0) bBarLoc = 0;

            aLoss = yDataArray1[aBarLoc];
            bLoss = yDataArray1[bBarLoc];
        }

        this.textMeasureAdB.setText(String.format("%.3f", aLoss));//dB
        this.textMeasureBdB.setText(String.format("%.3f", bLoss));//dB
        this.textMeasureA_BdB.setText(String.format("%.3f", Math.abs(aLoss - bLoss)));//dB
        // When both bars sit at the same position, the divisor is zero and the text shows Infinity
        // or NaN.
        this.textdBPerKm.setText(String.format("%.3f dB/Km", (Math.abs(aLoss - bLoss)) / (Math.abs(aBarXValue - bBarXValue))));//dB
    }


    /*===============================================================
    updateABValueLayoutView()
    =================================================================*/
    private void updateABValueLayoutView() {
        double aPos = aBarXValue;
        double bPos = bBarXValue;
        this.textMeasureA.setText(String.format("%.4f", aPos));//Km
        this.textMeasureB.setText(String.format("%.4f", bPos));//Km
        this.textMeasureA_B.setText(String.format("%.4f", Math.abs(aPos - bPos)));//Km

        // Stores the visible axis range as the current X window.
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        double aLoss = 0.0d;
        double bLoss = 0.0d;

        aLoss = getdBValue_A(aBarXValue);
        bLoss = getdBValue_B(bBarXValue);

        this.textMeasureAdB.setText(String.format("%.3f", aLoss));//dB
        this.textMeasureBdB.setText(String.format("%.3f", bLoss));//dB
        this.textMeasureA_BdB.setText(String.format("%.3f", Math.abs(aLoss - bLoss)));//dB
        this.textdBPerKm.setText(String.format("%.3f", (Math.abs(aLoss - bLoss)) / (Math.abs(aBarXValue - bBarXValue))));//dB
    }

    private double getdBValue_A(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            // The bar is shifted back by AdetailDelta quarter steps. The loss is then interpolated
            // that far between the sample and the next one. Example: AdetailDelta 2 with samples
            // 3.0 and 3.4 gives 3.2. Only the lower index is clamped, so the index from
            // convertKmIdx must leave barLoc + 1 inside yDataArray1.
            int barLoc = convertKmIdx((float) (barXValue - AdetailDelta * m_step / 4.0));
            barLoc = barLoc < 0 ? 0 : barLoc;
            int barLoc1 = barLoc + 1;
            double barLossA = yDataArray1[barLoc];
            double barLossB = yDataArray1[barLoc1];
            loss = barLossA + AdetailDelta * (barLossB - barLossA) / 4;
        }
        return loss;
    }

    private double getdBValue_B(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            // Same as getdBValue_A, but driven by BdetailDelta.
            int barLoc = convertKmIdx((float) (barXValue - BdetailDelta * m_step / 4.0));
            barLoc = barLoc < 0 ? 0 : barLoc;
            int barLoc1 = barLoc + 1;
            double barLossA = yDataArray1[barLoc];
            double barLossB = yDataArray1[barLoc1];
            loss = barLossA + BdetailDelta * (barLossB - barLossA) / 4;
        }
        return loss;
    }

    private double getdBValue_Ref(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            double point_modify = 0.006;
            // Like getdBValue_A, with the position moved 0.006 further before the lookup. It also
            // uses AdetailDelta.
            barXValue = barXValue - AdetailDelta * m_step / 4.0 + point_modify;
            int barLoc = convertKmIdx((float) barXValue);
            barLoc = barLoc < 0 ? 0 : barLoc;
            int barLoc1 = barLoc + 1;
            double barLossA = yDataArray1[barLoc];
            double barLossB = yDataArray1[barLoc1];
            loss = barLossA + AdetailDelta * (barLossB - barLossA) / 4;
        }
        return loss;
    }

    /*===============================================================
    clearSummeryView()
    =================================================================*/
    private void clearSummeryView() {
        this.textMeasureA.setText("0.0000");
        this.textMeasureB.setText("0.0000");
        this.textMeasureA_B.setText("0.0000");

        this.textMeasureAdB.setText("0.000");
        this.textMeasureBdB.setText("0.000");
        this.textMeasureA_BdB.setText("0.000");
        this.textdBPerKm.setText("0.000");
    }


    /*===============================================================
    eventView()
    Event 발생 지점을 화면에 표시해준다.
    =================================================================*/
    private void eventView() {
        ArrayList<KeyEvents.EventItemReal> evtList = new ArrayList<>();

        // Only mode 1 has an event list. Any other mode keeps the empty list, so no annotations
        // are added.
        switch (mMode) {
            case 1:
                evtList = eventList1;
                break;
        }

        final XYSeries series = dataset.getSeriesAt(0);
        XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        seriesRenderer.setAnnotationsColor(Color.RED);
        seriesRenderer.setAnnotationsTextSize(40);
        int cnt = 1;

        for (KeyEvents.EventItemReal evt : evtList) {
            double dist = evt.getEventLocationKm();
            // Labels are numbered from 1. Each is placed 0.004 km left of its event, at y -5 on
            // series 0.
            series.addAnnotation("" + cnt, dist - 0.004, -5);
            cnt++;
        }
    }


    /*===============================================================
    showProgressDialog()
    =================================================================*/
    public void showProgressDialog(final String title) {
        // In real-time mode no dialog and no polling thread are started.
        if (this.realTimeMode == 1) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    m_dialogFlag = false;
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
        int fnlReadCnt = pref.getReadLenEx() / 100;

        if (this.realTimeMode == 1) {
            fnlReadCnt = pref.getReadLenEx() / 200;
        }

        progress.setVisibility(View.VISIBLE);
        progressDialog.setMax(100);
        final int totalReadCnt = fnlReadCnt;
        progressDialog.setProgress(0);

        m_dialogFlag = false;
        mTimeoutFlag = false;

        // Polls every 200 ms and moves the dialog forward whenever mySeq changes. The loop stops
        // on a back key press, on the auto-param hand-off, on timeout or on an exception.
        Thread t = new Thread() {
            // This is a field initializer, so the Handler is built on the thread that calls
            // showProgressDialog, not on the worker. The timeout toast is therefore shown on the
            // caller's looper.
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(getApplicationContext(), "Data is no more received", Toast.LENGTH_SHORT).show();
                    super.handleMessage(msg);
                }
            };

            @Override
            public void run() {
                int loopCount = 0;
                int percent = 0;
                int timeCount = 0;
                boolean waitLoop = true;
                // The flag is raised here, on the worker, after showProgressDialog has lowered it.
                // A back key press or dismissProgressDialog lowers it again to end the loop.
                m_dialogFlag = true;
                while (m_dialogFlag) {
                    try {
                        sleep(200);
                        // A changed mySeq counts as new data and restarts the timeout count.
                        if (mySeq != loopCount) {
                            timeCount = 0;
                            if (progressDialog != null) {

                                if (mySeq == 1) {
                                    percent = 1;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setVisibility(View.GONE);
                                        }
                                    });

                                    // Sequence 1 is handled above, so progress counts from the
                                    // second packet. Example: getReadLenEx() 5000 gives
                                    // totalReadCnt 50, and mySeq 26 gives 50 percent. The result
                                    // is capped at 100.
                                    percent = (int) Math.min(100, ((mySeq - 1) * 100f / totalReadCnt));

                                    if (mySeq != 0 && percent <= 0)
                                        percent = 1;

                                    if (percent > 1)
                                        progressDialog.setMessage("Transfering");
                                }
                                progressDialog.setProgress(percent);
                                // For the auto-param title with auto-receive on, control passes to
                                // mainHandler with what 4. waitLoop is cleared, so the device is
                                // not cancelled and the dialog is not dismissed here.
                                if (title.equalsIgnoreCase("Auto Param Calculating") && pref.getAutoReceiveFlag()) {
                                    waitLoop = false;
                                    Message msg = mainHandler.obtainMessage();
                                    msg.what = 4;
                                    msg.obj = null;
                                    m_dialogFlag = false;
                                    mainHandler.sendMessage(msg);
                                }
                            }
                            loopCount = mySeq;
                        }
                        // give up when no new data arrived for about 15 seconds
                        timeCount++;
                        if (timeCount >= 75) {
                            mTimeoutFlag = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Unless the auto-param hand-off happened, every exit from the loop cancels the
                // transfer and closes the dialog, including the back key and a timeout.
                if (realTimeMode != 1 && waitLoop) {
                    cancel();
                    dismissProgressDialog();
                }

                if (mTimeoutFlag) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }


    /*===============================================================
    cancel()
    =================================================================*/
    void cancel() {
        // The queues are cleared only after the pause, so packets that still arrive during those
        // 200 ms are dropped too.
        mBTService.sendSettingData(null, 0x99);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        mBTService.packetManager.clearQueue();
        if (mBTService.packetManager.rxBigData != null) {
            mBTService.packetManager.rxBigData.clear();
        }
    }

    /*===============================================================
    cancel_rt()
    =================================================================*/
    void cancel_rt() {
        // Same steps as cancel(), but with an 800 ms pause before the queues are cleared.
        mBTService.sendSettingData(null, 0x99);
        try {
            Thread.sleep(800);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        mBTService.packetManager.clearQueue();
        if (mBTService.packetManager.rxBigData != null) {
            mBTService.packetManager.rxBigData.clear();
        }
    }


    /*===============================================================
    dismissProgressDialog()
    =================================================================*/
    private void dismissProgressDialog() {
        m_dialogFlag = false;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }


    /*===============================================================
    datasend(byte[] out)
    Sends the data in chunks of at most 18 bytes.
    =================================================================*/
    private synchronized void datasend(byte[] out) {

        // Sends out in pieces of at most 18 bytes, waiting 10 ms after each full piece. For 40
        // bytes the pieces are 18, 18 and 4. When the length is a multiple of 18, the last pass
        // sends a zero-length array.
        int sendSize = 18;
        int currSize = 0;
        int remainSize = 0;
        byte[] tmpx = null;

        // The loop ends only in the branch where fewer than 18 bytes remain, so every call reaches
        // that branch exactly once.
        while (true) {
            remainSize = out.length - currSize;

            if (remainSize < sendSize) {
                tmpx = new byte[remainSize];

                System.arraycopy(out, currSize, tmpx, 0, remainSize);
                mBTService.sendData(tmpx);
                tmpx = null;
                break;
            } else {
                tmpx = new byte[sendSize];
                System.arraycopy(out, currSize, tmpx, 0, sendSize);

                currSize = currSize + sendSize;
                mBTService.sendData(tmpx);
                tmpx = null;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
