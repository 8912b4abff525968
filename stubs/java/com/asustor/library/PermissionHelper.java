/*
 * Answers the listener at once when no permission is missing; otherwise keeps it for one request
 * and answers true only when every result is granted.
 */
package com.asustor.library;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Stand-in for the NAS maker's helper library (not served): an AppCompatActivity that asks for
 * runtime permissions and reports whether all of them were granted.
 */
public class PermissionHelper extends AppCompatActivity {
	private static final int REQUEST_PERMISSIONS = 0x5041;
	private OnCheckPermissionDonListener mListener;

	public interface OnCheckPermissionDonListener {
		void done(boolean isPermissionOk);
	}

	public void checkPermission(String[] permissions, OnCheckPermissionDonListener listener) {
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.done(true);
			return;
		}
		mListener = listener;
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSIONS || mListener == null) {
			return;
		}
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		OnCheckPermissionDonListener listener = mListener;
		mListener = null;
		listener.done(granted);
	}
}
