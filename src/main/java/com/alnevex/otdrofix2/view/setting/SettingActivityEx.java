/*
 * Shows and edits the trace measurement and file-saving settings kept by PrefManager, and reads
 * the module's diagnostic identity over a bound BTService. onCreate builds the views, fills them
 * from preferences through getSettingValue, then binds the service. Once the service connects, it
 * requests diagnostic data, and the diagnostic callback writes the decoded fields to the screen
 * and to preferences before refreshing every view again. Checkbox choices reach preferences only
 * through the confirm button or the OK button of the back-key dialog. The prefix, core and
 * threshold dialogs write to preferences as soon as their OK is pressed.
 */
package com.alnevex.otdrofix2.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.bluetooth.BTService;
import com.alnevex.otdrofix2.common.CommonUtil;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.view.measurement.SetParams;

import java.util.ArrayList;

/**
 * Settings screen that acts as its own click listener, so one onClick switch on the view id
 * handles the buttons, checkboxes and editable text fields.
 */
public class SettingActivityEx extends Activity implements View.OnClickListener {
    private static final String TAG = SettingActivityEx.class.getSimpleName();

    /**
     * Request codes that onActivityResult matches to decide which label and in-memory value a
     * returned SELECTED_VALUE string updates.
     */
    private static final int REQ_WAVE_LEN = 1;
    private static final int REQ_DISTANCE = 3;
    private static final int REQ_PULSE_WIDTH = 4;
    private static final int REQ_AVERAGE = 5;
    private static final int REQ_TX_MODE = 2;
    private static final int REQ_CODE_LENGTH = 6;
    private static final int REQ_EVENT_THRESHOLD = 7;

    private Context context;
    private PrefManager pref;
    private Handler handler = new Handler();

    private CheckBox hrMode;
    private CheckBox manualSave;
    private CheckBox saveXLS;
    private CheckBox savePDF;
    private CheckBox saveSOR;

    /**
     * Hardware value decoded from the diagnostic packet; it stays 0 until onDiagnostic runs, and
     * saveValue writes it to preferences as text either way.
     */
    public int otdrHw;
    public int platSw;

    private Button btnCancel, btnConfirm, btnDiagnostic, btnTxMode, btnEventThreshold;

    private String mTxMode;

    private float mLossEventThreshold, mReflEventThreshold;

    /**
     * Integer mirrors (1 or 0) of the checkbox states, set alongside the matching preference
     * whenever settings are saved.
     */
    private int mSOR, mXLS, mPDF, mHrMode, mSorSaveMode;
    private String mPrefixSOR;// SOR 파일 저장 시스템
    private String mCoreSOR;// SOR 파일 저장 시스템
    private TextView textWaveLength, textIOR, textDistance, textPulseWidth, textLossEventThreshold, textReflEventThreshold, textAverage;
    private String mWaveLen;
    private int mPulse;
    private int mAverage;
    private float mDistanceSpan;
    private float mIOR;
    private int mReadLen;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected, so unbindingService only
     * unbinds after a connection has actually been reported.
     */
    private boolean isBinding = false;
    private long mSamplingMhz;
    private String[] arrWaveLen, arrDisanceSpan, arrEventThreshold, arrTxMode, arrAverage;

    private CheckBox prefixChk;
    private TextView prefixSOR;
    private TextView coreSOR;
    private TextView versionApp;
    private TextView platfSW;
    private TextView otdrrHW;
    private LinearLayout thresholdMenu;

    String currentVersion;

    private BTService mBTService;

    private int click = 0;
    /**
     * Value from the first diagnostic field, kept so it can be shown in the platform software
     * label.
     */
    private int moduleType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous dialog and callback classes can build toasts and
        // intents with it.
        context = this;
        setContentView(R.layout.activity_setup_ex);

