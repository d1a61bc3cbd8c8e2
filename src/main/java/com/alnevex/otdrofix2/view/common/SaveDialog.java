package com.alnevex.otdrofix2.view.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.otdrofix2.R;
import com.alnevex.otdrofix2.common.Const;
import com.alnevex.otdrofix2.preference.PrefManager;

import java.io.File;

/**
 * Manual save: renames the trace just saved (pref.getSORFileName() + ".sor" in Const.BASIC_PATH, or
 * the open _MOD.sor) to the typed name and stores that name, which then opens as a plain trace. An
 * empty name only toasts.
 */
public class SaveDialog extends Activity {

	private PrefManager pref;
	private EditText editName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_dialog);
		pref = PrefManager.getInstance(this);

		final File oldFile = new File(pref.getOpenModFile() == 1 ? pref.getNewModSorName()
				: Const.BASIC_PATH + pref.getSORFileName() + ".sor");
		TextView textOldName = findViewById(R.id.textSaveOldName);
		textOldName.setText(oldFile.getName());
		editName = findViewById(R.id.editSaveName);

		findViewById(R.id.btnSaveOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editName.getText().toString().trim();
				if (name.isEmpty()) {
					Toast.makeText(SaveDialog.this, R.string.view_save_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				oldFile.renameTo(new File(Const.BASIC_PATH + name + ".sor"));
				pref.setSORFileName(name);
				pref.setOpenModFile(0);
				finish();
			}
		});
	}
}
