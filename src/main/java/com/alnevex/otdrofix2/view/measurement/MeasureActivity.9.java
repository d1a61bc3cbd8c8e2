package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.parser.MeasureDataItem;
import com.alnevex.otdrofix2.parser.OpenDatFileThread;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.view.common.SaveDialog;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class MeasureActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private Context context;
    private PrefManager pref;
    private GraphicalView chartView;    
    private double[] xDataArray1;
    private double[] yDataArray1;
    private int coreInt;
    private ArrayList<KeyEvents.EventItemReal> eventList1;
    private LinearLayout leftSideGraph;
    private String filename1;  
    private float MAX_X;
    private double currentMaxX,currentMinX;

    private OpenDatFileThread openDatThread;
    
	
	/**
	 * Holds the JPEG of the last graph capture written by savePdf.
	 */
	public byte[] bytes;
	Intent intentSave;
	String currentVersion;
	
	XYMultipleSeriesRenderer renderer;

	public double aBarXValue = 0.0;
	public double bBarXValue = 0.0;
    

    /**
     * Writes the measurement settings as label/value rows, then one row per event, into
     * GCIotdr/excel/<name>.xls on external storage.
     */
    public void saveExcel() {
    	
		new ArrayList<>();
		
		String dis;
		// A span of 0 means automatic range, shown as "Auto-" followed by the auto distance.
		if(pref.getDistanceSpanEx()==0)
			dis="Auto-"+pref.getAutoKm();
		else
			dis=String.valueOf(pref.getDistanceSpanEx());
		String cor;
		// An empty core setting means no core: the cell stays blank and coreInt is 0.
		if(pref.getCoreSOR().equals("")) {
			cor="";
			coreInt=0;
		}
		else{
			// The stored core number is 1-based text and is shown 0-based, so "3" is written as 2.
			// Text that is not a whole number makes Integer.valueOf throw.
			coreInt=Integer.valueOf(pref.getCoreSOR())-1;
			cor=String.valueOf(coreInt);
    	}
    	
    	// HSSF writes the xls format
	    Workbook workbook = new HSSFWorkbook();
	    // A nonzero open-mod flag adds "_MOD" to the base name. The same name is used for the
	    // ".sor" label and for the output file, so saving again replaces the earlier file of that
	    // name.
	    if(pref.getOpenModFile()==0)
			filename1=pref.getSORFileName();	
	    else
			filename1=pref.getSORFileName()+"_MOD";
	    
	    // mkdirs does nothing if the folder already exists.
	    File folder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "GCIotdr" + java.io.File.separator + "excel" + java.io.File.separator );
        folder.mkdirs();
    	
	      Sheet sheet = workbook.createSheet();
	      Row row0 = sheet.createRow((short)0);

	      Cell cell0f = row0.createCell(0);
	      cell0f.setCellValue("File: ");
	      
	      
	      cell0f = row0.createCell(1);
	      cell0f.setCellValue(filename1+".sor");
	      
	      Row row1 = sheet.createRow((short)1);
	      Cell cellDate = row1.createCell(0);
	      cellDate.setCellValue("Date: ");
	      cellDate = row1.createCell(1);
	      cellDate.setCellValue(pref.getDate());
	      
	      Row row2 = sheet.createRow((short)2);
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
	      cellCore.setCellValue(String.valueOf(cor));
	      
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
	      
	      Row row16 =  sheet.createRow(17);
	      Cell cellEmpty = row16.createCell(0);
		  cellEmpty.setCellValue("");
		  cellEmpty = row16.createCell(1);
	      cellEmpty.setCellValue("");
	      cellEmpty = row16.createCell(2);
	      cellEmpty.setCellValue("");
	      cellEmpty = row16.createCell(3);
	      cellEmpty.setCellValue("");
	      cellEmpty = row16.createCell(4);
	      cellEmpty.setCellValue("");
	      cellEmpty = row16.createCell(5);
	      cellEmpty.setCellValue("");
	      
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
				// The first matching rule wins, so the split ranges are checked before CON and
				// SPLICE. Any event other than END with loss in [3, 20) gets a split label
				// whatever its type. The bounds are half-open: 4.99 dB gives SPLIT1:2 and 5.00 dB
				// gives SPLIT1:4. Loss below 3 or from 20 up falls through to the type checks.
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
				// Event rows start at index 16, right below the header row at 15. Event n goes to
				// row 15 + n.
				Row row = sheet.createRow(r+16);
	            Cell cell = row.createCell(0);
	            cell.setCellValue(""+cnt);
	            cell = row.createCell(1);
	            cell.setCellValue(event);
	            cell = row.createCell(2);
	            cell.setCellValue(comment);
	            cell = row.createCell(3);
	            // Distances are held in km and written in metres with two decimals, so 1.2345 km
	            // becomes "1234.50m". String.format follows the default locale, so the decimal
	            // separator may be a comma.
	            cell.setCellValue(String.format("%.2f", dist * 1000) + "m");
	            cell = row.createCell(4);
	            cell.setCellValue(String.format("%.2f", loss) + "dB");
	            cell = row.createCell(5);
	            cell.setCellValue(String.format("%.2f", refl) + "dB");
	            cnt++;
	            r++;
	        }
				File xlsFile = new File(folder,filename1+".xls");
				try {				
					FileOutputStream os = new FileOutputStream(xlsFile);
					workbook.write(os);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), R.string.xls_saved, Toast.LENGTH_SHORT).show();
	}

    /**
     * Builds a small PDF in GCIotdr/pdf/<name>.pdf with a title, the file name, a two-column
     * settings block, a capture of the graph and the event table.
     */
    public void savePdf() {
			new ArrayList<>();		
			File folder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "GCIotdr" + java.io.File.separator + "pdf" + java.io.File.separator);
	        folder.mkdirs();
			if(pref.getOpenModFile()==0)
				filename1=pref.getSORFileName();
			else
				filename1=pref.getSORFileName()+"_MOD";
			
			String dis;
			if(pref.getDistanceSpanEx()==0)
				dis="Auto-"+pref.getAutoKm();
			else
				dis=String.valueOf(pref.getDistanceSpanEx());
			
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
			
			// The outer table has two borderless cells, each holding its own label/value table, so
			// the settings appear as two side-by-side columns.
			PdfPTable overallTable = new PdfPTable(2);
			overallTable.setWidthPercentage(100);
			
			// The cache bitmap is copied before the cache is disabled, because disabling it throws
			// the cached bitmap away. The view must already have been drawn, or getDrawingCache
			// yields nothing to copy.
			View v = leftSideGraph;
		    v.setDrawingCacheEnabled(true);
		    final Bitmap screen = Bitmap.createBitmap(v.getDrawingCache());
		    v.setDrawingCacheEnabled(false);
		    final Bitmap screen2 = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight());
		    
			
			Font font = FontFactory.getFont(FontFactory.COURIER_BOLD, 6);
			font.setColor(BaseColor.BLACK);
			Font font2 = FontFactory.getFont(FontFactory.COURIER, 4);
			font2.setColor(BaseColor.BLUE);
			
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
		    rightTable1.addCell(new Phrase(String.valueOf(cor),FontFactory.getFont("Courier", 4)));		    		    		  	    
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
		       
			// The widths are relative. They sum to 28, so the NO. column gets 2/28, about 7 % of
			// the table width.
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
			
		    // The writer must be attached before open(). Content can only be added between open()
		    // and close(), and close() finishes the file.
		    PdfWriter.getInstance(document, new FileOutputStream(pdfPath));

		    Chunk glue = new Chunk(new VerticalPositionMark());
		    
			document.open();		    			
			document.add(title);
			document.add(p1);
			
		    para.add(overallTable);
			document.add(para);
			// ADDING image to PDF
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // Quality 100 is the least lossy JPEG setting. The bytes are also kept in the public
		    // field.
		    screen2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    bytes = stream.toByteArray();
		    stream.flush();
            stream.close();
           
            addImage(document, bytes);
            
			document.add(title2);
			document.add(pdfTable);
			document.add(glue);
			document.add(title3);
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
        Image image = null;
        try {
            image = Image.getInstance(byteArray);

            // This keeps the aspect ratio inside a 200 × 150 pt box. For example, a 1080 × 720
            // capture becomes 200 × 133.3 pt.
            image.scaleToFit(200f, 150f);
            
            // The position is measured in points from the page's bottom-left corner. It ignores
            // the document margins and the flow of the other content, so the picture always lands
            // at the same spot on whichever page is current.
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
	 * The callbacks come from the worker thread, so each one posts its work to the UI thread
	 * before touching dialogs, toasts or the chart.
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
                        // The full x-span is the sample count times the distance per sample. For
                        // example, 2000 samples × 0.5 gives 1000.
                        float currentMax = cnt * measureDataItem.getPixelDistance();
                        MAX_X = currentMax;
                        xDataArray1 = new double[measureDataItem.getArrXValue().size()];
                        yDataArray1 = new double[measureDataItem.getArrYValue().size()];
                        
                        // The loop runs over the X list, so the Y list must be at least as long.
                        // The arrays are sized from each list separately.
                        for (int i = 0; i < measureDataItem.getArrXValue().size(); i++) {
                           	xDataArray1[i] = ((Float) measureDataItem.getArrXValue().get(i)).floatValue();
                            // Y values are negated, so 12.5 is stored as −12.5.
                            yDataArray1[i] = ((Float) measureDataItem.getArrYValue().get(i)).floatValue() * -1.0F;
                        }
                           
                		// The renderer must be built before its axis bounds are read. The current
                		// view range starts as the full range it reports.
                		initRenderer();
                		currentMinX = renderer.getXAxisMin();
                		currentMaxX = renderer.getXAxisMax();
                        // The A and B bar positions are kept from before the reload.
                        updateChartView(aBarXValue, bBarXValue,1);
                        
                		// This forces a redraw with the new data.
                		chartView.invalidate();                               	
                    }
                });


            }
        });
        openDatThread.start();
    }
    
	//call save setup dialog
	public void SaveDialog(){
		// The save setup screen is opened as its own activity.
		intentSave = new Intent(context, SaveDialog.class);
		startActivity(intentSave);
	}
}
