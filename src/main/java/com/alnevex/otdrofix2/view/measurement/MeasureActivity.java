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

public class MeasureActivity extends Activity implements View.OnClickListener,View.OnLongClickListener, View.OnTouchListener {

    private static final int MODE_NONE 					= 0;
    private static final int MODE_GRAPH1 				= 1;
    private static final int MODE_GRAPH2 				= 2;


    private static final String TAG = "MeasureActivity";
    /**
     * These are compared with pref.getRealTimeMode() to choose single SOR measurement or real-time
     * handling.
     */
    private static final int SOR_MODE = 0;
    private static final int REAL_TIME_MODE = 1;


    // request code
    public static final int PICK_DEVICE_REQUEST                 = 1;
    public static final int TURN_ON_BLUETOOTH                   = 2;

    /**
     * Request codes for the setting screens. 5 is taken by REQ_CHOOSE_WAVE_LEN, declared further
     * down, so new codes must avoid every existing value.
     */
    private static final int REQ_DISTANCE_SPAN = 1;
    private static final int REQ_AVERAGE = 2;
    private static final int REQ_PULSE = 3;
    private static final int REQ_IOR = 4;
    private static final int REQ_HR_MODE = 6;
    private static final int REQ_HR_AUTO_MODE = 7;


    //Handler message type
    private static final int MSG_ERROR = 1;
    private static final int MSG_NACK = 2;
    private static final int MSG_COMPLETED = 3;
    private static final int MSG_AUTORECEIVED= 4;

    // dialog flag
    private static final int H_BAR = 3;

    // dialog
    private static final int DIALOG_MOVE_TO_MAIN_ACTIVITY  = 3;
    private static final int DIALOG_NO_CHANGE  = 4;

    // dialog flag
    private static final int A_BAR = 1;
    private static final int B_BAR = 2;
    private static final int Center_BAR = 3;


    public float mStartPos;
    public int otdrHw;

    private Sor orgSor;

    private ArrayList<KeyEvents.EventItemReal> eventList1;

    // View
    private LinearLayout settingLayout, summeryLayout,summeryLayout2;
    private FrameLayout leftLayout,rightLayout,leftLayout1,rightLayout1,mapLayout;
    private LinearLayout chartLayout;
    private LinearLayout leftSideGraph;

    private ProgressBar progress;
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
    public byte[] bytes;
    private static final int REQ_CHOOSE_WAVE_LEN     = 5;  // 파장 선택
    private Context context;

    // chart
    XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dataset;
    private int seriesIndex;
    private int graphWidth, graphHeight;
    private float xPoint, yPoint;
    private float MAX_X;
    private double currentMinX, currentMaxX, currentMinY, currentMaxY;
    private double m_step;
    private double[] xDataArray1, xDataArray1_2, xDataArray1_3;
    private double[] yDataArray1, yDataArray1_2, yDataArray1_3;
    private double music_aBarXValue, music_bBarXValue, music_topYValue, music_btmYValue;


    // typed array
    private String[] arrChooseWaveLength,arrDistanceSpan,arrPulse,arrCodeLen,arrAverage,arrTxMode,arrWaveLenxxx,arrhrMode;

    private EssentialParam measureParam;

    private int iFiber;
    private float range;
    private float pixelDistance;
    private float mIOR;
    private int oldWaveLength,oldAvr;
    private float oldLossEventThr;

    private PrefManager pref;


    private String automeas;
    private String justmeas;

    // bar position
    public boolean barAFlag,barBFlag;
    private boolean updateMapFlag;

    private String core,prefix,sor,coreNew;
    private int coreInt,oldCoreNo,prefixInt;
    private String date;
    private String datetime;
    private String time;
    private String filename1;
    private int oldSecond;
    private int flagSOR=0, flagPDF=0, flagXLS=0,flagPrefix=0;

    private float zoomRate = 2.0f;
    private boolean mRealTimeRun = false;
    private boolean mHrMode = false;
    public SetParams setParams,setParams1;
    /**
     * Updated by onConnectState. onCreate reads it only to pick the initial icon.
     */
    private boolean isBtConnected = true;
    private MeasureDataItem measureData;
    private int AdetailDelta = 0;
    private int BdetailDelta = 0;

    private int[] lineColors;
    private PointStyle[] lineStyles ;
    private String[] lineTitles;

