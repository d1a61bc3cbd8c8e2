package com.alnevex.otdrofix2.view.measurement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import java.io.File;
import java.io.FileOutputStream;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

@SuppressLint("ClickableViewAccessibility")
public class MeasureActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	
	
	private Context		context;
	private PrefManager	pref;
	
	boolean rtON = false;

	private float mDistanceSpan;
	private float mIOR;
	private int mPulseWidthEx;
	private int mAverage;
	private int mChooseWaveLength;
		
	private boolean mRealTimeRun = false;			//Real Time Mode Flag
	private boolean mHrMode = false;	

	/** Graph Related Variable */
	private GraphicalView chartView;												//Main Graphical View
	XYMultipleSeriesRenderer renderer;

	private LinearLayout leftSideGraph;	

	// Buttons
	private Button btnRealTime;
	private Button imgBarA;
	private Button imgBarB;
	private Button leftArrow;
	private Button rightArrow;
	private Button leftArrowFast;
	private Button rightArrowFast;
		
	// DistanceSpan Array
	private String[] arrDistanceSpan;
	private String[] arrAverage;
	private String[] arrChooseWaveLength;
	
	private TextView textPulseWidth;
	private TextView textChooseWavelength;
	
	int averageEx1 = 1024;
	int averageEx2 = 2048;
	int averageEx3 = 4096;
	int averageEx4 = 8192;
	int averageEx5 = 16384;
	int averageEx6 = 32768;
	int averageEx7 = 65536;
	int averageEx8 = 131072;

	// Currently selected average time text
	String currentSec;
	
	/** Screenshot file name */
	private String filename1;
	// Screenshot of the map view
	private boolean mapFlag;

	/* AutoPON Mode */
	private boolean ponFlag = false;	// AUTO-PON flag
	/**
	 * True only while the loss event threshold is replaced by the AUTO-PON value. oldLossEventThr
	 * holds the value to restore.
	 */
	private boolean ponFlag2 = false;	// AUTO-PON loss event threshold override active
	private float oldLossEventThr;

	private BluetoothAdapter bluetoothAdapter;									//Bluetooth adapter for android phones
	private BTService mBTService;												//Bluetooth service

	// Graph Variable
	private double[]	xDataArray1;

	// Click Right Button
	private boolean RArrow;
	// Click Left Button
	private boolean LArrow;
	// Click RChop Button
	private boolean RArrowFast;
	// Click LChop Button
	private boolean LArrowFast;

	// Vars for Bar A and B
	public boolean barAFlag = false;
	public boolean barBFlag = false;
	public double aBarXValue = 0;
	public double bBarXValue = 0;
	// Width and Height of the plot area of the graph
	private int graphWidth, graphHeight;
	// Current which bar on the graph has been touched
	private int seriesIndex;
	// Current X and Y coordinates
	private float xPoint, yPoint;
	// Minimum Y value and maximum X value (km) of the graph
	private float MIN_Y = -40, MAX_X;
	// Current axis range of the graph
	private double currentMinX, currentMinY, currentMaxX, currentMaxY;
	
	/** Real-Time Mode Variable */
	int rtWavelength;    
	float rtSpan;
	int rtPulse;
	int rtMode;
	
	
	// Take Screenshot
	private void takeScreenshot() {
		filename1 = pref.getSORFileName();
		// The map view gets a "_map" suffix, so it does not overwrite the graph image of the same
		// SOR name.
		String filename = mapFlag ? filename1 +  "_map" + ".jpg" : filename1 +  ".jpg";
		try {
			// image location path (GCIotdr/screenshots on external storage)
			File path = new File(Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator);
			// create a folder if the folder path is not found
			path.mkdirs();
			
			View v = leftSideGraph;
			v.setDrawingCacheEnabled(true);
			// create bitmap screen capture
			Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			
			Bitmap cutbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
			File imageFile = new File(path, filename);
			imageFile.createNewFile();
			
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
			cutbmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();

			Toast.makeText(this, R.string.screen_capture, Toast.LENGTH_SHORT).show();

			// MediaScanner 호출(media related players 갱신)
			MediaScannerConnection.scanFile(this, 
					new String[]{imageFile.toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
			});

		} catch (Throwable e) {
			// Several error may come out with file handling or OOM
			e.printStackTrace();
		}
	}

	public void takeScreenshotForXLS() {
		// image folder on external storage
		pdfPath = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator);
		// create a folder if the folder path is not found
		pdfPath.mkdirs();
		// A fixed name, so each call overwrites the previous capture.
		String filename = "temp.jpg";

		try {
			 // Capture full screen
			 View v = getWindow().getDecorView().getRootView();
			 v.setDrawingCacheEnabled(true);
			 // create bitmap screen capture
			 Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			 v.setDrawingCacheEnabled(false);
	
			 File imageFile = new File(pdfPath, filename);
			 imageFile.createNewFile();
	
			 FileOutputStream outputStream = new FileOutputStream(imageFile);
			 int quality = 100;
			 bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			 outputStream.flush();
			 outputStream.close();
	
			 // MediaScanner 호출(media related players 갱신)
			 MediaScannerConnection.scanFile(this,
					 new String[] { imageFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						 public void onScanCompleted(String path, Uri uri) {
							 Log.i("ExternalStorage", "Scanned " + path + ":");
							 Log.i("ExternalStorage", "-> uri=" + uri);
						 }
					 });
		} catch (Throwable e) {
			 // Several error may come out with file handling or OOM
			 e.printStackTrace();
		}
	 }

	@SuppressLint("ResourceAsColor")
	private void realTimeSelectedBtn(boolean RunFlag) {
		if(RunFlag) {
			btnRealTime.setBackgroundResource(R.drawable.measure_save_sel);
		} else {
			btnRealTime.setBackgroundResource(R.drawable.measure_save);
		}
	}

	private void getDefaultValue(){

	}

	@SuppressLint("ResourceAsColor") @Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btnMeasure:
			break;

		default:
			SeriesSelection selection = chartView.getCurrentSeriesAndPoint();
			if (selection != null) {
				// Series 1 selects bar A and series 2 selects bar B. Series 3 clears both
				// selections, yet it still arms the drag, which onTouch then ignores.
				if ((selection.getSeriesIndex() == 1)
						|| (selection.getSeriesIndex() == 2) || (selection.getSeriesIndex() == 3)) {

					if (selection.getSeriesIndex() == 1) {
						selectBar(true, false);
					} else if (selection.getSeriesIndex() == 2) {
						selectBar(false, true);
					} else {
						selectBar(false, false);
					}

					seriesIndex = selection.getSeriesIndex();

					// Start dragging the selected bar
					chartView.setOnTouchListener(this);

				} else {
					// Returning false leaves the long press unconsumed when a non-bar series is
					// hit. A null selection still returns true.
					seriesIndex = -1;
					return false;
				}
			}
			break;
		}
		return true;
	}



	private void selectBar(boolean A, boolean B) {
		barAFlag = A;
		barBFlag = B;

		if (A == true) {
			imgBarA.setBackgroundResource(R.drawable.measure_a_sel);
			imgBarB.setBackgroundResource(R.drawable.measure_b);
		} else if (B == true) {
			imgBarA.setBackgroundResource(R.drawable.measure_a);
			imgBarB.setBackgroundResource(R.drawable.measure_b_sel);
		} else {
			imgBarA.setBackgroundResource(R.drawable.measure_a);
			imgBarB.setBackgroundResource(R.drawable.measure_b);
		}
	}

	private void selectArrow(boolean lArrow, boolean rArrow) {
		LArrow = lArrow;
		RArrow = rArrow;

		if (lArrow == true) {
			leftArrow.setBackgroundResource(R.drawable.left_arrow_sel);
			rightArrow.setBackgroundResource(R.drawable.right_arrow);
		} else if (rArrow == true) {
			leftArrow.setBackgroundResource(R.drawable.left_arrow);
			rightArrow.setBackgroundResource(R.drawable.right_arrow_sel);
		} else {
			leftArrow.setBackgroundResource(R.drawable.left_arrow);
			rightArrow.setBackgroundResource(R.drawable.right_arrow);
		}

	}

	private void selectArrowFast(boolean lArrowFast, boolean rArrowFast) {
		LArrowFast = lArrowFast;
		RArrowFast = rArrowFast;

		if (lArrowFast == true) {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast_sel);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
		} else if (rArrowFast == true) {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast_sel);
		} else {
			leftArrowFast.setBackgroundResource(R.drawable.left_arrow_fast);
			rightArrowFast.setBackgroundResource(R.drawable.right_arrow_fast);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

			GraphicalView view = (GraphicalView) v;

		double xValue, yValue;

		// Only bars A (1) and B (2) can be dragged. Series 3 and -1 swallow the event without
		// moving anything.
		if ((seriesIndex != 1) && (seriesIndex != 2))
			return true;

		if (event.getAction() == MotionEvent.ACTION_MOVE) { /** Touch Screen */
			xPoint = event.getX();
			yPoint = event.getY();

			// Screen Move 조정
			int[] mGrid_Margin = renderer.getMargins();
			currentMinX = renderer.getXAxisMin();
			currentMinY = renderer.getYAxisMin();
			currentMaxX = renderer.getXAxisMax();
			currentMaxY = renderer.getYAxisMax();

			// achartengine margins are ordered top, left, bottom, right. The plot width removes
			// the left and right margins, and the height removes the top and bottom.
			graphWidth 	= view.getWidth() - mGrid_Margin[1] - mGrid_Margin[3];
			graphHeight = view.getHeight() - mGrid_Margin[0] - mGrid_Margin[2];
			
			// Touch coordinates are shifted so that 0 is the plot area's left or top edge.
			float x = xPoint - mGrid_Margin[1];
			float y = yPoint - mGrid_Margin[0];
			xValue 	= convertScreenxToKm(x);
			yValue	= convertScreenxToDB(y);

			// Bars are kept at 0 km or beyond. y is clamped at MIN_Y, but only x is used to move a
			// bar.
			if (xValue < 0)
				xValue = 0;
			if (yValue < MIN_Y)
				yValue = MIN_Y;
			
			if (seriesIndex == 1) { // set Bar-A
				updateChartView(xValue, bBarXValue, 100);
			} else if (seriesIndex == 2) { // set Bar-B
				updateChartView(aBarXValue, xValue, 100);
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) { /** Release Touch Screen */
			// Dropping the listener means a bar moves only after a new long press on it.
			view.setOnTouchListener(null);
			if((seriesIndex == 1) || (seriesIndex == 2)) {	// set Bar-A 또는 Bar-B
				updateChartView(aBarXValue, bBarXValue, 1);
				view.invalidate();
			}
			
			// Reset so that stray touches before the next long press do nothing.
			seriesIndex = -1;
		}
			
		return true;
	}
	
	private float convertScreenxToKm(float x) {
		double d;
		
		// Linear map from plot-area pixels to km. For example, with a width of 800 px and an axis
		// from 0 to 40 km, x = 200 gives 10 km.
		d = ((currentMaxX - currentMinX) / graphWidth) * x + currentMinX;
		
		return (float)d;
	}

	private float convertScreenxToDB(float y) {
		double d;
		
		// Screen y grows downward, so the slope is negated and y = 0 maps to the top of the axis,
		// currentMaxY.
		d = (-(currentMaxY - currentMinY) / graphHeight) * y + currentMaxY;
		
		return (float)d;
	}

	/**
	 * Maps a distance to a sample index, assuming samples are evenly spaced up to the last x
	 * value. For example, with 1000 samples ending at 50 km, 12.5 km gives 1000 * 12.5 / 50 = 250.
	 * The result is clamped to [0, length - 1]. The array must not be empty.
	 */
	private int convertKmIdx(float xValue) {
		int idx;
		double mdist;
		
		
		// x array is distance in km
		int max_idx = xDataArray1.length;
		double max_km = xDataArray1[(max_idx-1)];
		mdist = ( max_idx * xValue ) / max_km;
		idx = (int)mdist; // distance if divided equally in corresponding index.
			
		if (idx < 0) {
			idx = 0;
		} else if (idx >= max_idx) {
			idx = max_idx - 1;
		}

		return idx;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored. A null or empty value only shows a toast and
		// changes nothing.
		if (resultCode != RESULT_OK) { /** OK Check */
			return;
		}
		String returnValue = data.getStringExtra("SELECTED_VALUE");
		if(CommonUtil.isNull(returnValue)) {
			Toast.makeText(context, "Setting Value is abnormal.", Toast.LENGTH_SHORT).show();
			return;
		}

		String strData = "";
		switch (requestCode) {
			/* Distance span */
			case 1 :

				// If the returned value matches no entry, the span text stays "1".
				strData = "1";
				for (int i = 0; i < arrDistanceSpan.length; i++) {
					if (returnValue.equals(arrDistanceSpan[i])) {
						strData = arrDistanceSpan[i];
						break;
					}
				}

				if (strData.equalsIgnoreCase("AUTO")) {
					ponFlag = false;

					// Leaving AUTO-PON puts back the loss event threshold saved when AUTO-PON was
					// chosen. ponFlag2 makes sure it is restored only once.
					if (ponFlag2) {
						pref.setLossEventThresholdEx(oldLossEventThr);
						ponFlag2 = false;
					}

					pref.setAutoParamFlag(true);
					autoDisableBtn();
					mHrMode = pref.getHrMode();
					
					// A span of 0 stands for automatic selection. MAX_X and the stored span both
					// take this 0.
					mDistanceSpan = 0;

				} else if (strData.equalsIgnoreCase("AUTO-PON")) {
					/* Auto PON mode */
					ponFlag = true;
					ponFlag2 = true;
					pref.setAutoParamFlag(true);
					/*
					 * Keep the original loss event threshold and use 0.9
					 * while in AUTO-PON mode. It is restored when
					 * another distance span is chosen.
					 */
					oldLossEventThr = pref.getLossEventThresholdEx();
					pref.setLossEventThresholdEx((float)0.9);
					
					autoDisableBtn();
					mHrMode = pref.getHrMode();
					mDistanceSpan = 0;

				} else {
					ponFlag = false;

					if(ponFlag2) {
						pref.setLossEventThresholdEx(oldLossEventThr);
						ponFlag2 = false;
					}
					
					pref.setAutoParamFlag(false);
					
					/* Set Distance */
					mDistanceSpan = Float.parseFloat(CommonUtil.convertStringToDigString(strData));	
					autoEnableBtn();
				}

				MAX_X = mDistanceSpan;
				
				// This must run before secToAverage below, because secToAverage reads the span
				// back from preferences to pick its multiplier.
				pref.setDistanceSpanEx(mDistanceSpan);
								
				/** Re-calculate Average */
				String sec = currentSec;
				int avr = secToAverage(sec);
				pref.setAverageEx(avr);
				
				showTextDistanceSpan(mDistanceSpan);
				
				/** Pulse Text is changed by autoParam flag */
				showTextPulseWidth(mPulseWidthEx);


				/** Recalc samplingMhz and readLen. */
				boolean hrMode = pref.getHrMode();
				pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, hrMode));
				
				int readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
				pref.setReadLenEx(readLen);

				/** Real-Time Mode일때는 Stop-Run */
				if((rtMode == 1) && rtON && (rtSpan != mDistanceSpan)) {
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				break;
								
			/* Average */
			case 2 :

				// An unmatched value falls back to "10 sec".
				strData = "10 sec";
				for (int i = 0; i < arrAverage.length; i++) {
					if (returnValue.equals(arrAverage[i])) {
						strData = arrAverage[i];
						break;
					}
				}

				mAverage = secToAverage(strData);
				
				pref.setAverageEx(mAverage);

				textAverageSetText(pref.getAverageEx());
				
				break;

			/* Pulse width */
			case 3 :

				if(returnValue.equalsIgnoreCase("Auto")) {
					textPulseWidth.setText("Auto");
					// -1 is stored as the pulse width to mean automatic.
					mPulseWidthEx = -1;	/* Auto */
				} else {
					textPulseWidth.setText(returnValue + " ns");
					mPulseWidthEx = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
				}

				pref.setPulseWidthEx(mPulseWidthEx);
				
				/** Real-Time Mode일때는 Stop-Run */
				if((rtMode == 1) && rtON && (rtPulse != mPulseWidthEx)) {
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				
				break;

			/* Chose Wave Length */
			case 5 :

				// An unmatched value falls back to "1310".
				strData = "1310";
				for (int i = 0; i < arrChooseWaveLength.length; i++) {
					if (returnValue.equals(arrChooseWaveLength[i])) {
						strData = arrChooseWaveLength[i];
						break;
					}
				}

				mChooseWaveLength = Integer.parseInt(CommonUtil.convertStringToDigString(strData));
				pref.setChooseWaveLength(mChooseWaveLength);

				textChooseWavelength.setText("" + pref.getChooseWaveLength());

				/** Real-Time Mode일때는 Stop-Run */
				if((rtMode == 1) && rtON && mRealTimeRun && (rtWavelength != mChooseWaveLength)) {
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				

				break;

			case 6 :


				/** Re-calculate Sampling / ReadLen */
				long samplingRateMHz_plus = CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode);
				pref.setSamplingMhzEx(samplingRateMHz_plus);
				
				int readLenTemp_plus = CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode);
				pref.setReadLenEx(readLenTemp_plus);

				break;
				
			case 7 :

				long samplingRateMHz_Auto = CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode);
				pref.setSamplingMhzEx(samplingRateMHz_Auto);

				int readLenTemp_Auto = CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode);
				pref.setReadLenEx(readLenTemp_Auto);
				break;


		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int secToAverage(String strAvr) {
		/** Average count depends on the distance span */
		if(pref.getDistanceSpanEx() <= 20) {
			if(strAvr.equals("2 sec")) {
				return averageEx1 * 4;
			} else if(strAvr.equals("5 sec")) {
				return averageEx2 * 4;
			} else if(strAvr.equals("10 sec")) {
				return averageEx3 * 4;
			} else if(strAvr.equals("20 sec")) {
				return averageEx4 * 4;
			} else if(strAvr.equals("30 sec")) {
				return averageEx5 * 4;
			} else if(strAvr.equals("1 min")) {
				return averageEx6 * 4;
			} else if(strAvr.equals("2 min")) {
				return averageEx7 * 4;
			} else if(strAvr.equals("4 min")) {
				return averageEx8 * 4;
			}
		}else if(pref.getDistanceSpanEx() > 20 && pref.getDistanceSpanEx() <= 50){
			if(strAvr.equals("2 sec")) {
				return averageEx1 * 2;
			} else if(strAvr.equals("5 sec")) {
				return averageEx2 * 2;
			} else if(strAvr.equals("10 sec")) {
				return averageEx3 * 2;
			} else if(strAvr.equals("20 sec")) {
				return averageEx4 * 2;
			} else if(strAvr.equals("30 sec")) {
				return averageEx5 * 2;
			} else if(strAvr.equals("1 min")) {
				return averageEx6 * 2;
			} else if(strAvr.equals("2 min")) {
				return averageEx7 * 2;
			} else if(strAvr.equals("4 min")) {
				return averageEx8 * 2;
			}	
		}else if(pref.getDistanceSpanEx() > 50){
			
			// Above 50 km the shortest label is "1 sec", not "2 sec". Any label that matches no
			// entry in its tier falls through to 8192.
			if(strAvr.equals("1 sec")) {
				return averageEx1;
			} else if(strAvr.equals("5 sec")) {
				return averageEx2;
			} else if(strAvr.equals("10 sec")) {
				return averageEx3;
			} else if(strAvr.equals("20 sec")) {
				return averageEx4;
			} else if(strAvr.equals("30 sec")) {
				return averageEx5;
			} else if(strAvr.equals("1 min")) {
				return averageEx6;
			} else if(strAvr.equals("2 min")) {
				return averageEx7;
			} else if(strAvr.equals("4 min")) {
				return averageEx8;
			}
		}
		// Default for a label that matches nothing in its tier.
		return 8192;
	}
	

	
	public void checkTurnOnAndConnect() {	
		
		if (!bluetoothAdapter.isEnabled()) {
			Intent DiscoveryIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is also the code onActivityResult handles as the average setting.
			startActivityForResult(DiscoveryIntent, 2);
			
		} else {
			if (pref.isBluetoothBonded()) {
				showProgressDialog("Bluetooth Connect..Try ");
				mBTService.connect(null);
			}
		}
	}	
	
	private void autoEnableBtn() {
		textPulseWidth.setEnabled(true);
	}
	
	private void autoDisableBtn() {
		textPulseWidth.setEnabled(false);
	}

	public File pdfPath;
}
