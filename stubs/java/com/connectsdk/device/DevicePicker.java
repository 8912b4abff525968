/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): the device chooser. The app builds its own
 * chooser dialog, so this one only keeps its activity.
 */
package com.connectsdk.device;

import android.app.Activity;

public class DevicePicker {
    private final Activity activity;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }
}
