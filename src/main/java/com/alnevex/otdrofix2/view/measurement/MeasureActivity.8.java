package com.alnevex.otdrofix2.view.measurement;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.sor.KeyEvents;
import java.util.ArrayList;

/**
 * Activity that lays out the event map: one slot per event across the chart width, each with an
 * icon, a number, a distance, a loss, a type label and a segment length. The last event always
 * gets an end marker.
 */
public class MeasureActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {

    private ArrayList<KeyEvents.EventItemReal> eventList1;

    private LinearLayout chartLayout;
    private FrameLayout mapLayout;

    private ImageView lineLayout;
    private ImageView lineLayout1;

    public void makeMap() {
        // Clears markers from an earlier call so that redrawing does not stack views.
        mapLayout.removeAllViewsInLayout();

        int chartAreaWidth = chartLayout.getWidth();
        new ArrayList<>();

        // Each event gets a slot this many pixels wide, using the chart width minus 180 and
        // integer division. For a 1080 px chart and 5 events, 900 / 5 = 180. eventList1 must hold
        // at least one item, since its size is the divisor. chartLayout must already be laid out,
        // because getWidth returns 0 before the first layout pass.
        int offset = (chartAreaWidth-180) / eventList1.size();
        // offset10 is the midpoint between the previous slot and the current one, where the
        // segment length label goes. With offset 180, offset10 runs 90, 270, 450 while offset11
        // runs 180, 360, 540.
        int offset10 = offset/2;
        int offset11 = offset;
        ImageView imgEvent;

        double lastDistance = 0.0;
        double distance;
        double reflect;
        double loss;
        String eventCode;
        int eventNumber = 0;
        int mapcount = 1;

        ArrayList<KeyEvents.EventItemReal> eventList = eventList1;

// Setting Event Map layout
        FrameLayout mapLayout = (FrameLayout) findViewById(R.id.mapLayout);

// eventRecord Map mapping loop start
        for (KeyEvents.EventItemReal eventItem : eventList) {
            distance = eventItem.getEventLocationKm();
            reflect = eventItem.getEventReflect();
            loss = eventItem.getEventLoss();
            eventCode = eventItem.getEventCmt();
            eventNumber = eventNumber + 1;
        //spmap display start
            if (distance != 0) {
                ImageView imgspMap = new ImageView(this);
                imgspMap.setBackgroundResource(R.drawable.s_new);

                // Icons are 100x200 px from top 350. The text rows below use top 400 for the
                // number and segment length, 550 for km, 600 for dB and 650 for the type.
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
                imgEvent = new ImageView(this);
                imgEvent.setBackgroundResource(R.drawable.r_new);

                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);    //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams.leftMargin =  offset11;
                mapLayoutParams.topMargin =  350;
                mapLayout.addView(imgEvent, mapLayoutParams);

                TextView textKm = new TextView(this);
                textKm.setTextSize((float) 12);
                // %.3f uses the default locale, so the decimal separator follows the device
                // setting.
                textKm.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams1  =    new  FrameLayout.LayoutParams( 300, 100);            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams1.leftMargin =  offset11-25;
                mapLayoutParams1.topMargin =  550;
                mapLayout.addView(textKm, mapLayoutParams1);

                TextView textDb = new TextView(this);
                textDb.setTextSize((float) 12);
                textDb.setText(String.format("%.3f", loss) + "dB");
                FrameLayout.LayoutParams mapLayoutParams2  =    new  FrameLayout.LayoutParams( 300, 100);                            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams2.leftMargin = offset11-25;
                mapLayoutParams2.topMargin = 600;
                mapLayout.addView(textDb, mapLayoutParams2);

                // The loss bands are half-open and do not overlap, so each loss maps to at most
                // one label. Losses above 0.7 and below 3.0, or 20.0 and above, fall to the final
                // else and get an empty type label.
                if (loss <= 0.7) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("CON");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin = offset11 - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 3.0 && loss < 5.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:2");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin = offset11 - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 5.0 && loss < 9.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:4");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 9.0 && loss < 13.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:8");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 13.0 && loss < 16.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:16");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 16.0 && loss < 20.0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:32");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                }
                TextView textNo = new TextView(this);
                textNo.setTextSize((float) 11);
                textNo.setTextColor(Color.RED);
                String strNo = String.valueOf(mapcount);
                textNo.setText(strNo);
                FrameLayout.LayoutParams mapLayoutParams4  =    new  FrameLayout.LayoutParams( 300, 100);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams4.leftMargin =  offset11;
                mapLayoutParams4.topMargin =  400;
                mapLayout.addView(textNo, mapLayoutParams4);

                TextView textPitch1 = new TextView(this);
                textPitch1.setTextSize((float) 10);
                // The segment length is placed at offset10 shifted left by a fixed amount: 35
                // here, 15 for LOS and 25 for the end marker.
                textPitch1.setText(String.format("%.3f", (distance - lastDistance)) + "km");
                FrameLayout.LayoutParams mapLayoutParams5  =    new  FrameLayout.LayoutParams( 300, 100);              //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams5.leftMargin = offset10-35;
                mapLayoutParams5.topMargin =  400;
                mapLayout.addView(textPitch1, mapLayoutParams5);
            }
            //event display end

