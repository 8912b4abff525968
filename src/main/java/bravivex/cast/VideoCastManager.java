package bravivex.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import bravivex.cast.exceptions.CastException;
import bravivex.cast.exceptions.NoConnectionException;
import bravivex.cast.exceptions.TransientNetworkDisconnectionException;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import standin.chromecast.ChromecastRouteProvider;
import standin.chromecast.ChromecastStandIn;

/**
 * Cast session manager (one per process). Cast devices are routes of the support MediaRouter
 * whose extras carry a CastDevice; selecting such a route (cast button, or selectRoute) connects
 * to that device, and the media commands below go to the connected receiver.
 */
public class VideoCastManager implements DeviceSelectionListener {

    private static VideoCastManager sInstance;

    public MediaRouter mMediaRouter;
    public CastMediaRouterCallback mMediaRouterCallback;
    private final MediaRouteSelector mMediaRouteSelector;
    private Context mContext;
    private int mFeatures;
    private CastDevice mSelectedCastDevice;
    /**
     * Device id of the last device selected, for reconnectSessionIfPossible.
     */
    private String mLastDeviceId;
    /**
     * The receiver of the current session; null when not connected.
     */
    private volatile ChromecastStandIn mReceiver;

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context.getApplicationContext(), applicationId);
        }
        return sInstance;
    }

    private VideoCastManager(Context context, String applicationId) {
        mContext = context;
        mMediaRouter = MediaRouter.getInstance(context);
        String category;
        try {
            category = CastMediaControlIntent.categoryForCast(applicationId);
        } catch (IllegalArgumentException e) {
            // The app's receiver id is a placeholder: cast to the default media receiver.
            category = CastMediaControlIntent.categoryForCast(
                    CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        }
        mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        // The cast devices on the network: the stand-in receiver publishes its route here.
        mMediaRouter.addProvider(new ChromecastRouteProvider(context, category));
        mMediaRouterCallback = new CastMediaRouterCallback(this, mMediaRouter);
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    public void enableFeatures(int capabilities) {
        mFeatures = capabilities;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Stops asking for discovery. The callback stays registered, so routes that appear and route
     * selections still reach it.
     */
    public void stopCastDiscovery() {
        mMediaRouter.removeCallback(mMediaRouterCallback);
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, 0);
    }

    public void addMediaRouterButton(MediaRouteButton button) {
        button.setRouteSelector(mMediaRouteSelector);
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
        // The routes are kept by mMediaRouterCallback.
    }

    /**
     * Connects to the device, or disconnects when it is null.
     */
    @Override
    public void onDeviceSelected(CastDevice device) {
        if (mReceiver != null && (device == null
                || !device.getDeviceId().equals(mSelectedCastDevice.getDeviceId()))) {
            mReceiver.disconnect();
            mReceiver = null;
        }
        mSelectedCastDevice = device;
        if (device != null) {
            mLastDeviceId = device.getDeviceId();
            if (mReceiver == null) {
                ChromecastStandIn receiver = ChromecastStandIn.find(device.getDeviceId());
                if (receiver != null) {
                    receiver.connect();
                    mReceiver = receiver;
                }
            }
        }
    }

    public boolean isConnected() {
        return mReceiver != null;
    }

    public String getDeviceName() {
        return mSelectedCastDevice == null ? null : mSelectedCastDevice.getFriendlyName();
    }

    /**
     * Selects the last device's route again when the session was lost.
     */
    public void reconnectSessionIfPossible(Context context, boolean showDialog) {
        if (isConnected() || mLastDeviceId == null) {
            return;
        }
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            if (device != null && mLastDeviceId.equals(device.getDeviceId())) {
                mMediaRouter.selectRoute(route);
                onDeviceSelected(device);
                return;
            }
        }
    }

    private ChromecastStandIn checkConnectivity()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        ChromecastStandIn receiver = mReceiver;
        if (receiver == null) {
            throw new NoConnectionException("No cast device is connected");
        }
        return receiver;
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity().load(media, autoPlay, position);
    }

    public boolean isRemoteMediaLoaded()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        int state = checkConnectivity().getPlayerState();
        return state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_PAUSED
                || state == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    /**
     * One of MediaStatus.PLAYER_STATE_*; IDLE when not connected.
     */
    public int getPlaybackStatus() {
        ChromecastStandIn receiver = mReceiver;
        return receiver == null ? MediaStatus.PLAYER_STATE_IDLE : receiver.getPlayerState();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (!checkConnectivity().play()) {
            throw new CastException("No media is loaded");
        }
    }

    /**
     * Seeks to the position (ms) and plays.
     */
    public void play(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        ChromecastStandIn receiver = checkConnectivity();
        receiver.seek(position);
        receiver.play();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (!checkConnectivity().pause()) {
            throw new CastException("No media is loaded");
        }
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (!checkConnectivity().stop()) {
            throw new CastException("No media is loaded");
        }
    }

    /**
     * Position in ms.
     */
    public long getCurrentMediaPosition()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        return checkConnectivity().getPosition();
    }

    /**
     * Volume from 0.0 to 1.0.
     */
    public void setVolume(double volume)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity().setVolume(Math.max(0, Math.min(1, volume)));
    }

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        return checkConnectivity().getVolume();
    }

    public void setMute(boolean mute)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity().setMute(mute);
    }

    public boolean isMute() throws TransientNetworkDisconnectionException, NoConnectionException {
        return checkConnectivity().isMute();
    }

    /**
     * Shows the text tracks with these ids; an empty array turns subtitles off.
     */
    public void setActiveTrackIds(long[] trackIds)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity().setActiveTrackIds(trackIds);
    }
}
