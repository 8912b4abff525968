package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Stand-in for the passcode lock library org.wordpress.passcodelock (not served): asks for the
 * passcode; the right one unlocks the app, a wrong one is refused, Back leaves the app.
 */
public class PasscodeUnlockActivity extends Activity {
	private EditText mField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_entry);
		mField = (EditText) findViewById(R.id.passcode_field);
		mField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 4) {
					check();
				}
			}
		});
		findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
	}

	private void check() {
		if (AppLockManager.getInstance().getAppLock(getApplication()).verifyPassword(mField.getText().toString())) {
			finish();
		} else {
			Toast.makeText(this, R.string.passcode_wrong, Toast.LENGTH_SHORT).show();
			mField.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}
