/*
 * Stand-in for the Cast route discovery of Google Play services: a MediaRouteProvider that shows the
 * ChromecastStandIn device as a route named ChromecastStandIn.NAME, with the given cast control
 * category and the device's CastDevice in the route extras (as the real Cast routes carry it).
 * The app's VideoCastManager adds it to the MediaRouter.
 */
package standin.chromecast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.lang.reflect.Constructor;
import java.util.List;

public class ChromecastRouteProvider extends MediaRouteProvider {

    public ChromecastRouteProvider(Context context, String castCategory) {
        super(context);
        ChromecastStandIn device = ChromecastStandIn.DEVICE;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(castCategory);
        Bundle extras = new Bundle();
        castDevice(device).putInBundle(extras);
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder(device.getId(), device.getName())
                        .setDescription("Chromecast")
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                        .setExtras(extras)
                        .build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        // The session itself is opened by the app's VideoCastManager when the route is selected.
        return new RouteController() {
        };
    }

    /** The CastDevice describing the device (its constructor is not public). */
    private static CastDevice castDevice(ChromecastStandIn device) {
        try {
            Constructor<CastDevice> c = CastDevice.class.getDeclaredConstructor(String.class, String.class,
                    String.class, String.class, String.class, int.class, List.class, int.class, int.class,
                    String.class, String.class, int.class, String.class, byte[].class, String.class);
            c.setAccessible(true);
            return c.newInstance(device.getId(), "127.0.0.1", device.getName(), "Chromecast", "1.0", 8009,
                    null, CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT, 0,
                    null, null, -1, null, null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
