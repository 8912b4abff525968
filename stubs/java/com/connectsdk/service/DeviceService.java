/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): the service of one DLNA, AirPlay or
 * Chromecast renderer. The renderers are the ones the NAS drives; this service reaches its renderer
 * through the NAS's cast API (POST http://<host>:<port>/api/cast, form fields, reply
 * {"ret":200,"msg":{...}}), host and port from the system properties connectsdk.standin.host
 * (default 127.0.0.1) and connectsdk.standin.port (default 8010). It is the renderer's MediaPlayer
 * and MediaControl. Network work runs on a background thread, answers come on the main thread.
 */
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this stub, DeviceService is itself the renderer's MediaPlayer and MediaControl and reaches
 * the renderer through the cast API. In the Connect SDK, DeviceService is a base class, and its
 * subclasses (DLNAService, AirPlayService, CastService) implement those capabilities.
 */
public class DeviceService implements MediaPlayer, MediaControl {

    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE, MIXED
    }

    /** Service names by the cast API's dev_type (0 DLNA, 1 AirPlay, 2 Chromecast). */
    public static final String[] NAMES = {"DLNA", "AirPlay", "Chromecast"};

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int devType;
    private final String devId;

    public DeviceService(int devType, String devId) {
        this.devType = devType;
        this.devId = devId;
    }

    public String getServiceName() {
        return NAMES[devType];
    }

    /**
     * This stub reports only Duration and PlayState_Subscribe for every renderer and ignores the
     * device type. In the Connect SDK, the answer comes from the capabilities each service
     * declares.
     */
    public boolean hasCapability(String capability) {
        return Duration.equals(capability) || PlayState_Subscribe.equals(capability);
    }

    public static String getHost() {
        return System.getProperty("connectsdk.standin.host", "127.0.0.1");
    }

    /** POSTs act and the key/value pairs to the cast API and returns msg of a ret 200 reply. */
    public static JSONObject castApi(String act, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder("act=").append(URLEncoder.encode(act, "UTF-8"));
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.append('&').append(URLEncoder.encode(keyValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            URL url = new URL("http://" + getHost() + ":"
                    + System.getProperty("connectsdk.standin.port", "8010") + "/api/cast");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(reply.toString("UTF-8"));
            if (json.getInt("ret") != 200) {
                throw new ServiceCommandError(json.optString("msg", "cast " + act + " failed"));
            }
            return json.optJSONObject("msg") == null ? new JSONObject() : json.getJSONObject("msg");
        } catch (Exception e) {
            throw new ServiceCommandError("cast " + act + ": " + e);
        }
    }

    /** The cast API call for this renderer. */
    public JSONObject call(String act, String... keyValues) {
        String[] all = new String[keyValues.length + 4];
        all[0] = "dev_type";
        all[1] = String.valueOf(devType);
        all[2] = "dev_id";
        all[3] = devId;
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        return castApi(act, all);
    }

    /** Runs the call on a background thread and gives its reply, turned by the answer, to the listener. */
    private <T> void send(final ResponseListener<T> listener, final Answer<T> answer, final String act,
            final String... keyValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(listener, answer.from(call(act, keyValues)), null);
                } catch (ServiceCommandError e) {
                    deliver(listener, null, e);
                } catch (Exception e) {
                    deliver(listener, null, new ServiceCommandError(e.toString()));
                }
            }
        }).start();
    }

    private static <T> void deliver(final ResponseListener<T> listener, final T value, final ServiceCommandError error) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess(value);
                }
            }
        });
    }

    private interface Answer<T> {
        T from(JSONObject msg) throws Exception;
    }

    /**
     * This stub ignores shouldLoop and sends neither the MIME type nor the description. Connect
     * SDK services such as DLNAService put the media type into the request they send to the
     * renderer.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("uri", mediaInfo.getUrl());
        p.put("title", mediaInfo.getTitle() == null ? "" : mediaInfo.getTitle());
        if (mediaInfo.getIcon() != null) {
            p.put("image", mediaInfo.getIcon());
        }
        if (mediaInfo.getSubtitleInfo() != null) {
            p.put("ext_sub", mediaInfo.getSubtitleInfo().getUrl());
        }
        String[] kv = new String[p.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : p.entrySet()) {
            kv[i++] = e.getKey();
            kv[i++] = e.getValue();
        }
        send(listener, new Answer<MediaLaunchObject>() {
            @Override
            public MediaLaunchObject from(JSONObject msg) {
                return new MediaLaunchObject(new LaunchSession(), DeviceService.this);
            }
        }, "play", kv);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        send(listener, new Answer<Object>() {
            @Override
            public Object from(JSONObject msg) {
                return msg;
            }
        }, "stop");
    }

    @Override
    public void getDuration(DurationListener listener) {
        send(listener, new Answer<Long>() {
            @Override
            public Long from(JSONObject msg) throws Exception {
                return 1000 * seconds(msg.getString("duration"));
            }
        }, "get_dev_info");
    }

    /**
     * This stub returns nothing to unsubscribe with and stops polling after the first Idle state.
     * The Connect SDK returns a ServiceSubscription that the caller can cancel.
     */
    @Override
    public void subscribePlayState(final PlayStateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayStateStatus last = null;
                while (last != PlayStateStatus.Idle) {
                    PlayStateStatus status;
                    try {
                        int state = call("get_dev_info").getInt("state");
                        status = state == 1 ? PlayStateStatus.Playing
                                : state == 2 ? PlayStateStatus.Paused : PlayStateStatus.Idle;
                    } catch (ServiceCommandError e) {
                        deliver(listener, null, e);
                        return;
                    } catch (JSONException e) {
                        deliver(listener, null, new ServiceCommandError(e.toString()));
                        return;
                    }
                    if (status != last) {
                        deliver(listener, status, null);
                        last = status;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /** "HH:MM:SS" to seconds. */
    private static long seconds(String hms) {
        long s = 0;
        for (String part : hms.split(":")) {
            s = s * 60 + (long) Double.parseDouble(part);
        }
        return s;
    }
}
