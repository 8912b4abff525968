/*
 * Callback pair that an implementer supplies for left and right image clicks.
 */
package as.arc.aivideos.com;

import android.view.View;

public interface TopLayoutOnClick {

	public void leftImageOnclick(View view);

	public void rightImageOnclick(View view);

}
