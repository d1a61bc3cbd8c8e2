/*
 * Writes a known trace with SorWriter, opens it in MeasureActivity through the file list, and
 * checks what follows: the event list given to the event screen, the PDF and Excel reports written
 * after the load, and renaming through SaveDialog in manual save mode. ROWS is the expected event
 * table for both report checks, so it must match the events that open() passes to writeTrace.
 * Report preferences are set before openTrace, because the reports come from the load that
 * openTrace triggers by pausing and resuming the activity.
 */
package com.alnevex.otdrofix2.view.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.sorWriteFramework.SorWriter;
import com.alnevex.otdrofix2.view.common.SaveDialog;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The PDF and Excel reports, manual save and opening a saved trace. */
@RunWith(RobolectricTestRunner.class)
public class TraceFileJobsTest {
    /** The event table of trace1.sor: number, kind, comment, distance, loss, reflectance. */
    private static final String[] ROWS = {"1 REF CON 500.00m 0.40dB -45.00dB", "2 LOS SPLICE 2000.00m 0.10dB 0.00dB",
            "3 LOS SPLIT1:2 3000.00m 3.50dB 0.00dB", "4 END  4800.00m 10.00dB -20.00dB"};
    private OfixHost host;
    /**
     * The controller is kept so openTrace can pause and resume the same activity.
     */
    private ActivityController<MeasureActivity> controller;
    private MeasureActivity a;
    private PrefManager pref;

    @Before
    public void open() throws Exception {
        host = new OfixHost();
        controller = Robolectric.buildActivity(MeasureActivity.class).setup();
        a = controller.get();
        pref = PrefManager.getInstance(a);
        // Distances are in km and become the metre values of ROWS, so 0.5 km is 500.00m. Losses
        // and reflectances carry over unchanged.
        writeTrace("trace1", new KeyEvents.EventItemReal(0.5f, 0.4f, -45f, "REF"),
                new KeyEvents.EventItemReal(2.0f, 0.1f, 0f, "LOS"), new KeyEvents.EventItemReal(3.0f, 3.5f, 0f, "LOS"),
                new KeyEvents.EventItemReal(4.8f, 10f, -20f, "END"));
    }

    /** Writes <name>.sor: 4000 points 1.25 m apart at 1310 nm, 30 ns, IOR 1.47, with these events. */
    public static void writeTrace(String name, KeyEvents.EventItemReal... events) throws IOException {
        EssentialParam p = new EssentialParam();
        // The samples rise from 3000 to 22995 in steps of 5. The 4000 points at 1.25 m span 5000
        // m, which covers the END at 4.8 km.
        p.points = new int[4000];
        for (int i = 0; i < p.points.length; i++)
            p.points[i] = 3000 + i * 5;
        p.spacingM = 1.25;
        p.wavelengthNm = 1310;
        p.pulseNs = 30;
        p.ior = 1.47f;
        p.averages = 256;
        p.events.addAll(Arrays.asList(events));
        // The directory is created first, so the write works on fresh external storage.
        new File(Const.BASIC_PATH).mkdirs();
        SorWriter.write(p, Const.BASIC_PATH + name + ".sor");
    }

    @After
    public void close() {
        host.close();
    }

    /** Taps the file label, picks trace1.sor and returns; onResume loads it. */
    private void openTrace() {
        a.findViewById(R.id.textFileNo).performClick();
        // The file list is opened for a result, and its ITEMS must include trace1.sor.
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(Arrays.asList(list.getStringArrayExtra("ITEMS")).contains("trace1.sor"));
        // The activity is paused before the result is delivered and resumed after, so onResume
        // loads the chosen file.
        controller.pause();
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("SELECTED_VALUE", "trace1.sor"));
        controller.resume();
        TextView ior = a.findViewById(R.id.textIOR);
        // The label shows the trace's IOR of 1.47 with four decimals once the load is done.
        assertTrue(OfixHost.idleUntil(() -> ior.getText().toString().equals("1.4700"), 5000));
        // The reports are posted 50 ms after the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Reports go under the external storage directory of the running test. */
    private static String report(String name) {
        return new File(Environment.getExternalStorageDirectory(), "GCIotdr/" + name).getPath();
    }

    @Test
    public void opensSavedTrace() {
        openTrace();
        assertEquals("trace1.sor", ((TextView) a.findViewById(R.id.textFileNo)).getText().toString());
        a.findViewById(R.id.btnEvent).performClick();
        // The event screen receives all four events, and the last one is the END at 4.8 km.
        ArrayList<?> events = (ArrayList<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("EXTRA_EVENT_LIST");
        assertEquals(4, events.size());
        assertEquals(4.8f, ((KeyEvents.EventItemReal) events.get(3)).getEventLocationKm(), 1e-3);
    }

    @Test
    public void savesPdfReport() throws Exception {
        // PDF saving must be on before the load, because the report is produced during it.
        pref.setSavePDF(true);
        openTrace();
        PdfReader reader = new PdfReader(report("pdf/trace1.pdf"));
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // The END row has an empty comment, which gives two spaces in ROWS. It is matched against
        // the PDF text with those spaces collapsed to one.
        for (String row : ROWS)
            assertTrue(text, text.contains(row.replace("  ", " ")));
    }

    @Test
    public void savesExcelReport() throws Exception {
        pref.setSaveXLS(true);
        openTrace();
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(report("excel/trace1.xls")));
        // Cell 1 of row 0 holds the file name.
        assertEquals("trace1.sor", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
        for (int r = 0; r < ROWS.length; r++) {
            // Event rows start at sheet row 16. Their six cells are joined with spaces, so the
            // empty comment cell gives the double space in ROWS.
            Row row = book.getSheetAt(0).getRow(16 + r);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < 6; c++)
                sb.append(c == 0 ? "" : " ").append(row.getCell(c).getStringCellValue());
            assertEquals(ROWS[r], sb.toString());
        }
        book.close();
    }

    @Test
    public void manualSaveRenamesTheLoadedTrace() {
        // Save mode 1 makes the load open SaveDialog, which is the next activity started.
        pref.setSorSaveMode(1);
        openTrace();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveDialog.class.getName(), next.getComponent().getClassName());
        // The dialog is built from the same intent, so it shows the loaded file's name.
        SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class, next).setup().get();
        assertEquals("trace1.sor", ((TextView) dialog.findViewById(R.id.textSaveOldName)).getText().toString());

        // OK with an empty name only toasts view_save_empty and leaves the file in place.
        dialog.findViewById(R.id.btnSaveOk).performClick();
        assertEquals(dialog.getString(R.string.view_save_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Const.BASIC_PATH + "trace1.sor").exists());

        ((EditText) dialog.findViewById(R.id.editSaveName)).setText("ODF_A12");
        dialog.findViewById(R.id.btnSaveOk).performClick();
        assertFalse(new File(Const.BASIC_PATH + "trace1.sor").exists());
        assertTrue(new File(Const.BASIC_PATH + "ODF_A12.sor").exists());
        assertEquals("ODF_A12", pref.getSORFileName());
    }
}
