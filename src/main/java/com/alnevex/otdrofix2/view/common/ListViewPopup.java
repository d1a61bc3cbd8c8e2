package com.alnevex.otdrofix2.view.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnevex.otdrofix2.R;

/**
 * Shows the strings of the "ITEMS" extra in a list. A pick returns RESULT_OK with the chosen
 * string in "SELECTED_VALUE" and its index in "POSITION"; Back returns RESULT_CANCELED.
 */
public class ListViewPopup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_popup);

		final String[] items = getIntent().getStringArrayExtra("ITEMS");
		ListView listView = findViewById(R.id.listPopup);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("SELECTED_VALUE", items[position]);
				data.putExtra("POSITION", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
