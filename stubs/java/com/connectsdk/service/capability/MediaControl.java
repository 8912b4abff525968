/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): a device capability that controls the
 * media playing on it.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {
    String Duration = "MediaControl.Duration";
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    /** Duration in ms. */
    interface DurationListener extends ResponseListener<Long> {
    }

    void stop(ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    /** Reports the play state now and on each change, until playback ends. */
    void subscribePlayState(PlayStateListener listener);
}
