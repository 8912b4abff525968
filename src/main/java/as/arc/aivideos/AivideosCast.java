/*
 * Lists discovered cast receivers, connects to the one the user picks, and sends video to it
 * through the Connect SDK. init() sorts DiscoveryManager's compatible devices into three maps by
 * friendly name; getConnectDialog() shows them, and a tap sets connectType and calls connect().
 * Connection events arrive on deviceListener, which fills the shared static connectDevice and the
 * capability fields through registerSuccess() and setTv(), or tears them down. playVideo() needs a
 * connected device with a MediaPlayer capability; its launch result supplies the MediaControl that
 * stopVideo() and enableMedia() use. The OnCastCompleted callback is told the connection state
 * after a device is ready and after a user disconnect.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.OnCastCompleted;
import as.arc.aivideos.refplayer.ChromeCastDefine;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds the chosen device, its cached capability objects and the dialogs, while the
 * static strings below are shared with other screens and survive across instances.
 */
@SuppressWarnings("ALL")
public class AivideosCast {
    public static AivideosCast Cast;
    public static String fileTitle = "";
    public static String connectDevice = ""; //friendly name of the connected device, or empty
    public static String subTitleUri = "";
    public LaunchSession launchSession;
    /**
     * The device being connected or in use; connect() sets it before the connection completes, and
     * connectFailed() or setTv(null) clears it.
     */
    public ConnectableDevice mTV;
    /**
     * Keyed by friendly name, so two discovered devices with the same name keep only the one put
     * last by init().
     */
    public HashMap<String, ConnectableDevice> DLNADevice;
    public HashMap<String, ConnectableDevice> AirplayDevice;
    public HashMap<String, ConnectableDevice> ChromeDevice;
    /**
     * Comes from the launch result in playVideo(), not from setTv(); it stays null until a video
     * has started, and stopVideo() and enableMedia() act on it.
     */
    public MediaControl mMediaControl = null;
    public VolumeControl volumeControl;
    private Context mContext;
    private boolean isPlayingImage = false;
    private boolean isPlaying = false;
    private Launcher launcher;
    private MediaPlayer mediaPlayer;
    private MediaControl mediaControl;
    private PlaylistControl mPlaylistControl = null;
    private TVControl tvControl;
    private ToastControl toastControl;
    private TextInputControl textInputControl;
    private MouseControl mouseControl;
    private ExternalInputControl externalInputControl;
    private PowerControl powerControl;
    private KeyControl keyControl;
    private WebAppLauncher webAppLauncher;
    private ImageView imageViewStream;
    private ProgressDialog progressDialog;
    private Dialog dialogCast;
    private Dialog dialogStatus;
    private DevicePicker devicePicker;
    @SuppressWarnings("FieldCanBeLocal")
    private OnCastCompleted onCastCompleted;
    /**
     * 0 means no connection, 1 a device from DLNADevice, 2 from ChromeDevice and 3 from
     * AirplayDevice; the dialog's click handlers set it before connect() runs.
     */
    private int connectType = 0;
    /**
     * Set on mTV by connect(); each handler reads mTV rather than its device argument, so it
     * assumes that field still points at the device being connected.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // Only logs; no pairing prompt is shown because connect() passes a null pairing type.
            Log.e("2ndScreenAPP", "Connected to " + mTV.getIpAddress());
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            Log.e("2ndScreenAPP", "onConnectFailed");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Type 3 connections are left in place on failure, so only types 1 and 2 are torn down
            // here.
            if (connectType < 3)
                connectFailed(mTV);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            Log.e("2ndScreenAPP", "onPairingSuccess");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            registerSuccess(mTV);
            // Runs after registerSuccess(), so isConnected() already sees the device as connected
            // when the callback fires.
            onCastListener();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            Log.e("2ndScreenAPP", "Device Disconnected");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // For type 3 a disconnect event re-registers the device instead of ending it, which
            // keeps connectDevice set and the toolbar icon in its connected state.
            if (connectType < 3)
                connectEnded(mTV);
            else
                registerSuccess(mTV);
        }
    };
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onError(ServiceCommandError error) {
            Log.e("LG", "Playstate Listener error = " + error);
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            Log.e("LG", "Playstate changed | playState = " + playState);

            // Only the Playing state is acted on; the other states are logged and ignored.
            switch (playState) {
                case Playing:
                    // Allow commands which require the app to be in a playing state
                    if (mMediaControl != null) {
                        // Determine if we need to get duration details
                        if (mTV.hasCapability(MediaControl.Duration))
                            mMediaControl.getDuration(durationListener);
                    }
                    break;
            }
        }
    };
    @SuppressWarnings("FieldCanBeLocal")
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

        @Override
        public void onError(ServiceCommandError error) {

        }

        @Override
        public void onSuccess(Long duration) {

        }
    };

    /**
     * mContext must be an Activity, because the DevicePicker, getConnectDialog() and playVideo()
     * all cast it to one. The device maps start empty until init() fills them.
     */
    public AivideosCast(Context mContext, ImageView imageViewStream) {
        this.mContext = mContext;
        this.imageViewStream = imageViewStream;
        this.progressDialog = new ProgressDialog(mContext);

        devicePicker = new DevicePicker((Activity) mContext);
        ChromeDevice = new HashMap<>();
        DLNADevice = new HashMap<>();
        AirplayDevice = new HashMap<>();
    }

