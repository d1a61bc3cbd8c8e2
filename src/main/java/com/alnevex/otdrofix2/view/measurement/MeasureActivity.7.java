package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.parser.OpenSorFileThread;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.DataPts;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import java.util.ArrayList;
import java.util.Locale;

public class MeasureActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {

    private Sor orgSor;                                      // 원본 sor file
    private Context context;
    private OpenSorFileThread openSorThread;

    private float range = 0;

    private ProgressBar progress;
    private float pixelDistance = 0;
    private boolean updateMapFlag = false; // map 모드로 그릴 것인지 결정

    private String sor; // sor file name
    private float mDistanceSpan = 0;                        // 거리 범위
    private int mPulseWidthEx;                              // 펄스 폭

    private double[] xDataArray1 = null;
    private double[] yDataArray1 = null;

    private double[] xDataArray1_2 = null;
    private double[] yDataArray1_2 = null;

    private double[] xDataArray1_3 = null;
    private double[] yDataArray1_3 = null;

    private ArrayList<KeyEvents.EventItemReal> eventList1 = null;

    private LinearLayout chartLayout;                       // chartView Layout
    private FrameLayout leftLayout, rightLayout;
    private FrameLayout mapLayout;
    private ImageView mapMode;
    private ImageView lineLayout, lineLayout1;
    private PrefManager pref;

    private TextView textFileNo, textIOR;  // Setting Info
    private float MAX_X;// view 최대 값
    private double LIMIT_X = 0.005;  // Resolution 설정용
    public double aBarXValue = 0, bBarXValue = 0;
    private boolean mapFlag;
    private float INTERPOLATION_FACTOR = 4; // 보간 계수


