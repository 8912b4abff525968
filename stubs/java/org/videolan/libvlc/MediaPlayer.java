/*
 * Stand-in for LibVLC for Android 2.0.x (org.videolan.libvlc; the real library is native code that
 * cannot load on a JVM): the player. play() opens the media's URL (a real GET) on a background thread
 * and reads it to the end: Event.Playing once it answers, Event.EndReached at the end of the data,
 * Event.EncounteredError when it cannot be opened or read; stop() sends Event.Stopped. Events come on
 * the main thread. Nothing is decoded or drawn.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10A;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private volatile EventListener listener;
    private Media media;
    /** The thread reading the current media; null when not playing. */
    private Thread playback;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
    }

    /** Subtitle and audio slaves are accepted and not shown. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        return true;
    }

    public synchronized void play() {
        if (media == null || playback != null) {
            return;
        }
        final String url = media.getUri().toString();
        playback = new Thread(new Runnable() {
            @Override
            public void run() {
                int end = Event.EncounteredError;
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn instanceof HttpURLConnection) {
                        int code = ((HttpURLConnection) conn).getResponseCode();
                        if (code < 200 || code > 299) {
                            throw new IOException("HTTP " + code);
                        }
                    }
                    InputStream in = conn.getInputStream();
                    send(Event.Playing);
                    byte[] buf = new byte[16384];
                    while (isCurrent() && in.read(buf) >= 0) {
                    }
                    in.close();
                    end = Event.EndReached;
                } catch (IOException e) {
                    end = Event.EncounteredError;
                }
                synchronized (MediaPlayer.this) {
                    if (!isCurrent()) {
                        return;
                    }
                    playback = null;
                }
                post(end);
            }
        }, "libvlc-standin-playback");
        playback.setDaemon(true);
        playback.start();
    }

    private synchronized boolean isCurrent() {
        return playback == Thread.currentThread();
    }

    /** Sends the event if the calling reader is still the current one. */
    private void send(int type) {
        if (isCurrent()) {
            post(type);
        }
    }

    private void post(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(new Event(type));
                }
            }
        });
    }

    public void stop() {
        synchronized (this) {
            if (playback == null) {
                return;
            }
            playback = null;
        }
        post(Event.Stopped);
    }

    public void release() {
        stop();
        listener = null;
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
