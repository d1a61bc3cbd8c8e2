package com.alnevex.otdrofix2.view.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.common.LogUtil;
import com.alnevex.otdrofix2.preference.PrefManager;
import com.alnevex.otdrofix2.sor.KeyEvents;
import com.alnevex.otdrofix2.sor.Sor;
import com.alnevex.otdrofix2.sorWriteFramework.EssentialParam;
import com.alnevex.otdrofix2.sorWriteFramework.SorWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the events of "EXTRA_EVENT_LIST" with the cumulative losses MeasureActivity stored.
 * OK stores the checked event's km with pref.setEventClick (MeasureActivity.onResume moves the
 * selected bar there). Add inserts an event at the A bar, Delete removes the checked one; both
 * write the trace with the new list as <name>_MOD.sor, which MeasureActivity.onResume loads (with
 * manual save, asking its name once).
 */
public class EventListDialog extends Activity implements View.OnClickListener {

	private static final String TAG = "EventListDialog";

	private PrefManager pref;
	private ArrayList<KeyEvents.EventItemReal> events;
	private ListView listEvents;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list_dialog);
		pref = PrefManager.getInstance(this);
		events = (ArrayList<KeyEvents.EventItemReal>) getIntent().getSerializableExtra("EXTRA_EVENT_LIST");

		// CumulateLoss stores the first 11 events only.
		float[] cumLoss = {pref.getCumulateLoss1(), pref.getCumulateLoss2(), pref.getCumulateLoss3(),
				pref.getCumulateLoss4(), pref.getCumulateLoss5(), pref.getCumulateLoss6(),
				pref.getCumulateLoss7(), pref.getCumulateLoss8(), pref.getCumulateLoss9(),
				pref.getCumulateLoss10(), pref.getCumulateLoss11()};
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < events.size(); i++) {
			KeyEvents.EventItemReal e = events.get(i);
			rows.add(String.format(Locale.US, "%d  %s  %.4f km  %.3f dB  %.3f dB  %s", i + 1,
					e.getEventCmt(), e.getEventLocationKm(), e.getEventLoss(), e.getEventReflect(),
					i < cumLoss.length ? String.format(Locale.US, "%.2f dB", cumLoss[i]) : ""));
		}
		listEvents = findViewById(R.id.listEvents);
		listEvents.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));

		findViewById(R.id.btnEventOk).setOnClickListener(this);
		findViewById(R.id.btnEventAdd).setOnClickListener(this);
		findViewById(R.id.btnEventDelete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int checked = listEvents.getCheckedItemPosition();
		switch (v.getId()) {
			case R.id.btnEventOk:
				if (checked != ListView.INVALID_POSITION) {
					pref.setEventClick(events.get(checked).getEventLocationKm());
				}
				finish();
				break;
			case R.id.btnEventAdd:
				// MeasureActivity stored the A bar and the A / B / reflection levels before opening
				// this screen; the new event goes after those at or before the A bar.
				int at = 0;
				while (at < events.size() && events.get(at).getEventLocationKm() <= pref.getDistAbar())
					at++;
				events.add(at, new KeyEvents.EventItemReal(pref.getDistAbar(),
						Math.abs(pref.getAbardB() - pref.getBbardB()), pref.getRefdB(),
						pref.getRefdB() > 0 ? "REF" : "LOS"));
				writeModSor();
				break;
			case R.id.btnEventDelete:
				if (checked != ListView.INVALID_POSITION) {
					events.remove(checked);
					writeModSor();
				}
				break;
		}
	}

	/** Writes the current trace with this event list as <name>_MOD.sor and has it loaded. */
	private void writeModSor() {
		String path = Const.BASIC_PATH + pref.getSORFileName() + "_MOD.sor";
		try {
			EssentialParam p = EssentialParam.fromSor(Sor.read(Const.BASIC_PATH + pref.getSORFileName() + ".sor"));
			p.events = events;
			SorWriter.write(p, path);
		} catch (IOException e) {
			LogUtil.e(TAG, "write " + path + ": " + e);
			return;
		}
		pref.setNewModSorName(path);
		pref.setOpenModFile(1);
		pref.setModSorAsked(false);
		finish();
	}
}
