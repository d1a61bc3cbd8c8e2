/*
 * Displays an OTDR trace on an AChartEngine line chart, drives measurements on a Bluetooth device
 * through a bound BTService, and exports the loaded trace as a JPEG, an xls sheet and a PDF. A
 * measure or real-time press fills a SetParams on a worker thread and sends it through the
 * service. The service reports a saved file path to mainHandler, which hands it to
 * OpenSorFileThread; its completion fills the sample arrays, event list and zoom limits, then
 * rebuilds the chart. The A and B cursor bars, a horizontal level bar and event markers are extra
 * series that updateChartView rebuilds around the trace after moves, zooms and drags. Settings,
 * bar positions and the file-open mode pass through PrefManager, so onResume, onActivityResult and
 * the click handlers act on values the others stored.
 */
package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.parser.MeasureDataItem;
import com.alnevex.otdrofix2.parser.OpenDatFileThread;
import com.alnevex.otdrofix2.parser.OpenSorFileThread;
import com.alnevex.otdrofix2.parser.PacketManager;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.view.OtdrMainActivity;
import com.alnevex.otdrofix2.view.common.ItemEventExcel;
import com.alnevex.otdrofix2.view.common.ItemExcel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import android.graphics.Paint;
import android.graphics.Color;
import com.alnevex.otdrofix2.chart.SetupLineChart;
import org.achartengine.ChartFactory;
import org.achartengine.renderer.XYSeriesRenderer;
import android.view.KeyEvent;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.view.common.CustomDialog;
import java.util.Locale;
import android.text.InputType;
import android.widget.EditText;
import com.alnevex.otdrofix2.view.common.EventListDialog;
import com.alnevex.otdrofix2.view.common.ListViewPopup;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import java.io.FileOutputStream;
import org.achartengine.model.SeriesSelection;
import com.alnevex.otdrofix2.sor.DataPts;
import android.graphics.Typeface;
import com.alnevex.otdrofix2.view.common.SaveDialog;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.VerticalPositionMark;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.achartengine.model.XYSeries;

/**
 * The activity is its own click, long-click and touch listener, so one onClick switch serves every
 * button and label registered in initLayout. onTouch is attached to the chart only after
 * onLongClick has picked a bar series, and detaches itself when the finger lifts.
 */
public class MeasureActivity extends Activity implements View.OnClickListener,View.OnLongClickListener, View.OnTouchListener {

    /**
     * Values for mMode. eventView takes its annotations from eventList1 only in MODE_GRAPH1; in
     * any other mode it adds none.
     */
    private static final int MODE_NONE 					= 0;
    private static final int MODE_GRAPH1 				= 1;
    private static final int MODE_GRAPH2 				= 2;


    private static final String TAG = "MeasureActivity";
    /**
     * Values of realTimeMode and of the realTimeMode preference. SOR_MODE is a single measurement
     * whose file is opened and may be auto-saved. REAL_TIME_MODE repeats measurements with a
     * decimated read length, and showProgressDialog does nothing in it. Leaving through the back
     * dialog writes a third value, 3.
     */
    private static final int SOR_MODE = 0;
    private static final int REAL_TIME_MODE = 1;


    // request code
    public static final int PICK_DEVICE_REQUEST                 = 1;
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult tests it before the
     * RESULT_OK check, and a success goes straight on to checkTurnOnAndConnect.
     */
    public static final int TURN_ON_BLUETOOTH                   = 9;

    /**
     * Request codes of the ListViewPopup pickers; onActivityResult switches on them to learn which
     * setting a returned SELECTED_VALUE belongs to. Codes 5, 8 and 9 are used by the wavelength
     * picker, the saved-file list and the Bluetooth prompt.
     */
    private static final int REQ_DISTANCE_SPAN = 1;
    private static final int REQ_AVERAGE = 2;
    private static final int REQ_PULSE = 3;
    private static final int REQ_IOR = 4;
    private static final int REQ_HR_MODE = 6;
    private static final int REQ_HR_AUTO_MODE = 7;


    //Handler message type
    private static final int MSG_ERROR = 1;
    /**
     * What codes for mainHandler: MSG_NACK comes from the service, MSG_COMPLETED carries the saved
     * file path in obj, and MSG_AUTORECEIVED comes from the progress worker when auto parameters
     * are received.
     */
    private static final int MSG_NACK = 2;
    private static final int MSG_COMPLETED = 3;
    private static final int MSG_AUTORECEIVED= 4;

    // dialog flag
    private static final int H_BAR = 3;

    // dialog
    private static final int DIALOG_MOVE_TO_MAIN_ACTIVITY  = 3;
    /**
     * Dialog types for createDialog; any other value makes it return null.
     */
    private static final int DIALOG_NO_CHANGE  = 4;

    // dialog flag
    private static final int A_BAR = 1;
    /**
     * Identifiers of the three cursor bars: A, B and the centre or horizontal bar.
     */
    private static final int B_BAR = 2;
    private static final int Center_BAR = 3;


    /**
     * Launch-fiber length in metres typed into the start-position dialog; text that is not a
     * number gives 0.
     */
    public float mStartPos;
    /**
     * Hardware code read from the diagnostic packet. It is stored as text in preferences, where
     * btnMeasureProcess compares it with "1610" to choose the threshold and decimation rules.
     */
    public int otdrHw;

    /**
     * Last trace opened. Once it is set, SettingRenderer switches to MODE_GRAPH1 and annotates
     * events, and updateSummeryViewOld does nothing while it is still null.
     */
    private Sor orgSor;

    /**
     * Events of the current trace, replaced on every file open. It starts as an empty list, so the
     * event button, map mode and marker code all see size 0 before any trace is loaded.
     */
    private ArrayList<KeyEvents.EventItemReal> eventList1;

    // View
    private LinearLayout settingLayout, summeryLayout,summeryLayout2;
    private FrameLayout leftLayout,rightLayout,leftLayout1,rightLayout1,mapLayout;
    private LinearLayout chartLayout;
    private LinearLayout leftSideGraph;

    private ProgressBar progress;
    /**
     * Current progress dialog; dismissProgressDialog sets it to null once it has closed a showing
     * dialog.
     */
    private ProgressDialog progressDialog;
    private TextView textChooseWavelength, textIOR, textDistanceSpan, textPulseWidth, textAverage, textStartPos,
            textdBPerKm;
    private TextView textMeasureA, textMeasureB, textMeasureA_B, textMeasureA_BdB;
    public TextView textMeasureAdB, textMeasureBdB;
    private TextView textSeq,textFileNo;
    private ImageView reflSave;
    private ImageView lineLayout,lineLayout1,mapMode;
    private Button btnScreen,leftArrow,leftArrowFast,rightArrow,rightArrowFast,imgBarA,imgBarB,btnMeasure,btnZoomReset,btnPlus,btnMinus,btnRealTime,btnPlusY,btnMinusY,btnVisible,btnEvent;
    private GraphicalView chartView;
    /**
     * JPEG bytes of the graph capture last embedded by savePdf.
     */
    public byte[] bytes;
    private static final int REQ_CHOOSE_WAVE_LEN     = 5;  // 파장 선택
    private Context context;

    // chart
    XYMultipleSeriesRenderer renderer;
    /**
     * Series container built by SettingRenderer. updateChartView clears and refills it in place,
     * so its series order must match lineColors and the renderer's series renderers.
     */
    private XYMultipleSeriesDataset dataset;
    /**
     * Series picked by a long press or a bar button: 1 is bar A, 2 is bar B, 3 the horizontal bar,
     * -1 none. onTouch drags only 1 and 2.
     */
    private int seriesIndex;
    /**
     * Plot size in pixels without the renderer margins; the screen-to-km and screen-to-dB
     * conversions divide by it.
     */
    private int graphWidth, graphHeight;
    private float xPoint, yPoint;
    /**
     * Right end of the x axis in km. It starts at the span preference, becomes the trace length
     * when a file opens, and initRenderer replaces 0 with 100.
     */
    private float MAX_X;
    /**
     * Axis bounds cached from the renderer before an arrow step or a drag, so the conversions and
     * clamps use one consistent window.
     */
    private double currentMinX, currentMaxX, currentMinY, currentMaxY;
    /**
     * Cursor step in km set by the arrow actions. getdBValue_A and getdBValue_B read it too, to
     * remove the sub-sample offset before interpolating.
     */
    private double m_step;
    /**
     * The full trace, and copies holding every 2nd and every 3rd sample with their true x.
     * updateChartView plots one of the three by flag 1, 100 or 200.
     */
    private double[] xDataArray1, xDataArray1_2, xDataArray1_3;
    private double[] yDataArray1, yDataArray1_2, yDataArray1_3;
    private double music_aBarXValue, music_bBarXValue, music_topYValue, music_btmYValue;


    // typed array
    private String[] arrChooseWaveLength,arrDistanceSpan,arrPulse,arrCodeLen,arrAverage,arrTxMode,arrWaveLen,arrhrMode;

    private EssentialParam measureParam;

    /**
     * Fiber unit from preferences, sent unchanged in SetParams.
     */
    private int iFiber;
    /**
     * Trace length less 0.05 km; the long-press arrow handlers clamp both bars to 0..range.
     */
    private float range;
    /**
     * Km per sample, the trace distance divided by its data count; sample i lies at i times this
     * value.
     */
    private float pixelDistance;
    /**
     * Group index used for the read-length calculation and sent in SetParams; the IOR dialog turns
     * an input of 0 into 1.46.
     */
    private float mIOR;
    /**
     * oldAvr holds the average count in force before a real-time run, which forces 1024, so both
     * stop paths can put it back.
     */
    private int oldWaveLength,oldAvr;
    /**
     * Loss event threshold saved when AUTO-PON replaces it with 0.9; it is written back when
     * another span is chosen.
     */
    private float oldLossEventThr;

    private PrefManager pref;


    private String automeas;
    private String justmeas;

    // bar position
    public boolean barAFlag,barBFlag;
    /**
     * When true, the next file open rebuilds the event map and clears the flag; it starts false.
     */
    private boolean updateMapFlag;

    private String core,prefix,sor,coreNew;
    private int coreInt,oldCoreNo,prefixInt;
    private String date;
    private String datetime;
    private String time;
    private String filename1;
    private int oldSecond;
    /**
     * Each flag is set to 1 when a real-time start overrides the prefix, SOR-save, PDF or XLS
     * preference, so the stop paths know which ones to restore.
     */
    private int flagSOR=0, flagPDF=0, flagXLS=0,flagPrefix=0;

    /**
     * Zoom factor passed to the renderer; SettingRenderer resets it to 2 on every rebuild.
     */
    private float zoomRate = 2.0f;
    /**
     * True while a real-time run is active; the measure and real-time buttons test it to stop the
     * run and restore settings first.
     */
    private boolean mRealTimeRun = false;
    private boolean mHrMode = false;
    public SetParams setParams,setParams1;
    /**
     * Connection state from onConnectState. It starts true; state 1 sets it, states 2 and 3 clear
     * it. The measure button refuses to run while it is false.
     */
    private boolean isBtConnected = true;
    private MeasureDataItem measureData;
    /**
     * Sub-sample phase 0..3 of each bar, used when an arrow step is under half a sample. Each unit
     * is a quarter of the step, and getdBValue_A and getdBValue_B interpolate between neighbouring
     * samples by it.
     */
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;

    /**
     * Parallel arrays built by setLineTitleColorStyles, one entry per series in xValues.
     */
    private int[] lineColors;
    private PointStyle[] lineStyles ;
    private String[] lineTitles;

    /**
     * Series x and y arrays in draw order: trace, bar A, bar B, horizontal bar, then one
     * single-point series for each event.
     */
    private List<double[]> xValues ;
    private List<double[]> yValues;
    /**
     * Flat 0 dB series of about one point per km of MAX_X, plotted whenever no trace is loaded.
     */
    private double[] YValuesSeriesZero;
    private double[] XValuesSeriesZero;
    private int mAverage;


    /**
     * True while the event map replaces the chart. The map button toggles it, and real-time does
     * not start while it is set.
     */
    private boolean mapFlag = false;
    /**
     * Narrowest x window in km that zoom allows; each file open resets it from the trace length.
     */
    private double LIMIT_X = 0.005;
    /**
     * Narrowest y window in dB that the Y zoom buttons accept.
     */
    private double LIMIT_Y = 2.5;
    /**
     * Bottom of the y axis in dB: -40, or -50 when a measurement starts with an average of at
     * least 65536 and a pulse of at least 500 ns.
     */
    private float MIN_Y = -40;
    /**
     * Divisor of the step in fine cursor moves: 8 for traces of 99 km or more, otherwise 4.
     */
    private float INTERPOLATION_FACTOR = 4;
    public double aBarXValue = 0, bBarXValue = 0;
    /**
     * reflYValue is the highest sample between the bars minus the level at A; adB and bdB are the
     * bar levels. All three are stored in preferences for the event list dialog.
     */
    public float reflYValue = 0, adB=0, bdB=0;
    /**
     * Height of the horizontal bar in dB: the interpolated level at the selected bar, or MIN_Y
     * when no bar is selected.
     */
    private double hBarYValue = 0;
    /**
     * Set to "A" or "B" by the bar buttons.
     */
    public String cursor = null;



    /**
     * SOR_MODE or REAL_TIME_MODE for the run in progress; showProgressDialog, initRenderer and
     * SettingRenderer branch on it.
     */
    private int realTimeMode;
    private boolean LArrow, RArrow;
    private boolean LArrowFast, RArrowFast;
    /**
     * rt counts initRenderer calls during real time. On the first call after a start (rt 0) the
     * stored bar positions are used; later calls keep the live bars.
     */
    boolean rtON = false;
    private int rt = 0;
    /**
     * Set to 0 when a real-time run starts and raised after each trace. While it is 0,
     * SettingRenderer uses the full axes; afterwards it keeps the user's window.
     */
    private int m_realTimeSeq;
    /**
     * Keeps the progress worker loop running. dismissProgressDialog, the back key and the
     * auto-receive handoff clear it.
     */
    private boolean m_dialogFlag;


    private PacketManager packetManager;
    /**
     * Settings of the last measurement sent. onActivityResult compares them with a new pick to
     * decide whether a running real-time run must restart.
     */
    int rtMode,rtWavelength,rtPulse;
    float rtSpan;

    // For BT Module
    private BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice bluetoothDevice;
    /**
     * Null until onServiceConnected stores the bound service; every command path calls it without
     * a check.
     */
    private BTService mBTService;

    /**
     * Folder of the last capture written by takeScreenshotForXLS.
     */
    public File pdfPath;

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRA_SOR_FILENAME = "EXTRA_SOR_FILENAME";

    private ImageView bleConnectStatus;
    private TextView textConnectStatus;

    private int mBleConnectRetry = 0;

    private boolean mBleConnectWait_flag = false;

    private int mChooseWaveLength, mSorSaveMode, mFastMode, mPulseWidthEx, mCodeLenEx;
    /**
     * Chosen span in km; 0 stands for both Auto and Auto-PON.
     */
    private float mDistanceSpan;

    private int realTimeFileReveived = 0;

    /**
     * Set by the progress worker when the packet count did not change for 75 polls.
     */
    private boolean mTimeoutFlag;

    private ArrayList<ItemExcel> mItems = new ArrayList<ItemExcel>();
    private ArrayList<ItemEventExcel> mEvents = new ArrayList<ItemEventExcel>();

    private OpenDatFileThread openDatThread;
    private OpenSorFileThread openSorThread;
    Intent intentSave;

    /**
     * Event annotation mode, set to MODE_GRAPH1 before every eventView call.
     */
    private int mMode = MODE_NONE;
    /**
     * ponFlag makes the span label read Auto-PON; ponFlag2 records that the loss threshold was
     * replaced and must be restored.
     */
    private boolean ponFlag;
    private boolean ponFlag2;

    /**
     * Version name shown in both exports; it stays null if the package lookup fails.
     */
    String currentVersion;
    /**
     * Label of the averaging time last shown, e.g. "10 sec". secToAverage turns it back into a
     * count for the new span when the span changes.
     */
    String currentSec;

    /**
     * True between connect and disconnect, so onDestroy unbinds only a live binding.
     */
    private boolean isBinding = false;

    /**
     * Packet count reported by the service. The progress worker polls it for the percentage, and
     * each measurement resets it to 0.
     */
    private int mySeq=0;
    final int waitSec = 15;