        // get current version
        try {
            // If the package lookup fails, currentVersion stays null and initLayout shows no
            // version text.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pref = PrefManager.getInstance(context);

        // initLayout has to run before getSettingValue, because getSettingValue writes into the
        // views that initLayout finds; any exception from either is only printed, so the screen
        // still opens.
        try {
            initLayout();
            getSettingValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding comes last, so the views already exist when the diagnostic callback updates
        // them.
        bindingService();
    }

    /**
     * Sends a freshly built SetParams with command 29 through the service; it relies on mBTService
     * being non-null, which holds only between onServiceConnected and onServiceDisconnected.
     */
    public void getDiagDataFromPlatform(boolean bDiag) {
        setParams = new SetParams();
        // 29: request diagnostic data from the platform
        mBTService.sendSettingData(setParams, 29);
    }

    /**
     * Starts a bind only when no connection has been reported yet; BIND_AUTO_CREATE creates the
     * service if it is not running.
     */
    private void bindingService() {
        if (!isBinding) {
            Intent intent = new Intent(context, BTService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only if a connection was reported, which avoids unbinding a connection that was
     * never established.
     */
    private void unbindingService() {
        if (isBinding) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * Connection callbacks that hold the service reference and register the listener through which
     * diagnostic packets come back.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, IBinder iBinder) {
            LogUtil.d(TAG, "onServiceConnected Service Connected");
            // Marked bound first, so a later unbindingService call in onDestroy will release this
            // connection.
            isBinding = true;

            // The binder is cast to BTService.MainBinder, which works only for binders returned by
            // this app's BTService.
            mBTService = ((BTService.MainBinder) iBinder).getService();

            // The diagnostic request is sent before the callback below is registered, so the reply
            // is handled by whichever callback the service holds when it arrives.
            getDiagDataFromPlatform(true);

            mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {
                @Override
                public void onConnectState(int state) {

                }

                @Override
                public void onDiagnostic(final ArrayList<Byte> data) {
                    // View updates and the getSettingValue refresh are posted to the UI thread
                    // through runOnUiThread, so they run there wherever the callback is invoked
                    // from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            byte bytes[] = new byte[2];
                            // Each field is two consecutive bytes taken from a fixed offset, so
                            // the list must hold at least 34 entries or get throws
                            // IndexOutOfBoundsException.
                            int offset = 12;  // byte offset
                            bytes[0] = data.get(offset + 0);
                            bytes[1] = data.get(offset + 1);
                            moduleType = CommonUtil.convertByteArrayToShort(bytes);
                            platfSW.setText(Integer.toString(moduleType));
                            // The decoded value is shown as text and also stored through
                            // setWaveLength.
                            pref.setWaveLength(moduleType);

                            // The same buffer is reused: bytes 32 and 33 overwrite bytes 12 and 13
                            // before the second conversion.
                            offset = 32;  // byte offset
                            bytes[0] = data.get(offset + 0);
                            bytes[1] = data.get(offset + 1);
                            otdrHw = CommonUtil.convertByteArrayToShort(bytes);

                            // When the value equals 1111, the label shows a mode name instead of
                            // the number; in both cases preferences receive the value as text.
                            if (otdrHw == 1111) {
                                otdrrHW.setText("PM Mode");
                                pref.setOtdrHW("1111");
                            } else {
                                otdrrHW.setText(Integer.toString(otdrHw));
                                pref.setOtdrHW(Integer.toString(otdrHw));
                            }

                            // Re-reads all preferences into the views so values written above show
                            // at once; failures are ignored so one bad packet does not stop the UI
                            // thread.
                            try {
                                getSettingValue();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onReceivePacketCount(int receiveCnt) {

                }

                @Override
                public void onSaveCompleted(String filename) {

                }

                @Override
                public void onNack() {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The reference is dropped so nothing calls a dead service; isBinding false lets
            // onDestroy skip the unbind.
            mBTService = null;
            isBinding = false;
        }
    };

    /**
     * Looks up every view once and attaches listeners; the thresholds are filled here and again by
     * getSettingValue, which also applies their 0.3 defaults.
     */
    private void initLayout() {
        /* Threshold Menu */
        thresholdMenu = (LinearLayout) findViewById(R.id.thresholdMenu);
        manualSave = (CheckBox) findViewById(R.id.manualSave);
        manualSave.setOnClickListener(this);
        hrMode = (CheckBox) findViewById(R.id.CheckHrMode);
        savePDF = (CheckBox) findViewById(R.id.savePDF);
        saveSOR = (CheckBox) findViewById(R.id.saveSOR);
        saveXLS = (CheckBox) findViewById(R.id.saveXLS);
        prefixChk = (CheckBox) findViewById(R.id.prefixChk);
        prefixChk.setOnClickListener(this);
        otdrrHW = (TextView) findViewById(R.id.otdrrHW);
        // The long press is always consumed, but secretModeLongClick reacts only when otdrHw
        // matches its code.
        otdrrHW.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                secretModeLongClick();
                return true;
            }
        });
        prefixSOR = (TextView) findViewById(R.id.prefixSOR);
        prefixSOR.setOnClickListener(this);
        coreSOR = (TextView) findViewById(R.id.coreSOR);
        coreSOR.setOnClickListener(this);
        versionApp = (TextView) findViewById(R.id.version);
        platfSW = (TextView) findViewById(R.id.platfSW);
        // currentVersion must already be set by onCreate before this line runs.
        versionApp.setText(currentVersion);
        /* Test Range & Average Menu */
        textWaveLength = (TextView) findViewById(R.id.textWaveLength);
        textDistance = (TextView) findViewById(R.id.textDistanceSpan);
        textPulseWidth = (TextView) findViewById(R.id.textPulseWidth);
        textLossEventThreshold = (TextView) findViewById(R.id.textLossEventThreshold);
        textLossEventThreshold.setOnClickListener(this);
        // Shows the raw stored threshold; a stored 0 is replaced by the default only later, in
        // getSettingValue.
        textLossEventThreshold.setText(String.valueOf(pref.getLossEventThresholdEx()));
        textReflEventThreshold = (TextView) findViewById(R.id.textReflEventThreshold);
        textReflEventThreshold.setOnClickListener(this);
        textReflEventThreshold.setText(String.valueOf(pref.getReflEventThresholdEx()));
        textAverage = (TextView) findViewById(R.id.textAverage);
        textIOR = (TextView) findViewById(R.id.textIOR);

        /* Bottom Menu */
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Copies every preference into its checkbox or label and into the in-memory fields; it runs at
     * creation and after each diagnostic packet, so anything typed but not yet saved is
     * overwritten by the stored values.
     */
    public void getSettingValue() throws Exception {

        // Save mode 1 means manual saving; any other stored value leaves the box unchecked.
        if (pref.getSorSaveMode() == 1) {
            manualSave.setChecked(true);
        } else {
            manualSave.setChecked(false);
        }

        if (pref.getHrMode()) {
            hrMode.setChecked(true);
        } else {
            hrMode.setChecked(false);
        }

        if (pref.getSavePDF()) {
            savePDF.setChecked(true);
        } else {
            savePDF.setChecked(false);
        }

        if (pref.getSaveXLS()) {
            saveXLS.setChecked(true);
        } else {
            saveXLS.setChecked(false);
        }

        if (pref.getSaveSOR()) {
            saveSOR.setChecked(true);
        } else {
            saveSOR.setChecked(false);
        }

        if (pref.getPrefixChk()) {
            prefixChk.setChecked(true);
        } else {
            prefixChk.setChecked(false);
        }

        prefixSOR.setText(pref.getPrefixSOR());

        coreSOR.setText(pref.getCoreSOR());

        // A threshold of exactly 0 counts as unset and is replaced by 0.3 in preferences before
        // being shown.
        if (pref.getLossEventThresholdEx() == 0) pref.setLossEventThresholdEx(0.3f);
        if (pref.getReflEventThresholdEx() == 0) pref.setReflEventThresholdEx(0.3f);

        textLossEventThreshold.setText(String.valueOf(pref.getLossEventThresholdEx()));
        textReflEventThreshold.setText(String.valueOf(pref.getReflEventThresholdEx()));

        // Test Range & Average Menu
        arrWaveLen = this.getResources().getStringArray(R.array.wavelen_ex_xxx);
        arrDisanceSpan = this.getResources().getStringArray(R.array.distance_span_ex);
        arrEventThreshold = this.getResources().getStringArray(R.array.event_threshold_ex);

        arrAverage = this.getResources().getStringArray(R.array.average_ex);

        textWaveLength.setText(pref.getWavelenString());

        // One decimal place, so a stored span of 10 shows as "10.0"; IOR below uses four places,
        // so 1.5 shows as "1.5000".
        textDistance.setText(String.format("%.1f", pref.getDistanceSpanEx()));

        // A pulse width of -1 stands for automatic selection and is shown as AUTO;
        // onActivityResult maps AUTO back to -1.
        if (pref.getPulseWidthEx() == -1) {
            textPulseWidth.setText("AUTO");
        } else {
            textPulseWidth.setText(String.valueOf(pref.getPulseWidthEx()));
        }

        textAverage.setText(String.valueOf(pref.getAverageEx()));

        // mReadLen is read here and again in the block below; both reads give the same stored
        // value.
        mReadLen = pref.getReadLenEx();

        textIOR.setText(String.format("%.4f", pref.getIOREx()));

        // In-memory working copies, later replaced by picker results in onActivityResult.
        mWaveLen = pref.getWavelenString();
        mDistanceSpan = pref.getDistanceSpanEx();
        mPulse = pref.getPulseWidthEx();
        mLossEventThreshold = pref.getLossEventThresholdEx();
        mReflEventThreshold = pref.getReflEventThresholdEx();
        mAverage = pref.getAverageEx();
        mReadLen = pref.getReadLenEx();
        mSamplingMhz = pref.getSamplingMhzEx();
        mIOR = pref.getIOREx();
    } // end getSettingValue()

    /**
     * Writes each checkbox state and the hardware value to preferences for the back-key path;
     * unlike the confirm button, it does not clear the prefix and core strings or apply the SOR
     * and prefix rules.
     */
    private boolean saveValue() {

        // The check runs before anything is written, but the caller receives its result only after
        // all the writes below.
        boolean isResult = chkVal();

        if (manualSave.isChecked()) {
            mSorSaveMode = 1;
            pref.setSorSaveMode(1);
        } else {
            mSorSaveMode = 0;
            pref.setSorSaveMode(0);
        }

        if (hrMode.isChecked()) {
            mHrMode = 1;
            pref.setHrMode(true);
        } else {
            mHrMode = 0;
            pref.setHrMode(false);
        }

        if (savePDF.isChecked()) {
            mPDF = 1;
            pref.setSavePDF(true);
        } else {
            mPDF = 0;
            pref.setSavePDF(false);
        }

        if (saveXLS.isChecked()) {
            mXLS = 1;
            pref.setSaveXLS(true);
        } else {
            mXLS = 0;
            pref.setSaveXLS(false);
        }

        if (saveSOR.isChecked()) {
            mSOR = 1;
            pref.setSaveSOR(true);
        } else {
            mSOR = 0;
            pref.setSaveSOR(false);
        }

        if (prefixChk.isChecked()) {
            pref.setPrefixChk(true);
        } else {
            pref.setPrefixChk(false);
        }

        // Stores the decoded hardware value; if no diagnostic packet has arrived yet this writes
        // "0".
        if(otdrHw == 1111) {
            pref.setOtdrHW("1111");
        } else {
            pref.setOtdrHW(Integer.toString(otdrHw));
        }

        return isResult;
    }

    /**
     * Validation hook for saveValue; it returns true, so the back-key OK button always goes on to
     * finish.
     */
    private boolean chkVal() {
        return true;
    }

    /**
     * This binds on every resume without checking isBinding; onDestroy unbinds it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(context, BTService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy releases the connection while the activity is still
        // valid.
        unbindingService();
        super.onDestroy();
    }

    /**
     * Intercepts the back key and asks whether to save; every other key goes to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(R.string.save_exit);
            dlgAlert.setTitle(R.string.setup_setting_otdr);
            dlgAlert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Returns without closing only if saveValue reports failure.
                    if (!saveValue()) {
                        return;
                    }

                    // Each threshold is read from preferences and written back unchanged.
                    pref.setLossEventThresholdEx(pref.getLossEventThresholdEx());
                    pref.setReflEventThresholdEx(pref.getReflEventThresholdEx());

                    finish();
                }
            });

            // Closes without writing the checkboxes; values entered through the prefix, core and
            // threshold dialogs were already stored when their OK was pressed.
            dlgAlert.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            dlgAlert.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                // do nothing – it will close on its own
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
            // The key is consumed, so only the dialog's buttons close the screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Parameter object rebuilt for each diagnostic request in getDiagDataFromPlatform.
     */
    public SetParams setParams;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Stores every checkbox, then applies the SOR naming rules in order, shows a toast and
            // closes; saveValue is not used on this path.
            case R.id.btnConfirm:
                if (manualSave.isChecked()) {
                    mSorSaveMode = 1;
                    pref.setSorSaveMode(1);
                } else {
                    mSorSaveMode = 0;
                    pref.setSorSaveMode(0);
                }

                if (hrMode.isChecked()) {
                    mHrMode = 1;
                    pref.setHrMode(true);
                } else {
                    mHrMode = 0;
                    pref.setHrMode(false);
                }

                if (savePDF.isChecked()) {
                    mPDF = 1;
                    pref.setSavePDF(true);
                } else {
                    mPDF = 0;
                    pref.setSavePDF(false);
                }

                if (saveXLS.isChecked()) {
                    mXLS = 1;
                    pref.setSaveXLS(true);
                } else {
                    mXLS = 0;
                    pref.setSaveXLS(false);
                }

                // Prefix naming stays on only when it is ticked and both stored strings are
                // non-empty, and it forces save mode 0; for example, prefix "A" with an empty core
                // turns prefix naming off and clears both strings.
                if(prefixChk.isChecked()) {
                    if(!"".equals(pref.getPrefixSOR()) && !"".equals(pref.getCoreSOR())) {
                        pref.setPrefixChk(true);
                        pref.setSorSaveMode(0);
                    } else {
                        pref.setPrefixChk(false);
                        pref.setPrefixSOR("");
                        pref.setCoreSOR("");
                    }
                } else {
                    pref.setPrefixChk(false);
                    pref.setPrefixSOR("");
                    pref.setCoreSOR("");
                }

                // Runs after the prefix block and overrides it: with SOR saving off, save mode,
                // prefix flag, prefix and core are all reset even if the prefix rule had just
                // enabled them.
                if (saveSOR.isChecked()) {
                    mSOR = 1;
                    pref.setSaveSOR(true);
                } else {
                    mSOR = 0;
                    pref.setSaveSOR(false);
                    pref.setSorSaveMode(0);
                    pref.setPrefixChk(false);
                    pref.setPrefixSOR("");
                    pref.setCoreSOR("");

                }

                // Shown before finish, so the toast appears as the screen closes.
                Toast.makeText(context, getResources().getString(R.string.setting_saved), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            // Ticking or unticking manual save always clears a ticked prefix box and its stored
            // flag, keeping the two options exclusive on screen.
            case R.id.manualSave:
                if(prefixChk.isChecked()) {
                    pref.setPrefixChk(false);
                    prefixChk.setChecked(false);
                }
                break;
            // The reverse rule: a click on the prefix box unticks manual save and stores save mode
            // 0.
            case R.id.prefixChk:
                if(manualSave.isChecked()) {
                    mSorSaveMode = 0;
                    pref.setSorSaveMode(0);
                    manualSave.setChecked(false);
                }
                break;
            // Opens a free-text dialog; the "Location" title set below replaces "Title".
            case R.id.prefixSOR:
                    AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
                    alert2.setTitle("Title");
                    // Set an EditText view to get user input
                    final EditText input2 = new EditText(this);
                    input2.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert2.setView(input2);
                    alert2.setTitle("Location");
                    // Prefilled with the stored prefix, so OK without editing keeps it.
                    input2.setText("" + pref.getPrefixSOR());

                    alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Stored as entered, empty text included; the confirm button later
                            // treats an empty prefix as turning prefix naming off.
                            mPrefixSOR = input2.getText().toString();

                            prefixSOR.setText("" + mPrefixSOR);
                            pref.setPrefixSOR(mPrefixSOR);
                        }
                    });

                    alert2.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert2.show();

                break;
            // Core number dialog; its result is also stored immediately on OK.
            case R.id.coreSOR:
                    AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
                    alert3.setTitle("Title");

                    final EditText input3 = new EditText(this);

                    // Numeric keyboard with a decimal point allowed, which is why dots are
                    // stripped from the result.
                    input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    alert3.setView(input3);

                    alert3.setTitle("Core No.");
                    input3.setText("" + pref.getCoreSOR());

                    alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mCoreSOR = input3.getText().toString();

                            // Every dot is removed, so "12.5" becomes "125" both on screen and in
                            // preferences.
                            String clean = mCoreSOR.replaceAll("[.]", "");

                            coreSOR.setText("" + clean);

                            pref.setCoreSOR(clean);
                        }
                    });

