package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the passcode lock library org.wordpress.passcodelock (not served): turns the
 * passcode on (enter a 4-digit code, then again), changes it (current one first) or turns it off
 * (current one first).
 */
public class PasscodePreferencesActivity extends Activity {
	private static final int IDLE = 0, NEW = 1, CONFIRM = 2, CHANGE_CURRENT = 3, OFF_CURRENT = 4;

	private AbstractAppLock mLock;
	private int mStep = IDLE;
	private String mNewCode;
	private Button mToggle, mChange;
	private View mEntry;
	private TextView mPrompt;
	private EditText mField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_preferences);
		mLock = AppLockManager.getInstance().getAppLock(getApplication());
		mToggle = (Button) findViewById(R.id.passcode_toggle);
		mChange = (Button) findViewById(R.id.passcode_change);
		mEntry = findViewById(R.id.passcode_entry_box);
		mPrompt = (TextView) findViewById(R.id.passcode_prompt);
		mField = (EditText) findViewById(R.id.passcode_field);
		mToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(mLock.isPasswordLocked() ? OFF_CURRENT : NEW);
			}
		});
		mChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(CHANGE_CURRENT);
			}
		});
		findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(mField.getText().toString());
			}
		});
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
					submit(s.toString());
				}
			}
		});
		ask(IDLE);
	}

	private void ask(int step) {
		mStep = step;
		boolean on = mLock.isPasswordLocked();
		mToggle.setText(on ? R.string.passcode_turn_off : R.string.passcode_turn_on);
		mChange.setVisibility(on ? View.VISIBLE : View.GONE);
		mEntry.setVisibility(step == IDLE ? View.GONE : View.VISIBLE);
		mPrompt.setText(step == NEW ? R.string.passcode_enter_new
				: step == CONFIRM ? R.string.passcode_confirm : R.string.passcode_enter);
		mField.setText("");
		if (step != IDLE) {
			mField.requestFocus();
		}
	}

	private void submit(String code) {
		if (mStep == IDLE) {
			return;
		}
		if (!code.matches("\\d{4}")) {
			Toast.makeText(this, R.string.passcode_four_digits, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (mStep) {
			case NEW:
				mNewCode = code;
				ask(CONFIRM);
				break;
			case CONFIRM:
				if (code.equals(mNewCode)) {
					mLock.setPassword(code);
					Toast.makeText(this, R.string.passcode_saved, Toast.LENGTH_SHORT).show();
					ask(IDLE);
				} else {
					Toast.makeText(this, R.string.passcode_mismatch, Toast.LENGTH_SHORT).show();
					ask(NEW);
				}
				break;
			case CHANGE_CURRENT:
			case OFF_CURRENT:
				if (!mLock.verifyPassword(code)) {
					Toast.makeText(this, R.string.passcode_wrong, Toast.LENGTH_SHORT).show();
					mField.setText("");
				} else if (mStep == OFF_CURRENT) {
					mLock.setPassword(null);
					Toast.makeText(this, R.string.passcode_off, Toast.LENGTH_SHORT).show();
					ask(IDLE);
				} else {
					ask(NEW);
				}
				break;
		}
	}
}
