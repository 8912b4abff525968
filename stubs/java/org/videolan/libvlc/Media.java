/*
 * Stand-in for LibVLC for Android 2.0.x (org.videolan.libvlc; the real library is native code that
 * cannot load on a JVM): a media item, here just its location.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Nothing to parse ahead: the location is read when it plays. */
    public boolean parse() {
        return true;
    }

    public void release() {
    }
}
