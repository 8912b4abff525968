package bravivex.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.TextTrackStyle;

import java.util.Locale;

/**
 * An interface that defines a consumer for various events that take place
 * during VideoCastManager operations
 * This interface extends the {@link IBaseCastConsumer} to add additional
 * callbacks.
 *
 */
public interface IVideoCastConsumer extends IBaseCastConsumer {
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
            boolean wasLaunched);
    public boolean onApplicationConnectionFailed(int errorCode);
    public void onApplicationDisconnected(int errorCode);
    public void onApplicationStopFailed(int errorCode);
    public void onRemoteMediaPlayerMetadataUpdated();
    public void onRemoteMediaPlayerStatusUpdated();
    public void onRemovedNamespace();
    public void onDataMessageReceived(String message);
    public void onDataMessageSendFailed(int errorCode);
    public void onVolumeChanged(double value, boolean isMute);
    public void onApplicationStatusChanged(String appStatus);

    // These methods will get called if a CC Preference has changed on sender
    void onTextTrackStyleChanged(TextTrackStyle textTrackStyle);
    void onTextTrackEnabledChanged(boolean isEnabled);
    void onTextTrackLocaleChanged(Locale locale);
}
