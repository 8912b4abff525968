/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): device discovery. The renderers are the
 * ones the NAS drives, listed by its cast API (act=get_devices, see DeviceService for host and port).
 */
package com.connectsdk.discovery;

import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryManager {
    private static DiscoveryManager instance;
    /** Keyed by "<dev_type>:<id>". */
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<String, ConnectableDevice>();

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    /** Scans (waiting up to 3 s) and returns every renderer found so far. */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        Thread scan = new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
        scan.start();
        try {
            scan.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return devices;
    }

    private void scan() {
        try {
            JSONObject msg = DeviceService.castApi("get_devices");
            String[] keys = {"dlna", "airplay", "chromecast"};
            for (int type = 0; type < keys.length; type++) {
                JSONArray list = msg.optJSONArray(keys[type]);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    String key = type + ":" + d.getString("id");
                    if (!devices.containsKey(key)) {
                        devices.put(key, new ConnectableDevice(d.getString("name"), DeviceService.getHost(),
                                new DeviceService(type, d.getString("id"))));
                    }
                }
            }
        } catch (ServiceCommandError | JSONException e) {
            Log.w("DiscoveryManager", "no renderers: " + e.getMessage());
        }
    }
}
