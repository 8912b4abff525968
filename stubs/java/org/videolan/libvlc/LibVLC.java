/*
 * Stand-in for LibVLC for Android 2.0.x (org.videolan.libvlc; the real library is native code that
 * cannot load on a JVM): the library instance. See MediaPlayer for how playback is stood in for.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    private final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void release() {
    }
}
