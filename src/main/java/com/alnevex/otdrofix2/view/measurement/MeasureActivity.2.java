package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.preference.PrefManager;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * This is the measurement screen. It listens for clicks, long clicks and touches on its own
 * widgets and moves the A and B marker bars on the trace chart.
 */
public class MeasureActivity extends Activity implements View.OnClickListener
        , View.OnLongClickListener, View.OnTouchListener {

    private PrefManager pref;

    private ImageView mapMode;
    private boolean mapFlag = false;
    private boolean updateMapFlag = false;

    private ProgressBar progress;

    private LinearLayout chartLayout;
    private LinearLayout leftSideGraph;

    private FrameLayout mapLayout;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private FrameLayout leftLayout1;
    private FrameLayout rightLayout1;

    private ImageView lineLayout;
    private ImageView lineLayout1;

    private LinearLayout settingLayout;

    private Button btnMeasure;
    private Button btnRealTime;
    private Button btnScreen;
    private Button btnEvent;
    private Button btnVisible;
    private Button btnPlus;
    private Button btnMinus;
    private Button btnPlusY;
    private Button btnMinusY;
    private Button imgBarA;
    private Button imgBarB;
    public boolean barAFlag;
    public boolean barBFlag;
    private ImageView reflSave;
    private Button leftArrow;
    private Button rightArrow;
    private Button leftArrowFast;
    private Button rightArrowFast;

    // bluetooth
    private ImageView bleConnectStatus;
    private TextView textConnectStatus;

    private TextView textDistanceSpan;
    private TextView textAverage;
    private TextView textPulseWidth;
    private TextView textStartPos;

    private TextView textIOR;
    private TextView textFileNo;

    private TextView textChooseWavelength;

    private TextView textMeasureA;
    private TextView textMeasureB;
    private TextView textMeasureA_B;
    public TextView textMeasureAdB;
    public TextView textMeasureBdB;
    private TextView textMeasureA_BdB;

    private TextView textSeq;
    private TextView textdBPerKm;

    private float mIOR;

    private float mDistanceSpan;
    private int mPulseWidthEx;
    private int mCodeLenEx;

    private GraphicalView chartView;
    XYMultipleSeriesRenderer renderer;

    private int oldWaveLength;
    private int oldSecond;

    /**
     * Bar positions are in chart x units. The arrow handlers keep them within 0 and range.
     */
    public double aBarXValue = 0.0;
    public double bBarXValue = 0.0;
    /**
     * These are sub-step counters for the A and B bars. They stay within 0..3, and a coarse step
     * resets them to 0.
     */
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;
    /**
     * Quarter steps divide m_step by this value, so four fine presses cover one full step.
     */
    private float INTERPOLATION_FACTOR = 4;

    private double[] xDataArray1;

    private float range;
    private int graphWidth;
    private float pixelDistance;

    private int iFiber;
    /**
     * These are the base averaging counts. Each one doubles the previous, from 1024 to 131072.
     * textAverageSetText scales them by span.
     */
    int averageEx1 = 1024;
    int averageEx2 = 2048;
    int averageEx3 = 4096;
    int averageEx4 = 8192;
    int averageEx5 = 16384;
    int averageEx6 = 32768;
    int averageEx7 = 65536;
    int averageEx8 = 131072;

    private double currentMaxX;
    private double currentMinX;
    private double m_step;

    /**
     * Binds the measurement widgets and loads settings from preferences, so pref must be set and
     * the content view inflated before this runs. This activity handles every click, and long
     * clicks on the measure and zoom buttons.
     */
    private void initLayout() {
        //////////////////////////////////////////
        // initialize button function
        //////////////////////////////////////////

        // widget initialize
        chartLayout = findViewById(R.id.graphLayout); // graph view
        leftSideGraph = findViewById(R.id.leftSideGraph); // graph view
        mapLayout = findViewById(R.id.mapLayout);

        leftLayout = findViewById(R.id.leftLayout); // left arrow
        rightLayout = findViewById(R.id.rightLayout);  // right arrow
        leftLayout1 = findViewById(R.id.leftLayout1);  // left arrow fast
        rightLayout1 = findViewById(R.id.rightLayout1);  // right arrow fast

        lineLayout = findViewById(R.id.lineLayout);
        lineLayout1 = findViewById(R.id.lineLayout1);

        settingLayout = findViewById(R.id.settingLayout);
        btnMeasure = findViewById(R.id.btnMeasure);
        btnMeasure.setOnClickListener(this);
        btnMeasure.setOnLongClickListener(this);
        btnRealTime = findViewById(R.id.btnRealTime);
        btnRealTime.setOnClickListener(this);
        btnScreen = findViewById(R.id.btnScreen);
        btnScreen.setOnClickListener(this);
        btnEvent = findViewById(R.id.btnEvent);
        btnEvent.setOnClickListener(this);
        btnVisible = findViewById(R.id.btnExtendVisible);
        btnVisible.setOnClickListener(this);
        imgBarA = findViewById(R.id.btnImgA);
        imgBarA.setOnClickListener(this);
        imgBarB = findViewById(R.id.btnImgB);
        imgBarB.setOnClickListener(this);
        barAFlag = false;
        barBFlag = false;
        reflSave = findViewById(R.id.reflSave);
        reflSave.setOnClickListener(this);
        mapMode = findViewById(R.id.mapMode);
        mapFlag = false;
        updateMapFlag = false;
        mapMode.setOnClickListener(this);
        textDistanceSpan = findViewById(R.id.textDistanceSpan);
        textDistanceSpan.setPaintFlags(textDistanceSpan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textDistanceSpan.setOnClickListener(this);

        textAverage = findViewById(R.id.textAverage);
        textAverage.setPaintFlags(textAverage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textAverage.setOnClickListener(this);

        textPulseWidth = findViewById(R.id.textPulseWidth);
        textPulseWidth.setPaintFlags(textPulseWidth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textPulseWidth.setOnClickListener(this);

        textIOR = findViewById(R.id.textIOR);
        textIOR.setPaintFlags(textIOR.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textIOR.setOnClickListener(this);

        textFileNo = findViewById(R.id.textFileNo);
        textFileNo.setOnClickListener(this);

        textChooseWavelength = findViewById(R.id.chooseWavelength);
        textChooseWavelength.setPaintFlags(textChooseWavelength.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textChooseWavelength.setOnClickListener(this);

        textStartPos = findViewById(R.id.textStartPos);
        textStartPos.setPaintFlags(textStartPos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textStartPos.setOnClickListener(this);
        // The start position always shows zero when the screen opens, whatever was stored before.
        textStartPos.setText("0.0 m");

        //bluetooth
        bleConnectStatus = findViewById(R.id.bleConnectStatus);
        bleConnectStatus.setOnClickListener(this);

        textConnectStatus = findViewById(R.id.textConnectStatus);
        textSeq = findViewById(R.id.textSeq);

        // The current averaging count is written back and shown. The span-based default below
        // overrides both.
        pref.setAverageEx(pref.getAverageEx());
        textAverageSetText(pref.getAverageEx());

        textIOR.setText("" + pref.getIOREx());
        mDistanceSpan = pref.getDistanceSpanEx();
        oldSecond = pref.getSecond();
        mPulseWidthEx = pref.getPulseWidthEx();
        mCodeLenEx = pref.getCodeLenEx();
        mIOR = pref.getIOREx();

        // Wavelength code 2 maps to 1310. Every other code maps to 1625.
        if (pref.getWaveLength() == 2) {
            oldWaveLength = 1310;
        } else {
            oldWaveLength = 1625;
        }

        pref.setEventClick(0);

        // The averaging count read from preferences is always replaced here by a default set by
        // the span. The three defaults 16384, 8192 and 4096 are averageEx3 times 4, 2 and 1, so
        // each selects the eight_sec label.
        if (pref.getDistanceSpanEx() <= 20) {
            pref.setAverageEx(16384);
            textAverageSetText(pref.getAverageEx());
        } else if (pref.getDistanceSpanEx() <= 50) {
            pref.setAverageEx(8192);
            textAverageSetText(pref.getAverageEx());
        } else {
            pref.setAverageEx(4096);
            textAverageSetText(pref.getAverageEx());
        }

        iFiber = pref.getEndOfFiber();

        textMeasureA = findViewById(R.id.textMeasureA);
        textMeasureB = findViewById(R.id.textMeasureB);
        textMeasureA_B = findViewById(R.id.textMeasureA_B);

        textMeasureAdB = findViewById(R.id.textMeasureAdB);
        textMeasureBdB = findViewById(R.id.textMeasureBdB);
        textMeasureA_BdB = findViewById(R.id.textMeasureA_BdB);

        textdBPerKm = findViewById(R.id.textdBPerKm);

        // longClick
        btnPlus = findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);
        btnPlus.setOnLongClickListener(this);
        btnMinus = findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);
        btnMinus.setOnLongClickListener(this);
        btnPlusY = findViewById(R.id.btnPlusY);
        btnPlusY.setOnClickListener(this);
        btnPlusY.setOnLongClickListener(this);
        btnMinusY = findViewById(R.id.btnMinusY);
        btnMinusY.setOnClickListener(this);
        btnMinusY.setOnLongClickListener(this);

        // Long Click for arrow
        leftArrow = findViewById(R.id.leftArrow);
        // An alpha of 140 out of 255 leaves the arrow backgrounds partly transparent over the
        // chart.
        leftArrow.getBackground().setAlpha(140);
        leftArrow.setOnClickListener(this);
        // The slow arrows pass 250 to the interval listener and the fast arrows pass 300. A single
        // tap still goes to onClick.
        leftArrow.setOnTouchListener(new LongTouchIntervalListener(250) {
            @Override
            public void onTouchInterval() {
                LongClickArrowLeft();
            }
        });
        rightArrow = findViewById(R.id.rightArrow);
        rightArrow.getBackground().setAlpha(140);
        rightArrow.setOnClickListener(this);
        rightArrow.setOnTouchListener(new LongTouchIntervalListener(250) {
            @Override
            public void onTouchInterval() {
                LongClickArrowRight();
            }
        });

        leftArrowFast = findViewById(R.id.leftArrowFast);
        leftArrowFast.getBackground().setAlpha(140);
        leftArrowFast.setOnClickListener(this);
        leftArrowFast.setOnTouchListener(new LongTouchIntervalListener(300) {
            @Override
            public void onTouchInterval() {
                LongClickArrowLeftFast();
            }
        });
        rightArrowFast = findViewById(R.id.rightArrowFast);
        rightArrowFast.getBackground().setAlpha(140);
        rightArrowFast.setOnClickListener(this);
        rightArrowFast.setOnTouchListener(new LongTouchIntervalListener(300) {
            @Override
            public void onTouchInterval() {
                LongClickArrowRightFast();
            }
        });

        showTextDistanceSpan(pref.getDistanceSpanEx());


        showTextPulseWidth(pref.getPulseWidthEx());

        progress = findViewById(R.id.progress);
        // The progress bar is hidden until a measurement makes it visible.
        progress.setVisibility(View.GONE);
    }

    /**
     * Holds the text of the last averaging label that matched. It stays null until
     * textAverageSetText finds a match.
     */
    String currentSec;

    /**
     * Sets the averaging label by matching the count against the base counts scaled by span. Up to
     * 20 the base is multiplied by 4, above 20 up to 50 by 2, and above 50 it is used as is. For
     * example, 4096 shows two_sec at span 20 but eight_sec at span 60. A count that matches
     * nothing leaves the label and currentSec unchanged.
     */
    private void textAverageSetText(int averageEx) {
        // show average text view
        if (pref.getDistanceSpanEx() <= 20) {
            if (averageEx == averageEx1 * 4) {
                textAverage.setText(R.string.two_sec);
                currentSec = "2 sec";
            } else if (averageEx == averageEx2 * 4) {
                textAverage.setText(R.string.four_sec);
                currentSec = "5 sec";
            } else if (averageEx == averageEx3 * 4) {
                textAverage.setText(R.string.eight_sec);
                currentSec = "10 sec";
            } else if (averageEx == averageEx4 * 4) {
                textAverage.setText(R.string.fifteen_sec);
                currentSec = "20 sec";
            } else if (averageEx == averageEx5 * 4) {
                textAverage.setText(R.string.thirty_sec);
                currentSec = "30 sec";
            } else if (averageEx == averageEx6 * 4) {
                textAverage.setText(R.string.one_min);
                currentSec = "1 min";
            } else if (averageEx == averageEx7 * 4) {
                textAverage.setText(R.string.two_min);
                currentSec = "2 min";
            } else if (averageEx == averageEx8 * 4) {
                textAverage.setText(R.string.four_min);
                currentSec = "4 min";
            }
        } else if (pref.getDistanceSpanEx() > 20 && pref.getDistanceSpanEx() <= 50) {
            if (averageEx == averageEx1 * 2) {
                textAverage.setText(R.string.two_sec);
                currentSec = "2 sec";
            } else if (averageEx == averageEx2 * 2) {
                textAverage.setText(R.string.four_sec);
                currentSec = "5 sec";
            } else if (averageEx == averageEx3 * 2) {
                textAverage.setText(R.string.eight_sec);
                currentSec = "10 sec";
            } else if (averageEx == averageEx4 * 2) {
                textAverage.setText(R.string.fifteen_sec);
                currentSec = "20 sec";
            } else if (averageEx == averageEx5 * 2) {
                textAverage.setText(R.string.thirty_sec);
                currentSec = "30 sec";
            } else if (averageEx == averageEx6 * 2) {
                textAverage.setText(R.string.one_min);
                currentSec = "1 min";
            } else if (averageEx == averageEx7 * 2) {
                textAverage.setText(R.string.two_min);
                currentSec = "2 min";
            } else if (averageEx == averageEx8 * 2) {
                textAverage.setText(R.string.four_min);
                currentSec = "4 min";
            }
        } else if (pref.getDistanceSpanEx() > 50) {
            if (averageEx == averageEx1) {
                textAverage.setText(R.string.one_sec);
                currentSec = "1 sec";
            } else if (averageEx == averageEx2) {
                textAverage.setText(R.string.four_sec);
                currentSec = "5 sec";
            } else if (averageEx == averageEx3) {
                textAverage.setText(R.string.eight_sec);
                currentSec = "10 sec";
            } else if (averageEx == averageEx4) {
                textAverage.setText(R.string.fifteen_sec);
                currentSec = "20 sec";
            } else if (averageEx == averageEx5) {
                textAverage.setText(R.string.thirty_sec);
                currentSec = "30 sec";
            } else if (averageEx == averageEx6) {
                textAverage.setText(R.string.one_min);
                currentSec = "1 min";
            } else if (averageEx == averageEx7) {
                textAverage.setText(R.string.two_min);
                currentSec = "2 min";
            } else if (averageEx == averageEx8) {
                textAverage.setText(R.string.four_min);
                currentSec = "4 min";
            }
        }
    }

    /**
     * Moves the selected bar one slow step left and clamps both bars to [0, range]. It then
     * redraws with a third argument chosen by the visible span: 1 up to 13, 100 up to 31, and 200
     * beyond that.
     */
    public void LongClickArrowLeft() {
        selectArrow(true, false);
        leftArrowAction();

        // The clamp runs after the move, so a step past either end stops exactly at 0 or range.
        if (aBarXValue < 0)
            aBarXValue = 0;
        else if (aBarXValue >= range)
            aBarXValue = range;
        if (bBarXValue < 0)
            bBarXValue = 0;
        else if (bBarXValue >= range)
            bBarXValue = range;

        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    /**
     * This is the same sequence as LongClickArrowLeft with the fast step and fast arrow selection.
     */
    public void LongClickArrowLeftFast() {
        selectArrowFast(true, false);
        leftArrowActionFast();

        if (aBarXValue < 0)
            aBarXValue = 0;
        else if (aBarXValue >= range)
            aBarXValue = range;
        if (bBarXValue < 0)
            bBarXValue = 0;
        else if (bBarXValue >= range)
            bBarXValue = range;

        if ((currentMaxX - currentMinX) <= 13) {
            updateChartView(aBarXValue, bBarXValue, 1);
        } else if ((currentMaxX - currentMinX) > 13 && (currentMaxX - currentMinX) <= 31) {
            updateChartView(aBarXValue, bBarXValue, 100);
        } else if ((currentMaxX - currentMinX) > 31 && (currentMaxX - currentMinX) <= 110) {
            updateChartView(aBarXValue, bBarXValue, 200);
        } else {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    /**
     * Reads the current x window from the renderer on every press, so a zoom or pan since the last
     * press is taken into account.
     */
    private void leftArrowAction() {
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        // In achartengine the margins are top, left, bottom, right. This is the chart width
        // without the left and right margins.
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        // The step is 1/200 of the visible x span. For example, a view from 0 to 10 gives a step
        // of 0.05.
        this.m_step = (currentMaxX - currentMinX) / 200;

        // Bar A takes priority when both flags are set. When neither is set, no bar moves.
        if (barAFlag) {
            // When the step is under half of pixelDistance the bar moves in quarter steps.
            // AdetailDelta counts them down as 3, 2, 1, 0 and wraps, so the bar snaps to a sample
            // only on every fourth press.
            if (m_step < (pixelDistance / 2)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }

                AdetailDelta--;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue -= m_step / INTERPOLATION_FACTOR;
                if (AdetailDelta == 0) {
                    // Adding m_step / 4 back before the lookup snaps from the position before the
                    // last quarter step. The bar lands on the sample index that convertKmIdx
                    // returns for that position.
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4)))];
                }

                try {
                    // Each quarter step pauses the calling thread for 100 ms. An interrupt is only
                    // printed, and the step still counts.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Resetting the counter makes a later fine move start a fresh cycle of four
                // quarter steps.
                AdetailDelta = 0;
                aBarXValue -= m_step;
                if (xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];
                }
                // After snapping to a sample, the bar is held at the left edge of the visible
                // window.
                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            // Bar B follows the same rules as bar A, using its own counter BdetailDelta.
            if (m_step < (pixelDistance / 2)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }

                BdetailDelta--;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                bBarXValue -= m_step;
                BdetailDelta = 0;
                if (xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
    }

    /**
     * This matches leftArrowAction except for the coarser step.
     */
    private void leftArrowActionFast() {
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        // The step is 1/20 of the visible x span, ten times the slow arrow's step: a view from 0
        // to 10 gives 0.5. The quarter-step branch is therefore reached only when the view is ten
        // times narrower than for the slow arrow.
        this.m_step = (currentMaxX - currentMinX) / 20; // fast

        if (barAFlag) {
            if (m_step < (pixelDistance / 2)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }

                AdetailDelta--;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue -= m_step / INTERPOLATION_FACTOR;
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                AdetailDelta = 0;
                aBarXValue -= m_step;
                if (xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];
                }
                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            if (m_step < (pixelDistance / 2)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }

                BdetailDelta--;
                if (BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue -= (m_step / INTERPOLATION_FACTOR);
                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4)))];
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                bBarXValue -= m_step;
                BdetailDelta = 0;
                if (xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if (bBarXValue < currentMinX) {
                    bBarXValue = currentMinX;
                }
            }
        }
    }
}
