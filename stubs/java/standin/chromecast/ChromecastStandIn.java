/*
 * Stand-in for a Chromecast device on the network (running the default media receiver), for running
 * and testing the app without one. ChromecastRouteProvider shows it as a cast route; the app's
 * VideoCastManager connects to it and sends it the media commands below. It "plays" by opening the
 * media URL with an HTTP GET and reading its first bytes: BUFFERING meanwhile, then PLAYING (or PAUSED
 * without autoplay) with the position advancing with SystemClock.elapsedRealtime(), or IDLE with
 * IDLE_REASON_ERROR when the URL cannot be read.
 */
package standin.chromecast;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChromecastStandIn {

    public static final String DEVICE_ID = "standin-chromecast-1";
    public static final String NAME = "Chromecast Stand-in";
    static final ChromecastStandIn DEVICE = new ChromecastStandIn(DEVICE_ID, NAME);

    private final String id;
    private final String name;
    private boolean connected;
    private MediaInfo media;
    private int state = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private boolean playWhenReady;
    /** Position (ms) at markTime. */
    private long position;
    private long markTime;
    private int loads;
    private double volume = 1.0;
    private boolean mute;
    private long[] activeTrackIds = new long[0];

    private ChromecastStandIn(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The device with this CastDevice id, or null. */
    public static ChromecastStandIn find(String deviceId) {
        return DEVICE.id.equals(deviceId) ? DEVICE : null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public synchronized void connect() {
        connected = true;
    }

    /** Ends the session; the media stops. */
    public synchronized void disconnect() {
        stop();
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void load(final MediaInfo mediaInfo, boolean autoPlay, long positionMs) {
        media = mediaInfo;
        state = MediaStatus.PLAYER_STATE_BUFFERING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        playWhenReady = autoPlay;
        position = positionMs;
        activeTrackIds = new long[0];
        final int load = ++loads;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = open(mediaInfo.getContentId());
                synchronized (ChromecastStandIn.this) {
                    if (load != loads || state != MediaStatus.PLAYER_STATE_BUFFERING) {
                        return;
                    }
                    if (ok) {
                        state = playWhenReady ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                        markTime = SystemClock.elapsedRealtime();
                    } else {
                        state = MediaStatus.PLAYER_STATE_IDLE;
                        idleReason = MediaStatus.IDLE_REASON_ERROR;
                    }
                }
            }
        }, "chromecast-standin-load");
        t.setDaemon(true);
        t.start();
    }

    /** GETs the URL and reads its first bytes. */
    private static boolean open(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) {
                    return false;
                }
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[4096];
                boolean read = in.read(buf) > 0;
                in.close();
                return read;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** False when no media is loaded. */
    public synchronized boolean play() {
        if (state == MediaStatus.PLAYER_STATE_IDLE) {
            return false;
        }
        if (state == MediaStatus.PLAYER_STATE_PAUSED) {
            state = MediaStatus.PLAYER_STATE_PLAYING;
            markTime = SystemClock.elapsedRealtime();
        }
        playWhenReady = true;
        return true;
    }

    /** False when no media is loaded. */
    public synchronized boolean pause() {
        if (state == MediaStatus.PLAYER_STATE_IDLE) {
            return false;
        }
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            position = getPosition();
            state = MediaStatus.PLAYER_STATE_PAUSED;
        }
        playWhenReady = false;
        return true;
    }

    public synchronized void seek(long positionMs) {
        if (state != MediaStatus.PLAYER_STATE_IDLE) {
            position = Math.max(0, positionMs);
            markTime = SystemClock.elapsedRealtime();
        }
    }

    /** False when no media is loaded. */
    public synchronized boolean stop() {
        if (state == MediaStatus.PLAYER_STATE_IDLE) {
            return false;
        }
        position = getPosition();
        state = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        return true;
    }

    /** One of MediaStatus.PLAYER_STATE_IDLE, BUFFERING, PLAYING, PAUSED. */
    public synchronized int getPlayerState() {
        return state;
    }

    /** MediaStatus.IDLE_REASON_* of the last change to IDLE. */
    public synchronized int getIdleReason() {
        return idleReason;
    }

    /** Stream position in ms. */
    public synchronized long getPosition() {
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + SystemClock.elapsedRealtime() - markTime;
        }
        return position;
    }

    /** The media last loaded (also after it stopped or failed), or null. */
    public synchronized MediaInfo getMediaInfo() {
        return media;
    }

    public synchronized void setVolume(double level) {
        volume = level;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setMute(boolean muted) {
        mute = muted;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    public synchronized void setActiveTrackIds(long[] trackIds) {
        activeTrackIds = trackIds.clone();
    }

    public synchronized long[] getActiveTrackIds() {
        return activeTrackIds.clone();
    }
}
