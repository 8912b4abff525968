/*
 * Callbacks for a detected media router route and for a selected cast device.
 */
package bravivex.cast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

public interface DeviceSelectionListener {
    public void onCastDeviceDetected(final MediaRouter.RouteInfo info);
    public void onDeviceSelected(CastDevice device);
}
