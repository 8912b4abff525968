package bravivex.cast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaRouter callback of the VideoCastManager. It keeps the cast routes seen so far and passes
 * route selection on to the DeviceSelectionListener.
 */
public class CastMediaRouterCallback extends MediaRouter.Callback {

    /**
     * The cast routes (routes whose extras carry a CastDevice) in the order they appeared; null
     * while there is none.
     */
    public List<MediaRouter.RouteInfo> routes;
    public MediaRouter mediaRouter;
    private final DeviceSelectionListener selectDeviceInterface;

    public CastMediaRouterCallback(DeviceSelectionListener listener, MediaRouter router) {
        selectDeviceInterface = listener;
        mediaRouter = router;
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        mediaRouter = router;
        if (CastDevice.getFromBundle(route.getExtras()) == null) {
            return;
        }
        if (routes == null) {
            routes = new ArrayList<MediaRouter.RouteInfo>();
        }
        if (!routes.contains(route)) {
            routes.add(route);
        }
        selectDeviceInterface.onCastDeviceDetected(route);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        if (routes != null) {
            routes.remove(route);
            if (routes.isEmpty()) {
                routes = null;
            }
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        mediaRouter = router;
        selectDeviceInterface.onDeviceSelected(CastDevice.getFromBundle(route.getExtras()));
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        selectDeviceInterface.onDeviceSelected(null);
    }
}