//LOS event start
            if (eventCode.equals("LOS") && eventNumber != eventList1.size()) {
                imgEvent = new ImageView(this);
                imgEvent.setBackgroundResource(R.drawable.l_new);
                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);    //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams.leftMargin =  offset11;
                mapLayoutParams.topMargin =  350;
                mapLayout.addView(imgEvent, mapLayoutParams);

                TextView textKm = new TextView(this);
                textKm.setTextSize((float) 12);
                textKm.setText(String.format("%.3f", distance) + "km");
                FrameLayout.LayoutParams mapLayoutParams1  =    new  FrameLayout.LayoutParams( 300, 100);            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams1.leftMargin =  offset11-25;
                mapLayoutParams1.topMargin =  550;
                mapLayout.addView(textKm, mapLayoutParams1);

                TextView textDb = new TextView(this);
                textDb.setTextSize((float) 12);
                textDb.setText(String.format("%.3f", loss) + "dB");
                FrameLayout.LayoutParams mapLayoutParams2  =    new  FrameLayout.LayoutParams( 300, 100);                            //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams2.leftMargin =  offset11-25;
                mapLayoutParams2.topMargin =  600;
                mapLayout.addView(textDb, mapLayoutParams2);

                // SPLICE needs both a loss of 0.3 or less and a reflectance of exactly zero. A
                // low-loss LOS event with any nonzero reflectance falls to the empty label. The
                // split bands are the same as in the REF block.
                if (loss <= 0.3
                        && reflect == 0) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLICE");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 3 && loss < 5) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:2");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 5 && loss < 9) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:4");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 9 && loss < 13) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:8");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 13 && loss < 16) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:16");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else if (loss >= 16 && loss < 20) {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("SPLIT1:32");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                         //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin =  650;
                    mapLayout.addView(textType, mapLayoutParams3);
                } else {
                    TextView textType = new TextView(this);
                    textType.setTextSize((float) 12);
                    textType.setTextColor(Color.BLUE);
                    textType.setTypeface(null, Typeface.BOLD);
                    textType.setText("");
                    FrameLayout.LayoutParams mapLayoutParams3 = new FrameLayout.LayoutParams(300, 100);                             //LayoutParams를 이용한 참조변수를 생성
                    mapLayoutParams3.leftMargin =  offset11 - 25;
                    mapLayoutParams3.topMargin = 650;
                    mapLayout.addView(textType, mapLayoutParams3);
                }

                TextView textNo = new TextView(this);

                textNo.setTextSize((float) 11);
                textNo.setTextColor(Color.RED);
                String strNo = String.valueOf(mapcount);
                textNo.setText(strNo);
                FrameLayout.LayoutParams mapLayoutParams4  =    new  FrameLayout.LayoutParams( 300, 100);                //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams4.leftMargin = offset11;
                mapLayoutParams4.topMargin =  400;
                mapLayout.addView(textNo, mapLayoutParams4);

                TextView textPitch1 = new TextView(this);
                textPitch1.setTextSize((float) 10);
                textPitch1.setText(String.format("%.3f", (distance - lastDistance)) + "km");
                FrameLayout.LayoutParams mapLayoutParams5  =    new  FrameLayout.LayoutParams( 300, 100);               //LayoutParams를 이용한 참조변수를 생성
                mapLayoutParams5.leftMargin =  offset10-15;
                mapLayoutParams5.topMargin =  400;
                mapLayout.addView(textPitch1, mapLayoutParams5);
            }

//END event start
            if (eventNumber == eventList1.size())
            {
                ImageView imgEnd = new ImageView(this);

                imgEnd.setBackgroundResource(R.drawable.e_new);

                FrameLayout.LayoutParams mapLayoutParams  =    new  FrameLayout.LayoutParams( 100, 200);        //LayoutParams를 이용한 참조변수를 생성
                // The end marker sits at chartAreaWidth-180, which matches the last slot when the
                // width divides evenly: 5 slots of 180 give 900 = 1080 - 180. It depends only on
                // the chart width, not on the slot counter.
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
                // The total distance is the last item's location, not a sum of the segment
                // lengths.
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
                mapLayoutParams16.leftMargin =  offset10-25;
                mapLayoutParams16.topMargin =  400;
                mapLayout.addView(textPitch10, mapLayoutParams16);
            }


            // lastDistance is updated for every event, including ones with other codes that draw
            // nothing. Each segment label therefore measures from the immediately preceding list
            // item, not from the previous drawn marker.
            lastDistance = distance;
            offset11 = offset11 + offset;
            offset10 = offset10 + offset;
            // When labels are drawn, mapcount always equals eventNumber. The red numbers follow
            // list positions, so numbers of events that were not drawn are skipped.
            mapcount = mapcount + 1;
        }  //event List mapping loop end

        // The lines are shown only after all markers have been placed.
        lineLayout.setVisibility(View.VISIBLE);
        lineLayout1.setVisibility(View.VISIBLE);
    }
}