    public AivideosCast(Context mContext, ImageView imageViewStream, OnCastCompleted onCastCompleted) {
        this(mContext, imageViewStream);
        this.onCastCompleted = onCastCompleted;
    }

    /**
     * Must run before getConnectDialog(), which builds its rows from these maps. Each device goes
     * into one map at most, checked in the order Chromecast, DLNA, AirPlay, so a device offering
     * both Chromecast and DLNA services appears only under ChromeDevice.
     */
    public void init() {
        ChromeDevice.clear();
        DLNADevice.clear();
        AirplayDevice.clear();

        for (ConnectableDevice device : DiscoveryManager.getInstance().getCompatibleDevices().values()) {
            if (device.getServiceByName("Chromecast") != null) {
                ChromeDevice.put(device.getFriendlyName(), device);
            }
            else if (device.getServiceByName("DLNA") != null) {
                DLNADevice.put(device.getFriendlyName(), device);
            }
            else if (device.getServiceByName("AirPlay") != null) {
                AirplayDevice.put(device.getFriendlyName(), device);
            }
        }
    }

    /**
     * Builds a new Dialog on each call with one row per entry in the three maps, so an empty map
     * gives an empty section.
     */
    public Dialog getConnectDialog() {
        dialogCast = new Dialog(mContext);
        dialogCast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCast.setContentView(R.layout.cast_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogCast.getWindow().getAttributes());
        // The dialog is 200 pixels narrower than the screen, for example 880 px wide on a 1080 px
        // screen.
        lp.width = CommonClass.getScreenWidth((Activity) mContext) - 200;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogCast.getWindow().setAttributes(lp);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout linearLayoutDlna = (LinearLayout) dialogCast.findViewById(R.id.linearLayoutDlna);
        for (final Map.Entry<String, ConnectableDevice> entry : DLNADevice.entrySet()) {
            View view_item = inflater.inflate(R.layout.cast_item, linearLayoutDlna, false);
            LinearLayout linearLayout = (LinearLayout) view_item.findViewById(R.id.linearLayout);
            ImageView imageView = (ImageView) view_item.findViewById(R.id.imageview);
            imageView.setImageResource(R.drawable.list_btn_dlna);
            TextView itemName = (TextView) view_item.findViewById(R.id.item_name);
            itemName.setText(entry.getKey());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // connectType must be set before connect(), because the listener callbacks
                    // fired by the connection read it.
                    connectType = 1;
                    connect(entry.getValue());
                    dialogCast.dismiss();
                }
            });

            linearLayoutDlna.addView(view_item);
        }

        final LinearLayout linearLayout_Chromecast = (LinearLayout) dialogCast.findViewById(R.id.linearLayout_Chromecast);
        for (final Map.Entry<String, ConnectableDevice> entry : ChromeDevice.entrySet()) {
            View view_item = inflater.inflate(R.layout.cast_item, linearLayout_Chromecast, false);
            LinearLayout linearLayout = (LinearLayout) view_item.findViewById(R.id.linearLayout);
            ImageView imageView = (ImageView) view_item.findViewById(R.id.imageview);
            imageView.setImageResource(R.drawable.list_btn_chromcast);
            TextView itemName = (TextView) view_item.findViewById(R.id.item_name);
            itemName.setText(entry.getKey());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectType = 2;
                    connect(entry.getValue());
                    dialogCast.dismiss();
                }
            });

            linearLayout_Chromecast.addView(view_item);
        }
        final LinearLayout linearLayout_Airplay = (LinearLayout) dialogCast.findViewById(R.id.linearLayout_Airplay);
        for (final Map.Entry<String, ConnectableDevice> entry : AirplayDevice.entrySet()) {
            View view_item = inflater.inflate(R.layout.cast_item, linearLayout_Airplay, false);
            LinearLayout linearLayout = (LinearLayout) view_item.findViewById(R.id.linearLayout);
            ImageView imageView = (ImageView) view_item.findViewById(R.id.imageview);
            imageView.setImageResource(R.drawable.list_btn_airplay);
            TextView itemName = (TextView) view_item.findViewById(R.id.item_name);
            itemName.setText(entry.getKey());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectType = 3;
                    connect(entry.getValue());
                    dialogCast.dismiss();
                }
            });

            linearLayout_Airplay.addView(view_item);
        }

        return dialogCast;
    }

    /**
     * Requires mTV to be non-null, since the title line reads its friendly name; call it only
     * while a device is connected.
     */
    public Dialog getStatusDialog() {
        dialogStatus = new Dialog(mContext);
        dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogStatus.setContentView(R.layout.cast_connect_dialog);
        TextView textViewCastName = (TextView) dialogStatus.findViewById(R.id.textViewCastName);
        textViewCastName.setText(mTV.getFriendlyName());
        TextView textViewVideoName = (TextView) dialogStatus.findViewById(R.id.textViewVideoName);
        textViewVideoName.setText(fileTitle);
        TextView textViewDisconnect = (TextView) dialogStatus.findViewById(R.id.textViewDisconnect);
        textViewDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared state is reset before teardown: connectType 0 makes isConnected() return
                // false when onCastListener() reports the disconnect.
                fileTitle = "";
                connectDevice = "";
                imageViewStream.setImageResource(R.drawable.tool_bar_dlna_default);
                connectType = 0;
                // Stop is sent before connectEnded() disconnects the device, while mMediaControl
                // can still reach it.
                stopVideo();
                connectEnded(mTV);
                dialogStatus.dismiss();
                onCastListener();
            }
        });
        TextView textViewPlayer = (TextView) dialogStatus.findViewById(R.id.textViewPlayer);
        textViewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CastRemoteActivity.class);
                mContext.startActivity(intent);
                dialogStatus.dismiss();
            }
        });

        return dialogStatus;
    }

    /**
     * Reports isConnected() to the optional callback; with no callback set, nothing is reported.
     */
    private void onCastListener() {
        if (onCastCompleted != null)
            this.onCastCompleted.OnCastCompleted(this.isConnected());
    }

    /**
     * The progress dialog stays up until a listener callback dismisses it.
     */
    private void connect(ConnectableDevice connectableDevice) {
        progressDialog.setMessage(mContext.getString(R.string.loading));
        progressDialog.show();
        mTV = connectableDevice;
        mTV.addListener(deviceListener);
        // A null pairing type asks the library not to pair; this is why onPairingRequired only
        // logs.
        mTV.setPairingType(null);
        mTV.connect();

        // Caches capabilities right away, before the device is ready; registerSuccess() calls
        // setTv() again once onDeviceReady fires, so the cached values are refreshed then.
        setTv(mTV);
    }

    /**
     * Types 1 and 2 ask the device itself. Type 3 trusts the static connectDevice, so it reads
     * true whenever a friendly name is stored, and 0 or any other value gives false.
     */
    public boolean isConnected() {
        boolean ret = false;
        switch (connectType) {
            case 1:
            case 2:
                if (mTV != null)
                    ret = mTV.isConnected();
                break;
            case 3:
                if (!"".equals(AivideosCast.connectDevice))
                    ret = true;
                break;
        }
        return ret;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * cast video
     * @param title Media Title
     * @param physical_path Path
     * @param mURL Url
     * @param pq quality passed on to the remote player
     */
    public void playVideo(final Context mContext, final boolean isNew, final String title, final String physical_path, String mURL, final String pq) {
        // The subtitle is attached only when subTitleUri is non-empty. mediaPlayer must be
        // non-null, which needs a device with the MediaPlayer capability passed to setTv(). The
        // title is stored in the static fileTitle at once, before the launch succeeds.
        fileTitle = title;
        SubtitleInfo.Builder subtitleBuilder = new SubtitleInfo.Builder(subTitleUri);
        MediaInfo mediaInfo = new MediaInfo.Builder(mURL, "video/*")
                .setTitle(title)
                .setDescription(title)
                .setIcon("https://cdn.example/download/chromecast/postdefault.png")
                .setSubtitleInfo("".equals(subTitleUri) ? null : subtitleBuilder.build())
                .build();

        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {

            @Override
            public void onError(ServiceCommandError error) {
                Log.e("Error", "Error playing video", error);
                Toast.makeText(mContext, "playMedia onError " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                // The ChromeCastDefine statics are filled before the remote screen starts so it
                // can read title, path and quality; when isNew is false, only the media controls
                // are refreshed.
                if (isNew) {
                    // if new cast item, start RemoteActivity
                    Intent intent = new Intent(mContext, CastRemoteActivity.class);
                    ChromeCastDefine.title = title;
                    ChromeCastDefine.physical_path = physical_path;
                    ChromeCastDefine.pq = pq;
                    ((Activity) mContext).startActivityForResult(intent, ActivityResultCodeDefine.VideoPlay);
                }
                launchSession = object.launchSession;
                mMediaControl = object.mediaControl;
                mPlaylistControl = object.playlistControl;
                // enableMedia() runs before isPlaying becomes true, so the first successful launch
                // subscribes to play-state changes.
                enableMedia();
                isPlaying = true;
            }
        });
    }

    /**
     * Does nothing when no video has been launched; the stop result is ignored either way.
     */
    public void stopVideo() {
        if (mMediaControl != null) {
            mMediaControl.stop(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onError(ServiceCommandError error) {

                }
            });
        }
    }

    /**
     * A null device clears every capability field, and a device fills each field with its
     * capability of that type. These are the fields other methods use after a connection.
     */
    public void setTv(ConnectableDevice tv) {
        mTV = tv;
        if (tv == null) {
            launcher = null;
            mediaPlayer = null;
            mediaControl = null;
            tvControl = null;
            volumeControl = null;
            toastControl = null;
            textInputControl = null;
            mouseControl = null;
            externalInputControl = null;
            powerControl = null;
            keyControl = null;
            webAppLauncher = null;
        } else {
            launcher = mTV.getCapability(Launcher.class);
            mediaPlayer = mTV.getCapability(MediaPlayer.class);
            mediaControl = mTV.getCapability(MediaControl.class);
            tvControl = mTV.getCapability(TVControl.class);
            volumeControl = mTV.getCapability(VolumeControl.class);
            toastControl = mTV.getCapability(ToastControl.class);
            textInputControl = mTV.getCapability(TextInputControl.class);
            mouseControl = mTV.getCapability(MouseControl.class);
            externalInputControl = mTV.getCapability(ExternalInputControl.class);
            powerControl = mTV.getCapability(PowerControl.class);
            keyControl = mTV.getCapability(KeyControl.class);
            webAppLauncher = mTV.getCapability(WebAppLauncher.class);
        }
    }

    /**
     * Subscribes to play-state only when the device supports it and isPlaying is still false;
     * otherwise it just requests the duration if a MediaControl exists. Called from playVideo()
     * after mMediaControl is set.
     */
    public void enableMedia() {
        if (mTV.hasCapability(MediaControl.PlayState_Subscribe) && !isPlaying) {
            mMediaControl.subscribePlayState(playStateListener);
        } else if (mMediaControl != null) {
            mMediaControl.getDuration(durationListener);
        }

    }

    /**
     * The device argument is only logged, and teardown acts on mTV. The toolbar icon is reset even
     * when mTV is already null.
     */
    void connectFailed(ConnectableDevice device) {
        if (device != null) {
            Log.e("2ndScreenAPP", "Failed to connect to " + device.getIpAddress());
        }

        if (mTV != null) {
            mTV.removeListener(deviceListener);
            mTV.disconnect();
            connectDevice = "";
            mTV = null;
        }

        imageViewStream.setImageResource(R.drawable.tool_bar_dlna_default);
    }

    /**
     * Also dismisses the progress dialog, since this is reached from the type 3 disconnect path as
     * well as from onDeviceReady.
     */
    void registerSuccess(ConnectableDevice device) {
        Log.e("2ndScreenAPP", "successful register");
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        connectDevice = device.getFriendlyName();
        imageViewStream.setImageResource(R.drawable.tool_bar_dlna_airplay_on);
        setTv(device);
    }

    /**
     * mTV must be non-null here. connectDevice is left unchanged; the disconnect button clears it
     * itself before calling this.
     */
    void connectEnded(ConnectableDevice device) {
        mTV.removeListener(deviceListener);
        mTV.disconnect();
        setTv(null);
    }
}