    private List<double[]> xValues ;
    private List<double[]> yValues;
    private double[] YValuesSeriesZero;
    private double[] XValuesSeriesZero;
    private int mAverage;


    private boolean mapFlag = false;
    private double LIMIT_X = 0.005;
    private double LIMIT_Y = 2.5;
    private float MIN_Y = -40;
    private float INTERPOLATION_FACTOR = 4;
    public double aBarXValue = 0, bBarXValue = 0;
    public float reflYValue = 0, adB=0, bdB=0;
    private double hBarYValue = 0;
    public String cursor = null;



    private int realTimeMode;
    private boolean LArrow, RArrow;
    private boolean LArrowFast, RArrowFast;
    boolean rtON = false;
    private int rt = 0;
    private int m_realTimeSeq;
    private boolean m_dialogFlag;


    private PacketManager packetManager;
    int rtMode,rtWavelength,rtPulse;
    float rtSpan;

    // For BT Module
    private BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice bluetoothDevice;
    private BTService mBTService;

    public File pdfPath;

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRA_SOR_FILENAME = "EXTRA_SOR_FILENAME";

    private ImageView bleConnectStatus;
    private TextView textConnectStatus;

    private int mBleConnectRetry = 0;

    private boolean mBleConnectWait_flag = false;

    private int mChooseWaveLength, mSorSaveMode, mFastMode, mPulseWidthEx, mCodeLenEx;
    private float mDistanceSpan;

    private int realTimeFileReveived = 0;

    private boolean mTimeoutFlag;

    private ArrayList<ItemExcel> mItems = new ArrayList<ItemExcel>();
    private ArrayList<ItemEventExcel> mEvents = new ArrayList<ItemEventExcel>();

    private OpenDatFileThread openDatThread;
    private OpenSorFileThread openSorThread;
    Intent intentSave;

    private int mMode = MODE_NONE;
    private boolean ponFlag;
    private boolean ponFlag2;

    String currentVersion;
    String currentSec;

    /**
     * Set true only in onServiceConnected and false in onServiceDisconnected.
     */
    private boolean isBinding = false;

    private int mySeq=0;
    final int waitSec = 15;


