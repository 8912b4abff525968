/*
 * On click, this opens the filter screen for a result and passes the six current filter values
 * under fixed bundle keys. The array given to the constructor is stored by reference and read only
 * when clicked, so the caller's later edits to it reach the next click.
 */
package as.arc.aivideos.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import as.arc.aivideos.FillterActivity;
import as.arc.aivideos.com.ActivityResultCodeDefine;

/**
 * Choice filter
 */
public class FillterOnClickListener implements View.OnClickListener{  
        private Activity activity;
        private String[] arrStrFillterBundleValue;
        
         /**
          * fillterBundleValue needs at least six entries, in the order year, genre, disector,
          * writer, actor, country; indexes 0 to 5 are read on every click.
          */
         public FillterOnClickListener(Activity activity,String[] fillterBundleValue){  
        	 this.activity=activity;
        	 this.arrStrFillterBundleValue=fillterBundleValue;
         }  
         @Override  
         public void onClick(View v) {  
	            Intent intent = new Intent(	activity.getApplicationContext(), FillterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("VIDEO_FILLTER_YEAR" ,arrStrFillterBundleValue[0] );
				bundle.putString("VIDEO_FILLTER_GENRE" ,arrStrFillterBundleValue[1]  );
				bundle.putString("VIDEO_FILLTER_DISECTOR" ,arrStrFillterBundleValue[2]  );
				bundle.putString("VIDEO_FILLTER_WRITER" ,arrStrFillterBundleValue[3]  );
				bundle.putString("VIDEO_FILLTER_ACTOR" ,arrStrFillterBundleValue[4]  );
				bundle.putString("VIDEO_FILLTER_COUNTRY" ,arrStrFillterBundleValue[5]  );
				
				intent.putExtras(bundle);
				// The chosen values come back through the activity's onActivityResult under the
				// FillterActivity request code.
				activity.startActivityForResult(intent, ActivityResultCodeDefine.FillterActivity);
         }  
}
