// Stands in for the barcode scanner's capture screen: with no camera decoding, the text the camera would
// have read is typed in, and returned as SCAN_RESULT like a scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText edtScanned = new EditText(this);
		edtScanned.setHint("Scanned text");
		Button btnDone = new Button(this);
		btnDone.setText("Done");
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", edtScanned.getText().toString()));
				finish();
			}
		});
		layout.addView(edtScanned);
		layout.addView(btnDone);
		setContentView(layout);
	}
}
