package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.view.common.EventListDialog;
import com.alnevex.otdrofix2.view.common.ListViewPopup;
import java.util.ArrayList;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Measurement screen: handles chart zoom, the A/B cursor bars, setting popups, single measurement
 * and real-time start/stop.
 */
public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    private PrefManager pref;
    private BTService mBTService;

    private Context context;
    private Button btnRealTime, btnMeasure, btnMinus, btnPlus, btnPlusY, btnMinusY, btnScreen, btnEvent;
    private ImageView mapMode;
    private ImageView lineLayout, lineLayout1;

    private TextView textDistanceSpan, textPulseWidth, textIOR, textAverage, textStartPos,
            textChooseWavelength;

    private double LIMIT_X = 0.005d, LIMIT_Y = 2.5d;   //  x, y Zoom의 제한 값
    private float MAX_X;
    /**
     * Lower y-axis floor in dB; btnMeasure resets it to -40 or -50 on each measurement.
     */
    private float MIN_Y = -40f;
    private double yDataArray1[];

    private boolean mapFlag;
    public double aBarXValue = 0.0d, bBarXValue = 0.0d;
    private double hBarYValue = 0.0d;
    public float reflYValue = 0.0f;            // distance에서 찍었을 때 delete Event를 위해 dB 값 저장 용도
    public float adB = 0.0f, bdB = 0.0f;
    private double currentMinX, currentMaxX;
    private FrameLayout leftLayout, rightLayout, leftLayout1, rightLayout1, mapLayout;
    private GraphicalView chartView;
    XYMultipleSeriesRenderer renderer;
    private LinearLayout chartLayout, summeryLayout, summeryLayout2, settingLayout;

    private float mDistanceSpan;
    private float mIOR;
    public float mStartPos;
    private boolean mRealTimeRun = false;
    private boolean mHrMode = false;
    private int mFastMode;
    private int realTimeMode;
    private boolean isBtConnected = true;
    private ImageView bleConnectStatus;


    private ArrayList<KeyEvents.EventItemReal> eventList1;
    private int seriesIndex;
    private String[] arrDistanceSpan, arrPulse, arrAverage, arrChooseWaveLength;
    public boolean barAFlag, barBFlag;
    boolean rtON = false;

    public String cursor;

    private int oldAvr;
    private int oldCoreNo;
    private int realTimeFileReveived = 0;                 // 기기에서 보낸 실시간 데이터 및 grid 데이터를 받았는지 여부
    private int m_realTimeSeq;
    private TextView textFileNo;

    private int rt = 0;
    /**
     * Each flag is 1 only while real-time has overridden that preference; the stop paths restore
     * the preference and reset the flag to 0.
     */
    private int flagSOR = 0, flagPDF = 0, flagXLS = 0, flagPrefix = 0;

    @Override
    public void onClick(View v) {
        double mid;
        double leftX, rightX;
        ArrayList<KeyEvents.EventItemReal> evtListNew;

        switch (v.getId()) {
            case R.id.btnExtendVisible:
                // Each press toggles the extended settings panel between shown and gone.
                int view = settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                settingLayout.setVisibility(view);
                break;
            case R.id.btnEvent:
                // A null or empty event list shows a message instead of the event popup.
                if (eventList1 != null && eventList1.size() != 0) {
                    int evtNum = 0;
                    float mPrevEvent = 0.0f;
                    int evtQty;

                    adB = (float) getdBValue_A(aBarXValue);
                    bdB = (float) getdBValue_B(bBarXValue);

                    int stIdx, endIdx;

                    stIdx = convertKmIdx((float) aBarXValue);
                    endIdx = convertKmIdx((float) bBarXValue);

                    // The maximum starts from the first sample of the whole trace. If endIdx <=
                    // stIdx (B left of A), the loop does not run and that first sample is kept.
                    double maxValue = yDataArray1[0]; // 배열 최대값 저장 변수

                    for (int i = stIdx; i < endIdx; i++) {
                        if (maxValue < yDataArray1[i]) {
                            maxValue = yDataArray1[i];
                        }
                    }

                    // Reflection height is the peak between the bars minus the A bar level. A peak
                    // of -10 dB with adB -25 gives 15.
                    reflYValue = (float) maxValue - adB;

                    evtListNew = new ArrayList<>();

                    // Event List 담기
                    evtListNew = eventList1;
                    evtQty = eventList1.size();

                    // Computes the 1-based delete position from where the A bar sits among events
                    // sorted by km. Later events overwrite earlier writes, so the last match wins.
                    // With events at 1.0, 2.5 and 4.0 km: A=3.0 gives 3, A=5.0 gives 4 (evtQty+1),
                    // and A=0.5 gives 1. If A equals an event position or is 0, that event writes
                    // nothing, so A=0 leaves the stored DelPos unchanged.
                    for (KeyEvents.EventItemReal evtItem : evtListNew) {
                        float evtPosKm = evtItem.getEventLocationKm();

                        if (mPrevEvent < aBarXValue && aBarXValue < evtPosKm) {
                            pref.setDelPos(evtNum + 1);
                        } else if (aBarXValue > evtPosKm) {
                            pref.setDelPos(evtQty + 1);
                        }

                        mPrevEvent = evtPosKm;
                        evtNum++;
                    }

                    // These are written before startActivity, so they are already stored when the
                    // popup opens.
                    pref.setDistAbar((float) aBarXValue);
                    pref.setAbardB(adB);
                    pref.setBbardB(bdB);
                    pref.setRefdB(reflYValue);

                    // ListView Popup 생성
                    Intent intent = new Intent(context, EventListDialog.class);
                    // putExtra resolves to the Serializable overload here, so every EventItemReal
                    // in the list must be serializable when the intent is sent.
                    intent.putExtra("EXTRA_EVENT_LIST", eventList1);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_event), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.chooseWavelength:
                Intent intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrChooseWaveLength);
                // The request code tells the result handler which list a choice came from: 5
                // wavelength, 1 span, 2 average, 3 pulse width.
                startActivityForResult(intent, 5);
                break;
            case R.id.textDistanceSpan:
                intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrDistanceSpan);
                startActivityForResult(intent, 1);
                break;
            case R.id.textAverage:
                intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrAverage);
                startActivityForResult(intent, 2);
                break;
            case R.id.btnScreen:
                takeScreenshot();
                break;
            case R.id.textStartPos:
                final AlertDialog.Builder alertStartPos = new AlertDialog.Builder(MeasureActivity.this);
                alertStartPos.setTitle("Title");
                alertStartPos.setMessage("Message");
                final EditText input1 = new EditText(MeasureActivity.this);

                // Without the signed flag the keyboard offers no minus sign.
                input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                alertStartPos.setView(input1);
                alertStartPos.setTitle("Dummy Fiber Launch Position");
                alertStartPos.setMessage("Input the length (m)");
                String totVal = "" + pref.getStartPos();
                input1.setText(totVal);
                alertStartPos.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input that CommonUtil.isNull reports as empty resets the launch position
                        // to 0 m.
                        if (CommonUtil.isNull(input1.getText().toString())) {
                            textStartPos.setText("0.0" + " m");
                            pref.setStartPos(0f);
                        } else {
                            mStartPos = Float.valueOf(input1.getText().toString());
                            textStartPos.setText(mStartPos + " m");
                            pref.setStartPos(mStartPos);
                        }
                    }
                });
                alertStartPos.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled
                    }
                });
                alertStartPos.show();
                break;
            case R.id.textIOR:
                final AlertDialog.Builder alertIOR = new AlertDialog.Builder(MeasureActivity.this);

                alertIOR.setTitle("Title");
                alertIOR.setMessage("Message");
                final EditText input = new EditText(MeasureActivity.this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                alertIOR.setView(input);
                alertIOR.setTitle("IOR");
                alertIOR.setMessage("Input IOR(input 0 for default: 1.46");
                totVal = "" + pref.getIOREx();
                input.setText(totVal);

                alertIOR.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty input is treated like 0, i.e. the default IOR
                        String iorText = input.getText().toString().trim();
                        mIOR = iorText.isEmpty() ? 0.0f : Float.valueOf(iorText);
                        if (mIOR == 0.0f) mIOR = 1.46f;
                        textIOR.setText("" + mIOR);
                        pref.setIOREx(mIOR);

                        boolean ret = pref.getHrMode();

                        boolean hrMode = ret;
                        // Read length depends on span, IOR and HR mode, so it is recomputed and
                        // stored whenever IOR changes.
                        int readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
                        pref.setReadLenEx(readLen);

                    }
                });

                alertIOR.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled
                    }
                });
                alertIOR.show();
                break;
            case R.id.textPulseWidth:
                // Pulse widths are offered only after a distance span is set; with span 0, dialog
                // 4 is shown instead.
                if (mDistanceSpan == 0.0f) {
                    createDialog(4).show();
                    break;
                } else {
                    String[] items = arrPulse;
                    intent = new Intent(context, ListViewPopup.class);
                    intent.putExtra("ITEMS", items);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.btnMeasure:
                // A normal measurement needs Bluetooth enabled and the device connected.
                if (!mBTService.bluetoothEnable() || !isBtConnected) {
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected), Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                    break;
                }

                // Measure pressed during real-time first stops real-time and restores the
                // overridden settings, then continues into a normal measurement.
                if (mRealTimeRun) {

                    cancel_rt();

                    mRealTimeRun = false;
                    pref.setAverageEx(oldAvr);
                    textAverageSetText(oldAvr);
                    if (flagPrefix == 1) {
                        flagPrefix = 0;
                        int intCoreNo = oldCoreNo;
                        String newSORFilePrefix = String.valueOf(intCoreNo);
                        pref.setCoreSOR(newSORFilePrefix);
                        pref.setPrefixChk(true);
                    }

                    if (flagSOR == 1) {
                        flagSOR = 0;
                        pref.setSaveSOR(false);
                    }

                    if (flagPDF == 1) {
                        flagPDF = 0;
                        pref.setSavePDF(true);
                    }

                    if (flagXLS == 1) {
                        flagXLS = 0;
                        pref.setSaveXLS(true);
                    }

                    realTimeSelectedBtn(false);

                    textDistanceSpan.setClickable(true);
                    textPulseWidth.setClickable(true);
                    textIOR.setClickable(true);
                    textAverage.setClickable(true);
                    textStartPos.setClickable(true);
                    textChooseWavelength.setClickable(true);
                    btnEvent.setClickable(true);
                    btnPlus.setClickable(true);
                    btnMinus.setClickable(true);
                    btnPlusY.setClickable(true);
                    btnMinusY.setClickable(true);
                    textFileNo.setText("");
                    mapMode.setClickable(true);
                }

                // Long averaging with a wide pulse gets a deeper y floor. MIN_Y also caps how far
                // btnPlusY and btnMinusY may zoom.
                if (pref.getAverageEx() >= 65536 && pref.getPulseWidthEx() >= 500) {
                    MIN_Y = -50.0f;
                } else {
                    MIN_Y = -40.0f;
                }

                // Real-time start sets both modes to 1, so they are cleared here before
                // btnMeasureProcess(0).
                mFastMode = 0;
                pref.setFastMode(0);
                realTimeMode = 0;
                pref.setRealTimeMode(0);

                pref.setBarApos((float) aBarXValue);
                pref.setBarBpos((float) bBarXValue);

                btnMeasureProcess(0);

                pref.setOpenModFile(0);

                if(pref.getAutoParamFlag()) {
                    showProgressDialog("Auto Param Calculating");
                }else{
                    showProgressDialog("Averaging");
                }

                break;
            case R.id.mapMode:
                // The map view can only be entered when events exist and real-time mode is off;
                // the trace view can always be restored.
                if (eventList1.size() != 0) {
                    if (mapFlag) {
                        // 1. Trace 모드
                        mapMode.setBackgroundResource(R.drawable.map_new);
                        mapLayout.setVisibility(View.GONE);
                        lineLayout.setVisibility(View.GONE);
                        lineLayout1.setVisibility(View.GONE);
                        chartLayout.setVisibility(View.VISIBLE);
                        leftLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                        leftLayout1.setVisibility(View.VISIBLE);
                        rightLayout1.setVisibility(View.VISIBLE);
                        mapFlag = false;
                    } else {
                        if((pref.getRealTimeMode()) == 0) {
                            // 2. Map모드
                            mapMode.setBackgroundResource(R.drawable.trace_new);
                            mapLayout.setVisibility(View.VISIBLE);
                            makeMap();
                            lineLayout.setVisibility(View.VISIBLE);
                            lineLayout1.setVisibility(View.VISIBLE);
                            chartLayout.setVisibility(View.GONE);
                            leftLayout.setVisibility(View.GONE);
                            leftLayout1.setVisibility(View.GONE);
                            rightLayout.setVisibility(View.GONE);
                            rightLayout1.setVisibility(View.GONE);
                            mapFlag = true;
                        }else{
                            Toast.makeText(this, R.string.mapmode_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.mapmode_fail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnRealTime:
                if (!mBTService.bluetoothEnable()) {
                    realTimeSelectedBtn(false);
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected), Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                    break;
                }

                // On a start press, each setting that real-time overrides is saved and its flag
                // set to 1 so the stop path can restore it. On a stop press the preferences
                // already hold the real-time values, so none of these fire and the flags from the
                // start are kept for the restore below.
                if (pref.getPrefixChk()) {
                    // The stored core prefix must be a decimal integer here, or Integer.valueOf
                    // throws NumberFormatException.
                    oldCoreNo = Integer.valueOf(pref.getCoreSOR());
                    pref.setPrefixChk(false);
                    flagPrefix = 1;
                }

                if (!pref.getSaveSOR()) {
                    pref.setSaveSOR(true);
                    flagSOR = 1;
                }

                if (pref.getSavePDF()) {
                    pref.setSavePDF(false);
                    flagPDF = 1;
                }

                if (pref.getSaveXLS()) {
                    pref.setSaveXLS(false);
                    flagXLS = 1;
                }

                if (mRealTimeRun) {
                    mRealTimeRun = false;
                    pref.setAverageEx(oldAvr);
                    textAverageSetText(pref.getAverageEx());

                    if (flagPrefix == 1) {
                        flagPrefix = 0;
                        int intCoreNo = oldCoreNo;
                        String oldSORFilePrefix = String.valueOf(intCoreNo);
                        pref.setCoreSOR(oldSORFilePrefix);
                        pref.setPrefixChk(true);
                    }

                    if (flagSOR == 1) {
                        flagSOR = 0;
                        pref.setSaveSOR(false);
                    }

                    if (flagPDF == 1) {
                        flagPDF = 0;
                        pref.setSavePDF(true);
                    }

                    if (flagXLS == 1) {
                        flagXLS = 0;
                        pref.setSaveXLS(true);
                    }

                    realTimeSelectedBtn(false);

                    textDistanceSpan.setClickable(true);
                    textPulseWidth.setClickable(true);
                    textIOR.setClickable(true);
                    textAverage.setClickable(true);
                    textStartPos.setClickable(true);
                    textChooseWavelength.setClickable(true);
                    btnEvent.setClickable(true);
                    textFileNo.setText("");
                    mapMode.setClickable(true);
                    rtON = false;
                    cancel();
                } else {
                    // Real-time cannot start while the map view is shown.
                    if(mapFlag) {
                        Toast.makeText(context, getResources().getString(R.string.mapmode_realtime), Toast.LENGTH_SHORT).show();
                    }else {
                        rt = 0;

                        if(pref.getAutoParamFlag()){
                            textFileNo.setText("REAL-TIME (Auto-Span)");
                            textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
                            // Real-time always starts from a 0 m launch position, whatever was
                            // entered before.
                            pref.setStartPos(0f);
                            textStartPos.setText("0.0" + " m");
                        }else {
                            textFileNo.setText("REAL-TIME");
                            textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
                            pref.setStartPos(0f);
                            textStartPos.setText("0.0" + " m");
                        }

                        pref.setBarApos((float) aBarXValue);
                        pref.setBarBpos((float) bBarXValue);
                        // HR mode is switched off, in the field and in preferences, when real-time
                        // starts.
                        if (mHrMode) {
                            mHrMode = false;
                            pref.setHrMode(mHrMode);
                        }

                        // The user's average is kept in oldAvr and replaced by 1024, shown as one
                        // second; both stop paths write oldAvr back.
                        oldAvr = pref.getAverageEx();
                        pref.setAverageEx(1024);
                        textAverage.setText(R.string.one_sec);

                        mRealTimeRun = true;
                        realTimeFileReveived = 0;
                        realTimeSelectedBtn(true);
                        // These settings stay locked while real-time runs; both stop paths unlock
                        // them.
                        textIOR.setClickable(false);
                        textAverage.setClickable(false);
                        btnEvent.setClickable(false);
                        textStartPos.setClickable(false);
                        mapMode.setClickable(false);

                        rtON = true;

                        realTimeMode = 1; //Real Time Mode
                        pref.setRealTimeMode(realTimeMode);
                        mFastMode = 1;
                        pref.setFastMode(mFastMode);

                        btnMeasureProcess(1);
                        showProgressDialog("Real Time...");
                        m_realTimeSeq = 0;
                    }
                }
                break;
            case R.id.btnPlus:
                if (renderer != null) {
                    // Zoom in halves the x window around the selected bar, or around the centre if
                    // no bar is selected. "left" holds the new width. A 0..10 window with A at 9.5
                    // becomes 7..12, then is clamped to 5..10.
                    if (renderer.getXAxisMax() - renderer.getXAxisMin() > LIMIT_X) {
                        double left = (renderer.getXAxisMax() - renderer.getXAxisMin()) / 2d;
                        mid = (renderer.getXAxisMax() + renderer.getXAxisMin()) / 2d;

                        if (barAFlag) {
                            leftX = aBarXValue - left / 2d;
                            rightX = aBarXValue + left / 2d;

                            // Clamping keeps the width and shifts the window inside 0..MAX_X. If
                            // the width exceeds MAX_X, the window becomes 0..MAX_X.
                            if (leftX < 0) {
                                leftX = 0;
                                rightX = left;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - left;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        } else if (barBFlag) {
                            leftX = bBarXValue - left / 2d;
                            rightX = bBarXValue + left / 2d;

                            if (leftX < 0) {
                                leftX = 0;
                                rightX = left;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - left;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        } else {
                            leftX = mid - left / 2d;
                            rightX = mid + left / 2d;

                            if (leftX < 0) {
                                leftX = 0;
                                rightX = left;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - left;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        }

                    } else {
                        // At the minimum width the axis is left as is and only the limit message
                        // is shown.
                        leftX = renderer.getXAxisMin();
                        rightX = renderer.getXAxisMax();
                        Toast.makeText(context, getResources().getString(R.string.limit_x), Toast.LENGTH_SHORT).show();
                    }

                    renderer.setXAxisMin(leftX);
                    renderer.setXAxisMax(rightX);
                    updateChartView(aBarXValue, bBarXValue, 1);
                    chartView.repaint();
                }
                break;
            case R.id.btnMinus:
                if (renderer != null) {
                    // Zoom out doubles the width about the same anchor. A 2..4 window centred at 3
                    // becomes 1..5, then gets the same clamping as zoom in.
                    double left = renderer.getXAxisMin();
                    double right = renderer.getXAxisMax();
                    double len = right - left;
                    len *= 2d;
                    mid = (left + right) / 2d;

                    if (barAFlag) {
                        left = aBarXValue - len / 2d;
                        right = aBarXValue + len / 2d;
                    } else if (barBFlag) {
                        left = bBarXValue - len / 2d;
                        right = bBarXValue + len / 2d;
                    } else {
                        left = mid - len / 2d;
                        right = mid + len / 2d;
                    }

                    if (left < 0) {
                        left = 0;
                        right = len;
                        if (right > MAX_X) right = MAX_X;
                    } else {
                        if (right > MAX_X) {
                            right = MAX_X;
                            left = right - len;
                            if (left < 0) left = 0;
                        }
                    }

                    renderer.setXAxisMin(left);
                    renderer.setXAxisMax(right);
                    updateChartView(aBarXValue, bBarXValue, 1);
                    chartView.repaint();

                }
                break;
            case R.id.btnPlusY:
                if (barAFlag || barBFlag) {
                    if (renderer != null) {
                        double upY = renderer.getYAxisMax();
                        double lowY = renderer.getYAxisMin();
                        double distance = upY - lowY;

                        // Y zoom in runs only while the span is above LIMIT_Y and at most -MIN_Y,
                        // e.g. up to 40 when MIN_Y is -40. A zero hBarYValue stops it with the
                        // limit message.
                        if (distance > LIMIT_Y && distance <= -MIN_Y) {
                            if (hBarYValue == 0.0d) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(lowY);
                                renderer.setYAxisMax(upY);
                                break;
                            }

                            // 절반 범위, 음수
                            distance = -(distance / 2d);

                            if (barAFlag) {
                                // A bar level at or below MIN_Y leaves the axis unchanged.
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(lowY);
                                    renderer.setYAxisMax(upY);
                                } else {
                                    upY = hBarYValue - distance / 2d;
                                    lowY = hBarYValue + distance / 2d;
                                }
                            }

                            if (barBFlag) {
                                if (hBarYValue <= MIN_Y) {
                                    Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                    renderer.setYAxisMin(lowY);
                                    renderer.setYAxisMax(upY);
                                } else {
                                    upY = hBarYValue - distance / 2d;
                                    lowY = hBarYValue + distance / 2d;
                                }
                            }

                            if (lowY > 0) {
                                lowY = 0;
                                upY = distance;

                                if (upY < MIN_Y) {
                                    upY = MIN_Y;
                                }
                            }

                            renderer.setYAxisMin(lowY);
                            renderer.setYAxisMax(upY);
                            updateChartView(aBarXValue, bBarXValue, 1);
                            chartView.repaint();
                        } else if (distance <= LIMIT_Y) {
                            Toast.makeText(context, getResources().getString(R.string.limit_x), Toast.LENGTH_SHORT).show();

                            renderer.setYAxisMin(lowY);
                            renderer.setYAxisMax(upY);
                            updateChartView(aBarXValue, bBarXValue, 1);
                            chartView.repaint();
                        }
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMinusY:
                if (barAFlag || barBFlag) {
                    if (renderer != null) {
                        // The names are reversed here: upY holds the axis minimum and lowY the
                        // maximum, matching the setters at the end.
                        double upY = renderer.getYAxisMin();
                        double lowY = renderer.getYAxisMax();
                        double distance = lowY - upY;
                        // Distance is twice the span and negative. From -30..0 with hBarYValue -10
                        // it is -60, giving -40..20.
                        distance *= -2d;

                        if (barAFlag) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(upY);
                                renderer.setYAxisMax(lowY);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                                lowY = hBarYValue - distance / 2d;
                                upY = hBarYValue + distance / 2d;
                            }
                        }

                        if (barBFlag) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();

                                renderer.setYAxisMin(upY);
                                renderer.setYAxisMax(lowY);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                                lowY = hBarYValue - distance / 2d;  //상위
                                upY = hBarYValue + distance / 2d;
                            }
                        }

                        // A minimum below MIN_Y is pinned to MIN_Y with the maximum at 0. With
                        // hBarYValue -20 the result is -40..0 instead of -50..10.
                        if (upY < MIN_Y) {
                            upY = MIN_Y;
                            lowY = distance;
                            if (lowY < 0) lowY = 0;
                        }

                        renderer.setYAxisMax(lowY);
                        renderer.setYAxisMin(upY);
                        updateChartView(aBarXValue, bBarXValue, 1);
                        chartView.repaint();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnImgA:
                selectBar(true, false);
                cursor = "A";
                seriesIndex = 1;

                updateChartView(aBarXValue, bBarXValue, 1);

                // An A bar outside the visible range moves to the quarter point. With currentMinX
                // 2 and currentMaxX 6 it lands at 3. The sum is cast to float first, so the result
                // has float precision.
                if(aBarXValue <= currentMinX || aBarXValue >= currentMaxX) {
                    mid = ((float) (currentMaxX + currentMinX) / 2f) + currentMinX;
                    aBarXValue = mid/2;

                    updateChartView(aBarXValue, bBarXValue, 1);
                }else{
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            case R.id.btnImgB:
                selectBar(false, true);
                seriesIndex = 2;
                cursor = "B";

                updateChartView(aBarXValue, bBarXValue, 1);
                // A B bar outside the visible range moves to the three-quarter point; 2..6 puts it
                // at 5.
                if(bBarXValue <= currentMinX || bBarXValue >= currentMaxX) {
                    mid = ((float) (currentMinX + currentMaxX) / 2f) + currentMaxX;
                    bBarXValue = mid/2;

                    updateChartView(aBarXValue, bBarXValue, 1);
                }else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            // Tapping either summary panel swaps it for the other.
            case R.id.summeryLayout:
                summeryLayout.setVisibility(View.GONE);
                summeryLayout2.setVisibility(View.VISIBLE);
                break;
            case R.id.summeryLayout2:
                summeryLayout.setVisibility(View.VISIBLE);
                summeryLayout2.setVisibility(View.GONE);
                break;
        }
    }


}
