package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alnevex.otdrofix2.chart.SetupLineChart;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.Sor;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    private Context context;

    private int mMode = 0;
    private double[] xDataArray1;
    private double[] yDataArray1;
    private PointStyle[] lineStyles;// 라인점의 모양 설정한것
    private int[] lineColors;// 각각의 라인의 컬러값 지정하는것
    private String[] lineTitles;// 라인의 이름 지정하는 것
    private List<double[]> yValues;
    private List<double[]> xValues;
    private LinearLayout chartLayout;
    private GraphicalView chartView;
    // 다중 라인차트 렌더러 객체변수
    XYMultipleSeriesRenderer renderer;
    // 시리즈별로 그릴 데이터
    private XYMultipleSeriesDataset dataset;
    private double currentMaxX,currentMinX;
    private Sor orgSor;
    private TextView textPulseWidth, textDistanceSpan;
    private String[] arrDistanceSpan;
    private double m_step;
    private PrefManager pref;
    private float range;
    private float pixelDistance;
    private boolean ponFlag;
    private int realTimeMode;
    private int m_realTimeSeq;
    public boolean barAFlag;
    public boolean barBFlag;
    private int graphWidth;
    private double LIMIT_X = 0.005;
    private double LIMIT_Y = 2.5;
    private float  MAX_X;
    private float  MIN_Y = -40;
    private double[] XValuesSeriesZero;
    private double[] YValuesSeriesZero;

    public double aBarXValue = 0;
    public double bBarXValue = 0;
    private double hBarYValue = 0;
    private float zoomRate = 2;

    private int AdetailDelta = 0;
    private int BdetailDelta = 0;
    private float INTERPOLATION_FACTOR = 4;
    private int rt = 0;

    public void LongClickArrowRight() {
        selectArrow(false, true);
        rightArrowAction();

        // The bars are kept within 0..range before redrawing.
        if(aBarXValue < 0) aBarXValue = 0;
        else if(aBarXValue >= range ) aBarXValue = range;
        if(bBarXValue < 0) bBarXValue = 0;
        else if(bBarXValue >= range ) bBarXValue = range;

        // The redraw argument depends on the visible span: up to 13 km gives 1, above 13 up to 31
        // gives 100, and anything wider gives 200.
        if((currentMaxX-currentMinX) <= 13)
        {
            updateChartView(aBarXValue, bBarXValue, 1);
        }
        else if((currentMaxX-currentMinX) > 13 && (currentMaxX-currentMinX) <= 31)
        {
            updateChartView(aBarXValue, bBarXValue, 100);
        }
        else if((currentMaxX-currentMinX) > 31 && (currentMaxX-currentMinX) <= 110)
        {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
        else
        {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }

    public void LongClickArrowRightFast() {
        selectArrowFast(false, true);
        rightArrowActionFast();

        if(aBarXValue < 0) aBarXValue = 0;
        else if(aBarXValue >= range ) aBarXValue = range;
        if(bBarXValue < 0) bBarXValue = 0;
        else if(bBarXValue >= range ) bBarXValue = range;

        if((currentMaxX-currentMinX) <= 13)
        {
            updateChartView(aBarXValue, bBarXValue, 1);
        }
        else if((currentMaxX-currentMinX) > 13 && (currentMaxX-currentMinX) <= 31)
        {
            updateChartView(aBarXValue, bBarXValue, 100);
        }
        else if((currentMaxX-currentMinX) > 31 && (currentMaxX-currentMinX) <= 110)
        {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
        else
        {
            updateChartView(aBarXValue, bBarXValue, 200);
        }
    }
    private void rightArrowAction() {
        int[] margin = renderer.getMargins();

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        // The chart margins are read as top, left, bottom, right, so subtracting entries 1 and 3
        // leaves the plot width in pixels.
        graphWidth = chartView.getWidth() - margin[1] - margin[3];
        // The step is 1/200 of the visible span, so a 10 km view moves a bar 0.05 km per press.
        m_step = (currentMaxX-currentMinX) / 200;

        if (barAFlag) {
            // This is fine mode, entered when a 1/200 step is under half a sample spacing. Bars
            // then creep by quarter samples instead of jumping from sample to sample.
            if (m_step < pixelDistance / 2.0f) {
                // The step is already below half of pixelDistance here, so for a positive
                // pixelDistance this always raises it to pixelDistance.
                if (m_step < pixelDistance) m_step = pixelDistance;

                // The counter cycles 1, 2, 3, 0. A value pushed negative is brought back to 3
                // instead of indexing from below zero.
                if (++AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                // Each fine press moves the bar a quarter sample, for example 0.001 km when
                // pixelDistance is 0.004.
                aBarXValue = aBarXValue + m_step / INTERPOLATION_FACTOR;

                // Every fourth press, the bar snaps onto the sample at bar + step/4, which keeps
                // it on a real data point. This assumes xDataArray1 is set.
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4)) )];
                }
                try {
                    // This pauses the calling thread 100 ms per fine press, so a held key moves
                    // the bar at a bounded rate.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                // A coarse move restarts the fine cycle, so the next fine press starts counting
                // from 1.
                AdetailDelta               = 0;
                aBarXValue = aBarXValue + m_step;

                if(xDataArray1 != null) {
                    // This snaps onto the data sample nearest the new position, then keeps the bar
                    // no further left than the visible minimum.
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];
                }
                if(aBarXValue < currentMinX) aBarXValue = (double)currentMinX;
            }

        } else if (barBFlag) {
            if (m_step < pixelDistance / 2.0f) {
                if (m_step < pixelDistance) m_step = pixelDistance;

                if (++BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue = bBarXValue + m_step / INTERPOLATION_FACTOR;

                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) ((bBarXValue) + (m_step / 4.0f)) )];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                bBarXValue = (bBarXValue) + m_step;
                BdetailDelta               = 0;

                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if(bBarXValue < currentMinX) bBarXValue = (double)currentMinX;
            }
        }
    }
    private void rightArrowActionFast() {
        int[] margin = renderer.getMargins();

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margin[1] - margin[3];
        // The fast variant uses 1/20 of the visible span, so a 10 km view moves 0.5 km per press,
        // ten times the normal step.
        m_step = ((currentMaxX-currentMinX) / 20);

        if (barAFlag) {
            if (m_step < pixelDistance / 2.0f) {
                if (m_step < pixelDistance) m_step = pixelDistance;

                if (++AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                aBarXValue = aBarXValue + m_step / INTERPOLATION_FACTOR;

                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4)) )];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                AdetailDelta               = 0;
                aBarXValue = aBarXValue + m_step;

                if(xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];
                }
                if(aBarXValue < currentMinX) aBarXValue = (double)currentMinX;
            }

        } else if (barBFlag) {
            if (m_step < pixelDistance / 2.0f) {
                if (m_step < pixelDistance) m_step = pixelDistance;

                if (++BdetailDelta < 0) {
                    BdetailDelta = 3;
                } else if (BdetailDelta >= 4) {
                    BdetailDelta = 0;
                }

                bBarXValue = bBarXValue + m_step / INTERPOLATION_FACTOR;

                if (BdetailDelta == 0) {
                    bBarXValue = xDataArray1[convertKmIdx((float) ((bBarXValue) + (m_step / 4.0f)) )];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                bBarXValue = (bBarXValue) + m_step;
                BdetailDelta               = 0;

                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if(bBarXValue < currentMinX) bBarXValue = (double)currentMinX;
            }
        }
    }

    private void showTextPulseWidthAuto(int mPwEx) {
        // A width of -1 means auto.
        if(mPwEx != -1) {
            if(pref.getDistanceSpanEx() == 0.0) textPulseWidth.setText("A)" + mPwEx + " ns");
            else if(pref.getPulseWidthEx() == -1) textPulseWidth.setText("A)" + mPwEx + " ns");
            else textPulseWidth.setText(mPwEx + " ns");
        } else textPulseWidth.setText("Auto");
    }
    private void showTextPulseWidth(int mPw) {
        if(pref.getDistanceSpanEx() == 0F)  textPulseWidth.setText("Span-Auto");
        else {
            if(mPw != -1) textPulseWidth.setText(mPw + " ns");
            else textPulseWidth.setText("Auto");
        }
    }
    private void showTextDistanceSpan(float Span) {
        // A span of 0 means auto, and the buttons are disabled in that case.
        if(Span == 0F && !ponFlag) {
            textDistanceSpan.setText("Auto");
            autoDisableBtn();
        } else if(Span == 0F && ponFlag) {
            textDistanceSpan.setText("Auto-PON");
            autoDisableBtn();
        } else {
            autoEnableBtn();
            boolean check = false;
            float distanceSpanEx = pref.getDistanceSpanEx();
            // The first three entries are skipped. A preset matches when Span lies strictly within
            // ±20% of it, for example 9 matches 10 (8 < 9 < 12), and the first match wins. A
            // non-numeric entry makes Float.valueOf throw.
            for(int i = 3; i < arrDistanceSpan.length; ++i) {
                float distanceSpan = Float.valueOf(arrDistanceSpan[i]);
                if(        ((distanceSpan * 0.8 < Span )&&(Span < distanceSpan * 1.2))) {
                    // The "A)" prefix marks a span chosen while the stored span is 0, meaning
                    // auto.
                    if (distanceSpanEx == 0) {
                        textDistanceSpan.setText("A)" + String.format("%.1f", (distanceSpan)) + " Km");
                    }     else {
                        textDistanceSpan.setText(String.format("%.1f", (distanceSpan)) + " Km");
                    }
                    check = true;
                    break;
                }
            }
            if(!check) {
                textDistanceSpan.setText(String.format("%.1f", (Span)) + " Km");
            }
        }
    }
    // rendrer 설정
    private void initRenderer() {
        float minY = getMINY(yDataArray1);

        if(MAX_X == 0) MAX_X = 100;

        // The point count is MAX_X rounded half up. For example, 100 gives 100 points spaced 1.0
        // from 0 to 99, and 12.6 gives 13 points about 0.97 apart. Below 0.5 the arrays are empty;
        // float division by zero does not throw.
        initXYValueSeriesZero(MAX_X, (int) (MAX_X + 0.5));

        if(realTimeMode == 0) {
// Only OTDR Mode
            if(pref.getBarApos() > MAX_X || pref.getBarBpos() > MAX_X)
                SettingRenderer(MAX_X, minY, 0, 0);
            else
                SettingRenderer(MAX_X, minY, pref.getBarApos(), pref.getBarBpos());
        } else {
// OTDR +  RealTime Mode
            if(rt == 0) {
                if(pref.getBarApos() > MAX_X || pref.getBarBpos() > MAX_X)
                    SettingRenderer(MAX_X, minY, 0, 0);
                else
                    SettingRenderer(MAX_X, minY, pref.getBarApos(), pref.getBarBpos());
            } else
                SettingRenderer(MAX_X, minY, (float)aBarXValue, (float)bBarXValue);

            // The counters advance after SettingRenderer, so the first real-time call sees 0. It
            // uses the stored bar positions and the full axis range; later calls keep the current
            // bars and zoom.
            ++rt;
            ++m_realTimeSeq;
        }
    }

    private void initRendererModSor() {
        float minY = getMINY(yDataArray1);

        if(MAX_X == 0) MAX_X = 100;

        initXYValueSeriesZero(MAX_X, (int) (MAX_X + 0.5));

        if(pref.getBarApos() > MAX_X || pref.getBarBpos() > MAX_X)
            SettingRenderer(MAX_X, minY, 0, 0);
        else
            SettingRenderer(MAX_X, minY, pref.getBarApos(), pref.getBarBpos());
    }

    private float getMINY(double[] dataY) {
        // Starting from MIN_Y means the result is never above -40. A null or empty array returns
        // -40, otherwise the lowest of the data and -40.
        double value = MIN_Y;

        if(dataY == null) return MIN_Y;

        for(double d : dataY) {
            if( value > d ) {
                value = d ;
            }
        }
        return (float) value;
    }

    // 값 없을 경우 넣어줄 x, y 설정
    private void initXYValueSeriesZero(float X, int ARRAY_NUM) {

        float MIN_X = 0F;
        float xDelta = X / ARRAY_NUM;

        XValuesSeriesZero = new double[ARRAY_NUM];
        YValuesSeriesZero = new double[ARRAY_NUM];

        for (int i = 0; i < ARRAY_NUM; i++) {
            XValuesSeriesZero[i] =  MIN_X + i * xDelta;
            YValuesSeriesZero[i] = 0;
        }
    }

    private void SettingRenderer(float MAXX, float MINY, float XA, float XB) {

        float realTime_minX = 0, realTime_maxX = 1, realTime_minY = 0, realTime_maxY = 0;

        zoomRate = 2.0f;
        float aXAxis, bXAxis;
        aXAxis = XA;
        bXAxis = XB;
        // The old view is dropped here, and a new one is built and attached at the end.
        if(chartView != null) { chartView = null; }

        aBarXValue = aXAxis;
        bBarXValue = bXAxis;

        if(pref.getRealTimeMode() == 0) {
            // A, B 값 출력함수
            updateABValueLayoutView();
        }else{
            // A, B 값 출력함수
            updateABValueLayoutView();
        }

        xValues  = new ArrayList<>();
        yValues = new ArrayList<>();

        if (xDataArray1 != null && xDataArray1.length != 0) {

            xValues.add(xDataArray1);
            yValues.add(yDataArray1);
        } else {
            xValues.add(XValuesSeriesZero);
            yValues.add(YValuesSeriesZero);
        }
        addABBarClickPoint(aXAxis, bXAxis);
        addHBarClickPoint(hBarYValue);

        if(realTimeMode ==1&& m_realTimeSeq == 0){
        // The first real-time pass uses the full range of 0..MAXX by MINY..0.
        addEvent(0,MAXX,MINY,0);
        }else{
            // The old renderer's axis range is captured before the renderer is replaced below, so
            // a real-time refresh keeps the user's zoom and pan. Outside the first real-time pass,
            // a renderer must already exist.
            realTime_minX = (float) renderer.getXAxisMin();
            realTime_maxX = (float) renderer.getXAxisMax();
            realTime_minY = (float) renderer.getYAxisMin();
            realTime_maxY = (float) renderer.getYAxisMax();

            addEvent(realTime_minX,realTime_maxX,realTime_minY,realTime_maxY);
        }

        // This must run after the events are added to xValues, because it counts xValues to build
        // the style arrays.
        setLineTitleColorStyles();

        renderer = null;

        // 설정
        // 렌더러 설정
        renderer = SetupLineChart.buildRenderer(lineColors, lineStyles);
        // 그리드 그리기
        renderer.setGridColor(Color.argb(75, 53, 32, 32));
        // 마진 컬러
        renderer.setMarginsColor(Color.LTGRAY);
        // x축 라벨 컬러
        renderer.setXLabelsColor(Color.BLACK);
        // y축 라벨 컬러
        renderer.setYLabelsColor(0, Color.BLACK);
        // y축 라벨 왼쪽과의 간격
        renderer.setYLabelsPadding(10);
        // 굵기 조절
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(2);
        }


        int minY_Axis = (int)MIN_Y;
        // 축 설정 및 라벨 설정
        SetupLineChart.setChartSettings(renderer, "", "Km", "dB", 0.0, MAXX, minY_Axis, 0, Color.LTGRAY, Color.LTGRAY);

        // setChartSettings has just reset the axes to 0..MAXX, so later real-time passes put back
        // the range captured above.
        if(realTimeMode == 1 && m_realTimeSeq>0){
            renderer.setXAxisMin(realTime_minX);
            renderer.setXAxisMax(realTime_maxX);
            renderer.setYAxisMin(realTime_minY);
            renderer.setYAxisMax(realTime_maxY);
        }

        renderer.setAxisTitleTextSize(0);
        renderer.setXLabels(10);                            // X축 라벨 보여지는 개수
        renderer.setLabelsTextSize(40);                     // 축 라벨의 텍스트 사이즈
        renderer.setYLabels(11);                            // Y축 라벨 보여지는 개수
        renderer.setShowGrid(true);                         // 그리드 보여줄 것인지
        renderer.setXLabelsAlign(Paint.Align.RIGHT);        // X축 라벨의 Align
        renderer.setYLabelsAlign(Paint.Align.RIGHT);        // Y축 라벨의 Align
        // 줌 가능 여부 설정, X 가능, Y 가능
        renderer.setZoomEnabled(true, true);                // 확대 가능 여부
        renderer.setZoomInLimitX(LIMIT_X);
        renderer.setZoomInLimitY(LIMIT_Y);
        // 외부 줌 가능 여부
        renderer.setExternalZoomEnabled(true);
        // 줌 비율 설정
        renderer.setZoomRate(zoomRate);
        // 움직일 수 있는 범위 설정
        renderer.setPanLimits(new double[] { 0, MAXX, MINY, 0 });
        // Panning and zooming are bounded to 0..MAXX in km and MINY..0 in dB.
        renderer.setZoomLimits(new double[] { 0, MAXX, MINY, 0 });
        // 클릭 이벤트
        renderer.setClickEnabled(false);
        // 클릭시 인식될 범위값
        renderer.setSelectableBuffer(50);
        // 범례 보여줄것인지 아닌지
        renderer.setShowLegend(false);                     // lengend를 보여줄지 말지
        renderer.setInScroll(false);

        dataset = null;
        // 실제 데이터
        dataset = SetupLineChart.buildDataset(lineTitles, xValues, yValues);

        // mMode is set to 1 before eventView runs whenever a Sor is loaded.
        if(orgSor != null) {
            mMode = 1;
            eventView();
        }

        // chartview 담기
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);

        chartView.setOnLongClickListener(this);

        // The previous chart view is removed so the layout only ever holds the newly built chart.
        if(chartLayout != null && chartLayout.getChildCount() > 0) {
            chartLayout.removeAllViews();
        }

        LogUtil.d("MeasureActivity", "aBar = " + XA + ", bBar = " + XB);
        // 레이아웃에 붙이기
        chartLayout.addView(chartView);

    }

    private void setLineTitleColorStyles() {
        ArrayList<String> arrTitles = new ArrayList<>();

        ArrayList<Integer> arrColor = new ArrayList<>();

        ArrayList<PointStyle> arrStyle = new ArrayList<>();
        ArrayList<double[]> arrXValues = new ArrayList<>();

        if(xDataArray1 == null || xDataArray1.length == 0  ) {
            arrTitles.add("nullData");
            arrColor.add(Color.YELLOW);
            arrStyle.add(PointStyle.POINT);
        }

        if (xDataArray1 != null && xDataArray1.length != 0) {
            arrTitles.add("aData");
            arrColor.add(Color.argb(255, 0, 0, 0));
            arrStyle.add(PointStyle.POINT);
        }
        arrTitles.add("Abar");
        if (barAFlag) {
            arrColor.add(Color.BLUE);
            arrStyle.add(PointStyle.POINT);
        } else {
            arrColor.add(Color.BLUE);
            arrStyle.add(PointStyle.POINT);
        }

        arrTitles.add("Bbar");
        if (barBFlag) {
            arrColor.add(Color.RED);
            arrStyle.add(PointStyle.POINT);
        } else {
            arrColor.add(Color.RED);
            arrStyle.add(PointStyle.POINT);
        }

        arrTitles.add("HBar");
        arrColor.add(Color.GRAY);
        arrStyle.add(PointStyle.POINT);

        // These entries are index-aligned with xValues. Series 0 to 3 are taken as trace, A bar, B
        // bar and H bar, so every later series is labelled an event, numbered from 1 (index 4
        // gives "event1").
        for(int i = 4; i < xValues.size(); ++i)	//event표시  4번째 부터
        {

            arrTitles.add("event"+(i-3));
            arrColor.add(Color.RED);
            arrStyle.add(PointStyle.TRIANGLE);

        }
        lineColors = new int[arrColor.size()];
        lineStyles = new PointStyle[arrStyle.size()];
        // All three lists receive one entry per step, so sizing titles by the color count matches.
        lineTitles = new String[arrColor.size()];

        for (int i = 0; i < arrColor.size(); i++) {
            lineColors[i] = arrColor.get(i);
            lineStyles[i] = arrStyle.get(i);
            lineTitles[i] = arrTitles.get(i);
        }
    }
}
