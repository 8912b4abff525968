package com.asustor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the NAS maker's UI library (not served): the privacy notice shown before first use.
 * Accept writes prefs "GDPR" key "ShouldShow" = false and returns RESULT_OK; Back leaves the app.
 */
public class GdprActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asustor_gdpr);
		findViewById(R.id.asustor_gdpr_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("GDPR", MODE_PRIVATE).edit().putBoolean("ShouldShow", false).apply();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishAffinity();
	}
}
