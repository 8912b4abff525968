/*
 * Extends the library server list screen with a local files entry and starts receiving
 * peer-to-peer mapping broadcasts. Tapping the entry opens LocalFileActivity on the download
 * folder that MediaStationDefine reports.
 */
package as.arc.aivideos.login_phase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.LocalFileActivity;
import as.arc.aivideos.MainApplication;
import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import com.asustor.ui.login.ServerList;

public class ServerListExtension extends ServerList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLocalFileButton();
		
		//exit app 
		if (getIntent().hasExtra("exit_application")){
			// A caller can close this screen by starting it with exit_application set to true.
			// finish only schedules the close, so the receiver below is still registered in that
			// case.
			if(getIntent().getExtras().getBoolean("exit_application") == true){
				finish();
			}
		}
		
		//register receiver for p2p
		MainApplication application = (MainApplication) getApplication();
		application.registerP2PReceiver();
	}
	
	private void setLocalFileButton(){
		LinearLayout mobile_file_layout = (LinearLayout)findViewById(R.id.mobile_file_layout);
		CommonClass.setViewBackground(mobile_file_layout, CommonClass.getViewDrawable(this,R.color.image_tvseries));
		ImageView imag = (ImageView)mobile_file_layout.findViewById(R.id.img_server);
		imag.setImageResource(R.drawable.server_icon_local_play);
		TextView serverName = (TextView)mobile_file_layout.findViewById(R.id.server_name);
		serverName.setText(getString(R.string.LOCAL_FILES));
		mobile_file_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open the local files with the download path
				Intent intent = new Intent(ServerListExtension.this, LocalFileActivity.class);
				Bundle bundle = new Bundle();
				// The path is read when the entry is tapped, so a changed download setting takes
				// effect on the next tap.
				bundle.putString("file_path", MediaStationDefine.get_http_download_path(ServerListExtension.this));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
