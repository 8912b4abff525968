/*
 * Plays a video URL with a subtitle URI, both taken from intent extras, through LibVLC on a
 * SurfaceView. onCreate reads the two extras, builds the player with CreatePlayer and starts
 * playback with PlayPlaybackVideo. ReleasePlayer stops and frees the player and LibVLC instance,
 * then nulls both fields. It runs before each creation, on back press and in onDestroy, so
 * repeated calls do nothing. Player errors are reported in a dialog.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LibVLCActivity extends Activity {

    private Context mContext;
    private LibVLC mLibVLC;
    private String http_file_url;
    private SurfaceView mTextureView;
    private SurfaceView mSubtitle;
    private MediaPlayer mMediaPlayer;
    private CallBack mcallback;
    private String subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_vlc);

        mContext = this;
        // Both extras are read from getExtras without checks, so the activity expects to be
        // started with them.
        http_file_url = getIntent().getExtras().getString("http_file_url");
        subtitle = getIntent().getExtras().getString("subtitle");
        mTextureView = (SurfaceView) findViewById(R.id.mTextureView);
        mSubtitle = (SurfaceView) findViewById(R.id.mSubtitle);
        mcallback = new CallBack();
        CreatePlayer();
        PlayPlaybackVideo();
    }

    private void CreatePlayer() {

        // Frees any earlier player and LibVLC before new ones are made; on the first call both are
        // null and nothing happens.
        ReleasePlayer();
        mLibVLC = new LibVLC(mContext);
        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {

            @Override
            public void onEvent(MediaPlayer.Event event) {

                switch (event.type) {

                    // Only EncounteredError is handled. The dialog's OK does nothing, so the
                    // activity stays open after an error.
                    case MediaPlayer.Event.EncounteredError:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.INFORMATION);
                        builder.setMessage("MEDIAPLAYER_ERROR");
                        builder.setNeutralButton(R.string.OK,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;

                }
            }
        });
        // Only mTextureView is attached as output; mSubtitle is not used here.
        mMediaPlayer.getVLCVout().setVideoView(mTextureView);
        mMediaPlayer.getVLCVout().attachViews();
        mMediaPlayer.getVLCVout().addCallback(mcallback);
    }

    private void PlayPlaybackVideo() {
        Media media = new Media(mLibVLC, Uri.parse(http_file_url));
        media.parse();
        // The local Media reference is released once the player has it set, before play starts.
        mMediaPlayer.setMedia(media);
        // The subtitle URI is attached as a slave with select set to false.
        mMediaPlayer.addSlave(0, Uri.parse(subtitle), false);
        media.release();
        mMediaPlayer.play();
    }

    private void ReleasePlayer() {

        if (mMediaPlayer != null) {
            // Teardown order: stop playback, detach views, remove the callback, release the
            // player, then release LibVLC, from which the player was created.
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.getVLCVout().removeCallback(mcallback);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }

    }

    /**
     * All layout, surface and hardware-acceleration callbacks are ignored.
     */
    private class CallBack implements IVLCVout.Callback {

        @Override
        public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        }

        @Override
        public void onSurfacesCreated(IVLCVout vlcVout) {

        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout) {

        }

        @Override
        public void onHardwareAccelerationError(IVLCVout vlcVout) {


        }

    }

    @Override
    public void onBackPressed() {
        // Playback is freed before the activity finishes; the later onDestroy call then finds null
        // fields and does nothing.
        ReleasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ReleasePlayer();
        super.onDestroy();
    }
}