    /* servece connection */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Keeps the service, registers the callback and at once asks the device for its diagnostic
        // data, whose reply arrives in onDiagnostic.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mBTService = ((BTService.MainBinder) service).getService();
            mBTService.setBTServiceCallback(btServiceCallback);
            isBinding = true;
            getDiagDataFromPlatform(true);
        }
        // After a disconnect mBTService is null, so a later measure or cancel call would fail.
        public void onServiceDisconnected(ComponentName className) {
            mBTService = null;
            isBinding = false;
        }
    };

    /* servece callback */
    private BTService.BTServiceCallback btServiceCallback = new BTService.BTServiceCallback() {

        // States other than 1, 2 and 3 change nothing. State 2 also shows an alert that closes the
        // activity; state 3 only switches the icon and makes it open the device picker.
        @Override
        public void onConnectState(final int state) {
            LogUtil.d(TAG, "OnBtSocketConnected = " + state);
            if(state == 1){
                displayBleIconConnect();
                isBtConnected = true;
            } else if (state == 2) {
                displayBleIconDisconnectAlert();
                isBtConnected = false;
            }else if (state == 3) {
                displayBleIconDisconnect();
                isBtConnected = false;
            }
        }

        // Only stores the count for the progress worker, which polls mySeq; the runnable posted
        // here does nothing.
        public void onReceivePacketCount(int receiveCnt) {
            mySeq= receiveCnt;
            mainHandler.post(new Runnable() {
                public void run() {
                }
            });
        }


        // Called from the service, so the path is posted to mainHandler, and the file opens from
        // the main thread.
        public void onSaveCompleted(String filename) {
            Message msg = mainHandler.obtainMessage();
            msg.what = MSG_COMPLETED;
            msg.obj = filename;
            mainHandler.sendMessage(msg);
        }

        // Switches to the main thread because it finishes the activity, writes preferences and
        // shows a toast. The hardware code is the two bytes at offset 32, combined by
        // CommonUtil.convertByteArrayToShort.
        @Override
        public void onDiagnostic(final ArrayList<Byte> data){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hardware code offset in the diagnostic packet
                    int idx = 32;

                    byte[] hwCodeBytes = new byte[2];
                    hwCodeBytes[0] = data.get(idx + 0);
                    hwCodeBytes[1] = data.get(idx + 1);
                    otdrHw = CommonUtil.convertByteArrayToShort(hwCodeBytes);

                    // A code of 1111 closes the activity and asks the user to switch the device to
                    // OTDR mode; the code is stored in both branches.
                    if(otdrHw==1111){
                        MeasureActivity.this.finish();
                        pref.setOtdrHW(Integer.toString(otdrHw));
                        Toast.makeText(context, "Please turn on OTDR Mode on the OFIX", Toast.LENGTH_SHORT).show();
                    }else{
                        pref.setOtdrHW(Integer.toString(otdrHw));
                    }


                }
            });
        }
        // A rejected command is reported through mainHandler, which restores the controls on the
        // main thread.
        public void onNack() {
            Message msg = mainHandler.obtainMessage();
            msg.what = MSG_NACK;
            msg.obj = null;
            mainHandler.sendMessage(msg);
        }
    };


    /**
     * Base average counts, doubling from 1024 to 131072. textAverageSetText and secToAverage
     * multiply them by 4 for spans up to 20 km and by 2 up to 50 km, so a label stands for a
     * larger count on shorter spans. Example: "10 sec" at span 20 gives 4096 × 4 = 16384.
     */
    int averageEx1 = 1024;
    int averageEx2 = 2048;
    int averageEx3 = 4096;
    int averageEx4 = 8192;
    int averageEx5 = 16384;
    int averageEx6 = 32768;
    int averageEx7 = 65536;
    int averageEx8 = 131072;


    /**
     * Handler on the main thread that receives the service callbacks and the progress worker's
     * handoff.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // In single mode only the dialog closes. In real time the run is stopped and the
                // device cancelled. Both paths show the error and make every setting control
                // clickable again.
                case MSG_NACK:
                    if (realTimeMode == SOR_MODE) {
                        dismissProgressDialog();
                    } else {
                        mRealTimeRun = false;
                        realTimeSelectedBtn(mRealTimeRun);
                        btnMeasure.setEnabled(true);
                        MeasureActivity.this.cancel();
                    }
                    Toast.makeText(context, R.string.error_wave, Toast.LENGTH_LONG).show();
                    // re-enable the setting controls after a failed measurement
                    textChooseWavelength.setClickable(true);
                    textDistanceSpan.setClickable(true);
                    textPulseWidth.setClickable(true);
                    textIOR.setClickable(true);
                    textAverage.setClickable(true);
                    textStartPos.setClickable(true);
                    btnEvent.setClickable(true);
                    btnPlus.setClickable(true);
                    btnMinus.setClickable(true);
                    btnPlusY.setClickable(true);
                    btnMinusY.setClickable(true);
                    textFileNo.setText("");
                    break;
                // The saved file is opened the same way in both modes; opening it rebuilds the
                // chart and, in single mode, may export it.
                case MSG_COMPLETED: {
                    String pathname = (String) msg.obj;
                    File file = new File(pathname);
                    file.getName();
                    if (pref.getRealTimeMode() == REAL_TIME_MODE) {
                        startOpenSorFileThread(pathname);
                        break;
                    }
                    startOpenSorFileThread(pathname);
                    break;
                }
                // Replaces the dialog with one titled Analyzing. The new dialog starts its own
                // worker, which again waits for packets or the 15 s idle limit.
                case MSG_AUTORECEIVED:
                    dismissProgressDialog();
                    showProgressDialog("Analyzing");
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Order matters here: preferences and string arrays must exist before initLayout reads them,
     * and initRenderer must build chart and dataset before updateChartView redraws them. The
     * service is bound last; the first device command goes out when it connects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pref = PrefManager.getInstance(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        renderer = new XYMultipleSeriesRenderer();
        setContentView(R.layout.activity_otdr_measure_new);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The chart starts at the stored span; a span of 0 (Auto) becomes 100 km in initRenderer.
        MAX_X = pref.getDistanceSpanEx();
        eventList1 = new ArrayList<KeyEvents.EventItemReal>();

		/* typedArray */
        readArrValue();

		/* cursor pos initial */
        pref.setBarApos(0);
        pref.setBarBpos(0);

        initLayout();
        initRenderer();
        // isBtConnected still holds its initial true here, so the active icon shows until a
        // connection callback says otherwise.
        if (isBtConnected) {
            bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
        } else {
            bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
        }
        mapMode.setBackgroundResource(R.drawable.map_new);
        mFastMode = 0;
        // Open mode 0 keeps onResume, which runs right after onCreate, from loading a file; the
        // launch position is also reset to 0 m.
        pref.setOpenModFile(0);
        mChooseWaveLength = pref.getChooseWaveLength();
        pref.setStartPos(0);
        textStartPos.setText(pref.getStartPos()+" m");
        textChooseWavelength.setText(""+mChooseWaveLength);
        mHrMode = pref.getHrMode();
        ponFlag = false;
        ponFlag2 = false;

        // Draws the empty chart with both bars at 0 km.
        updateChartView(aBarXValue, bBarXValue, 1);

        // For BT, bind BT Service
        Intent btServiceIntent = new Intent(context, BTService.class);
        bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }


    // Sends the setting request (type 29) to the connected device
    public void getDiagDataFromPlatform(boolean server){
        mBTService.sendSettingData(setParams1, 29);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Connection callbacks may arrive on the service's thread, so the icon change goes through
     * runOnUiThread.
     */
    private void displayBleIconConnect() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
            }
        });
    }

    /**
     * Besides greying the icon, makes a tap on it open the device picker with PICK_DEVICE_REQUEST,
     * replacing the listener set in initLayout.
     */
    private void displayBleIconDisconnect() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
            }
        });

        bleConnectStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ConnectBle = new Intent(MeasureActivity.this, OtdrMainActivity.class);
                startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);
            }
        });
    }

    /**
     * Shows an alert whose OK closes the activity, then makes the icon open the device picker like
     * displayBleIconDisconnect.
     */
    private void displayBleIconDisconnectAlert() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                // Passes for real-time mode 0 or 1 only; the value 3 written when leaving through
                // the back dialog suppresses the alert.
                if ((pref.getRealTimeMode() == SOR_MODE) || pref.getRealTimeMode() == REAL_TIME_MODE) {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(MeasureActivity.this);
                    dlgAlert.setMessage(R.string.check_ble);
                    dlgAlert.setTitle(R.string.no_ble);
                    dlgAlert.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MeasureActivity.this.finish();
                        }
                    });
                    AlertDialog dialog = dlgAlert.create();
                    dialog.show();
                }
            }
        });
        bleConnectStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ConnectBle = new Intent(MeasureActivity.this, OtdrMainActivity.class);
                startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);
            }
        });

    }


    /**
     * Binds views, registers listeners and fills the setting labels from preferences. It also
     * rewrites the average preference from the span, so pref must be set first, and
     * arrDistanceSpan must be loaded for showTextDistanceSpan.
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
        // No bar is selected at start, so the arrows and Y zoom refuse until a bar button or a
        // long press picks one.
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
        textStartPos.setText("0.0 m");

        //bluetooth
        bleConnectStatus = findViewById(R.id.bleConnectStatus);
        bleConnectStatus.setOnClickListener(this);

        textConnectStatus = findViewById(R.id.textConnectStatus);
        textSeq = findViewById(R.id.textSeq);

        // Writes the stored average back unchanged; the span block below then replaces it.
        pref.setAverageEx(pref.getAverageEx());
        textAverageSetText(pref.getAverageEx());

        textIOR.setText("" + pref.getIOREx());
        mDistanceSpan = pref.getDistanceSpanEx();
        oldSecond = pref.getSecond();
        mPulseWidthEx = pref.getPulseWidthEx();
        mCodeLenEx = pref.getCodeLenEx();
        mIOR = pref.getIOREx();

        // Wavelength preference 2 maps to 1310 and any other value to 1625.
        if (pref.getWaveLength() == 2) {
            oldWaveLength = 1310;
        } else {
            oldWaveLength = 1625;
        }

        pref.setEventClick(0);

        // Default average by span: 16384 up to 20 km, 8192 up to 50 km, 4096 beyond. With the ×4
        // and ×2 scaling each is the "10 sec" label; e.g. 8192 at 40 km is 4096 × 2. Span 0 (Auto)
        // takes the first branch.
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
        leftArrow.getBackground().setAlpha(140);
        leftArrow.setOnClickListener(this);
        // Holding an arrow repeats its step through LongTouchIntervalListener: every 250 ms for
        // the normal arrows and every 300 ms for the fast ones.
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

        // Fills the span and pulse labels from preferences; a span of 0 shows Auto and disables
        // the pulse picker.
        showTextDistanceSpan(pref.getDistanceSpanEx());


        showTextPulseWidth(pref.getPulseWidthEx());

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
    }

    /**
     * Reverse of secToAverage: finds the label whose scaled count equals averageEx for the stored
     * span, shows it and sets currentSec. A count with no match changes neither; e.g. 1024 at a 10
     * km span matches nothing, since the smallest count there is 4096.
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
     * One step of the left arrow: marks the arrow pressed, moves the selected bar, clamps both
     * bars to 0..range and redraws. The window width picks the trace resolution: up to 13 km full,
     * up to 31 km every 2nd sample, wider every 3rd; e.g. a 0..40 km window uses flag 200.
     */
    public void LongClickArrowLeft() {
        selectArrow(true, false);
        leftArrowAction();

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
     * Same as LongClickArrowLeft, but the step is a twentieth of the window instead of a
     * two-hundredth.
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
     * Moves the selected bar left by a two-hundredth of the visible width, never less than one
     * sample. When that step is under half a sample, the bar moves a quarter sample per press (an
     * eighth with factor 8) and snaps back to the grid every fourth press. Example: 0.01 km per
     * sample in a 0.5 km window gives a raw step of 0.0025, so each press moves 0.0025 km.
     */
    private void leftArrowAction() {
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        // The plot width without left and right margins.
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

        this.m_step = (currentMaxX - currentMinX) / 200;

        if (barAFlag) {
            // The inner test always holds once the outer one does, so fine mode works with a step
            // of one full sample divided by INTERPOLATION_FACTOR.
            if (m_step < (pixelDistance / 2)) {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }

                // The phase counts down on left moves, wrapping from 0 to 3; the dB readout
                // interpolates between this sample and the next by phase/4.
                AdetailDelta--;
                if (AdetailDelta < 0) {
                    AdetailDelta = 3;
                } else if (AdetailDelta >= 4) {
                    AdetailDelta = 0;
                }

                // On phase 0 the bar is snapped to the sample found for its position plus a
                // quarter step, so truncation in convertKmIdx does not fall one sample short.
                aBarXValue -= m_step / INTERPOLATION_FACTOR;
                if (AdetailDelta == 0) {
                    aBarXValue = xDataArray1[convertKmIdx((float) (aBarXValue + (m_step / 4)))];
                }

                // This 100 ms pause runs on the thread that called it, the main thread for button
                // and long-touch handlers.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) {
                    m_step = pixelDistance;
                }
                // Coarse moves reset the phase, so the readout uses the sample value directly.
                AdetailDelta = 0;
                aBarXValue -= m_step;
                // Snaps to a sample position, then keeps the bar from leaving the window on the
                // left.
                if (xDataArray1 != null) {
                    aBarXValue = xDataArray1[convertKmIdx((float) aBarXValue)];
                }
                if (aBarXValue < currentMinX) {
                    aBarXValue = currentMinX;
                }
            }
        } else if (barBFlag) {
            // Same stepping for bar B with its own phase counter.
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
     * Fast variant of leftArrowAction: the step is a twentieth of the window, so 20 presses cross
     * it. Fine stepping still applies when even that is under half a sample.
     */
    private void leftArrowActionFast() {
        int[] margins = renderer.getMargins();
        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        graphWidth = chartView.getWidth() - margins[1] - margins[3];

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

    /**
     * Mirror of LongClickArrowLeft for moves to the right.
     */
    public void LongClickArrowRight() {
        selectArrow(false, true);
        rightArrowAction();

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

    /**
     * Mirror of LongClickArrowLeftFast for moves to the right.
     */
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
    /**
     * Mirror of leftArrowAction: the phase counts up 1, 2, 3, 0 and the bar moves right. Only the
     * left edge of the window is clamped here; the caller then limits both bars to 0..range.
     */
    private void rightArrowAction() {
        int[] margin = renderer.getMargins();

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margin[1] - margin[3];
        m_step = (currentMaxX-currentMinX) / 200;

        if (barAFlag) {
            if (m_step < pixelDistance / 2.0f) {
                if (m_step < pixelDistance) m_step = pixelDistance;

                // Phase counts up, wrapping from 3 to 0, which triggers the snap below.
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
                if(aBarXValue < currentMinX) aBarXValue = currentMinX;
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
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0f)) )];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                bBarXValue = bBarXValue + m_step;
                BdetailDelta               = 0;

                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if(bBarXValue < currentMinX) bBarXValue = currentMinX;
            }
        }
    }
    /**
     * Fast variant of rightArrowAction with a step of a twentieth of the window.
     */
    private void rightArrowActionFast() {
        int[] margin = renderer.getMargins();

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();

        graphWidth = chartView.getWidth() - margin[1] - margin[3];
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
                if(aBarXValue < currentMinX) aBarXValue = currentMinX;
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
                    bBarXValue = xDataArray1[convertKmIdx((float) (bBarXValue + (m_step / 4.0f)) )];
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (m_step < pixelDistance) m_step = pixelDistance;

                bBarXValue = bBarXValue + m_step;
                BdetailDelta               = 0;

                if(xDataArray1 != null) {
                    bBarXValue = xDataArray1[convertKmIdx((float) bBarXValue)];
                }
                if(bBarXValue < currentMinX) bBarXValue = currentMinX;
            }
        }
    }

    /**
     * Shows a pulse read from a trace header. An "A)" prefix marks an automatic choice, when the
     * span or the pulse preference is auto; -1 shows Auto.
     */
    private void showTextPulseWidthAuto(int mPwEx) {
        if(mPwEx != -1) {
            if(pref.getDistanceSpanEx() == 0.0) textPulseWidth.setText("A)" + mPwEx + " ns");
            else if(pref.getPulseWidthEx() == -1) textPulseWidth.setText("A)" + mPwEx + " ns");
            else textPulseWidth.setText(mPwEx + " ns");
        } else textPulseWidth.setText("Auto");
    }
    /**
     * With a span of 0 the pulse follows the span and is shown as Span-Auto; otherwise -1 means
     * Auto.
     */
    private void showTextPulseWidth(int mPw) {
        if(pref.getDistanceSpanEx() == 0F)  textPulseWidth.setText("Span-Auto");
        else {
            if(mPw != -1) textPulseWidth.setText(mPw + " ns");
            else textPulseWidth.setText("Auto");
        }
    }
    /**
     * A span of 0 shows Auto or Auto-PON by ponFlag and disables the pulse picker. Any other span
     * is matched to a listed span within ±20 % and the listed value is shown; e.g. 9.2 shows 10.0
     * if 10 is listed, since 8 < 9.2 < 12. No match shows the value itself.
     */
    private void showTextDistanceSpan(float Span) {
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
            // Entries from index 3 on are parsed with Float.valueOf, so they must be plain
            // numbers; the first three entries are not read here.
            for(int i = 3; i < arrDistanceSpan.length; ++i) {
                float distanceSpan = Float.valueOf(arrDistanceSpan[i]);
                if(        ((distanceSpan * 0.8 < Span )&&(Span < distanceSpan * 1.2))) {
                    // An "A)" prefix marks a trace measured with Auto span.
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
        // Builds a fresh chart for the current data and bar positions. A stored bar beyond MAX_X
        // resets both bars to 0. In real time the first call after a start uses the stored bars
        // and later ones keep the live bars; each call advances rt and m_realTimeSeq.
        float minY = getMINY(yDataArray1);

        // Auto span has no length yet, so the empty chart shows 100 km.
        if(MAX_X == 0) MAX_X = 100;

        // Zero series of about one point per km; e.g. 40.3 km gives 40 points 1.0075 km apart.
        initXYValueSeriesZero(MAX_X, (int) (MAX_X + 0.5));

        if(realTimeMode == SOR_MODE) {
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

            ++rt;
            ++m_realTimeSeq;
        }
    }

    /**
     * Same as the single-mode path of initRenderer, used for a reopened _MOD.sor file in any mode;
     * it leaves rt and m_realTimeSeq untouched.
     */
    private void initRendererModSor() {
        float minY = getMINY(yDataArray1);

        if(MAX_X == 0) MAX_X = 100;

        initXYValueSeriesZero(MAX_X, (int) (MAX_X + 0.5));

        if(pref.getBarApos() > MAX_X || pref.getBarBpos() > MAX_X)
            SettingRenderer(MAX_X, minY, 0, 0);
        else
            SettingRenderer(MAX_X, minY, pref.getBarApos(), pref.getBarBpos());
    }

    /**
     * Smallest value of the data, but never above MIN_Y, since the search starts there: a trace
     * that stays above -40 returns -40. Null data returns MIN_Y.
     */
    private float getMINY(double[] dataY) {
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

        // ARRAY_NUM points from 0 in steps of X/ARRAY_NUM, all at 0 dB; the last point falls one
        // step short of X.
        float MIN_X = 0F;
        float xDelta = X / ARRAY_NUM;

        XValuesSeriesZero = new double[ARRAY_NUM];
        YValuesSeriesZero = new double[ARRAY_NUM];

        for (int i = 0; i < ARRAY_NUM; i++) {
            XValuesSeriesZero[i] =  MIN_X + i * xDelta;
            YValuesSeriesZero[i] = 0;
        }
    }

    /**
     * Rebuilds renderer, dataset and chart view from scratch and swaps the view into chartLayout.
     * Series go in the fixed order trace, A, B, H, events, which setLineTitleColorStyles and the
     * series renderers depend on. During a real-time run the old axis window is read before the
     * renderer is replaced and applied again after, so each new trace keeps the user's zoom.
     */
    private void SettingRenderer(float MAXX, float MINY, float aXAxis, float bXAxis) {

        float realTime_minX = 0, realTime_maxX = 1, realTime_minY = 0, realTime_maxY = 0;

        zoomRate = 2.0f;
        chartView = null;

        // Bars are set before the readouts refresh; that refresh still reads the previous
        // renderer's axes.
        aBarXValue = aXAxis;
        bBarXValue = bXAxis;

        // A, B 값 출력함수
        updateABValueLayoutView();

        xValues  = new ArrayList<>();
        yValues = new ArrayList<>();

        // A missing or empty trace falls back to the zero series, so the dataset always has a
        // first series.
        if (xDataArray1 != null && xDataArray1.length != 0) {

            xValues.add(xDataArray1);
            yValues.add(yDataArray1);
        } else {
            xValues.add(XValuesSeriesZero);
            yValues.add(YValuesSeriesZero);
        }
        // The bar series take their height from the previous renderer's y range, since the new one
        // is built further down.
        addABBarClickPoint(aXAxis, bXAxis);
        addHBarClickPoint(hBarYValue);

        // The first trace of a real-time run passes the full span to addEvent; otherwise the
        // previous window is read and passed.
        if(realTimeMode == REAL_TIME_MODE && m_realTimeSeq == 0){
        addEvent(0,MAXX,MINY,0);
        }else{
            realTime_minX = (float) renderer.getXAxisMin();
            realTime_maxX = (float) renderer.getXAxisMax();
            realTime_minY = (float) renderer.getYAxisMin();
            realTime_maxY = (float) renderer.getYAxisMax();

            addEvent(realTime_minX,realTime_maxX,realTime_minY,realTime_maxY);
        }

        // Titles, colours and styles are derived after all series exist, one per entry in xValues.
        setLineTitleColorStyles();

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


        // Axes start at 0..MAXX km and MIN_Y..0 dB.
        int minY_Axis = (int)MIN_Y;
        // 축 설정 및 라벨 설정
        SetupLineChart.setChartSettings(renderer, "", "Km", "dB", 0.0, MAXX, minY_Axis, 0, Color.LTGRAY, Color.LTGRAY);

        // Applies the window read earlier. initRenderer raises m_realTimeSeq after this call, so
        // this holds from the second trace of a run on.
        if(realTimeMode == REAL_TIME_MODE && m_realTimeSeq>0){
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
        // Zoom and pan are bounded to 0..MAXX and MINY..0, where MINY is the trace minimum but at
        // most MIN_Y.
        renderer.setZoomInLimitX(LIMIT_X);
        renderer.setZoomInLimitY(LIMIT_Y);
        // 외부 줌 가능 여부
        renderer.setExternalZoomEnabled(true);
        // 줌 비율 설정
        renderer.setZoomRate(zoomRate);
        // 움직일 수 있는 범위 설정
        renderer.setPanLimits(new double[] { 0, MAXX, MINY, 0 });
        renderer.setZoomLimits(new double[] { 0, MAXX, MINY, 0 });
        // 클릭 이벤트
        renderer.setClickEnabled(false);
        // 클릭시 인식될 범위값
        renderer.setSelectableBuffer(50);
        // 범례 보여줄것인지 아닌지
        renderer.setShowLegend(false);                     // lengend를 보여줄지 말지
        renderer.setInScroll(false);

        // 실제 데이터
        dataset = SetupLineChart.buildDataset(lineTitles, xValues, yValues);

        // mMode is set to MODE_GRAPH1 before eventView runs whenever a Sor is loaded.
        if(orgSor != null) {
            mMode = MODE_GRAPH1;
            eventView();
        }

        // chartview 담기
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);

        // A long press on the chart reaches onLongClick, which picks a bar series to drag.
        chartView.setOnLongClickListener(this);

        // Removes the previous chart view before the new one is added.
        if(chartLayout != null && chartLayout.getChildCount() > 0) {
            chartLayout.removeAllViews();
        }

        LogUtil.d("MeasureActivity", "aBar = " + aXAxis + ", bBar = " + bXAxis);
        // 레이아웃에 붙이기
        chartLayout.addView(chartView);

    }

    /**
     * Builds one title, colour and point style per series, in xValues order: the trace (black, or
     * yellow "nullData" when empty), blue A bar, red B bar, grey H bar, then red triangles for
     * events from index 4. With 3 events there are 7 entries, the last titled "event3".
     */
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
        arrColor.add(Color.BLUE);
        arrStyle.add(PointStyle.POINT);

        arrTitles.add("Bbar");
        arrColor.add(Color.RED);
        arrStyle.add(PointStyle.POINT);

        arrTitles.add("HBar");
        arrColor.add(Color.GRAY);
        arrStyle.add(PointStyle.POINT);

        for(int i = 4; i < xValues.size(); ++i)	//event표시  4번째 부터
        {

            arrTitles.add("event"+(i-3));
            arrColor.add(Color.RED);
            arrStyle.add(PointStyle.TRIANGLE);

        }
        lineColors = new int[arrColor.size()];
        lineStyles = new PointStyle[arrStyle.size()];
        lineTitles = new String[arrColor.size()];

        for (int i = 0; i < arrColor.size(); i++) {
            lineColors[i] = arrColor.get(i);
            lineStyles[i] = arrStyle.get(i);
            lineTitles[i] = arrTitles.get(i);
        }
    }
    
    /**
     * x values array add
     * */
    private void addABBarClickPoint(double aBar, double bBar){
    	// x values array add with AB Bar values. 
        double[] xaValues = new double[300];
        double[] xbValues = new double[300];
    	double[] yaValues = new double[300];
        double[] ybValues = new double[300];
        
        // Each bar is 300 points at one x: 150 levels from the axis bottom upward in steps of
        // range/150, each written twice, so the line stops one step below the top. With a 40 dB
        // range a step is about 0.267 dB.
        double yRange = renderer.getYAxisMax() - renderer.getYAxisMin();
        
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
        
        // Appended right after the trace, so A is series 1 and B series 2, the indexes that
        // onLongClick and onTouch test.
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
        
        for(int i=0; i < yhValues.length; i++){
        	yhValues[i] = hBar;
        	// Points are MAX_X/1000 km apart.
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
    	
    	// One single-point series per event in list order; they become series 4 on, matching the
    	// event titles.
    	int eventItemSize =  eventList1.size();
    	for(int i=0; i < eventItemSize; i++)
    		_addEvent(i, minXView, maxXView, minYView, maxYView);
    }
    
    /**
     * adds the marker of one event
     * */
    private void _addEvent(int eventIndex, float minXView, float maxXView, float minYView, float maxYView){
    	double xRange;
        double yRange;
        // The renderer exists from onCreate on, so the view range passed in is used; the fallback
        // uses the full span and the 0..MIN_Y height.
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
        
        double xOffset = 0.05f * normRatioX;
        
    	int eventMark   = 0;
    	double yvalue = 0;
    	
        float eventLotionKm = 0F;
        KeyEvents.EventItemReal item1 = eventList1.get(eventIndex);
        eventLotionKm = item1.getEventLocationKm();
    	// Same km-to-index rule as the bar readouts.
    	yvalue = yDataArray1[convertKmIdx(eventLotionKm)];
    	
        // x values array add with event values. 
        double[] xaValues = new double[1];
        double[] yaValues = new double[1];
        
        xaValues[eventMark] = eventLotionKm + 0.0 * xOffset;
        yaValues[eventMark] = yvalue - 0.05;

        xValues.add(xaValues);
        yValues.add(yaValues);
    }

	/**
	 * Redraws the current chart in place after a bar move or zoom: refreshes the readouts, refills
	 * xValues with the trace at the resolution given by flag, the bars, the H bar at the selected
	 * bar's level and the event markers, then recolours the series and reloads the dataset. Flag 1
	 * is full resolution, 100 every 2nd sample, 200 every 3rd; callers pass only these.
	 */
	public void updateChartView(double A, double B, int flag) {
		
		aBarXValue = A;
		bBarXValue = B;

		// ab bar line update.
		updateABValueLayoutView();

		// h bar line add.
		double xMax = renderer.getXAxisMax();
		double xMin = renderer.getXAxisMin();

		// max , min setting.
		if ((xDataArray1 != null)) {
			// Counts the samples in the visible window; under 1000 forces full resolution.
			// Example: a 2 km window at 0.001 km per sample holds about 2000 samples and keeps
			// flag 200.
			int indexMin = convertKmIdx((float) xMin);
			int indexMax = convertKmIdx((float) xMax);
			int diff = indexMax - indexMin;
			if (diff < 1000) {
				flag = 1;
			}
		}

		// remove values to xValues, yValues.
		for (int i = xValues.size() - 1; i >= 0; i--) {
			xValues.remove(i);
			yValues.remove(i);
		}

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

		// The H bar follows the selected bar's interpolated level; with no bar selected it lies at
		// MIN_Y on the bottom edge.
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

		// Needs one series renderer per entry. SettingRenderer created them for the same series
		// count, which holds while eventList1 is unchanged, and a file open goes through
		// initRenderer first.
		for (int i = 0; i < lineColors.length; i++) {
			renderer.getSeriesRendererAt(i).setColor(lineColors[i]);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setPointStyle(lineStyles[i]);
		}

		// Reloads the dataset in place, so the existing chart view shows the new series.
		dataset.clear();
		SetupLineChart.addXYSeries(dataset, lineTitles, xValues, yValues, 0);

		// Event annotations are added again to the new first series.
		mMode = MODE_GRAPH1;
		eventView();

		chartView.invalidate();
	}
	
	
	@Override
	public void onResume(){
		// Open mode 2 is reset to 0 so the SOR file opens once. Mode 1 is left unchanged here, and
		// is not reloaded under a pick, which is made on the _MOD.sor already shown.
		if (pref.getOpenModFile() == 1 && pref.getEventClick() == 0F)
			startOpenSorModFileThread(pref.getNewModSorName());
		else if (pref.getOpenModFile() == 2) { // open sor.
			// Loads the trace picked from the saved-file list, then clears the open mode so it
			// loads once.
			startOpenSorFileThread(Const.BASIC_PATH + pref.getSORFileName() + ".sor");
			pref.setOpenModFile(0);
		}

		// set list view event.
		if (pref.getEventClick() != 0F) {
			// A distance picked in the event list dialog arrives through the eventClick preference
			// and moves the selected bar there; with no bar selected the pick is dropped. The
			// preference is reset to 0 either way.
			if (barAFlag) {
				aBarXValue = pref.getEventClick();
				updateChartView(aBarXValue, bBarXValue, 1);
			} else if (barBFlag) {
				bBarXValue = pref.getEventClick();
				updateChartView(aBarXValue, bBarXValue, 1);
			}
			pref.setEventClick(0);
		}

		super.onResume();
	}
	
	
	/**
	 * Sends command 153 to the device, waits 10 ms on the main thread, then unbinds if still
	 * bound.
	 */
	@Override
	public void onDestroy() {
		if (mBTService != null) {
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
	
	/**
	 * Back clears the stored bar positions and asks before leaving instead of closing at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				pref.setBarApos(0.0f);
				pref.setBarBpos(0.0f);
				createDialog(DIALOG_MOVE_TO_MAIN_ACTIVITY).show();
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
		// Confirming cancels the device operation, writes real-time mode 3 so a later disconnect
		// callback shows no alert, and finishes the activity.
		case DIALOG_MOVE_TO_MAIN_ACTIVITY:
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
		// Shown when the pulse picker is pressed with Auto span; both buttons only close the
		// dialog.
		case DIALOG_NO_CHANGE:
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
		// Unknown types return null, so only the two types above may be shown.
		default:
			return null;
		}
	}

	
	/**
	 * string_array.xml에 있는 문자열을 가져본다.
	 */
	private void readArrValue() { // read string array value.
		// Chooses the resource arrays by whether the default locale's display language contains a
		// fixed string; otherwise the _eng arrays are used for span, pulse, average and
		// wavelength. These entries are the exact strings onActivityResult compares the picks
		// with.
		if (Locale.getDefault().getDisplayLanguage()
				.contains("\ud55c\uad6d\uc5b4")) {
			arrDistanceSpan = getResources()
					.getStringArray(R.array.distance_span_ex);
			arrWaveLen = getResources().getStringArray(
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
			arrWaveLen = getResources().getStringArray(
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
		// Records what this measurement uses, so a later setting change can tell whether a running
		// real-time run must restart.
		rtSpan = mDistanceSpan;
		rtPulse =  mPulseWidthEx;
		rtWavelength = mChooseWaveLength;
		rtMode =  flag;
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Auto param가 설정되어 있을 경우.
				// 측정거리가 0일 때
				if (mDistanceSpan == 0F) {
					// A span of 0 forces auto pulse and marks auto parameters; auto-receive is
					// cleared for this run in both branches.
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
					// Pulse by span in ns: 10 up to 0.5 km, then 20, 50, 100, 200, 500, 1000, 2000
					// and 5000 up to 1, 5, 10, 20, 30, 50, 100 and 150 km, and 10000 beyond. E.g.
					// 25 km gives 500. With Auto span mDistanceSpan is 0, so the pulse is 10.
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
				// The resolved pulse is kept for the Pulse field of both exports.
				pref.set___RealPulseWidth(mPulseWidthEx);
				
				mCodeLenEx = pref.getCodeLenEx();

				// Measure 명령어 전송
				setParams = new SetParams();
				setParams.setAvrTime(oldSecond);
				setParams.setDynamicRange(0x0);
				setParams.setFiberUnit(iFiber);
				setParams.setIor(mIOR);
				// The cast binds before the product, so 2.5 km gives 2 × 100 = 200.
				setParams.setLogCount((int) mDistanceSpan * 100);
				setParams.setPixDistance("10");
				// Pulse in units of 50 ns here and in units of 5 ns in PulseWidthEx below; 500 ns
				// gives 10 and 100.
				setParams.setPulseOld(mPulseWidthEx / 50);
				setParams.setRso(0x00);
				
				// 파장 값을 프로토콜 값으로 변환한다.
				int convertPortocol = 0x00;
				// Wavelengths without a case are sent as 0.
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
				
				float distanceSpan = pref.getDistanceSpanEx(); 
				boolean hrMode = pref.getHrMode();
				// 측정 거리, 측정 모드를 전달한다.
				long samplingMhz = CommonUtil.calSamplingMhz(distanceSpan, hrMode);
				// Stored as well, and setSamplingMhzEx below sends the stored value.
				pref.setSamplingMhzEx(samplingMhz);

				// Span truncated to whole km.
				setParams.setDistanceSpanEx((int) distanceSpan);
				
				setParams.setPulseWidthEx(mPulseWidthEx / 5);
				
				setParams.setIOREx(pref.getIOREx());
				
				// The tx mode is the index of the stored text in arrTxMode, from 1 on; with no
				// match it stays unset. For index 1 the code length follows the pulse, and Auto
				// span or HR mode replace the mode number.
				for (int i = 1; i < arrTxMode.length; i++) {
					if (arrTxMode[i].equals(pref.getTxModeEx())) {
						setParams.setTxModeEx(i);
						if (i == 1) {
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
					// That hardware takes the loss threshold in tenths. The other formula packs
					// reflective × 1000 plus loss × 100, e.g. 0.5 and 0.2 give 500 + 20 = 520; the
					// added 0.1 keeps float error from truncating one unit low.
					setParams.setEventThreshold10Ex((int)(pref.getLossEventThresholdEx() * 10F + 0.1));
				}
				else {
					setParams.setEventThreshold10Ex((int)(pref.getReflEventThresholdEx() * 1000F + pref.getLossEventThresholdEx() * 100F + 0.1));
				}
				
				setParams.setSamplingMhzEx(pref.getSamplingMhzEx());
				
				// Real-time runs always average 1024 times.
				if (flag == 1) {
					pref.setAverageEx(1024);
					textAverageSetText(pref.getAverageEx());
					
				}
				setParams.setAverageEx(pref.getAverageEx());

				// read length 계산.
				int readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
				
				// fast mode 일 때 decimation 적용.
				if (mFastMode == 1) {
					// Fast mode shrinks the read length: by 8 on 1610 hardware, by 6 with auto
					// parameters, else by span: 1 up to 1 km, 4 up to 5 km, 6 beyond, storing
					// decimation 1, 5 or 10. E.g. 12000 at 3 km becomes 3000.
					if (pref.getOtdrHW().equals("1610"))
						readLen /= 8;
					else {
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
				
				// Stored before sending, since the progress dialog scales its percentage by the
				// stored value.
				pref.setReadLenEx(readLen);
				
				setParams.setReadLenEx(pref.getReadLenEx());

				// The packet count restarts, so the progress starts at zero.
				mySeq = 0; 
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
		
        // Checked after the worker started; with no device it only closes the dialog and shows a
        // toast, and does not stop the send.
        if (!PrefManager.getInstance(context).isBTConnected()) {
        	dismissProgressDialog();
        	LogUtil.d("DISMISS", "1959");
        	Toast.makeText(context, getResources().getString(R.string.no_device),
				Toast.LENGTH_SHORT).show();
        }
	}

    @Override
    public void onClick(View v) {
        double mid;
        double leftX, rightX;
        ArrayList<KeyEvents.EventItemReal> evtListNew;

        switch (v.getId()) {
            case R.id.btnExtendVisible:
                // Toggles the settings panel.
                int visibility = settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                settingLayout.setVisibility(visibility);
                break;
            case R.id.btnEvent:
                // Prepares values for the event list dialog: both bar levels, the reflectance as
                // the peak between A and B above A's level, and the position for a new event
                // relative to A. All of them pass through preferences.
                if (eventList1 != null && eventList1.size() != 0) {
                    int evtNum = 0;
                    float mPrevEvent = 0.0f;
                    int evtQty;

                    adB = (float) getdBValue_A(aBarXValue);
                    bdB = (float) getdBValue_B(bBarXValue);

                    int stIdx, endIdx;

                    stIdx = convertKmIdx((float) aBarXValue);
                    endIdx = convertKmIdx((float) bBarXValue);

                    // The maximum starts from the sample at A. If endIdx <= stIdx (B left of A), the
                    // loop does not run and that sample is kept.
                    double maxValue = yDataArray1[stIdx]; // 배열 최대값 저장 변수

                    for (int i = stIdx; i < endIdx; i++) {
                        if (maxValue < yDataArray1[i]) {
                            maxValue = yDataArray1[i];
                        }
                    }

                    // Example: A at -10 dB and a peak of -3 dB give 7 dB.
                    reflYValue = (float) maxValue - adB;

                    // Event List 담기
                    evtListNew = eventList1;
                    evtQty = eventList1.size();

                    // delPos becomes the 1-based position of the first event past A when A lies
                    // after the previous event; an event before A sets count + 1, and later events
                    // may overwrite it. Events at 1, 3 and 5 km with A at 2 km: the first sets 4,
                    // the second 2, the third leaves 2.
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

                    pref.setDistAbar((float) aBarXValue);
                    pref.setAbardB(adB);
                    pref.setBbardB(bdB);
                    pref.setRefdB(reflYValue);

                    // ListView Popup 생성
                    Intent intent = new Intent(context, EventListDialog.class);
                    // The whole event list goes to the dialog as an extra.
                    intent.putExtra("EXTRA_EVENT_LIST", eventList1);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_event), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.chooseWavelength:
                Intent intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrChooseWaveLength);
                // The request code tells the result handler which list a choice came from.
                startActivityForResult(intent, REQ_CHOOSE_WAVE_LEN);
                break;
            case R.id.textDistanceSpan:
                intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrDistanceSpan);
                startActivityForResult(intent, REQ_DISTANCE_SPAN);
                break;
            case R.id.textAverage:
                intent = new Intent(context, ListViewPopup.class);
                intent.putExtra("ITEMS", arrAverage);
                startActivityForResult(intent, REQ_AVERAGE);
                break;
            case R.id.textFileNo:
                // Lists the saved traces; request code 8 is used by no other picker.
                new File(Const.BASIC_PATH).mkdirs();
                intent = new Intent(context, ListViewPopup.class);
                // Only names ending in .sor are listed; the pick returns to case 8 of
                // onActivityResult.
                intent.putExtra("ITEMS", new File(Const.BASIC_PATH).list((dir, name) -> name.endsWith(".sor")));
                startActivityForResult(intent, 8);
                break;
            case R.id.btnScreen:
                takeScreenshot();
                break;
            case R.id.textStartPos:
                // Asks for the launch length in metres, prefilled with the stored one; only the
                // second title and message are shown.
                final AlertDialog.Builder alertStartPos = new AlertDialog.Builder(MeasureActivity.this);
                alertStartPos.setTitle("Title");
                alertStartPos.setMessage("Message");
                final EditText input1 = new EditText(MeasureActivity.this);

                input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                alertStartPos.setView(input1);
                alertStartPos.setTitle("Dummy Fiber Launch Position");
                alertStartPos.setMessage("Input the length (m)");
                String totVal = "" + pref.getStartPos();
                input1.setText(totVal);
                alertStartPos.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input that CommonUtil.isNull reports as empty, or that is no number,
                        // resets the launch position to 0 m.
                        if (CommonUtil.isNull(input1.getText().toString())) {
                            textStartPos.setText("0.0" + " m");
                            pref.setStartPos(0f);
                        } else {
                            try {
                                mStartPos = Float.valueOf(input1.getText().toString());
                            } catch (NumberFormatException e) {
                                mStartPos = 0f;
                            }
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
            // Asks for the group index, prefilled with the stored one; OK also recalculates the
            // read length, which depends on it.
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
                        // An empty input, or one that is no number, is treated like 0, i.e. the
                        // default IOR
                        String iorText = input.getText().toString().trim();
                        try {
                            mIOR = iorText.isEmpty() ? 0.0f : Float.valueOf(iorText);
                        } catch (NumberFormatException e) {
                            mIOR = 0.0f;
                        }
                        if (mIOR == 0.0f) mIOR = 1.46f;
                        textIOR.setText("" + mIOR);
                        pref.setIOREx(mIOR);

                        boolean hrMode = pref.getHrMode();
                        // The read length depends on span, IOR and HR mode.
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
                // Pulse widths are offered only after a distance span is set; with span 0, the
                // no-change dialog is shown instead.
                if (mDistanceSpan == 0.0f) {
                    createDialog(DIALOG_NO_CHANGE).show();
                    break;
                } else {
                    intent = new Intent(context, ListViewPopup.class);
                    intent.putExtra("ITEMS", arrPulse);
                    startActivityForResult(intent, REQ_PULSE);
                }
                break;
            case R.id.btnMeasure:
                // Refused when Bluetooth is off or the callback last reported a drop; the icon is
                // greyed.
                if (!mBTService.bluetoothEnable() || !isBtConnected) {
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected), Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                    break;
                }

                if (mRealTimeRun) {

                    // A running real-time run is cancelled with the longer 800 ms wait; then each
                    // setting it overrode is restored, following its flag.
                    cancel_rt();

                    mRealTimeRun = false;
                    pref.setAverageEx(oldAvr);
                    textAverageSetText(oldAvr);
                    if (flagPrefix == 1) {
                        flagPrefix = 0;
                        pref.setCoreSOR(String.valueOf(oldCoreNo));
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

                // Deeper floor for long averages with wide pulses; e.g. 131072 with 1000 ns gives
                // -50 dB.
                if (pref.getAverageEx() >= 65536 && pref.getPulseWidthEx() >= 500) {
                    MIN_Y = -50.0f;
                } else {
                    MIN_Y = -40.0f;
                }

                mFastMode = 0;
                pref.setFastMode(0);
                realTimeMode = SOR_MODE;
                pref.setRealTimeMode(SOR_MODE);

                // initRenderer reads these when the new trace opens, so the bars keep their place.
                pref.setBarApos((float) aBarXValue);
                pref.setBarBpos((float) bBarXValue);

                // Sends the single-measurement command from a worker thread.
                btnMeasureProcess(0);

                // Open mode 0 keeps onResume from loading a file over the coming result.
                pref.setOpenModFile(0);

                // The dialog title matters: the progress worker hands off to mainHandler only
                // under the auto-parameter title.
                if(pref.getAutoParamFlag()) {
                    showProgressDialog("Auto Param Calculating");
                }else{
                    showProgressDialog("Averaging");
                }

                break;
            case R.id.mapMode:
                // Toggles between chart and event map. The map needs events and single mode, and
                // is rebuilt from the current list each time it opens.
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
                        if(pref.getRealTimeMode() == SOR_MODE) {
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
                // With Bluetooth off the button is reset and nothing else happens.
                if (!mBTService.bluetoothEnable()) {
                    realTimeSelectedBtn(false);
                    Toast.makeText(context, getResources().getString(R.string.ble_not_connected), Toast.LENGTH_SHORT).show();
                    bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                    break;
                }

                // On a start press, each setting that real-time overrides is saved and its flag
                // set to 1 so the stop path can restore it. On a stop press the preferences
                // already hold the real-time values, so none of these fire and the flags from the
                // start are kept for the restore below. Over the map view real-time does not
                // start, so nothing is overridden there.
                if (pref.getPrefixChk() && !mapFlag) {
                    // Integer.valueOf needs the stored core number to be numeric.
                    oldCoreNo = Integer.valueOf(pref.getCoreSOR());
                    pref.setPrefixChk(false);
                    flagPrefix = 1;
                }

                if (!pref.getSaveSOR() && !mapFlag) {
                    pref.setSaveSOR(true);
                    flagSOR = 1;
                }

                if (pref.getSavePDF() && !mapFlag) {
                    pref.setSavePDF(false);
                    flagPDF = 1;
                }

                if (pref.getSaveXLS() && !mapFlag) {
                    pref.setSaveXLS(false);
                    flagXLS = 1;
                }

                // Stop: restores the average and the overridden preferences, re-enables the
                // controls and cancels the device.
                if (mRealTimeRun) {
                    mRealTimeRun = false;
                    pref.setAverageEx(oldAvr);
                    textAverageSetText(pref.getAverageEx());

                    if (flagPrefix == 1) {
                        flagPrefix = 0;
                        pref.setCoreSOR(String.valueOf(oldCoreNo));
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
                    // Real-time does not start over the map.
                    if(mapFlag) {
                        Toast.makeText(context, getResources().getString(R.string.mapmode_realtime), Toast.LENGTH_SHORT).show();
                    }else {
                        // rt 0 makes the first initRenderer of the run use the stored bars.
                        rt = 0;

                        if(pref.getAutoParamFlag()){
                            textFileNo.setText("REAL-TIME (Auto-Span)");
                            textFileNo.setTextColor(getResources().getColor(R.color.color_otdr_red));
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
                        // Real time runs with HR mode off, and the stop paths do not turn it back
                        // on.
                        if (mHrMode) {
                            mHrMode = false;
                            pref.setHrMode(mHrMode);
                        }

                        // The previous average is kept for the stop paths, and 1024 is used while
                        // running.
                        oldAvr = pref.getAverageEx();
                        pref.setAverageEx(1024);
                        textAverage.setText(R.string.one_sec);

                        mRealTimeRun = true;
                        realTimeFileReveived = 0;
                        realTimeSelectedBtn(true);
                        textIOR.setClickable(false);
                        textAverage.setClickable(false);
                        btnEvent.setClickable(false);
                        textStartPos.setClickable(false);
                        mapMode.setClickable(false);

                        rtON = true;

                        realTimeMode = REAL_TIME_MODE;
                        pref.setRealTimeMode(realTimeMode);
                        // Fast mode makes btnMeasureProcess shrink the read length.
                        mFastMode = 1;
                        pref.setFastMode(mFastMode);

                        btnMeasureProcess(1);
                        // realTimeMode is already REAL_TIME_MODE, so this dialog returns at once.
                        // m_realTimeSeq 0 gives the first trace the full axes.
                        showProgressDialog("Real Time...");
                        m_realTimeSeq = 0;
                    }
                }
                break;
            case R.id.btnPlus:
                if (renderer != null) {
                    // Zoom in halves the x window around the selected bar, or around the centre if
                    // no bar is selected. A 0..10 window with A at 9.5 becomes 7..12, then is
                    // clamped to 5..10.
                    if (renderer.getXAxisMax() - renderer.getXAxisMin() > LIMIT_X) {
                        double newWidth = (renderer.getXAxisMax() - renderer.getXAxisMin()) / 2d;
                        mid = (renderer.getXAxisMax() + renderer.getXAxisMin()) / 2d;

                        if (barAFlag) {
                            leftX = aBarXValue - newWidth / 2d;
                            rightX = aBarXValue + newWidth / 2d;

                            if (leftX < 0) {
                                leftX = 0;
                                rightX = newWidth;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - newWidth;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        } else if (barBFlag) {
                            leftX = bBarXValue - newWidth / 2d;
                            rightX = bBarXValue + newWidth / 2d;

                            if (leftX < 0) {
                                leftX = 0;
                                rightX = newWidth;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - newWidth;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        } else {
                            leftX = mid - newWidth / 2d;
                            rightX = mid + newWidth / 2d;

                            if (leftX < 0) {
                                leftX = 0;
                                rightX = newWidth;
                                if (rightX > MAX_X) rightX = MAX_X;
                            } else {
                                if (rightX > MAX_X) {
                                    rightX = MAX_X;
                                    leftX = rightX - newWidth;
                                    if (leftX < 0) leftX = 0;
                                }
                            }
                        }

                    } else {
                        // Window already at the limit: it is kept and a toast shown.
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
            // Zoom out doubles the width around the selected bar or the centre, then shifts it
            // back inside 0..MAX_X. A 4..6 window with A at 9 becomes 7..11, then 6..10 for MAX_X
            // 10. A doubled width beyond MAX_X becomes 0..MAX_X.
            case R.id.btnMinus:
                if (renderer != null) {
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
                // Y zoom in halves the height around the H bar, the selected bar's level, and
                // needs a bar selected. It acts while the height is above LIMIT_Y and at most
                // -MIN_Y. Example: a -40..0 window with the bar at -10 dB becomes -20..0.
                if (barAFlag || barBFlag) {
                    if (renderer != null) {
                        double upY = renderer.getYAxisMax();
                        double lowY = renderer.getYAxisMin();
                        double distance = upY - lowY;

                        // An H bar at exactly 0 dB keeps the window and only shows the limit
                        // toast.
                        if (distance > LIMIT_Y && distance <= -MIN_Y) {
                            if (hBarYValue == 0.0d) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(lowY);
                                renderer.setYAxisMax(upY);
                                break;
                            }

                            // 절반 범위, 음수
                            distance = -(distance / 2d);

                            // An H bar at or below the floor keeps the window and shows the toast.
                            if (barAFlag) {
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
                            Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();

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
                // Doubles the height around the H bar while it lies strictly between MIN_Y and 0;
                // a 10 dB window at -10 dB becomes -20..0. A bar at the floor keeps the window and
                // shows the toast.
                if (barAFlag || barBFlag) {
                    if (renderer != null) {
                        double lowY = renderer.getYAxisMin();
                        double upY = renderer.getYAxisMax();
                        double distance = upY - lowY;
                        distance *= -2d;

                        if (barAFlag) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();
                                renderer.setYAxisMin(lowY);
                                renderer.setYAxisMax(upY);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                                upY = hBarYValue - distance / 2d;
                                lowY = hBarYValue + distance / 2d;
                            }
                        }

                        if (barBFlag) {
                            if (hBarYValue <= MIN_Y) {
                                Toast.makeText(context, getResources().getString(R.string.limit_y), Toast.LENGTH_SHORT).show();

                                renderer.setYAxisMin(lowY);
                                renderer.setYAxisMax(upY);
                            } else if (hBarYValue > MIN_Y && hBarYValue < 0) {
                                upY = hBarYValue - distance / 2d;  //상위
                                lowY = hBarYValue + distance / 2d;
                            }
                        }

                        // A window that would pass MIN_Y becomes the full MIN_Y..0 range, since
                        // distance is negative and upY is raised to 0.
                        if (lowY < MIN_Y) {
                            lowY = MIN_Y;
                            upY = distance;
                            if (upY < 0) upY = 0;
                        }

                        renderer.setYAxisMax(upY);
                        renderer.setYAxisMin(lowY);
                        updateChartView(aBarXValue, bBarXValue, 1);
                        chartView.repaint();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT).show();
                }
                break;
            // Selects bar A. The first redraw refreshes the cached window; if A lies outside it, A
            // moves a quarter of the way in: a 2..6 window puts A at 3.
            case R.id.btnImgA:
                selectBar(true, false);
                cursor = "A";
                seriesIndex = 1;

                updateChartView(aBarXValue, bBarXValue, 1);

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
                // If B lies outside the window it moves three quarters of the way in: a 2..6
                // window puts B at 5.
                if(bBarXValue <= currentMinX || bBarXValue >= currentMaxX) {
                    mid = ((float) (currentMinX + currentMaxX) / 2f) + currentMaxX;
                    bBarXValue = mid/2;

                    updateChartView(aBarXValue, bBarXValue, 1);
                }else {
                    updateChartView(aBarXValue, bBarXValue, 1);
                }
                break;
            // Tapping the icon enables Bluetooth or reconnects the bonded device.
            case R.id.bleConnectStatus:
                checkTurnOnAndConnect();
                break;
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
	
	
	// Take Screenshot
	private void takeScreenshot() {
		// Saves the graph area as a JPEG named after the current SOR file, with _map added in map
		// view, in a screenshots folder on external storage, then registers it with the media
		// scanner. Any failure is only printed.
		filename1 = pref.getSORFileName();
		String filename = mapFlag ? filename1 +  "_map" + ".jpg" : filename1 +  ".jpg";
		try {
			// image location path (GCIotdr/screenshots on external storage)
			File path = new File(Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator);
			// create a folder if the folder path is not found
			path.mkdirs();
			
			// Captures through the drawing cache, enabled only for this copy.
			View v = leftSideGraph;
			v.setDrawingCacheEnabled(true);
			// create bitmap screen capture
			Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			
			// A full-size copy of the captured bitmap.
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

	/**
	 * Captures the whole window to temp.jpg in the screenshots folder, overwriting the last
	 * capture, and keeps that folder in pdfPath.
	 */
	public void takeScreenshotForXLS() {
		// image folder on external storage
		pdfPath = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator);
		// create a folder if the folder path is not found
		pdfPath.mkdirs();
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

	/**
	 * Shows the real-time button pressed or released.
	 */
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

	/**
	 * A long press on the chart picks the series under the last touch. For A or B this activity
	 * becomes the chart's touch listener, so the next moves drag the bar; the H bar clears both
	 * bar selections. A miss returns false. The measure button's long press is consumed and does
	 * nothing.
	 */
	@SuppressLint("ResourceAsColor") @Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btnMeasure:
			break;

		default:
			SeriesSelection selection = chartView.getCurrentSeriesAndPoint();
			if (selection != null) {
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
					seriesIndex = -1;
					return false;
				}
			}
			break;
		}
		return true;
	}



	/**
	 * At most one bar is selected; A wins when both arguments are true.
	 */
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

	/**
	 * At most one arrow shows pressed; left wins when both are true.
	 */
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

	/**
	 * Same as selectArrow for the fast arrows.
	 */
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

	/**
	 * Drag handler attached by onLongClick. Each move converts the finger position to km and
	 * redraws with the dragged bar there, using every 2nd sample. Release redraws at full
	 * resolution, detaches the handler and clears the selection. Positions below 0 km are clamped
	 * to 0.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

			GraphicalView view = (GraphicalView) v;

		double xValue, yValue;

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

			graphWidth 	= view.getWidth() - mGrid_Margin[1] - mGrid_Margin[3];
			graphHeight = view.getHeight() - mGrid_Margin[0] - mGrid_Margin[2];
			
			// Coordinates are taken relative to the plot by subtracting the left margin (index 1)
			// and the top margin (index 0).
			float x = xPoint - mGrid_Margin[1];
			float y = yPoint - mGrid_Margin[0];
			xValue 	= convertScreenxToKm(x);
			yValue	= convertScreenyToDB(y);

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
			view.setOnTouchListener(null);
			if((seriesIndex == 1) || (seriesIndex == 2)) {	// set Bar-A 또는 Bar-B
				updateChartView(aBarXValue, bBarXValue, 1);
				view.invalidate();
			}
			
			seriesIndex = -1;
		}
			
		return true;
	}
	
	/**
	 * Linear map from plot pixels to km: 0 gives currentMinX and graphWidth gives currentMaxX;
	 * e.g. 250 of 500 px over 0..10 km is 5 km.
	 */
	private float convertScreenxToKm(float x) {
		return (float) (((currentMaxX - currentMinX) / graphWidth) * x + currentMinX);
	}

	/**
	 * Inverted for y, since pixels grow downward: 0 gives currentMaxY and graphHeight gives
	 * currentMinY.
	 */
	private float convertScreenyToDB(float y) {
		return (float) ((-(currentMaxY - currentMinY) / graphHeight) * y + currentMaxY);
	}

	/**
	 * Converts km to a sample index as n × x / last x, truncated and clamped to 0..n-1. The last x
	 * lies n-1 samples out, so this runs slightly ahead of x/pixelDistance: 1001 samples over
	 * 0..10 km map 5 km to 500.5, hence 500. xDataArray1 must be non-null and non-empty.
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
		// The enable request returns no data; once Bluetooth is on, the connect follows.
		if (requestCode == TURN_ON_BLUETOOTH) {
			if (resultCode == RESULT_OK) checkTurnOnAndConnect();
			return;
		}
		if (resultCode != RESULT_OK) { /** OK Check */
			return;
		}
		// Every picker returns the chosen entry's text as SELECTED_VALUE; an empty value is
		// rejected with a toast.
		String returnValue = data.getStringExtra("SELECTED_VALUE");
		if(CommonUtil.isNull(returnValue)) {
			Toast.makeText(context, "Setting Value is abnormal.", Toast.LENGTH_SHORT).show();
			return;
		}

		String strData = "";
		switch (requestCode) {
			/* Distance span */
			case REQ_DISTANCE_SPAN :

				// An unmatched value falls back to "1", which parses as 1 km.
				strData = "1";
				for (int i = 0; i < arrDistanceSpan.length; i++) {
					if (returnValue.equals(arrDistanceSpan[i])) {
						strData = arrDistanceSpan[i];
						break;
					}
				}

				// Choosing AUTO ends Auto-PON and restores the saved loss threshold if it had been
				// replaced.
				if (strData.equalsIgnoreCase("AUTO")) {
					ponFlag = false;

					if (ponFlag2) {
						pref.setLossEventThresholdEx(oldLossEventThr);
						ponFlag2 = false;
					}

					pref.setAutoParamFlag(true);
					autoDisableBtn();
					mHrMode = pref.getHrMode();
					
					mDistanceSpan = 0;

				} else if (strData.equalsIgnoreCase("AUTO-PON")) {
					/* Auto PON mode */
					// A second AUTO-PON in a row keeps the threshold that the first one saved.
					if (!ponFlag2) oldLossEventThr = pref.getLossEventThresholdEx();
					// AUTO-PON keeps the span at 0 like AUTO, but the label reads Auto-PON.
					ponFlag = true;
					ponFlag2 = true;
					pref.setAutoParamFlag(true);
					/*
					 * Keep the original loss event threshold and use 0.9
					 * while in AUTO-PON mode. It is restored when
					 * another distance span is chosen.
					 */
					pref.setLossEventThresholdEx(0.9f);
					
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

				// The chart's x range follows the new span; 0 becomes 100 km at the next
				// initRenderer.
				MAX_X = mDistanceSpan;
				
				// The span is stored before the average is recomputed, because secToAverage scales
				// by the stored span: "10 sec" gives 16384 at 10 km and 8192 at 40 km.
				pref.setDistanceSpanEx(mDistanceSpan);
								
				/** Re-calculate Average */
				pref.setAverageEx(secToAverage(currentSec));
				
				showTextDistanceSpan(mDistanceSpan);
				
				/** Pulse Text is changed by autoParam flag */
				showTextPulseWidth(mPulseWidthEx);


				/** Recalc samplingMhz and readLen. */
				boolean hrMode = pref.getHrMode();
				pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, hrMode));
				
				int readLen = CommonUtil.calReadLen(mDistanceSpan, mIOR, hrMode);
				pref.setReadLenEx(readLen);

				/** Real-Time Mode일때는 Stop-Run */
				if((rtMode == REAL_TIME_MODE) && rtON && (rtSpan != mDistanceSpan)) {
					// Two clicks stop and restart a running real-time run with the new span; the
					// restart saves the overridden settings again.
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				break;
								
			/* Average */
			case REQ_AVERAGE :

				// Fallback label when nothing matches.
				strData = "10 sec";
				for (int i = 0; i < arrAverage.length; i++) {
					if (returnValue.equals(arrAverage[i])) {
						strData = arrAverage[i];
						break;
					}
				}

				// Converted with the scaling of the stored span.
				mAverage = secToAverage(strData);
				
				pref.setAverageEx(mAverage);

				textAverageSetText(pref.getAverageEx());
				
				break;

			/* Pulse width */
			case REQ_PULSE :

				// Auto stores -1, which btnMeasureProcess turns into a pulse by span.
				if(returnValue.equalsIgnoreCase("Auto")) {
					textPulseWidth.setText("Auto");
					mPulseWidthEx = -1;	/* Auto */
				} else {
					textPulseWidth.setText(returnValue + " ns");
					mPulseWidthEx = Integer.parseInt(CommonUtil.convertStringToDigString(returnValue));
				}

				pref.setPulseWidthEx(mPulseWidthEx);
				
				/** Real-Time Mode일때는 Stop-Run */
				if((rtMode == REAL_TIME_MODE) && rtON && (rtPulse != mPulseWidthEx)) {
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				
				break;

			/* Chose Wave Length */
			case REQ_CHOOSE_WAVE_LEN :

				// Fallback wavelength when nothing matches.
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
				if((rtMode == REAL_TIME_MODE) && rtON && mRealTimeRun && (rtWavelength != mChooseWaveLength)) {
					// Restarts like span and pulse, but also requires mRealTimeRun.
					btnRealTime.performClick();
					btnRealTime.performClick();
				}
				

				break;

			// HR mode picks only recompute sampling rate and read length from the current span,
			// IOR and mHrMode.
			case REQ_HR_MODE :


				/** Re-calculate Sampling / ReadLen */
				pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode));
				
				pref.setReadLenEx(CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode));

				break;
				
			case REQ_HR_AUTO_MODE :

				pref.setSamplingMhzEx(CommonUtil.calSamplingMhz(mDistanceSpan, mHrMode));

				pref.setReadLenEx(CommonUtil.calReadLen(mDistanceSpan, mIOR, mHrMode));
				break;

			/* Open a saved trace: onResume loads it */
			case 8 :
				// Stores the name without its .sor extension, and open mode 2 makes onResume load
				// it.
				pref.setSORFileName(returnValue.substring(0, returnValue.length() - ".sor".length()));
				pref.setOpenModFile(2);
				break;


		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Label to average count for the stored span: the base counts × 4 up to 20 km, × 2 up to 50
	 * km, unscaled above. An unknown label, or one not offered in that range such as "1 sec" at 10
	 * km, returns 8192.
	 */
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
		return 8192;
	}
	

	
	/**
	 * With Bluetooth off, asks the system to enable it, and the result comes back here. With it
	 * on, connects only when preferences report a bonded device, showing a progress dialog.
	 */
	public void checkTurnOnAndConnect() {	
		
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, TURN_ON_BLUETOOTH);
			
		} else {
			if (pref.isBluetoothBonded()) {
				showProgressDialog("Bluetooth Connect..Try ");
				mBTService.connect(null);
			}
		}
	}	
	
	/**
	 * The pulse picker is enabled only for a fixed span.
	 */
	private void autoEnableBtn() {
		textPulseWidth.setEnabled(true);
	}
	
	/**
	 * With Auto span the pulse follows the span, so the picker is disabled.
	 */
	private void autoDisableBtn() {
		textPulseWidth.setEnabled(false);
	} // 보간 계수


    /**
     * Parses a .sor file on a worker. On success it derives sample spacing, zoom limits and the
     * three resolution arrays there, then rebuilds chart, labels and cumulative losses on the main
     * thread. In single mode with save mode 1 the save dialog opens while parsing goes on.
     */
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

                // Example: 20 km over 16000 points gives 0.00125 km per sample.
                pixelDistance = ((float) distanceKm / dptCounts);   // 화소당 거리 .

                // Long traces move the bar in eighths of a sample in fine mode.
                if (distanceKm >= 99) {
                    INTERPOLATION_FACTOR = 8;
                } else {
                    INTERPOLATION_FACTOR = 4;
                }


                // The range distance in the header is replaced with the point count.
                orgSor.getFixedParams().setARD_aquisitionRangeDistance(dptCounts); // Actual range distance
                MAX_X = 0;
                // MAX_X comes out as distanceKm again, up to float rounding.
                MAX_X = Math.max(MAX_X, pixelDistance * dptCounts);
                // Bars stop 50 m before the end of the trace.
                range = (float) (distanceKm - 0.05);

                //Resolution 재설정
                if (distanceKm <= 8) {
                    // The zoom limit grows with trace length, from 10 m up to 8 km to 400 m beyond
                    // 55 km.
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
                // Point count is the declared total, capped by the number of values actually
                // present.
                int totalPoints = dataPointCount(sor, dtpScaleFactor);

                xDataArray1 = new double[totalPoints];
                yDataArray1 = new double[totalPoints];

                // With 10 samples the thinned arrays hold 5 and 3 points.
                xDataArray1_2 = new double[totalPoints / 2];
                yDataArray1_2 = new double[totalPoints / 2];

                xDataArray1_3 = new double[totalPoints / 3];
                yDataArray1_3 = new double[totalPoints / 3];

                double xConst = pixelDistance;
                for (int i = 0; i < totalPoints; i++) {
                    xDataArray1[i] = i * xConst;
                    // Stored values are read as unsigned 16-bit, negated and divided by the scale
                    // factor; e.g. 20000 with factor 1000 gives -20 dB.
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

                // Events are replaced before the main-thread step, where CumulateLoss and makeMap
                // read them.
                eventList1 = sor.getEventListForRead();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Files whose name contains "buffer" leave the dialog open.
                        if (filename.contains("buffer")) {
                        } else {
                            dismissProgressDialog(); // RoundProgressDialog 닫기
                        }

                        // Chart first, then labels, which redraw through updateChartView again.
                        initRenderer();
                        showSettingValue(sor);

                        // CumulateLoss moves both bars, leaving A near the start and B on the last
                        // event.
                        if (eventList1.size() != 0) {
                            CumulateLoss();
                        }

                        // Otherwise the map is hidden and the chart shown again.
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

                        if (pref.getRealTimeMode() == SOR_MODE) {
                            // 저장 설정이 있으면 자동저장
                            if (pref.getSavePDF()) {
                                // Exports are posted 50 ms later on the main thread, after this
                                // runnable has rebuilt the chart they capture.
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
        // The save dialog starts before the thread, and both go on side by side.
        if (pref.getRealTimeMode() == SOR_MODE && pref.getSorSaveMode() == 1) {
            SaveDialog();
            openSorThread.start();
        } else {
            openSorThread.start();
        }
    }

    /**
     * Same parsing as startOpenSorFileThread for a _MOD.sor file, but the chart is built by
     * initRendererModSor, which ignores the real-time state.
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
                // Spacing, limits and arrays follow the same rules as in startOpenSorFileThread.
                double distanceKm = sor.getFixedParams().realDistanceKm();  // 실제 거리
                int dptCounts = sor.getFixedParams().realDataCount();       // 실제 데이터 길이

                pixelDistance = ((float) distanceKm / dptCounts);   // 화소당 거리 .

                if (distanceKm >= 99)
                    INTERPOLATION_FACTOR = 8;
                else
                    INTERPOLATION_FACTOR = 4;


                // The range distance in the header is replaced with the point count, as for a
                // plain open.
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
                // Point count is capped by the values present.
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

                        // Uses the stored bar positions, whatever the real-time mode.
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

                        if (pref.getRealTimeMode() == SOR_MODE) {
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
        // A _MOD.sor reloads on each return with no pick; its name is asked once, after it was written.
        if (pref.getRealTimeMode() == SOR_MODE && pref.getSorSaveMode() == 1 && !pref.getModSorAsked()) {
            // Marked before the dialog opens, so a repeat reload skips it.
            pref.setModSorAsked(true);
            SaveDialog();
            openSorThread.start();
        } else {
            openSorThread.start();
        }
    }

    /**
     * Smaller of the declared point count and the list length, never negative; e.g. 16000 declared
     * with 15998 values gives 15998.
     */
    private static int dataPointCount(Sor sor, DataPts.Dtp_ScaleFactor dtpScaleFactor) {
        int declared = sor.getDataParams().getTNDP_totalNumberOfDataPoints();
        return Math.max(0, Math.min(declared, dtpScaleFactor.getDSFList().size()));
    }

    /**
     * Fills span, pulse and IOR labels from the trace header, then redraws with the current bars.
     */
    private void showSettingValue(Sor sor) {
        double dist = sor.getFixedParams().realDistanceKm();
        int pulse = sor.getFixedParams().getPWU_pulseWidthsUsed().get(0);
        // The group index is stored × 100000, so 146800 shows as 1.4680.
        float ior = sor.getFixedParams().getGI_groupIndex() / 100000f;
        showTextDistanceSpan((float)dist);
        showTextPulseWidthAuto(pulse);

        // In single mode with save mode 0 and SOR saving on, the file label shows the name, with
        // _MOD when the open mode is not 0.
        if (pref.getRealTimeMode() == SOR_MODE && pref.getSorSaveMode() == 0) {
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

        textIOR.setText(String.format("%.4f", ior));
        updateABValueLayoutView();
        updateChartView(aBarXValue, bBarXValue, 1);
    }

    /**
     * For each event in order, sets A to a fixed distance chosen by pulse width, B to the event,
     * and stores |level at A − level at B| rounded to 0.01 dB as cumulative loss 1 to 11. Later
     * events are computed but not stored. The bars stay at the last event, and the chart is
     * redrawn for each event.
     */
    public void CumulateLoss() {

        int cnt = 0;
        ArrayList<KeyEvents.EventItemReal> evtList = eventList1;
        for (KeyEvents.EventItemReal e : evtList) {
            double dist = e.getEventLocationKm();
            cnt++;
            // Auto pulse picks A by span; spans up to 0.5 km, Auto's 0 included, fail the first
            // test and take 0.04 from the 10 km branch.
            if (mPulseWidthEx == -1) { // 펄스폭 auto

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
                // A fixed pulse picks A by width; a width between the listed ones above 100 ns,
                // such as 300, leaves A where it was.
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

            // The interpolation phase of B still applies when B jumps to the event.
            bBarXValue = dist;
            double bLoss = getdBValue_B(bBarXValue);

            // Locale.US keeps a decimal point, so Float.valueOf can parse the text.
            String cumuLoss = String.format(Locale.US, "%.2f", Math.abs(aLoss - bLoss));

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
            // Redraws once per event.
            updateChartView(aBarXValue, bBarXValue, 1);
        }
    }

    /**
     * Lays out a schematic of the events in mapLayout: start captions; a symbol, distance, loss,
     * type and number for each REF and LOS event except the last; segment lengths; and an end
     * symbol with total distance at the right. Positions are absolute pixels, and events are
     * spaced evenly by (chart width − 180) / count, not by distance.
     */
    public void makeMap() {
        mapLayout.removeAllViewsInLayout();

        // Uses the chart layout's current pixel width.
        int chartAreaWidth = chartLayout.getWidth();

        // Divides by the event count; both callers check that the list is not empty.
        int offset = (chartAreaWidth-180) / eventList1.size();
        // segmentOffset is the midpoint between the previous slot and the current one, where the
        // segment length label goes. With offset 180, segmentOffset runs 90, 270, 450 while
        // eventOffset runs 180, 360, 540.
        int segmentOffset = offset/2;
        int eventOffset = offset;
        ImageView imgEvent;

        // End distance of the previous event, for the segment labels.
        double lastDistance = 0.0;
        double distance;
        double reflect;
        double loss;
        String eventCode;
        int eventNumber = 0;
        int mapcount = 1;

// eventRecord Map mapping loop start
        for (KeyEvents.EventItemReal eventItem : eventList1) {
            distance = eventItem.getEventLocationKm();
            reflect = eventItem.getEventReflect();
            loss = eventItem.getEventLoss();
            eventCode = eventItem.getEventCmt();
            eventNumber = eventNumber + 1;
        //spmap display start
            if (distance != 0) {
                // Start symbol and captions, added for every event whose distance is not 0.
                ImageView imgspMap = new ImageView(this);
                imgspMap.setBackgroundResource(R.drawable.s_new);

                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);    //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams.leftMargin = 10;
                mapLayoutParams.topMargin =  350;

                mapLayout.addView(imgspMap, mapLayoutParams);
//spmap description
                TextView textspmapPos = new TextView(this);
                textspmapPos.setTypeface(null, Typeface.BOLD);
                textspmapPos.setTextSize((float) 11);
                textspmapPos.setText("Pos:");
                FrameLayout.LayoutParams spmapLayoutParams  =    new  FrameLayout.LayoutParams( 300, 100);                              //LayoutParams를 이용한 참조변수를 생성
                spmapLayoutParams.leftMargin = 30;
                spmapLayoutParams.topMargin =  550;
                mapLayout.addView(textspmapPos, spmapLayoutParams);

                TextView textspmapDb = new TextView(this);
                textspmapDb.setTextSize((float) 11);
                textspmapDb.setTypeface(null, Typeface.BOLD);
                textspmapDb.setText(" dB:");
                FrameLayout.LayoutParams spmapLayoutParams2  =  new  FrameLayout.LayoutParams(300, 100);                                //LayoutParams를 이용한 참조변수를 생성
                spmapLayoutParams2.leftMargin = 30;
                spmapLayoutParams2.topMargin =  600;
                mapLayout.addView(textspmapDb, spmapLayoutParams2);

                TextView textspmapType = new TextView(this);
                textspmapType.setTextSize((float) 11);
                textspmapType.setTypeface(null, Typeface.BOLD);
                textspmapType.setText("Type:");
                FrameLayout.LayoutParams spmapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                                //LayoutParams를 이용한 참조변수를 생성
                spmapLayoutParams3.leftMargin = 30;
                spmapLayoutParams3.topMargin = 650;
                mapLayout.addView(textspmapType, spmapLayoutParams3);
            }
//spmap display end
            if (eventCode.equals("REF") && eventNumber != eventList1.size()) {
                // REF events other than the last get their type by loss: up to 0.7 dB CON, then
                // SPLIT1:2, 1:4, 1:8, 1:16 and 1:32 for 3..5, 5..9, 9..13, 13..16 and 16..20 dB,
                // else blank. E.g. 7.2 dB shows SPLIT1:4.
                imgEvent = new ImageView(this);
                imgEvent.setBackgroundResource(R.drawable.r_new);

                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);    //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams.leftMargin =  eventOffset;
                mapLayoutParams.topMargin =  350;
                mapLayout.addView(imgEvent, mapLayoutParams);

                TextView textKm = new TextView(this);
                textKm.setTextSize((float) 12);
                textKm.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams1  =    new  FrameLayout.LayoutParams( 300, 100);            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams1.leftMargin =  eventOffset-25;
                mapLayoutParams1.topMargin =  550;
                mapLayout.addView(textKm, mapLayoutParams1);

                TextView textDb = new TextView(this);
                textDb.setTextSize((float) 12);
                textDb.setText(String.format("%.3f", loss) + "dB");
                FrameLayout.LayoutParams mapLayoutParams2  =    new  FrameLayout.LayoutParams( 300, 100);                            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams2.leftMargin = eventOffset-25;
                mapLayoutParams2.topMargin = 600;
                mapLayout.addView(textDb, mapLayoutParams2);

                // A loss between 0.7 and 3 dB, or 20 dB and above, leaves the type blank.
                if (loss <= 0.7) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("CON");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin = eventOffset - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 3.0 && loss < 5.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:2");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin = eventOffset - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 5.0 && loss < 9.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:4");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 9.0 && loss < 13.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:8");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 13.0 && loss < 16.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:16");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 16.0 && loss < 20.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:32");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                }
                // Running number of the event slot, in red above the symbol.
                TextView textNo = new TextView(this);
                textNo.setTextSize((float) 11);
                textNo.setTextColor(Color.RED);
                String strNo = String.valueOf(mapcount);
                textNo.setText(strNo);
                FrameLayout.LayoutParams mapLayoutParams4  =    new  FrameLayout.LayoutParams( 300, 100);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams4.leftMargin =  eventOffset;
                mapLayoutParams4.topMargin =  400;
                mapLayout.addView(textNo, mapLayoutParams4);

                TextView textPitch1 = new TextView(this);
                textPitch1.setTextSize((float) 10);
                // The segment length is placed at segmentOffset shifted left by a fixed amount: 35
                // here, 15 for LOS and 25 for the end marker.
                textPitch1.setText(String.format("%.3f", (distance - lastDistance)) + "km");
                FrameLayout.LayoutParams mapLayoutParams5  =    new  FrameLayout.LayoutParams( 300, 100);              //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams5.leftMargin = segmentOffset-35;
                mapLayoutParams5.topMargin =  400;
                mapLayout.addView(textPitch1, mapLayoutParams5);
            }
            //event display end

//LOS event start
            if (eventCode.equals("LOS") && eventNumber != eventList1.size()) {
                // LOS events use the same splitter bands; up to 0.3 dB with zero reflectance shows
                // SPLICE.
                imgEvent = new ImageView(this);
                imgEvent.setBackgroundResource(R.drawable.l_new);
                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);    //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams.leftMargin =  eventOffset;
                mapLayoutParams.topMargin =  350;
                mapLayout.addView(imgEvent, mapLayoutParams);

                TextView textKm = new TextView(this);
                textKm.setTextSize((float) 12);
                textKm.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams1  =    new  FrameLayout.LayoutParams( 300, 100);            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams1.leftMargin =  eventOffset-25;
                mapLayoutParams1.topMargin =  550;
                mapLayout.addView(textKm, mapLayoutParams1);

                TextView textDb = new TextView(this);
                textDb.setTextSize((float) 12);
                textDb.setText(String.format("%.3f", loss) + "dB");
                FrameLayout.LayoutParams mapLayoutParams2  =    new  FrameLayout.LayoutParams( 300, 100);                            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams2.leftMargin =  eventOffset-25;
                mapLayoutParams2.topMargin =  600;
                mapLayout.addView(textDb, mapLayoutParams2);

                // A loss up to 0.3 dB with any reflectance other than 0 falls to the splitter
                // tests.
                if (loss <= 0.3
                        && reflect == 0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLICE");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 3 && loss < 5) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:2");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 5 && loss < 9) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:4");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 9 && loss < 13) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:8");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 13 && loss < 16) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:16");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 16 && loss < 20) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:32");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  eventOffset - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                }

                TextView textNo = new TextView(this);

                textNo.setTextSize((float) 11);
                textNo.setTextColor(Color.RED);
                String strNo = String.valueOf(mapcount);
                textNo.setText(strNo);
                FrameLayout.LayoutParams mapLayoutParams4  =    new  FrameLayout.LayoutParams( 300, 100);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams4.leftMargin = eventOffset;
                mapLayoutParams4.topMargin =  400;
                mapLayout.addView(textNo, mapLayoutParams4);

                TextView textPitch1 = new TextView(this);
                textPitch1.setTextSize((float) 10);
                textPitch1.setText(String.format("%.3f", (distance - lastDistance)) + "km");
                FrameLayout.LayoutParams mapLayoutParams5  =    new  FrameLayout.LayoutParams( 300, 100);               //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams5.leftMargin =  segmentOffset-15;
                mapLayoutParams5.topMargin =  400;
                mapLayout.addView(textPitch1, mapLayoutParams5);
            }

//END event start
            if (eventNumber == eventList1.size())
            {
                // The last event is drawn as the end at a fixed right position, whatever its type,
                // with its loss and the segment from the previous event.
                ImageView imgEnd = new ImageView(this);

                imgEnd.setBackgroundResource(R.drawable.e_new);

                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);        //LayoutParams를 이용한 참조변수를 생성
                // Anchored to the chart width, not to the slot spacing.
                mapLayoutParams.leftMargin =  chartAreaWidth-180;
                mapLayoutParams.topMargin =  350;
                mapLayout.addView(imgEnd, mapLayoutParams);

                TextView textKm10 = new TextView(this);
                textKm10.setTextSize((float) 12);
                textKm10.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams1  =    new  FrameLayout.LayoutParams( 300, 100);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams1.leftMargin =  chartAreaWidth-200;
                mapLayoutParams1.topMargin =  550;
                mapLayout.addView(textKm10, mapLayoutParams1);

                TextView textType10 = new TextView(this);
                textType10.setTypeface(null, Typeface.BOLD);
                textType10.setTextSize((float) 14);
                textType10.setText("Total Distance: " + String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams17 = new FrameLayout.LayoutParams(800, 200);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams17.leftMargin = 30;
                mapLayoutParams17.topMargin = 50;
                mapLayout.addView(textType10, mapLayoutParams17);

                TextView textDb10 = new TextView(this);
                textDb10.setTextSize((float) 12);
                textDb10.setText(String.format("%.3f", loss) + "dB");
                FrameLayout.LayoutParams mapLayoutParams14  =    new  FrameLayout.LayoutParams( 300, 100);          //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams14.leftMargin =  chartAreaWidth-200;
                mapLayoutParams14.topMargin =  600;
                mapLayout.addView(textDb10, mapLayoutParams14);

                TextView textNo10 = new TextView(this);
                textNo10.setTextSize((float) 11);
                textNo10.setTextColor(Color.RED);
                String strNo10 = String.valueOf(mapcount);
                textNo10.setText(strNo10);
                FrameLayout.LayoutParams mapLayoutParams15  =    new  FrameLayout.LayoutParams( 300, 100);              //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams15.leftMargin = chartAreaWidth-180;
                mapLayoutParams15.topMargin =  400;
                mapLayout.addView(textNo10, mapLayoutParams15);

                TextView textPitch10 = new TextView(this);
                textPitch10.setTextSize((float) 10);
                textPitch10.setText(String.format("%.3f", (distance - lastDistance)) + "km");
                FrameLayout.LayoutParams mapLayoutParams16  =    new  FrameLayout.LayoutParams( 300, 100);         //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams16.leftMargin =  segmentOffset-25;
                mapLayoutParams16.topMargin =  400;
                mapLayout.addView(textPitch10, mapLayoutParams16);
            }


            // Advances to the next slot even for events not drawn.
            lastDistance = distance;
            eventOffset = eventOffset + offset;
            segmentOffset = segmentOffset + offset;
            mapcount = mapcount + 1;
        }  //event List mapping loop end

        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }
    

    /**
     * Writes a one-sheet xls file: rows 0 to 13 hold file name, settings and versions, row 15 the
     * event table titles, and event rows start at 16. The file goes to an excel folder on external
     * storage under the SOR file name, with _MOD when the open mode is not 0.
     */
    public void saveExcel() {
    	
		String dis;
		// Auto span shows the auto length from preferences.
		if(pref.getDistanceSpanEx()==0)
			dis="Auto-"+pref.getAutoKm();
		else
			dis=String.valueOf(pref.getDistanceSpanEx());
		String cor;
		// The core number is shown one lower than stored, so "5" appears as 4; an empty value
		// gives an empty cell. Integer.valueOf needs a number.
		if(pref.getCoreSOR().equals("")) {
			cor="";
			coreInt=0;
		}
		else{
			coreInt=Integer.valueOf(pref.getCoreSOR())-1;
			cor=String.valueOf(coreInt);
    	}
    	
    	// HSSF writes the xls format
	    Workbook workbook = new HSSFWorkbook();
	    // Open mode not 0 means a _MOD trace.
	    if(pref.getOpenModFile()==0)
			filename1=pref.getSORFileName();	
	    else
			filename1=pref.getSORFileName()+"_MOD";
	    
	    // Creates the export folder if missing.
	    File folder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "GCIotdr" + java.io.File.separator + "excel" + java.io.File.separator );
        folder.mkdirs();
    	
	      Sheet sheet = workbook.createSheet();
	      Row row0 = sheet.createRow(0);

	      Cell cellFile = row0.createCell(0);
	      cellFile.setCellValue("File: ");
	      
	      
	      cellFile = row0.createCell(1);
	      cellFile.setCellValue(filename1+".sor");
	      
	      Row row1 = sheet.createRow(1);
	      Cell cellDate = row1.createCell(0);
	      cellDate.setCellValue("Date: ");
	      cellDate = row1.createCell(1);
	      cellDate.setCellValue(pref.getDate());
	      
	      Row row2 = sheet.createRow(2);
	      Cell cellTime = row2.createCell(0);
	      cellTime.setCellValue("Time: ");
	      cellTime = row2.createCell(1);
	      cellTime.setCellValue(pref.getTime());
	     
	      Row row3 =  sheet.createRow(3);
	      Cell cellDev = row3.createCell(0);
	      cellDev.setCellValue("Device: ");
	      cellDev = row3.createCell(1);
	      cellDev.setCellValue("OFIX 2.0");
	      
	      Row row4 =  sheet.createRow(4);
	      Cell cellLoc = row4.createCell(0);
	      cellLoc.setCellValue("Location: ");
	      cellLoc = row4.createCell(1);
	      cellLoc.setCellValue(String.valueOf(pref.getPrefixSOR()));
	     
	      Row row5 =  sheet.createRow(5);
	      Cell cellWavelen = row5.createCell(0);
	      cellWavelen.setCellValue("Wavelength: ");
	      cellWavelen = row5.createCell(1);
	      cellWavelen.setCellValue(pref.getChooseWaveLength()+" nm");
	      
	      Row row6 =  sheet.createRow(6);
	      Cell cellPulse = row6.createCell(0);
	      cellPulse.setCellValue("Pulse: ");
	      cellPulse = row6.createCell(1);
	      cellPulse.setCellValue(pref.get___RealPulseWidth()+ " ns");
	      
	      Row row7 =  sheet.createRow(7);
	      Cell cellAvg = row7.createCell(0);
	      cellAvg.setCellValue("Average: ");
	      cellAvg = row7.createCell(1);
	      cellAvg.setCellValue(String.valueOf(pref.getAverageEx()));
	      
	      Row row8 =  sheet.createRow(8);
	      Cell cellRange = row8.createCell(0);
	      cellRange.setCellValue("Range: ");
	      cellRange = row8.createCell(1);
	      cellRange.setCellValue(dis+" Km");
	      
	      Row row9 =  sheet.createRow(9);
	      Cell cellIOR = row9.createCell(0);
	      cellIOR.setCellValue("IOR: ");
	      cellIOR = row9.createCell(1);
	      cellIOR.setCellValue(String.valueOf(pref.getIOREx()));
	      
	      Row row10 =  sheet.createRow(10);
	      Cell cellLaunch = row10.createCell(0);
	      cellLaunch.setCellValue("Launch Position: ");
	      cellLaunch = row10.createCell(1);
	      cellLaunch.setCellValue(pref.getStartPos()+" m");
	      
	      Row row11 =  sheet.createRow(11);
	      Cell cellCore = row11.createCell(0);
	      cellCore.setCellValue("Core No: ");
	      cellCore = row11.createCell(1);
	      cellCore.setCellValue(cor);
	      
	      Row row12 =  sheet.createRow(12);
	      Cell cellFW = row12.createCell(0);
	      cellFW.setCellValue("Firmware Version: ");
	      cellFW = row12.createCell(1);
	      cellFW.setCellValue(String.valueOf(pref.getOtdrHW()));
	      
	      Row row13 =  sheet.createRow(13);
	      Cell cellApp = row13.createCell(0);
	      cellApp.setCellValue("App Version: ");
	      cellApp = row13.createCell(1);
	      cellApp.setCellValue(currentVersion);
	      
	      Row row14 =  sheet.createRow(14);
	      Cell cellTemp = row14.createCell(0);
	      cellTemp.setCellValue("");
	      cellTemp = row14.createCell(1);
	      cellTemp.setCellValue("");
	      
	      Row row15 =  sheet.createRow(15);
	      Cell cellTitle = row15.createCell(0);
	      cellTitle.setCellValue("NO.");
	      cellTitle = row15.createCell(1);
	      cellTitle.setCellValue("EVENT");
	      cellTitle = row15.createCell(2);
	      cellTitle.setCellValue("COMMENT");
	      cellTitle = row15.createCell(3);
	      cellTitle.setCellValue("DISTANCE");
	      cellTitle = row15.createCell(4);
	      cellTitle.setCellValue("LOSS");
	      cellTitle = row15.createCell(5);
	      cellTitle.setCellValue("REFL");
	      
	      Row row17 =  sheet.createRow(17);
	      Cell cellEmpty = row17.createCell(0);
		  cellEmpty.setCellValue("");
		  cellEmpty = row17.createCell(1);
	      cellEmpty.setCellValue("");
	      cellEmpty = row17.createCell(2);
	      cellEmpty.setCellValue("");
	      cellEmpty = row17.createCell(3);
	      cellEmpty.setCellValue("");
	      cellEmpty = row17.createCell(4);
	      cellEmpty.setCellValue("");
	      cellEmpty = row17.createCell(5);
	      cellEmpty.setCellValue("");
	      
	      // Events are numbered from 1.
	      int cnt=1;
	      double dist;
	      double refl;
	      double loss;
	      String event;
	      String comment="";
	      int r=0;
	      for (KeyEvents.EventItemReal eventItemReal : eventList1) {
	            dist = eventItemReal.getEventLocationKm() ;
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();
				// Comment by loss: splitter bands for any event except END, then CON and SPLICE.
				// The first match wins, so a 4 dB REF event is SPLIT1:2, not CON.
				if(!event.equals("END") && loss >= 3 && loss <5){
					comment = "SPLIT1:2";
				}
				else if(!event.equals("END") && loss >= 5 && loss < 9){
					comment = "SPLIT1:4";
				}
				else if(!event.equals("END") && loss >= 9 && loss < 13){
					comment = "SPLIT1:8";
				}
				else if(!event.equals("END") && loss >= 13 && loss < 16){
					comment = "SPLIT1:16";
				}
				else if(!event.equals("END") && loss >= 16 && loss < 20){
					comment = "SPLIT1:32";
				}
				else if(event.equals("REF") && loss <= 0.7){
					comment = "CON";
				} 
				else if(event.equals("LOS") && loss <= 0.3 && refl ==0){
					comment = "SPLICE";
				} 
				else {
					comment = "";
				}
				// Event rows start at row 16, just below the titles.
				Row row = sheet.createRow(r+16);
	            Cell cell = row.createCell(0);
	            cell.setCellValue(""+cnt);
	            cell = row.createCell(1);
	            cell.setCellValue(event);
	            cell = row.createCell(2);
	            cell.setCellValue(comment);
	            cell = row.createCell(3);
	            // Distance in metres with two decimals; 1.2345 km shows 1234.50m.
	            cell.setCellValue(String.format("%.2f", dist * 1000) + "m");
	            cell = row.createCell(4);
	            cell.setCellValue(String.format("%.2f", loss) + "dB");
	            cell = row.createCell(5);
	            cell.setCellValue(String.format("%.2f", refl) + "dB");
	            cnt++;
	            r++;
	        }
				File xlsFile = new File(folder,filename1+".xls");
				// A write failure is only printed, and the toast is not shown.
				try {				
					FileOutputStream os = new FileOutputStream(xlsFile);
					workbook.write(os);
					os.close();
					Toast.makeText(getApplicationContext(), R.string.xls_saved, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

    /**
     * Builds a small-page PDF: title and file line, two side-by-side settings tables, a JPEG of
     * the graph area at a fixed position, the event table and a closing title. Runs on the main
     * thread and writes to a pdf folder on external storage.
     */
    public void savePdf() {
			File folder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "GCIotdr" + java.io.File.separator + "pdf" + java.io.File.separator);
	        folder.mkdirs();
			// Same file-name rule as saveExcel.
			if(pref.getOpenModFile()==0)
				filename1=pref.getSORFileName();
			else
				filename1=pref.getSORFileName()+"_MOD";
			
			String dis;
			if(pref.getDistanceSpanEx()==0)
				dis="Auto-"+pref.getAutoKm();
			else
				dis=String.valueOf(pref.getDistanceSpanEx());
			
			// Core number shown one lower than stored, as in saveExcel.
			String cor;
			if(pref.getCoreSOR().equals("")) {
				cor="";
				coreInt=0;
			}
			else {
				coreInt=Integer.valueOf(pref.getCoreSOR())-1;
				cor=String.valueOf(coreInt);
			}
	        
			//Initialize pdf document
			Rectangle rectangle = new Rectangle(297, 420);
			/*pageSize , left margin, right margin, top margin, bottom margin*/ 
			Document document = new Document(rectangle, 30, 40, 20, 76);

			Paragraph para = new Paragraph();
			
			// Two columns, holding the two settings tables.
			PdfPTable overallTable = new PdfPTable(2);
			overallTable.setWidthPercentage(100);
			
			// Captures the graph view through its drawing cache before the document is built.
			View v = leftSideGraph;
		    v.setDrawingCacheEnabled(true);
		    final Bitmap screen = Bitmap.createBitmap(v.getDrawingCache());
		    v.setDrawingCacheEnabled(false);
		    final Bitmap screen2 = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight());
		    
			
			Font font = FontFactory.getFont(FontFactory.COURIER_BOLD, 6);
			font.setColor(java.awt.Color.BLACK);
			Font font2 = FontFactory.getFont(FontFactory.COURIER, 4);
			font2.setColor(java.awt.Color.BLUE);
			
			Paragraph title = new Paragraph("OTDR Measurement Result \n\n",font);
			title.setAlignment(Element.ALIGN_CENTER);
			Paragraph p1 = new Paragraph("File: "+filename1+".sor",font2);	
			p1.setAlignment(Element.ALIGN_CENTER);
			Paragraph title2 = new Paragraph("Event List \n\n",font);
			title2.setAlignment(Element.ALIGN_CENTER);
			Paragraph title3 = new Paragraph("Trace Capture \n\n",font);
			title3.setAlignment(Element.ALIGN_CENTER);
		
		    PdfPCell rightCol1 = new PdfPCell();
		    rightCol1.setBorder(0);
		    // Label and value columns of equal width.
		    PdfPTable rightTable1 = new PdfPTable(new float[]{15, 15});
		    
		    rightTable1.addCell(new Phrase("Date: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase(pref.getDate(),FontFactory.getFont("Courier", 4)));
		    rightTable1.setHeaderRows(1);
		    rightTable1.addCell(new Phrase("Time: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase(pref.getTime(),FontFactory.getFont("Courier", 4)));
		    rightTable1.setHeaderRows(2);
		    rightTable1.addCell(new Phrase("Device: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase("OFIX 2.0",FontFactory.getFont("Courier", 4)));		    
		    rightTable1.addCell(new Phrase("Location: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase(pref.getPrefixSOR(),FontFactory.getFont("Courier", 4)));
		    rightTable1.addCell(new Phrase("Operator: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase("",FontFactory.getFont("Courier", 4)));
		    rightTable1.addCell(new Phrase("Fiber Type: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase("",FontFactory.getFont("Courier", 4)));
		    rightTable1.addCell(new Phrase("Core No: ",FontFactory.getFont("Helvetica",4)));
		    rightTable1.addCell(new Phrase(cor,FontFactory.getFont("Courier", 4)));		    		    		  	    
		    rightTable1.addCell(new Phrase("Comment: ",FontFactory.getFont("Helvetica",4)));		    
		    rightTable1.addCell(new Phrase(" ",FontFactory.getFont("Courier", 4)));	
		   	    		    		    		    		    		       
		    rightCol1.addElement(rightTable1);
		    overallTable.addCell(rightCol1);		    
		    PdfPCell rightCol2 = new PdfPCell();
		    rightCol2.setBorder(0);
		    PdfPTable rightTable2 = new PdfPTable(new float[]{15, 15});
		    
		    rightTable2.addCell(new Phrase("Wavelength: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(pref.getChooseWaveLength()+ " nm",FontFactory.getFont("Courier", 4)));
		    rightTable1.setHeaderRows(1);
		    rightTable2.addCell(new Phrase("Pulsewidth: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(pref.get___RealPulseWidth()+ " ns",FontFactory.getFont("Courier", 4)));
		    rightTable1.setHeaderRows(2);
		    rightTable2.addCell(new Phrase("Average: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(String.valueOf(pref.getAverageEx()),FontFactory.getFont("Courier", 4)));		    
		    rightTable2.addCell(new Phrase("Range: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(dis+ " Km",FontFactory.getFont("Courier", 4)));
		    rightTable2.addCell(new Phrase("Launch Position: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(pref.getStartPos()+" m",FontFactory.getFont("Courier", 4)));
		    rightTable2.addCell(new Phrase("IOR: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(String.valueOf(pref.getIOREx()),FontFactory.getFont("Courier", 4)));
		    rightTable2.addCell(new Phrase("Firmware: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(String.valueOf(pref.getOtdrHW()),FontFactory.getFont("Courier", 4)));
		    rightTable2.addCell(new Phrase("OFIX App: ",FontFactory.getFont("Helvetica",4)));
		    rightTable2.addCell(new Phrase(String.valueOf(currentVersion),FontFactory.getFont("Courier", 4)));
		   
		    
		    rightCol2.addElement(rightTable2);	    
		    overallTable.addCell(rightCol2);
		       
			// Six columns with relative widths 2:4:4:6:6:6.
			PdfPTable pdfTable = new PdfPTable(new float[]{2,4,4,6,6,6});
			pdfTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			
			pdfTable.addCell(new Phrase("NO.",FontFactory.getFont("Courier-Bold", 4)));
			pdfTable.addCell(new Phrase("EVENT",FontFactory.getFont("Courier-Bold", 4)));
			pdfTable.addCell(new Phrase("COMMENT",FontFactory.getFont("Courier-Bold", 4)));
			pdfTable.addCell(new Phrase("DISTANCE",FontFactory.getFont("Courier-Bold", 4)));
			pdfTable.addCell(new Phrase("LOSS",FontFactory.getFont("Courier-Bold", 4)));
			pdfTable.addCell(new Phrase("REFLECTION",FontFactory.getFont("Courier-Bold", 4)));
			
		    int cnt=1;
		    double dist;
			double refl;
			double loss;
			String event;
			String comment="";
	        for (KeyEvents.EventItemReal eventItemReal : eventList1) {
	            		
	            dist = eventItemReal.getEventLocationKm() ;
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();
				// Same comment rules as saveExcel.
				if(!event.equals("END") && loss >= 3 && loss <5){
					comment = "SPLIT1:2";
				}
				else if(!event.equals("END") && loss >= 5 && loss < 9){
					comment = "SPLIT1:4";
				}
				else if(!event.equals("END") && loss >= 9 && loss < 13){
					comment = "SPLIT1:8";
				}
				else if(!event.equals("END") && loss >= 13 && loss < 16){
					comment = "SPLIT1:16";
				}
				else if(!event.equals("END") && loss >= 16 && loss < 20){
					comment = "SPLIT1:32";
				}
				else if(event.equals("REF") && loss <= 0.7){
					comment = "CON";
				} 
				else if(event.equals("LOS") && loss <= 0.3 && refl ==0){
					comment = "SPLICE";
				} 
				else {
					comment = "";
				}
	    		   		
			    pdfTable.addCell(new Phrase(""+cnt,FontFactory.getFont("Courier", 4)));		    
			    pdfTable.addCell(new Phrase(event,FontFactory.getFont("Courier", 4)));
			    pdfTable.addCell(new Phrase(comment,FontFactory.getFont("Courier", 4)));
			    pdfTable.addCell(new Phrase(String.format("%.2f", dist * 1000) + "m",FontFactory.getFont("Courier", 4)));
			    pdfTable.addCell(new Phrase(String.format("%.2f", loss) + "dB",FontFactory.getFont("Courier", 4)));
			    pdfTable.addCell(new Phrase(String.format("%.2f", refl) + "dB",FontFactory.getFont("Courier", 4)));
			   
	    		cnt++;
				   			
			}
	        
		try { 							
			File pdfPath = new File(folder,filename1+".pdf");
			
		    // The writer is attached before open(), as iText requires.
		    PdfWriter.getInstance(document, new FileOutputStream(pdfPath));

		    Chunk glue = new Chunk(new VerticalPositionMark());
		    
			document.open();		    			
			document.add(title);
			document.add(p1);
			
		    para.add(overallTable);
			document.add(para);
			// ADDING image to PDF
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    screen2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    // JPEG at full quality, kept in bytes.
		    bytes = stream.toByteArray();
		    stream.flush();
            stream.close();
           
            // The image has an absolute position, so it does not follow the text flow.
            addImage(document, bytes);
            
			document.add(title2);
			document.add(pdfTable);
			document.add(glue);
			document.add(title3);
			// Closing the document finishes the file.
			document.close();
			Toast.makeText(getApplicationContext(), R.string.pdf_saved, Toast.LENGTH_SHORT).show();
		}  
		catch (IOException exp) {
			exp.printStackTrace();
		} catch (DocumentException exp) {
			exp.printStackTrace();
		}
	}		 
	
	//add picture bytes into pdf document
    private static void addImage(Document document, byte[] byteArray) {
        // Scaled to fit 200 by 150 points and placed 45 points across and 20 up from the
        // bottom-left corner; load errors are only printed.
        Image image = null;
        try {
            image = Image.getInstance(byteArray);

            image.scaleToFit(200f, 150f);
            
            image.setAbsolutePosition(45, 20);
            
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            document.add(image);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
	    
    
	/**
	 * Loads a .dat measurement through OpenDatFileThread and plots it: x values as given, y values
	 * negated, MAX_X as point count × pixel distance. A failure closes the dialog and shows a
	 * toast.
	 */
	private void startOpenDatFileThread(String dataDisplay) {
	    openDatThread = new OpenDatFileThread(context, dataDisplay, new OpenDatFileThread.Callback() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Toast.makeText(context, R.string.open_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onCompleted(boolean isCompleted, final MeasureDataItem measureDataItem) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        int cnt=measureDataItem.getArrXValue().size();
                        // Example: 8000 points at 0.0025 km give 20 km.
                        MAX_X = cnt * measureDataItem.getPixelDistance();
                        xDataArray1 = new double[measureDataItem.getArrXValue().size()];
                        yDataArray1 = new double[measureDataItem.getArrYValue().size()];
                        
                        for (int i = 0; i < measureDataItem.getArrXValue().size(); i++) {
                           	xDataArray1[i] = measureDataItem.getArrXValue().get(i).floatValue();
                            // Values pass through float, so doubles lose precision beyond float's.
                            yDataArray1[i] = measureDataItem.getArrYValue().get(i).floatValue() * -1.0F;
                        }
                           
                		initRenderer();
                		currentMinX = renderer.getXAxisMin();
                		currentMaxX = renderer.getXAxisMax();
                        updateChartView(aBarXValue, bBarXValue,1);
                        
                		chartView.invalidate();                               	
                    }
                });


            }
        });
        openDatThread.start();
    }
    
	//call save setup dialog
	public void SaveDialog(){
		// Opens the save settings screen as a separate activity without waiting for it.
		intentSave = new Intent(context, SaveDialog.class);
		startActivity(intentSave);
	}

    /**
     * Touch listener for the arrow buttons. A press runs onTouchInterval once and schedules the
     * repeat runnable; release or cancel removes it and redraws at full resolution. A press with
     * no bar selected only shows a toast.
     */
    public abstract class LongTouchIntervalListener implements View.OnTouchListener {

        private final long touchIntervalMills;

        private long time;
        /**
         * Press time in ms since the epoch; 0 after release.
         */
        private long touchTime;

        /**
         * Created with the activity, so the repeats run on the main thread.
         */
        private Handler handler = new Handler();

        /**
         * Posts itself again while touchTime is above 2000, which any real timestamp is, so it
         * repeats every interval until release sets touchTime to 0 and removes it.
         */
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

        /**
         * The interval must be positive.
         */
        public LongTouchIntervalListener(long touchIntervalMills) {
            if (touchIntervalMills <= 0) {
                throw new IllegalArgumentException("Touch touch interval must be more than zero");
            } else {
                this.touchIntervalMills = touchIntervalMills;
            }
        }

        /**
         * Clears the pressed look, sets alpha 150 on all four arrows and redraws at full
         * resolution after the thinned drawing used while held.
         */
        public void onTouchIntervalUp() {
            selectArrow(false, false);
            selectArrowFast(false, false);
            leftArrow.getBackground().setAlpha(150);
            rightArrow.getBackground().setAlpha(150);
            leftArrowFast.getBackground().setAlpha(150);
            rightArrowFast.getBackground().setAlpha(150);

            updateChartView(aBarXValue, bBarXValue, 1);
            chartView.invalidate();
            seriesIndex = -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (barAFlag || barBFlag) {
                        touchTime = System.currentTimeMillis();
                        handler.postDelayed(touchInterval, touchIntervalMills);
                        onTouchInterval();
                    } else {
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.no_flag), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Zeroing the time stops a repeat already running from posting again.
                    touchTime = 0;
                    handler.removeCallbacks(touchInterval);
                    onTouchIntervalUp();
                    return true;
            }

            return false;
        }
    }


    /**
     * Readouts with a fixed one-sample-per-metre mapping: index = km × 1000, clamped to the array,
     * so 1.2345 km reads sample 1234. Does nothing before a trace has been opened.
     */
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
        // Equal bar positions divide by zero and, in double arithmetic, show Infinity or NaN.
        this.textdBPerKm.setText(String.format("%.3f dB/Km", (Math.abs(aLoss - bLoss)) / (Math.abs(aBarXValue - bBarXValue))));//dB
    }


    /*===============================================================
    updateABValueLayoutView()
    =================================================================*/
    private void updateABValueLayoutView() {
        // Shows bar positions in km to 4 decimals, levels in dB to 3, their difference and loss
        // per km. It also refreshes currentMinX and currentMaxX from the renderer, which callers
        // such as the bar buttons then read. With A = B the per-km value is Infinity or NaN.
        double aPos = aBarXValue;
        double bPos = bBarXValue;
        this.textMeasureA.setText(String.format("%.4f", aPos));//Km
        this.textMeasureB.setText(String.format("%.4f", bPos));//Km
        this.textMeasureA_B.setText(String.format("%.4f", Math.abs(aPos - bPos)));//Km

        currentMinX = renderer.getXAxisMin();
        currentMaxX = renderer.getXAxisMax();
        double aLoss = getdBValue_A(aBarXValue);
        double bLoss = getdBValue_B(bBarXValue);

        this.textMeasureAdB.setText(String.format("%.3f", aLoss));//dB
        this.textMeasureBdB.setText(String.format("%.3f", bLoss));//dB
        this.textMeasureA_BdB.setText(String.format("%.3f", Math.abs(aLoss - bLoss)));//dB
        this.textdBPerKm.setText(String.format("%.3f", (Math.abs(aLoss - bLoss)) / (Math.abs(aBarXValue - bBarXValue))));//dB
    }

    /**
     * Level at bar A with quarter-step interpolation: subtracts AdetailDelta × m_step / 4 to find
     * the base sample, then adds AdetailDelta/4 of the difference to the next sample. Samples -10
     * and -10.4 with phase 2 give -10.2. Returns 0 without a trace. The base sample must not be
     * the last, since the next one is read.
     */
    private double getdBValue_A(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            int barLoc = convertKmIdx((float) (barXValue - AdetailDelta * m_step / 4.0));
            barLoc = barLoc < 0 ? 0 : barLoc;
            int barLoc1 = barLoc + 1;
            double barLossA = yDataArray1[barLoc];
            double barLossB = yDataArray1[barLoc1];
            loss = barLossA + AdetailDelta * (barLossB - barLossA) / 4;
        }
        return loss;
    }

    /**
     * Same as getdBValue_A with bar B's phase.
     */
    private double getdBValue_B(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            int barLoc = convertKmIdx((float) (barXValue - BdetailDelta * m_step / 4.0));
            barLoc = barLoc < 0 ? 0 : barLoc;
            int barLoc1 = barLoc + 1;
            double barLossA = yDataArray1[barLoc];
            double barLossB = yDataArray1[barLoc1];
            loss = barLossA + BdetailDelta * (barLossB - barLossA) / 4;
        }
        return loss;
    }

    /**
     * Like getdBValue_A, but first moves the position 0.006 km (6 m) to the right.
     */
    private double getdBValue_Ref(double barXValue) {
        double loss = 0.0d;
        if (xDataArray1 != null) {
            double point_modify = 0.006;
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
        // Resets all readouts to zero text.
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

        // Only MODE_GRAPH1 has an event list. Any other mode keeps the empty list, so no annotations
        // are added.
        switch (mMode) {
            case MODE_GRAPH1:
                evtList = eventList1;
                break;
        }

        // Annotations go on series 0, the trace, numbered from 1 in list order, 4 m left of each
        // event at -5 dB.
        final XYSeries series = dataset.getSeriesAt(0);
        XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
        seriesRenderer.setAnnotationsColor(Color.RED);
        seriesRenderer.setAnnotationsTextSize(40);
        int cnt = 1;

        for (KeyEvents.EventItemReal evt : evtList) {
            double dist = evt.getEventLocationKm();
            series.addAnnotation("" + cnt, dist - 0.004, -5);
            cnt++;
        }
    }


    /*===============================================================
    showProgressDialog()
    =================================================================*/
    public void showProgressDialog(final String title) {
        // Shows a horizontal progress dialog and starts a worker that polls mySeq every 200 ms and
        // turns the packet count into a percentage of readLen/100. The loop ends when the flag
        // drops, after 75 polls (about 15 s) with no new packet, or on an exception; then the
        // device is cancelled and the dialog closed, except after an auto-receive handoff. Returns
        // at once in real-time mode.
        if (this.realTimeMode == REAL_TIME_MODE) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back cannot cancel it; the key listener below only lowers the worker flag.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    m_dialogFlag = false;
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
        // Expected packets are readLen/100; e.g. readLen 32000 gives 320, so packet 161 shows 50
        // %.
        int fnlReadCnt = pref.getReadLenEx() / 100;

        if (this.realTimeMode == REAL_TIME_MODE) {
            fnlReadCnt = pref.getReadLenEx() / 200;
        }

        progress.setVisibility(View.VISIBLE);
        progressDialog.setMax(100);
        final int totalReadCnt = fnlReadCnt;
        progressDialog.setProgress(0);

        // Raised before the worker starts, so its loop runs.
        m_dialogFlag = true;
        mTimeoutFlag = false;

        Thread t = new Thread() {
            // Built with the thread object on the calling thread, so the timeout toast runs on the
            // main thread.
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
                // showProgressDialog raised the flag before the worker started. A back key press or
                // dismissProgressDialog lowers it to end the loop.
                while (m_dialogFlag) {
                    try {
                        sleep(200);
                        // A new count resets the idle counter; the first packet shows 1 %.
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

                                    percent = (int) Math.min(100, ((mySeq - 1) * 100f / totalReadCnt));

                                    // Any packet shows at least 1 %; above 1 % the message changes
                                    // to Transfering.
                                    if (mySeq != 0 && percent <= 0)
                                        percent = 1;

                                    if (percent > 1)
                                        progressDialog.setMessage("Transfering");
                                }
                                progressDialog.setProgress(percent);
                                // For the auto-param title with auto-receive on, control passes to
                                // mainHandler with MSG_AUTORECEIVED. waitLoop is cleared, so the device is
                                // not cancelled and the dialog is not dismissed here.
                                if (title.equalsIgnoreCase("Auto Param Calculating") && pref.getAutoReceiveFlag()) {
                                    waitLoop = false;
                                    Message msg = mainHandler.obtainMessage();
                                    msg.what = MSG_AUTORECEIVED;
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

                // On this path cancel runs on the worker thread, including its 200 ms wait.
                if (realTimeMode != REAL_TIME_MODE && waitLoop) {
                    cancel();
                    dismissProgressDialog();
                }

                // The timeout toast is sent through the handler on the main thread.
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
        // Sends command 0x99 to the device, waits 200 ms, then empties the service's packet queue
        // and its big-data buffer when present.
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
        // Same as cancel with an 800 ms wait; the measure button uses it to stop a real-time run.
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
        // The flag drops first, ending the worker loop. The field is set to null only if the
        // dialog was showing; the spinner change goes through runOnUiThread.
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

        // Sends out in 18-byte chunks, pausing 10 ms after each full chunk, then sends the
        // remainder: 40 bytes go as 18, 18 and 4. A length that is a multiple of 18 ends with an
        // empty chunk.
        int sendSize = 18;
        int currSize = 0;
        int remainSize = 0;
        byte[] chunk = null;

        while (true) {
            remainSize = out.length - currSize;

            if (remainSize < sendSize) {
                chunk = new byte[remainSize];

                System.arraycopy(out, currSize, chunk, 0, remainSize);
                mBTService.sendData(chunk);
                chunk = null;
                break;
            } else {
                chunk = new byte[sendSize];
                System.arraycopy(out, currSize, chunk, 0, sendSize);

                currSize = currSize + sendSize;
                mBTService.sendData(chunk);
                chunk = null;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
