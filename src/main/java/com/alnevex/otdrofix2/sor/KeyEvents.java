package com.alnevex.otdrofix2.sor;

import com.alnevex.otdrofix2.common.Const;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * KeyEvents block. Each event has its one-way propagation time in 100 ps units, its loss in
 * dB x 1000 and its reflectance in dB x 1000, and a six-character code: the first character 0 is
 * non-reflective, 1 or 2 reflective; the second character E marks the end of the fibre.
 */
public class KeyEvents {
    private ArrayList<EventItemReal> eventList = new ArrayList<EventItemReal>();
    private ArrayList<Long> propagationTimes = new ArrayList<Long>();

    KeyEvents(ByteBuffer buf) {
        int count = buf.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            buf.getShort();     // event number
            propagationTimes.add(buf.getInt() & 0xFFFFFFFFL);
            buf.getShort();     // attenuation coefficient of the lead-in fibre
            float loss = buf.getShort() / 1000f;
            float reflect = buf.getInt() / 1000f;
            String code = Sor.readFixed(buf, 6);
            Sor.readFixed(buf, 2);  // loss measurement technique
            for (int m = 0; m < 5; m++)
                buf.getInt();   // marker locations
            Sor.readString(buf);    // comment
            String cmt;
            if (code.charAt(1) == 'E')
                cmt = "END";
            else if (code.charAt(0) == '0')
                cmt = "LOS";
            else
                cmt = "REF";
            eventList.add(new EventItemReal(0, loss, reflect, cmt));
        }
    }

    /** Turns the propagation times into km with the group index (x 100000) of FxdParams. */
    void setLocations(int groupIndex) {
        for (int i = 0; i < eventList.size(); i++)
            eventList.get(i).eventLocationKm = (float) (propagationTimes.get(i) * 1e-10
                    * Const.LIGHT_SPEED / (groupIndex / 100000.0) / 1000.0);
    }

    ArrayList<EventItemReal> getEventList() {
        return eventList;
    }

    public static class EventItemReal implements Serializable {
        private float eventLocationKm;
        private float eventLoss;
        private float eventReflect;
        private String eventCmt;

        /** cmt is "REF", "LOS" or "END". */
        public EventItemReal(float locationKm, float loss, float reflect, String cmt) {
            eventLocationKm = locationKm;
            eventLoss = loss;
            eventReflect = reflect;
            eventCmt = cmt;
        }

        public float getEventLocationKm() {
            return eventLocationKm;
        }

        public float getEventLoss() {
            return eventLoss;
        }

        public float getEventReflect() {
            return eventReflect;
        }

        public String getEventCmt() {
            return eventCmt;
        }
    }
}