    private void startOpenSorFileThread(String filename) {
        openSorThread = new OpenSorFileThread(context, filename, new OpenSorFileThread.OpenSorCallback() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        dismissProgressDialog(); // RoundProgressDialog 닫기
                        Toast.makeText(context, R.string.open_file_notify, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCompleted(boolean isCompleted, Sor sor) {
                 orgSor= sor;

                double distanceKm = sor.getFixedParams().realDistanceKm();  // 실제 거리
                int dptCounts = sor.getFixedParams().realDataCount();       // 실제 데이터 길이

                // This is the kilometres covered by one data point. For example, 20 km over 16000
                // points gives 0.00125 km.
                pixelDistance = ((float) distanceKm / dptCounts);   // 화소당 거리 .

                // Traces of 99 km or longer use an interpolation factor of 8. Shorter ones use 4.
                if (distanceKm >= 99) {
                    INTERPOLATION_FACTOR = 8;
                } else {
                    INTERPOLATION_FACTOR = 4;
                }


                orgSor.getFixedParams().setARD_aquisitionRangeDistance(dptCounts); // Actual range distance
                MAX_X = 0;
                // This works out to about distanceKm again (0.00125 * 16000 = 20), apart from
                // float rounding. The max with 0 keeps it from going negative.
                MAX_X = Math.max(MAX_X, pixelDistance * dptCounts);
                // The trace end is kept 0.05 km short of the full distance, so 20 km gives 19.95.
                range = (float) (distanceKm - 0.05);

                //Resolution 재설정
                if (distanceKm <= 8) {
                    LIMIT_X = 0.01;
                } else if (distanceKm <= 15) {
                    LIMIT_X = 0.015;
                } else if (distanceKm <= 35) {
                    LIMIT_X = 0.02;
                } else if (distanceKm <= 45) {
                    LIMIT_X = 0.1;
                } else if (distanceKm <= 55) {
                    LIMIT_X = 0.2;
                } else {
                    LIMIT_X = 0.4;
                }

                // Only the first scale-factor block is plotted.
                DataPts.Dtp_ScaleFactor dtpScaleFactor = sor.getDataParams().getFactorList().get(0);
                int totalPoints = dataPointCount(sor, dtpScaleFactor);

                xDataArray1 = new double[totalPoints];
                yDataArray1 = new double[totalPoints];

                xDataArray1_2 = new double[totalPoints / 2];
                yDataArray1_2 = new double[totalPoints / 2];

                xDataArray1_3 = new double[totalPoints / 3];
                yDataArray1_3 = new double[totalPoints / 3];

                double xConst = pixelDistance;
                for (int i = 0; i < totalPoints; i++) {
                    xDataArray1[i] = i * xConst;
                    // Masking with 0xFFFF reads each sample as unsigned 16-bit before it is
                    // negated and scaled. For example, a stored -1 becomes 65535, which is -65.535
                    // at scale factor 1000.
                    yDataArray1[i] = (double) ((0xFFFF & dtpScaleFactor.getDSFList().get(i)) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }
                for (int i = 0; i < totalPoints / 2; i++) {
                    // The half-density copy keeps the true distance axis by using i * 2. With 7
                    // points it holds 3 entries, taken from samples 0, 2 and 4. Integer division
                    // drops the odd last sample.
                    xDataArray1_2[i] = i * 2 * xConst;
                    yDataArray1_2[i] = (double) ((0xFFFF & (dtpScaleFactor.getDSFList().get(i * 2))) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }
                for (int i = 0; i < totalPoints / 3; i++) {
                    // The third-density copy follows the same rule. With 7 points it holds 2
                    // entries, taken from samples 0 and 3.
                    xDataArray1_3[i] = i * 3 * xConst;
                    yDataArray1_3[i] = (double) ((0xFFFF & (dtpScaleFactor.getDSFList().get(i * 3))) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }

                eventList1 = sor.getEventListForRead();

                // Everything above runs in the loader callback. Views are only touched inside this
                // Runnable, after the arrays and the event list have been filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For buffer files the progress dialog is left open.
                        if (filename.contains("buffer")) {
                        } else {
                            dismissProgressDialog(); // RoundProgressDialog 닫기
                        }

                        initRenderer();
                        showSettingValue(sor);

                        // Cumulative loss needs at least one event, because it places the B bar at
                        // each event location.
                        if (eventList1.size() != 0) {
                            CumulateLoss();
                        }

                        // The map is drawn only when events exist and a map update was requested.
                        // The flag is cleared so that the next load shows the chart unless it is
                        // set again.
                        if (eventList1.size() != 0 && updateMapFlag) {
                            makeMap();
                            updateMapFlag = false;
                        } else {
                            mapMode.setBackgroundResource(R.drawable.map_new);
                            mapLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            lineLayout1.setVisibility(View.GONE);
                            chartLayout.setVisibility(View.VISIBLE);
                            leftLayout.setVisibility(View.VISIBLE);
                            rightLayout.setVisibility(View.VISIBLE);
                            mapFlag = false;
                        }

                        if (pref.getRealTimeMode() == 0) {
                            // 저장 설정이 있으면 자동저장
                            if (pref.getSavePDF()) {
                                // This Handler is created inside the UI Runnable, so it posts to
                                // the main thread. The save runs 50 ms after this Runnable has
                                // finished.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        savePdf();
                                    }
                                }, 50);
                            }
                            // PDF and Excel can both be scheduled with the same delay. The PDF
                            // save is posted first.
                            if (pref.getSaveXLS()) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveExcel();
                                    }
                                }, 50);
                            }
                        }
                    }
                });
            }
        });
        // Both branches start the loader. The save dialog is shown first only when real-time mode
        // is off and SOR save mode is 1.
        if (pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 1) {
            SaveDialog();
            openSorThread.start();
        } else {
            openSorThread.start();
        }
    }

    /**
     * This loads a file in the same way as startOpenSorFileThread, but sets up the chart with
     * initRendererModSor.
     */
    private void startOpenSorModFileThread(String filename) {

        openSorThread = new OpenSorFileThread(context, filename, new OpenSorFileThread.OpenSorCallback() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        dismissProgressDialog(); // RoundProgressDialog 닫기
                        Toast.makeText(context, R.string.open_file_notify, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCompleted(boolean isCompleted, Sor sor) {
                // otdr mod file open
                orgSor = sor;
                double distanceKm = sor.getFixedParams().realDistanceKm();  // 실제 거리
                int dptCounts = sor.getFixedParams().realDataCount();       // 실제 데이터 길이

                pixelDistance = ((float) distanceKm / dptCounts);   // 화소당 거리 .

                if (distanceKm >= 99)
                    INTERPOLATION_FACTOR = 8;
                else
                    INTERPOLATION_FACTOR = 4;


                orgSor.getFixedParams().setARD_aquisitionRangeDistance(dptCounts); // Actual range distance
                MAX_X = 0;
                MAX_X = Math.max(MAX_X, pixelDistance * dptCounts);
                range = (float) (distanceKm - 0.05);

                //Resolution 재설정
                if (distanceKm <= 8) {
                    LIMIT_X = 0.01;
                } else if (distanceKm <= 15) {
                    LIMIT_X = 0.015;
                } else if (distanceKm <= 35) {
                    LIMIT_X = 0.02;
                } else if (distanceKm <= 45) {
                    LIMIT_X = 0.1;
                } else if (distanceKm <= 55) {
                    LIMIT_X = 0.2;
                } else {
                    LIMIT_X = 0.4;
                }

                DataPts.Dtp_ScaleFactor dtpScaleFactor = sor.getDataParams().getFactorList().get(0);
                int totalPoints = dataPointCount(sor, dtpScaleFactor);

                xDataArray1 = new double[totalPoints];
                yDataArray1 = new double[totalPoints];

                xDataArray1_2 = new double[totalPoints / 2];
                yDataArray1_2 = new double[totalPoints / 2];

                xDataArray1_3 = new double[totalPoints / 3];
                yDataArray1_3 = new double[totalPoints / 3];

                double xConst = pixelDistance;
                for (int i = 0; i < totalPoints; i++) {
                    xDataArray1[i] = i * xConst;
                    yDataArray1[i] = (double) ((0xFFFF & dtpScaleFactor.getDSFList().get(i)) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }
                for (int i = 0; i < totalPoints / 2; i++) {
                    xDataArray1_2[i] = i * 2 * xConst;
                    yDataArray1_2[i] = (double) ((0xFFFF & (dtpScaleFactor.getDSFList().get(i * 2))) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }
                for (int i = 0; i < totalPoints / 3; i++) {
                    xDataArray1_3[i] = i * 3 * xConst;
                    yDataArray1_3[i] = (double) ((0xFFFF & (dtpScaleFactor.getDSFList().get(i * 3))) * -1) / dtpScaleFactor.getSF_scaleFactor();
                }

                eventList1 = sor.getEventListForRead();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filename.contains("buffer")) {
                        } else {
                            dismissProgressDialog(); // RoundProgressDialog 닫기
                        }

                        // This call is the only step that differs from startOpenSorFileThread.
                        initRendererModSor();
                        showSettingValue(sor);

                        if (eventList1.size() != 0) {
                            CumulateLoss();
                        }

                        if (eventList1.size() != 0 && updateMapFlag) {
                            makeMap();
                            updateMapFlag = false;
                        } else {
                            mapMode.setBackgroundResource(R.drawable.map_new);
                            mapLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.GONE);
                            lineLayout1.setVisibility(View.GONE);
                            chartLayout.setVisibility(View.VISIBLE);
                            leftLayout.setVisibility(View.VISIBLE);
                            rightLayout.setVisibility(View.VISIBLE);
                            mapFlag = false;
                        }

                        if (pref.getRealTimeMode() == 0) {
                            // 저장 설정이 있으면 자동저장
                            if (pref.getSavePDF()) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        savePdf();
                                    }
                                }, 50);
                            }
                            if (pref.getSaveXLS()) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveExcel();
                                    }
                                }, 50);
                            }
                        }
                    }
                });

            }
        });
        if (pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 1) {
            SaveDialog();
            openSorThread.start();
        } else {
            openSorThread.start();
        }
    }

    private static int dataPointCount(Sor sor, DataPts.Dtp_ScaleFactor dtpScaleFactor) {
        int declared = sor.getDataParams().getTNDP_totalNumberOfDataPoints();
        // Clamps the file's declared point count to the samples actually present, so the loops
        // never index past the list, and the count is never negative. For example, 30000 declared
        // with 29500 samples gives 29500.
        return Math.max(0, Math.min(declared, dtpScaleFactor.getDSFList().size()));
    }

    private void showSettingValue(Sor sor) {
        if (sor.getGenParams().FT_fiberType == 651) {}

        double dist = sor.getFixedParams().realDistanceKm();
        int pulse = sor.getFixedParams().getPWU_pulseWidthsUsed().get(0);
        int i = sor.getFixedParams().getAW_actualWavelength() / 10;
        sor.getFixedParams().getNAV_numOfAverage();
        sor.getFixedParams().getAT_averageTime();
        // The group index is stored scaled by 100000, so 146800 shows as 1.4680.
        float ior = sor.getFixedParams().getGI_groupIndex() / 100000f;
        float f = sor.getDataParams().getFactorList().get(0).getSF_scaleFactor() / 1000f;
        showTextDistanceSpan((float)dist);
        showTextPulseWidthAuto(pulse);

        // The file label is only set when real-time mode is off, SOR save mode is 0 and saving SOR
        // is enabled. Otherwise the existing text stays.
        if (pref.getRealTimeMode() == 0 && pref.getSorSaveMode() == 0) {
            // 불러온 파일 정보표시
            if (pref.getSaveSOR()) {
                if (pref.getOpenModFile() == 0) {
                    textFileNo.setText(pref.getSORFileName() + ".sor"); // mod 옵션이 아닐 때
                    textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
                }
                else {
                    textFileNo.setText(pref.getSORFileName() + "_MOD.sor"); // mod 옵션일 때
                    textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_black_shadow));
                }
            }
        }

        // The index is formatted in the default locale and is not parsed back.
        textIOR.setText(String.format("%.4f", ior));
        updateABValueLayoutView();
        updateChartView(aBarXValue, bBarXValue, 1);
    }

    /**
     * For each loaded event, this finds the loss between the A bar, placed from the pulse width or
     * distance span, and the event location. The result is rounded to 0.01 dB, stored and drawn.
     */
    public void CumulateLoss() {

        ArrayList<KeyEvents.EventItemReal> evtList;
        evtList = new ArrayList<KeyEvents.EventItemReal>();

        int cnt = 0;
        evtList = eventList1;
        int nEvt = eventList1.size();
        for (KeyEvents.EventItemReal e : evtList) {
            double dist = e.getEventLocationKm();
            cnt++;
            // Auto pulse is detected from the field, but fixed pulse values are read from
            // preferences.
            if (mPulseWidthEx == -1) { // 펄스폭 auto

                // A span of 0.5 km or less fails this test and falls to the next branch, so it
                // gets 0.04.
                if (mDistanceSpan <= 5 && mDistanceSpan > 0.5) {
                    aBarXValue = 0.025;
                } else if (mDistanceSpan <= 10) {
                    aBarXValue = 0.04;
                } else if (mDistanceSpan <= 20) {
                    aBarXValue = 0.04;
                } else if (mDistanceSpan <= 30) {
                    aBarXValue = 0.04;
                } else if (mDistanceSpan <= 50) {
                    aBarXValue = 0.062;
                } else {
                    aBarXValue = 0.215;
                }

            } else {
                // Pulse widths above 100 that are not listed here (for example 300) leave
                // aBarXValue at its previous value.
                if (pref.getPulseWidthEx() <= 10) {
                    aBarXValue = 0.008;
                } else if (pref.getPulseWidthEx() <= 20) {
                    aBarXValue = 0.01;
                } else if (pref.getPulseWidthEx() <= 50) {
                    aBarXValue = 0.015;
                } else if (pref.getPulseWidthEx() <= 100) {
                    aBarXValue = 0.025;
                } else if (pref.getPulseWidthEx() == 200) {
                    aBarXValue = 0.04;
                } else if (pref.getPulseWidthEx() == 500) {
                    aBarXValue = 0.062;
                } else if (pref.getPulseWidthEx() == 1000) {
                    aBarXValue = 0.11;
                } else if (pref.getPulseWidthEx() == 2000) {
                    aBarXValue = 0.215;
                } else if (pref.getPulseWidthEx() == 5000) {
                    aBarXValue = 0.55;
                } else if (pref.getPulseWidthEx() == 10000) {
                    aBarXValue = 1.05;
                }
            }
            // 누적손실
            double aLoss = getdBValue_A(aBarXValue);

            // Each event in turn becomes the B bar. After the loop, both bars are left at the last
            // event.
            bBarXValue = dist;
            double bLoss = getdBValue_B(bBarXValue);

            // Locale.US keeps a dot as the decimal mark, so Float.valueOf below can parse the
            // rounded string in any device locale.
            String cumuLoss = String.format(Locale.US, "%.2f", Math.abs(aLoss - bLoss));

            // Only the first 11 events are stored in preferences. Later events still move the B
            // bar and redraw the chart.
            if (cnt ==1) pref.setCumulateLoss1(Float.valueOf(cumuLoss));
            else if (cnt ==2) pref.setCumulateLoss2(Float.valueOf(cumuLoss));
            else if (cnt ==3) pref.setCumulateLoss3(Float.valueOf(cumuLoss));
            else if (cnt ==4) pref.setCumulateLoss4(Float.valueOf(cumuLoss));
            else if (cnt ==5) pref.setCumulateLoss5(Float.valueOf(cumuLoss));
            else if (cnt ==6) pref.setCumulateLoss6(Float.valueOf(cumuLoss));
            else if (cnt ==7) pref.setCumulateLoss7(Float.valueOf(cumuLoss));
            else if (cnt ==8) pref.setCumulateLoss8(Float.valueOf(cumuLoss));
            else if (cnt ==9) pref.setCumulateLoss9(Float.valueOf(cumuLoss));
            else if (cnt ==10) pref.setCumulateLoss10(Float.valueOf(cumuLoss));
            else if (cnt ==11) pref.setCumulateLoss11(Float.valueOf(cumuLoss));
            updateChartView(aBarXValue, bBarXValue, 1);
        }
    }
}