                    alert3.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert3.show();

                break;
            // Edits the loss threshold through a decimal dialog whose OK stores the value at once.
            case R.id.textLossEventThreshold:
                AlertDialog.Builder alert;
                alert = new AlertDialog.Builder(this);
                alert.setTitle("Title");

                final EditText input = new EditText(this);

                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                alert.setView(input);

                alert.setTitle("Loss Event Threshold(dB)");

                // Prefilled with the stored float, for example "0.3" after the default has been
                // applied.
                input.setText("" + pref.getLossEventThresholdEx());

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty entry or a lone dot is no number, so it changes nothing, as
                        // CANCEL does.
                        if (input.getText().toString().equals("") || input.getText().toString().equals(".")) return;

                        // Any entry of 0.9 or more shows a warning and is clamped to 0.9, so 1.5
                        // becomes 0.9 while 0.5 is stored as entered.
                        if (Float.valueOf(input.getText().toString()) >= 0.9) {
                            Toast.makeText(context, getResources().getString(R.string.loss_warn), Toast.LENGTH_SHORT).show();

                            mLossEventThreshold = 0.9f;

                            textLossEventThreshold.setText("" + mLossEventThreshold);
                            pref.setLossEventThresholdEx(mLossEventThreshold);
                        } else {

                            mLossEventThreshold = Float.valueOf(input.getText().toString());

                            textLossEventThreshold.setText("" + mLossEventThreshold);

                            pref.setLossEventThresholdEx(mLossEventThreshold);

                        }

                    }
                });

                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();


                break;
            // Same dialog for the reflection threshold, but with no upper clamp.
            case R.id.textReflEventThreshold:
                AlertDialog.Builder alert1;

                alert1 = new AlertDialog.Builder(this);
                alert1.setTitle("Title");

                final EditText input1 = new EditText(this);

                input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                alert1.setView(input1);

                alert1.setTitle("Refl. Event Threshold(dB)");

                input1.setText("" + pref.getReflEventThresholdEx());

                alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only these two non-numbers are screened before parsing.
                        if (input1.getText().toString().equals("") || input1.getText().toString().equals(".")) return;

                        mReflEventThreshold = Float.valueOf(input1.getText().toString());

                        textReflEventThreshold.setText("" + mReflEventThreshold);

                        pref.setReflEventThresholdEx(mReflEventThreshold);

                    }
                });

                alert1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert1.show();
                break;
        } // end switch(view.getId())
    } // end onClick()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without touching any field, and data is only read after this
        // check.
        if (resultCode != RESULT_OK) return;

        String returnValue = data.getStringExtra("SELECTED_VALUE");
        switch (requestCode) {
            case REQ_WAVE_LEN:
                textWaveLength.setText(returnValue);
                mWaveLen = returnValue;
                break;

            case REQ_DISTANCE:
                textDistance.setText(returnValue);
                // Besides the span, the IOR is re-parsed from its four-decimal label, for example
                // "1.4700" gives 1.47.
                mDistanceSpan = Float.valueOf(returnValue);
                // IOR
                mIOR = Float.valueOf(textIOR.getText().toString());
                break;

            case REQ_PULSE_WIDTH:
                // The AUTO label is kept, but the number stored is -1, matching how
                // getSettingValue shows a stored -1.
                if (returnValue.equals("AUTO")) {
                    textPulseWidth.setText("AUTO");
                    returnValue = "-1";
                } else {
                    textPulseWidth.setText(returnValue);
                }

                mPulse = Integer.valueOf(returnValue);
                break;
            case REQ_AVERAGE:
                textAverage.setText(returnValue);
                mAverage = Integer.valueOf(returnValue);
                break;
            // One picked value sets both the loss and the reflection thresholds; the case then
            // falls through to the default break.
            case REQ_EVENT_THRESHOLD:
                textLossEventThreshold.setText(returnValue);
                textReflEventThreshold.setText(returnValue);
                mLossEventThreshold = Float.valueOf(returnValue);
                mReflEventThreshold = Float.valueOf(returnValue);
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers a code prompt that opens SecretMode; it is reached from a long press on the hardware
     * label.
     */
    public void secretModeLongClick() {
        // The dialog appears only when the decoded hardware value equals 2020; otherwise the long
        // press does nothing.
        if(otdrHw == 2020) {
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(this);

            final EditText input = new EditText(this);

            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            alert.setView(input);

            String titleText = "개발자 모드 비번 입력하여 주세요.";
            alert.setTitle(titleText);
            input.setHint("***");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The entry is compared to a fixed code; only an exact match starts
                    // SecretMode, with a toast first.
                    if (input.getText().toString().equals("877")) {
                        String messageText = "개발자 모드 실행되었습니다.";
                        Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, SecretMode.class);
                        startActivity(intent);
                    } else if(input.getText().toString().equals("")) {
                        String messageText = "비번이 잘 못 입력되었습니다.";
                        Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    } else {
                        String messageText = "비번이 잘 못 입력되었습니다.";
                        Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        }
    }

}///// END CLASS