    /* servece connection */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The callback is registered before the diagnostic request goes out, so the reply
            // reaches onDiagnostic.
            mBTService = ((BTService.MainBinder) service).getService();
            mBTService.setBTServiceCallback(btServiceCallback);
            isBinding = true;
            // This is the first place mBTService is set, so the request can only be sent from here
            // or later.
            getDiagDataFromPlatform(true);
        }
        public void onServiceDisconnected(ComponentName className) {
            // From here until the next connect mBTService is null, and isBinding is false.
            mBTService = null;
            isBinding = false;
        }
    };

    /* servece callback */
    private BTService.BTServiceCallback btServiceCallback = new BTService.BTServiceCallback() {

        @Override
        public void onConnectState(final int state) {
            LogUtil.d(TAG, "OnBtSocketConnected = " + state);
            // Only states 1 to 3 are handled and any other value is ignored. State 2 also raises
            // an alert whose OK button finishes the activity. State 3 only changes the icon and
            // makes it tappable to reconnect.
            if(state == 1){
                displayWifiIconConnect();
                isBtConnected = true;
            } else if (state == 2) {
                displayWifiIconDisconnectAlert();
                isBtConnected = false;
            }else if (state == 3) {
                displayWifiIconDisconnect();
                isBtConnected = false;
            }
        }

        public void onReceivePacketCount(int receiveCnt) {
            // Keeps the latest packet count reported by the service.
            mySeq= receiveCnt;
            mainHandler.post(new Runnable() {
                public void run() {
                }
            });
        }


        public void onSaveCompleted(String filename) {
            // The saved file name travels in msg.obj, and the MSG_COMPLETED case casts it back to
            // String.
            Message msg = mainHandler.obtainMessage();
            msg.what = MSG_COMPLETED;
            msg.obj = filename;
            mainHandler.sendMessage(msg);
        }

        @Override
        public void onDiagnostic(final ArrayList<Byte> data){
            // The body finishes the activity and shows a Toast, so it is run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hardware code offset in the diagnostic packet
                    int idx = 32;

                    // Reads the two bytes at offsets 32 and 33, so the diagnostic data must hold
                    // at least 34 entries or get() throws.
                    byte[] byte2 = new byte[2];
                    byte2[0] = data.get(idx + 0);
                    byte2[1] = data.get(idx + 1);
                    otdrHw = CommonUtil.convertByteArrayToShort(byte2);

                    // A hardware code of 1111 closes this screen and asks the user to turn on OTDR
                    // mode on the device. The code is stored in preferences in both branches.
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
        public void onNack() {
            // A NACK carries no payload, so obj is left null.
            Message msg = mainHandler.obtainMessage();
            msg.what = MSG_NACK;
            msg.obj = null;
            mainHandler.sendMessage(msg);
        }
    };


    /**
     * Each step doubles the one before, from 1024 (2^10) up to 131072 (2^17).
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
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the thread that built it.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NACK:
                    // In SOR mode only the progress dialog is dismissed. In real-time mode the run
                    // flag is cleared, the real-time button is updated, measuring is re-enabled
                    // and the run is cancelled.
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
                    // Clears the file number, since no file was produced.
                    textFileNo.setText("");
                    break;
                case MSG_COMPLETED: {
                    String pathname = (String) msg.obj;
                    File file = new File(pathname);
                    file.getName();
                    // Both branches open the file the same way. The name must be non-null, because
                    // new File(null) throws NullPointerException.
                    if (pref.getRealTimeMode() == REAL_TIME_MODE) {
                        startOpenSorFileThread(pathname);
                        break;
                    }
                    startOpenSorFileThread(pathname);
                    break;
                }
                // Replaces the current progress dialog with an "Analyzing" one.
                case MSG_AUTORECEIVED:
                    dismissProgressDialog();
                    showProgressDialog("Analyzing");
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pref = PrefManager.getInstance(this);
        renderer = new XYMultipleSeriesRenderer();
        setContentView(R.layout.activity_otdr_measure_new);

        // If the package lookup fails, currentVersion stays null.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The chart's x limit starts from the stored distance span.
        MAX_X = pref.getDistanceSpanEx();
        eventList1 = new ArrayList<KeyEvents.EventItemReal>();

		/* typedArray */
        readArrValue();

		/* cursor pos initial */
        pref.setBarApos(0);
        pref.setBarBpos(0);

        // The view fields used below are not assigned before this call, so it must come before any
        // of them are touched.
        initLayout();
        initRenderer();
        // isBtConnected starts as true, so the icon shows active until the service reports a
        // state.
        if (isBtConnected) {
            bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
        } else {
            bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
        }
        mapMode.setBackgroundResource(R.drawable.map_new);
        mFastMode = 0;
        // File-open mode and start position are reset to 0 on each create. The start position is
        // then shown with an " m" suffix.
        pref.setOpenModFile(0);
        mChooseWaveLength = pref.getChooseWaveLength();
        pref.setStartPos(0);
        textStartPos.setText(pref.getStartPos()+" m");
        textChooseWavelength.setText(""+mChooseWaveLength);
        mHrMode = pref.getHrMode();
        ponFlag = false;
        ponFlag2 = false;

        // First draw of the chart, with both bars at 0.
        updateChartView(aBarXValue, bBarXValue, 1);

        // For BT, bind BT Service
        Intent btServiceIntent = new Intent(context, BTService.class);
        // Binding comes last. With BIND_AUTO_CREATE the service is created if needed, and the
        // setting request is only sent once onServiceConnected runs.
        bindService(btServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }


    // Sends the setting request (type 29) to the connected device
    public void getDiagDataFromPlatform(boolean server){
        // Needs a bound service, because mBTService is dereferenced directly.
        mBTService.sendSettingData(setParams1, 29);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    private void displayWifiIconConnect() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_active);
            }
        });
    }

    private void displayWifiIconDisconnect() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
            }
        });

        // After a silent disconnect, tapping the icon opens OtdrMainActivity with request code
        // PICK_DEVICE_REQUEST.
        bleConnectStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ConnectBle = new Intent(MeasureActivity.this, OtdrMainActivity.class);
                startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);
            }
        });
    }

    private void displayWifiIconDisconnectAlert() {
        MeasureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleConnectStatus.setBackgroundResource(R.drawable.ble_disactive);
                // The alert's only button finishes this activity, so the user leaves the
                // measurement screen.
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
        // Tapping the icon afterwards opens device selection with PICK_DEVICE_REQUEST.
        bleConnectStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ConnectBle = new Intent(MeasureActivity.this, OtdrMainActivity.class);
                startActivityForResult(ConnectBle, PICK_DEVICE_REQUEST);
            }
        });

    }
}
