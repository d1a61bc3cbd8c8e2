package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.chart.SetupLineChart;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.view.common.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 실시간 측정 메뉴 클래스
 * */
public class MeasureActivity extends Activity implements View.OnClickListener
                                                       , View.OnLongClickListener
                                                       , View.OnTouchListener{
    XYMultipleSeriesRenderer renderer;
	private PrefManager   pref;
	private GraphicalView chartView;
	public  SetParams     setParams;
    
    /**
     * xValues Double 형 Array 객체 선언
     * */
    private List<double[]> xValues;
    
    /**
     * yValues Double 형 Array 객체 선언
     * */
    private List<double[]> yValues;
    
    /**
     * AB BAR 의 X 위치
     * */
    public double aBarXValue = 0;
    public double bBarXValue = 0;
    
    /**
     * H BAR 의 Y 위치
     * */
    private double hBarYValue = 0;
    
    /**
     * 그래프의 데이터들을 인클루드할 XYMultipleSeriesDataset 객체 선언
     * */
    private XYMultipleSeriesDataset dataset;
    
    /**
     * x values array add
     * */
    private void addABBarClickPoint(double aBar, double bBar){
    	// x values array add with AB Bar values. 
        double[] xaValues = new double[300];
        double[] xbValues = new double[300];
    	double[] yaValues = new double[300];
        double[] ybValues = new double[300];
        
        double xRange = renderer.getXAxisMax() - renderer.getXAxisMin();
        double yRange = renderer.getYAxisMax() - renderer.getYAxisMin();
        
        // Each vertical bar is 150 pairs of equal points climbing from the axis bottom in steps of
        // yRange/150. With a -40 to 0 axis the step is about 0.27 and the top point about -0.27.
        for(int i=0; i < xaValues.length/2; i++){
        	xaValues[i*2] = aBar;
        	yaValues[i*2] = renderer.getYAxisMin() + i*yRange/(xaValues.length/2);
        	xaValues[i*2+1] = aBar;
        	yaValues[i*2+1] = yaValues[i*2];
        	
        }
        for(int i=0; i<xaValues.length/2; i++){
        	xbValues[i*2] = bBar;
        	ybValues[i*2] = renderer.getYAxisMin() + i*yRange/(xaValues.length/2);
        	xbValues[i*2+1] = bBar;
        	ybValues[i*2+1] = ybValues[i*2];
        }
        
        // A is added before B, which fixes their series indexes.
        xValues.add(xaValues);
        xValues.add(xbValues);
    	yValues.add(yaValues);
        yValues.add(ybValues);
    }
    
    /**
     * x values array add
     * */
    private void addHBarClickPoint(double hBar){
    	 
        // x values array add with H Bar values. 
        double[] xhValues = new double[1000];
        double[] yhValues = new double[1000];
        
        double xRange;
        
        double xMax = renderer.getXAxisMax();
        double xMin = renderer.getXAxisMin();
        xRange = xMax - xMin;
        
        // The H bar spans 0 to MAX_X, not the visible range: with MAX_X 10 the points run 0, 0.01
        // ... 9.99.
        for(int i=0; i < yhValues.length; i++){
        	yhValues[i] = hBar;
        	xhValues[i] = MAX_X * i/xhValues.length;
        }
         
        xValues.add(xhValues);
        yValues.add(yhValues);
    }
    
    /**
     * addEvent() method. before view will add event;
     * 
     *  view : - X , + X , - Y , + Y 
     * 
     * */
    private void addEvent(float minXView, float maxXView, float minYView, float maxYView){
    	
    	// Each event becomes its own one-point series.
    	int eventItemSize =  eventList1.size();
    	for(int i=0; i < eventItemSize; i++)
    		_addEvent(i, minXView, maxXView, minYView, maxYView);
    }
    
    /**
     * sor sub method
     * */
    private void _addEvent(int sor, float minXView, float maxXView, float minYView, float maxYView){
    	double xRange;
        double yRange;
        if(renderer != null){
        	xRange = (maxXView - minXView);
        	yRange = (maxYView - minYView);                                
        }
        else{
    	    xRange = MAX_X;    
    	    yRange = 0 - MIN_Y;
        }
        
        if(xRange > MAX_X) xRange = MAX_X;
        
        double normRatioX = xRange/30;
        double normRatioY = yRange/30;
        
        double xOffset = 0.05f * normRatioX;
        double yOffset = 0.3f * normRatioY;
        
    	int eventMark   = 0;
    	double yvalue = 0;
    	
        float eventLotionKm = 0F;
        int i= sor;
        
        KeyEvents.EventItemReal item1 = eventList1.get(i);
        eventLotionKm = item1.getEventLocationKm();
    	// Needs yDataArray1 loaded whenever events exist. The marker sits 0.05 below the curve at
    	// the event location.
    	yvalue = yDataArray1[convertKmIdx(eventLotionKm)];
    	
        // x values array add with event values. 
        double[] xaValues = new double[1];
        double[] yaValues = new double[1];
        
        xaValues[eventMark] = eventLotionKm + 0.0 * xOffset;
        yaValues[eventMark] = yvalue - 0.05;

        xValues.add(xaValues);
        yValues.add(yaValues);
    }
    
    
    private ArrayList<KeyEvents.EventItemReal> eventList1;
	
    /** x,y 값이 0일때 저장될 값*/
	private double[] XValuesSeriesZero;
	private double[] YValuesSeriesZero;
    
    /**
     * 라인 차트의 각 타이틀을 적용하는 변수
     * */
    private String[] lineTitles;
    
    /**
     * 라인 차트의 각 색상값을 적용하는 변수
     * */
    private int[] lineColors;
    
    /**
     * 라인 차트의 Point Style 을 적용하는 변수 선언
     * */
    private PointStyle[] lineStyles;
    
    /**
     * 스팬 배열값을 읽는 변수 
     * */
    private String[] arrDistanceSpan;
    private String[] arrWaveLenxxx;
    private String[] arrTxMode;
    private String[] arrPulse;
    private String[] arrCodeLen;
    private String[] arrAverage;
    private String[] arrChooseWaveLength;
    private String[] arrhrMode;
    
	/** 측정 거리*/
	private float mDistanceSpan;
	
	/** HR 모드 여부*/
	private boolean mHrMode = false;
	
	/** 굴절률 값.*/
	private float mIOR;
	
	/** 펄스 폭 길이 값*/
	private int   mPulseWidthEx;
	
	/** Code Length 값*/
	private int   mCodeLenEx;
	
	/** 파장 설정 값*/
	private int   mChooseWaveLength;
	
    private int mMode = 0;
	
	/** Y축 최소값 */
	private float MIN_Y = -40;

	/** 측정 거리 */
	private float MAX_X;
	
	/** A, B BAR 선택 플래그값 */
	public boolean barAFlag, barBFlag;

	/**
	 * 평균을 잡을 값을 저장하는 변수*/
	private int oldSecond;
	
	/**
     * 파이버 단위 값
     */
	private int iFiber;
	
	/**
	 * 사용자가 설정한 fast mode 값을 저장하는 변수
	 * */
	private int mFastMode;
	
	private int mySeq = 0;

	private BTService mBTService;  // Bluetooth service.
	private boolean isBinding = false;
	private Context context;

	/** 커브 데이터 배열*/
	private double[] xDataArray1, xDataArray1_2,
			xDataArray1_3;
	private double[] yDataArray1, yDataArray1_2,
			yDataArray1_3;
	
	float rtSpan;
	int rtPulse;
	int rtMode;
	int rtWavelength;

	public void updateChartView(double A, double B, int flag) {
		
		aBarXValue = A;
		bBarXValue = B;

		// ab bar line update.
		updateABValueLayoutView();

		// h bar line add.
		double xMax = renderer.getXAxisMax();
		double xMin = renderer.getXAxisMin();
		double xRange = xMax - xMin;

		// max , min setting.
		if ((xDataArray1 != null)) {
			int indexMin = convertKmIdx((float) xMin);
			int indexMax = convertKmIdx((float) xMax);
			int diff = indexMax - indexMin;
			// Fewer than 1000 samples in the visible x range forces the full curve yDataArray1,
			// whatever flag was passed.
			if (diff < 1000) {
				flag = 1;
			}
		}

		// remove values to xValues, yValues.
		for (int i = xValues.size() - 1; i >= 0; i--) {
			xValues.remove(i);
			yValues.remove(i);
		}

		// Flags 1, 100 and 200 pick the first, second and third curve, falling back to the zero
		// series when that curve is null. Other flags add no curve series.
		if (flag == 1) {
			if (xDataArray1 == null) {
				xValues.add(XValuesSeriesZero);
				yValues.add(YValuesSeriesZero);
			} else {
				xValues.add(xDataArray1);
				yValues.add(yDataArray1);
			}
		} else if (flag == 100) {
			if (xDataArray1_2 == null) {
				xValues.add(XValuesSeriesZero);
				yValues.add(YValuesSeriesZero);
			} else {
				xValues.add(xDataArray1_2);
				yValues.add(yDataArray1_2);
			}
		} else if (flag == 200) {
			if (xDataArray1_3 == null) {
				xValues.add(XValuesSeriesZero);
				yValues.add(YValuesSeriesZero);
			} else {
				xValues.add(xDataArray1_3);
				yValues.add(yDataArray1_3);
			}
		}

		addABBarClickPoint(A, B);

		// The H bar sits at the curve level under the selected bar, with A taking precedence. With
		// no bar selected it sits at MIN_Y.
		if (barAFlag) {
			hBarYValue = getdBValue_A(A);
		} else if (barBFlag) {
			hBarYValue = getdBValue_B(B);
		} else {
			hBarYValue = MIN_Y;
		}

		addHBarClickPoint(hBarYValue);

		addEvent((float) renderer.getXAxisMin(), (float) renderer.getXAxisMax(),
				(float) renderer.getYAxisMin(), (float) renderer.getYAxisMax());

		setLineTitleColorStyles();

		// Colors and point styles are applied by series index, so they must follow the series
		// order built above.
		for (int i = 0; i < lineColors.length; i++) {
			renderer.getSeriesRendererAt(i).setColor(lineColors[i]);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setPointStyle(lineStyles[i]);
		}

		dataset.clear();
		SetupLineChart.addXYSeries(dataset, lineTitles, xValues, yValues, 0);

		mMode = 1;
		eventView();

		chartView.invalidate();
	}
	
	
	@Override
	public void onResume(){
		// Open mode 2 is reset to 0 so the SOR file opens once. Mode 1 is left unchanged here.
		if (pref.getOpenModFile() == 1)
			startOpenSorModFileThread(pref.getNewModSorName());
		else if (pref.getOpenModFile() == 2) { // open sor.
			startOpenSorFileThread(Const.BASIC_PATH + pref.getSORFileName() + ".sor");
			pref.setOpenModFile(0);
		}

		// set list view event.
		if (pref.getEventClick() != 0F) {
			if (barAFlag) {
				aBarXValue = pref.getEventClick();
				updateChartView(aBarXValue, bBarXValue, 1);
			} else if (barBFlag) {
				bBarXValue = pref.getEventClick();
				updateChartView(aBarXValue, bBarXValue, 1);
			}
		}

		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		if (mBTService != null) {
			// Command 153 is sent while the service is still bound, and the short sleep separates
			// it from the unbind.
			mBTService.sendSettingData(null, 153);
		}
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isBinding) {
			unbindService(mServiceConnection);
			isBinding = false;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back clears both stored bar positions and is consumed, so the activity finishes
				// only through the dialog's positive button.
				pref.setBarApos(0.0f);
				pref.setBarBpos(0.0f);
				createDialog(3).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * custom dialog
	 */
	private CustomDialog createDialog(int type) {
		final CustomDialog customDialog = new CustomDialog(context);

		switch (type) {
		case 3:
			customDialog.setTitle(getResources().getString(R.string.common_dialog_title));
			customDialog.setMessage(getResources().getString(R.string.dialog_msg_move_to_main_act));
			customDialog.setPositiveButton(new View.OnClickListener() {
				public void onClick(View v) {
					// 설정값 저장하고 홈 화면으로 이동
					cancel();
					pref.setRealTimeMode(3);
					customDialog.dismiss();
					finish();
				}
			});
			customDialog.setNegativeButton(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			return customDialog;
		case 4:
			customDialog.setTitle(R.string.pw_warning);
			customDialog.setMessage(R.string.span_warning);
			customDialog.setPositiveButton(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.setNegativeButton(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			return customDialog;
		// Unknown types return null, so only 3 and 4 may be shown.
		default:
			return null;
		}
	}

	
	/**
	 * string_array.xml에 있는 문자열을 가져본다.
	 */
	private void readArrValue() { // read string array value.
		// The non-_eng arrays are used when the display language name contains this text. The
		// wavelength, tx mode, code length and HR mode arrays are the same in both branches.
		if (Locale.getDefault().getDisplayLanguage()
				.contains("\ud55c\uad6d\uc5b4")) {
			arrDistanceSpan = getResources()
					.getStringArray(R.array.distance_span_ex);
			arrWaveLenxxx = getResources().getStringArray(
					R.array.wavelen_ex_xxx);
			arrTxMode = getResources().getStringArray(R.array.tx_mode_ex);
			arrPulse = getResources().getStringArray(R.array.pulsewidth_ex);
			arrCodeLen = getResources().getStringArray(R.array.code_len_ex);
			arrAverage = getResources().getStringArray(R.array.average_ex);
			arrChooseWaveLength = getResources().getStringArray(
					R.array.waveLength);
			arrhrMode = getResources().getStringArray(R.array.hr_mode);

		} else {
			arrDistanceSpan = getResources().getStringArray(
					R.array.distance_span_ex_eng);
			arrWaveLenxxx = getResources().getStringArray(
					R.array.wavelen_ex_xxx);
			arrTxMode = getResources().getStringArray(R.array.tx_mode_ex);
			arrPulse = getResources().getStringArray(R.array.pulsewidth_ex_eng);
			arrCodeLen = getResources().getStringArray(R.array.code_len_ex);
			arrAverage = getResources()
					.getStringArray(R.array.average_ex_eng);
			arrChooseWaveLength = getResources().getStringArray(
					R.array.waveLength_eng);
			arrhrMode = getResources().getStringArray(R.array.hr_mode);
		}
	}
	
	private void btnMeasureProcess(final int flag) {
		// The rt values are copied before the worker starts, so rtPulse holds the pulse width from
		// before the worker replaces it.
		rtSpan = mDistanceSpan;
		rtPulse =  mPulseWidthEx;
		rtWavelength = mChooseWaveLength;
		rtMode =  flag;
		
		// The worker reads and rewrites the m* fields. A span of 0 selects auto parameters and
		// forces the pulse width through the span table.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Auto param가 설정되어 있을 경우.
				// 측정거리가 0일 때
				if (mDistanceSpan == 0F) {
					pref.setAutoParamFlag(true);
					pref.setAutoReceiveFlag(false);
					mPulseWidthEx = -1;
				}
				// Auto param이 False일 경우
				else {
					pref.setAutoParamFlag(false);
					pref.setAutoReceiveFlag(false);
					mPulseWidthEx = pref.getPulseWidthEx();
				}

				// 자동 펄스 폭: 측정 거리에 따라 정한다.
				if (mPulseWidthEx == -1) {
					// Upper bounds are inclusive, so a span of exactly 5 gets 50 and 8 gets 100.
					// An auto span of 0 falls into the first step and gets 10.
					if ((mDistanceSpan >= 0) && (mDistanceSpan <= 0.5)) {
						mPulseWidthEx = 10;
					}
					else if (mDistanceSpan <= 1) {
						mPulseWidthEx = 20;
					}
					else if (mDistanceSpan <= 5) {
						mPulseWidthEx = 50;
					}
					else if (mDistanceSpan <= 10) {
						mPulseWidthEx = 100;
					}
					else if (mDistanceSpan <= 20) {
						mPulseWidthEx = 200;
					}
					else if (mDistanceSpan <= 30) {
						mPulseWidthEx = 500;
					}
					else if (mDistanceSpan <= 50) {
						mPulseWidthEx = 1000;
					}
					else if (mDistanceSpan <= 100) {
						mPulseWidthEx = 2000;
					}
					else if (mDistanceSpan <= 150) {
						mPulseWidthEx = 5000;
					}
					else {
						mPulseWidthEx = 10000;
					}
				}
				pref.set___RealPulseWidth(mPulseWidthEx);
				
				mCodeLenEx = pref.getPulseWidthEx();

				// Measure 명령어 전송
				setParams = new SetParams();
				setParams.setAvrTime(oldSecond);
				setParams.setDynamicRange(0x0);
				setParams.setFiberUnit(iFiber);
				setParams.setIor(mIOR);
				// The cast binds before the multiply, so the span is truncated first: 2.5 gives
				// 200 and 0.5 gives 0.
				setParams.setLogCount((int) mDistanceSpan * 100);
				setParams.setPixDistance("10");
				setParams.setPulseOld(mPulseWidthEx / 50);
				setParams.setRso(0x00);
				
				// 파장 값을 프로토콜 값으로 변환한다.
				int convertPortocol = 0x00;
				// Wavelengths not listed here are sent as 0x00.
				switch (mChooseWaveLength) {
				case 1310:
					convertPortocol = 0x01;
					break;
				case 1550:
					convertPortocol = 0x02;
					break;
				case 1625:
					convertPortocol = 0x03;
					break;
				case 1650:
					convertPortocol = 0x04;
					break;
				case 850:
					convertPortocol = 0x05;
					break;
				case 1300:
					convertPortocol = 0x06;
					break;
				}
				setParams.setWaveLenEx(convertPortocol);
				
				float spanRate = pref.getDistanceSpanEx(); 
				boolean hrMode = pref.getHrMode();
				// 측정 거리, 측정 모드를 전달한다.
				long hz = CommonUtil.calSamplingMhz(spanRate, hrMode);
				// The sampling rate is read back from preferences when it is put on setParams
				// below, so this store must come first.
				pref.setSamplingMhzEx(hz);

				int spanValue = (int) spanRate;
				setParams.setDistanceSpanEx(spanValue);
				
				// Integer division: a pulse of 10 sends 2 and 10000 sends 2000. setPulseOld uses
				// /50, so 10 becomes 0 there.
				setParams.setPulseWidthEx(mPulseWidthEx / 5);
				
				setParams.setIOREx(pref.getIOREx());
				
				// The tx mode sent is the position of the stored text in arrTxMode, so that
				// array's order is part of the protocol. Entry 0 is never matched, and with no
				// match neither tx mode nor code length is set.
				for (int i = 1; i < arrTxMode.length; i++) {
					if (arrTxMode[i].equals(pref.getTxModeEx())) {
						setParams.setTxModeEx(i);
						if (i == 1) {
							// For tx mode 1 the code length follows the pulse width. An auto span
							// then overrides the mode with 48 in HR mode or 81 otherwise, and a
							// set span in HR mode uses 64. These checks use mHrMode, while
							// sampling and read length use the stored HR mode.
							setParams.setCodeLenEx(mPulseWidthEx / 5);
							if (mDistanceSpan == 0F) {
								if (mHrMode) {
									setParams.setTxModeEx(48);  // AUTO / 30
								}
								else {
									setParams.setTxModeEx(81);  // AUTO / 51
								}
							}
							else {
								if (mHrMode) {
									setParams.setTxModeEx(64);
								}
							}
							
							
						}
						else
						    setParams.setCodeLenEx(mCodeLenEx);
						
						break;
					}
				}

				// 1610 장비는 손실 임계값만 사용한다.
				if (pref.getOtdrHW().equals("1610")) {
					// Only the loss threshold is sent, scaled by ten, e.g. 0.3 gives 3.
					setParams.setEventThreshold10Ex((int)(pref.getLossEventThresholdEx() * 10F + 0.1));
				}
				else {
					// Reflective and loss thresholds are packed into one integer, e.g. reflective
					// 0.5 and loss 0.3 give 500 + 30 = 530. The added 0.1 keeps a float product
					// just under a whole number from truncating one step down.
					setParams.setEventThreshold10Ex((int)(pref.getReflEventThresholdEx() * 1000F + pref.getLossEventThresholdEx() * 100F + 0.1));
				}
				
				setParams.setSamplingMhzEx(pref.getSamplingMhzEx());
				
				// Average mode always measures with 1024 averages, overwriting the stored value
				// before it is sent.
				if (flag == 1) {
					pref.setAverageEx(1024);
					textAverageSetText(pref.getAverageEx());
					
				}
				setParams.setAverageEx(pref.getAverageEx());

				// read length 계산.
				int readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
				spanValue = setParams.getDistanceSpanEx();
				
				// fast mode 일 때 decimation 적용.
				if (mFastMode == 1) {
					// Decimation divides the read length: by 8 on 1610 hardware and by 6 with auto
					// parameters. Otherwise a span up to 1 keeps it, up to 5 stores decim 5 but
					// divides by 4 (12000 becomes 3000), and longer spans divide by 6.
					if (pref.getOtdrHW().equals("1610"))
						readLen /= 8;
					else {
						// This reads the auto flag written at the top of this worker.
						if (pref.getAutoParamFlag())
							readLen /= 6;
						else {
							if (mDistanceSpan <= 1F) {
								pref.setDecim(1);
								readLen /= 1;
							}
							else if (mDistanceSpan <= 5F) {
								pref.setDecim(5);
								readLen = readLen / 4;
							}
							else {
								pref.setDecim(10);
								readLen /= 6;
							}
						}
					}
				}
				
				pref.setReadLenEx(readLen);
				
				setParams.setReadLenEx(pref.getReadLenEx());

				mySeq = 0; 
				// Flag 0 sends command 17 and flag 1 sends command 33. Any other flag sends
				// nothing.
				if (flag == 0) {
				    // full scan testing.
				    mBTService.sendSettingData(setParams, 17);
				}
				else if (flag == 1) {
					// average testing.
				    mBTService.sendSettingData(setParams, 33);
				}
				
				
			}
		};
		thread.start();
		
        // This check runs on the calling thread after the worker has started and does not stop it.
        if (!PrefManager.getInstance(context).isBTConnected()) {
        	dismissProgressDialog();
        	LogUtil.d("DISMISS", "1959");
        	Toast.makeText(context, getResources().getString(R.string.no_device),
				Toast.LENGTH_SHORT).show();
        }
	}
	
}
