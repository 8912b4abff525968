/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): a renderer found by DiscoveryManager,
 * with its one DeviceService. connect() checks through the NAS's cast API that the renderer is there.
 */
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final String friendlyName;
    private final String ipAddress;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();
    private volatile boolean connected;

    public ConnectableDevice(String friendlyName, String ipAddress, DeviceService service) {
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
        this.service = service;
    }

    /** The service of that name ("DLNA", "AirPlay", "Chromecast"), or null. */
    public DeviceService getServiceByName(String name) {
        return service.getServiceName().equals(name) ? service : null;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** The address the renderer is reached at (the NAS's). */
    public String getIpAddress() {
        return ipAddress;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /** The renderers need no pairing. */
    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    /** Reports onDeviceReady, or onConnectionFailed, on the main thread. */
    public void connect() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceCommandError error = null;
                try {
                    service.call("get_dev_info");
                } catch (ServiceCommandError e) {
                    error = e;
                }
                final ServiceCommandError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        connected = failure == null;
                        for (ConnectableDeviceListener l : listeners) {
                            if (failure == null) {
                                l.onDeviceReady(ConnectableDevice.this);
                            } else {
                                l.onConnectionFailed(ConnectableDevice.this, failure);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void disconnect() {
        connected = false;
        for (ConnectableDeviceListener l : listeners) {
            l.onDeviceDisconnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** The capability (MediaPlayer, MediaControl), or null when the renderer lacks it. */
    public <T> T getCapability(Class<T> capability) {
        return capability.isInstance(service) ? capability.cast(service) : null;
    }

    public boolean hasCapability(String capability) {
        return service.hasCapability(capability);
    }
}
